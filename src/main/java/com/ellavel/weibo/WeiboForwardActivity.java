/*
 * Lets the user forward a weibo post, given by the sid and sname intent extras, with text
 * prefilled from the text extra, and optionally post the same text as a comment. A live counter
 * shows the remaining length, and characters above code 127 cost double. Sending checks the stored
 * binding mark for the source. If the source is bound, it calls WeiboDao, whose replies arrive on
 * the handler; otherwise it opens WeiboBangdingActivity so the user can bind. The handler hides
 * the loading overlay, toasts the reply text and closes the screen on success.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.utils.BaseActivity;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class WeiboForwardActivity extends Activity implements BaseActivity {
	private ImageView fhImageview; // 发送按钮
	private ImageView fanhuiImageView; // 转发评论页面的返回按钮
	private EditText editText;
	private String text;
	private TextView wb_zhuanfa_title;
	private String sname; // 类型
	private String sid; // 微博的id
	private TextView zishu_textView; // 字数textview
	private TextView mark_textView;
	private CheckBox checkBox;
	/**
	 * Budget in units: an ASCII char costs 1 and any other char costs 2, and the counter always
	 * shows (num - used) / 2, so an empty box shows 140.
	 */
	private int num = 280;
	private String pid; // 自己程序里的pid
	private View loading;
	private ImageView title_image; // 标题的照片和文字
	private TextView wb_title; // 标题的照片和文字
	/**
	 * Built once at class load from FinalVariable.pid; the send button appends the stored user id
	 * and sname before opening the binding page.
	 */
	static String bind = "http://app.example/wb/bind_v2.php?pid=" + FinalVariable.pid
	+ "&cid=3";
	/**
	 * Gets WeiboDao replies for the forward and, when the box is ticked, for the comment as well;
	 * either success reply finishes the activity.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WeiboDao.vb_success:// 成功
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				finish();
				break;
			// Opens the binding page built from WeiboDao.pushbind with only sname appended; the
			// loading overlay stays visible in this case.
			case WeiboDao.vb_bind://未推送绑定
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", WeiboDao.pushbind + "&sname="
						+ sname);

				intent.putExtra("sname", sname);
				intent.setClass(WeiboForwardActivity.this,
						WeiboBangdingActivity.class);
				startActivity(intent);
				break;
				
			case WeiboDao.vb_error:
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				break;
			}
		}
	};
	private DBHelper db;
	private TextView tView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_pinglun);
		findView();

		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		text = getIntent().getStringExtra("text");
		editText.setText(text);
		// Example: 10 Chinese chars cost 20 units, so ns = 260 and the counter shows 130; 5 ASCII
		// chars cost 5, so ns = 275 and integer division shows 137.
		int ns = num - getCharacterNum(editText.getText().toString());
		zishu_textView.setText(ns / 2 + "");
		if (ns / 2 <= 0) {
			Toast.makeText(this, "字数过多,请编辑后再发送……", Toast.LENGTH_SHORT).show();
		}
		db = DBHelper.getDBHelper();
		addListener();
	}

	/**
	 * 得到一段字符串的长度,中文占2个非中文占一个位置
	 */
	public static int getCharacterNum(String content) {

		return null == content || "".equals(content) ? 0 : content.length()
				+ getChineseNum(content);

	}
	/**
	 * 返回中文字符的个数
	 */
	public static int getChineseNum(String s) {

		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// The byte cast keeps the low 8 bits with sign, so only chars 0 to 127 survive the
			// round trip: '中' (0x4E2D) becomes 0x2D and 'é' (0xE9) becomes 0xFFE9, so every char
			// above 127 is counted, not just Chinese ones.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void findView() {
		fhImageview = (ImageView) findViewById(R.id.wb_commit);
		fanhuiImageView = (ImageView) findViewById(R.id.pinglun_fanhui);
		editText = (EditText) findViewById(R.id.wb_pinglun_conmment);
		zishu_textView = (TextView) findViewById(R.id.wb_pinglun_zishu);
		wb_zhuanfa_title = (TextView) findViewById(R.id.wb_zf_title_image);
		mark_textView = (TextView) findViewById(R.id.wb_pinglun_marktext);
		checkBox = (CheckBox) findViewById(R.id.wb_checkbox);
		loading = findViewById(R.id.loading);
		wb_zhuanfa_title.setText(getResources().getString(R.string.weibo_zf));
		mark_textView.setText(R.string.weibo_send_pinglun);
	}

	@Override
	public void update() {
		
	}

	@Override
	public void addListener() {
		fanhuiImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fhImageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the halved remaining value back from the counter, so a negative result
				// means the text is at least 2 units over.
				int result = Integer.parseInt(zishu_textView.getText()
						.toString());
				if (result < 0) {
					Utils.showToast("字数不能超过140个,请编辑后再发送……");
				} else {
					// The mark is read from the database on each tap, so a binding finished in
					// WeiboBangdingActivity counts as soon as the user returns.
					if (getmark(sname).equals("true")) {// 判断是否绑定

						loading.setVisibility(View.VISIBLE);
						WeiboDao.weibo_forwarding(sname, editText.getText()
								.toString(), sid, handler);
						if (checkBox.isChecked()) {
							WeiboDao.weibo_comment(sname, editText.getText()
									.toString(), sid, handler);
						}
					} else {
						Utils.showToast("微博未绑定");
						Intent intent = new Intent();
						intent.putExtra("m_mainurl", bind + "&uid=" + PerfHelper.getStringData("set_user")
								+ "&sname=" + sname);

						intent.putExtra("sname", sname);
						intent.setClass(WeiboForwardActivity.this,
								WeiboBangdingActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = num - getCharacterNum(editText.getText().toString());
				zishu_textView.setText(number / 2 + "");
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.zishu_textView_color_c));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.zishu_textView_color_w));
				}
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// Count has passed the budget by one char (number is -1 or -2), so the char before
				// the cursor is dropped. Example: at 280 units one more wide char gives 282 and is
				// removed. A paste that drives number below -2 is kept, and the send button
				// refuses it instead.
				if (getCharacterNum(editText.getText().toString()) > num
						&& number >= -2) {
					// setText runs this watcher again; that pass changes nothing more because the
					// count is now within budget.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}
		});
		// An empty listener makes the overlay take taps, so buttons beneath it cannot be pressed
		// while a request runs.
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public void initData(String type) {

	}

	@Override
	public void reflash() {

	}
	public String getmark(String sname) {
		
		WeiboUserInfor   wi=DBHelper.getDBHelper().select_one(sname);
		
		return wi.mark;
	}

}
