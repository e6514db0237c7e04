/*
 * Lets the user edit a text and share it to the social network account named by the "sname" extra,
 * with article fields also read from the launching Intent. onCreate reads the extras, then runs
 * findView, initData and addListener in that order, and when no shortID is given asks WeiboDao for
 * one, whose reply arrives in handler and fills the edit box. A TextWatcher keeps a weighted
 * character count, where non-ASCII characters weigh two, against the budget in num. Pressing share
 * runs fenxiang, which posts through WeiboDao when the account is bound or else opens
 * WeiboBangdingActivity to bind it. WeiboDao replies come back through handler, which hides the
 * loading overlay and shows a toast, and onResume reloads the bound user name from DBHelper.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.BaseActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

public class WeibofenxiangActivity extends Activity implements BaseActivity{
	public boolean mark = true;
	private String zhuc_url = "http://weibo.cn/dpool/ttt/h5/reg.php?wm=4068&act=card";
	private ImageView regist_img;
	public TextView load_TextView ;
	public TextView wb_share_title ;
	public TextView vb_text ;
	public TextView vb_bind ;
	public TextView zishu_textView ;
	public ImageView commit_img ;
	public EditText comment_view;
	public String aid;
	public String sname;
	public String title;
	public String picurl;
	public DBHelper db;
	public String shortID;
	public View load = null;
	public String uid = "";
	/**
	 * Budget in weighted units, so 280 allows 140 non-ASCII characters or 280 ASCII ones; every
	 * displayed remainder is the leftover divided by 2.
	 */
	public int num = 280;
	/**
	 * True only when the Intent has no "comment" extra; the renren branch of fenxiang then uses
	 * picurl as the shared link.
	 */
	protected boolean isImage = false;
	/**
	 * Passed unchanged to WeiboDao.weibo_share_article; onCreate falls back to "0" when the extra
	 * is missing.
	 */
	public String ispic = "0";
	public ColorStateList csl_h ;
	public ColorStateList csl_n ;
	public String url;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Returns the stored account row for the given network key from DBHelper.
	 */
	public WeiboUserInfor getmark(String sname) {
		return db.select_one(sname);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aritcle_share);
		db = DBHelper.getDBHelper();
		Intent it = getIntent();
		aid = it.getStringExtra("aid");
		sname = it.getStringExtra("sname");
		title = it.getStringExtra("title");
		picurl = it.getStringExtra("shareURL");
		shortID = it.getStringExtra("shortID");
		this.ispic = it.getStringExtra("ispic");
		if(ispic==null){
			this.ispic = "0";
		}
		//判断是从微博详情按进来的（是带图片的）还是从评论按进来的
		if (!it.hasExtra("comment")) {
			isImage = true;
		}
		else {
			isImage = false;
		}
		csl_h = this.getResources().getColorStateList(R.color.red);
		csl_n = this.getResources().getColorStateList(R.color.textsize);
		// findView must come first because initData and addListener use the views it looks up, and
		// it reads shortID and picurl, which are set just above. The watcher is added after
		// findView, so prefilling the box there does not trigger it.
		findView();
		initData("");
		addListener();
		// With no text given, the short link is asked for; case 10014 fills the box with it.
		if((shortID==null||"".equals(shortID))&&aid!=null){
			try {
				WeiboDao.weibo_get_shortid(aid, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * msg.obj carries the failure text, and its toString() is shown as-is.
	 */
	protected void SendFail(Message msg) {
		Utils.showToast(msg.obj.toString());
	}
	protected void SendSuccess(Message msg) {
		Utils.showToast(R.string.share_success);
		finish();
	}
	/**
	 * Opens the binding screen with the registration address plus the current uid and a fixed
	 * sname of sina, hiding the overlay first.
	 */
	public void zhuce(){
		load.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.putExtra("m_mainurl", zhuc_url+"&uid="+uid+"&sname=sina");
		intent.putExtra("sname", this.sname);
		intent.setClass(this, WeiboBangdingActivity.class);
		startActivity(intent);
	}
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//点击确定，发送微博请求
			if (v.getId() == R.id.content_share) {
				// Whitespace-only text is rejected here, before fenxiang ever runs.
				if(!comment_view.getText().toString().trim().equals("")){
					load_TextView.setText(WeibofenxiangActivity.this.getResources().getString(R.string.start_send));
					fenxiang();
					//发送后，隐藏屏幕键盘
					InputMethodManager imm = (InputMethodManager) 
							getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment_view.getWindowToken(), 0);
				}else{
					Utils.showToast("分享内容不能为空");
				}
			}
			
			//点击注册按钮
			else if (v.getId() == R.id.content_regist) {
				zhuce();
			}
		}	
	};
	private void fenxiang() {
		// Empty, missing or the literal "null" become null, and a relative path gets Urls.main
		// prepended, so WeiboDao receives either null or an absolute address.
		if(picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)){
			if(!picurl.startsWith("http")){
				this.picurl = Urls.main+picurl;
			}
		}else{
			this.picurl = null;
		}
		if(!Utils.isNetworkAvailable(WeibofenxiangActivity.this)){
			Utils.showToast(R.string.network_error);
		}else {
			int ns = this.num - getCharacterNum(comment_view.getText().toString());
			
			// For example 150 Chinese characters weigh 300, so ns is -20 and ns/2 is -10, which
			// blocks the send.
			if(ns/2<0){
				Utils.showToast("字数不能超过140个字，请编辑后再进行分享");
			}else{
				// When the account is unbound, nothing is posted and the binding screen opens;
				// onResume then refreshes the label once the user returns.
				if(db.select_wb_bindmark(sname)){
					load.setVisibility(View.VISIBLE);
					if(sname.equals("renren")){
						if(shortID==null||shortID.indexOf("http://")<0){
							if(isImage&&picurl!=null){
								url = this.picurl;
							}else {
								url="http://www.sharelink.example/";
							}
						}else{
							url = shortID.substring(shortID.indexOf("http://"));
						}
						try {
							WeiboDao.weibo_share_article_renren(sname,comment_view.getText().toString(),picurl,url,title,handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						try {
							WeiboDao.weibo_share_article(sname,comment_view.getText().toString(),picurl,ispic,handler);
							System.err.println("sname:"+sname+"--comment:"+comment_view.getText().toString()+"--picurl:"+picurl+"--ispic"+ispic);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("m_mainurl", WeiboDao.pushbind+"&sname="+sname);
					intent.putExtra("sname", this.sname);
					intent.setClass(this, WeiboBangdingActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a binding completed in WeiboBangdingActivity
		// shows up right away.
		reflash();
		super.onResume();
	}
	public void myFinish(View view){
		finish();
	}
	private String mWordTip;
	public void onfindView() {};
	@Override
	public void findView() {
		commit_img=(ImageView) findViewById(R.id.content_share);
		regist_img=(ImageView) findViewById(R.id.content_regist);
		wb_share_title=(TextView) findViewById(R.id.wb_share_title);
		zishu_textView = (TextView) findViewById(R.id.zishu_textview);
		vb_bind=(TextView) findViewById(R.id.wb_bind_text);
		vb_text=(TextView) findViewById(R.id.weibo_zc_t);
		load_TextView = ((TextView) findViewById(R.id.load_text));
		load = findViewById(R.id.loading);
		comment_view=(EditText) findViewById(R.id.wb_zhuanfa_conmment);
		// A supplied shortID becomes the initial text and the overlay is hidden, since no short
		// link request will be made.
		if(shortID!=null&&!"".equals(shortID)){
			System.err.println("comment.settext:"+shortID);
			comment_view.setText(shortID);
			load.setVisibility(View.GONE);
		}
		int ns = this.num - getCharacterNum(comment_view.getText().toString());
		mWordTip = String.format(this.getResources().getString(R.string.weibo_text_tip), ns/2+"");
		zishu_textView.setText(mWordTip);
		this.onfindView();
		View image= findViewById(R.id.wb_share_image);
		// The preview image is hidden under the same empty-or-"null" rule that fenxiang applies to
		// picurl.
		if(picurl==null||"".equals(picurl)||"null".equals(picurl)){
			image.setVisibility(View.GONE);
		}
	}
	/**
	 * Weighted length, meaning each char counts once and each non-ASCII char once more; "ab中"
	 * gives 3 + 1 = 4, and null gives 0.
	 */
	public static int getCharacterNum(final String content){
	      return null == content ? 0 : (content.length() + getChineseNum(content));
	   }
	public static int getChineseNum(final String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // A byte cast keeps the low 8 bits with sign, so any char above 0x7F fails the round
            // trip; for example 0x80 comes back as 0xFF80.
            if ((char)(byte)myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }
	@Override
	public void update() {
	}
	@Override
	public void addListener() {
		// The empty listener makes the overlay clickable, so it takes taps and keeps them from
		// reaching the views beneath while a request is running.
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		comment_view.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = WeibofenxiangActivity.this.num
						- getCharacterNum(comment_view.getText().toString());
				mWordTip = String.format(WeibofenxiangActivity.this.getResources().getString(R.string.weibo_text_tip),
						number / 2 + "");
				zishu_textView.setText(mWordTip);
				// The counter turns red at zero or below, using the same weighting and halving as
				// fenxiang.
				if(number/2<=0){
					zishu_textView.setTextColor(csl_h);
				}else{
					zishu_textView.setTextColor(csl_n);
				}
				selectionStart = comment_view.getSelectionStart();
				selectionEnd = comment_view.getSelectionEnd();
				// Once the weighted count passes num, the char just before the cursor is removed.
				// setText then fires this watcher again with the shorter text.
				if (getCharacterNum(comment_view.getText().toString()) > num&&number >= -2) {
					// Only an overshoot of one or two units is trimmed, as when a two-unit
					// character is typed at 279; a larger paste stays and is then refused by
					// fenxiang.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					comment_view.setText(s);
					comment_view.setSelection(tempSelection);
					
				}
			}
		});
	}
	/**
	 * Created on the main thread, so WeiboDao's replies are handled here and may touch views
	 * directly; each branch hides the loading overlay.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WeiboDao.vb_success:
				SendSuccess(msg);
				load.setVisibility(View.GONE);
				break;
			case WeiboDao.vb_bind:
				Utils.showToast(R.string.you_no_binding);
				load.setVisibility(View.GONE);
				break;
			case WeiboDao.vb_error:
				load.setVisibility(View.GONE);
				SendFail(msg);
				break;
				//点击分享时，拼接的分享文字
			case WeiboDao.vb_shortid:
				// The short link text from msg.obj has "#@" turned into "@" and is put after the
				// title, each padded by two spaces; the watcher then recounts the new text.
				String str = String.valueOf(msg.obj).replace("#@", "@");
				comment_view.setText("  "+title+"  "+str);
				System.out.println("11111111:"+title);
				System.out.println("22222222:"+str);
				load.setVisibility(View.GONE);
				load_TextView.setText(WeibofenxiangActivity.this.getResources().getString(R.string.send_text));
				load.setVisibility(View.GONE);
				break;
			// 内容为空
			case WeiboDao.vb_conten_null:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.data_not_null);
				break;
			//内容过长
			case WeiboDao.vb_text_long:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.weibo_text_long);
				break;
			}
		}
	};
	@Override
	public void initData(String flag) {
		commit_img.setOnClickListener(listener);
		regist_img.setOnClickListener(listener);
		int ns = this.num - getCharacterNum(comment_view.getText().toString());
		if(ns/2<=0){
			Utils.showToast("字数过多,请编辑后再分享……");
			zishu_textView.setTextColor(csl_h);
		}else{
			zishu_textView.setTextColor(csl_n);
		}
		// Sets the header and registration hint for each network key; qq and any unknown key,
		// treated as renren, hide the registration image and hint. A null sname would throw here,
		// because equals is called on it.
		if(sname.equals("sina")){
			vb_text.setText(R.string.weibo_sina_zc_t);
			wb_share_title.setText("分享到新浪微博");
		}else if (sname.equals("qq")) {
			this.regist_img.setVisibility(View.INVISIBLE);
			this.vb_text.setVisibility(View.INVISIBLE);
			wb_share_title.setText("分享到腾讯微博");
		}else if (sname.equals("163")) {
			vb_text.setText(R.string.weibo_163_zc_t);
			wb_share_title.setText("分享到网易微博");
		}else if (sname.equals("sohu")) {
			vb_text.setText(R.string.weibo_sohu_zc_t);
			wb_share_title.setText("分享到搜狐微博");
		}else if (sname.equals("kaixin")) {
			vb_text.setText(R.string.weibo_sohu_zc_t);
			wb_share_title.setText("分享到开心网");
		}else {
			this.regist_img.setVisibility(View.INVISIBLE);
			wb_share_title.setText("分享到人人");
			vb_text.setVisibility(View.INVISIBLE);
		}
	
	}
	@Override
	public void reflash() {
		// A mark of exactly "true" means bound, and only then is the stored user name shown.
		WeiboUserInfor wi = this.db.select_one(sname);
		if("true".equals(wi.mark)){//已经绑定了,显示绑定着的用户名称
			vb_bind.setText(wi.username);
		}else{
			vb_bind.setText(R.string.weibo_bind_text_false);
		}
	}
}
