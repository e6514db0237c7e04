/*
 * Lets the user compose and post a comment on the article from the "id" extra. A text watcher
 * enforces a weighted length limit of num units, where getCharacterNum counts most non-ASCII
 * characters as two, and shows the remaining units halved. On send, a bound account is looked up
 * ("sina" first, then "qq"), and send posts on a worker thread. Its outcome comes back to mHandler
 * as what 1 or 2. With no account, comment_need_bind decides between opening the binding screen
 * and posting under a fixed name.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@Deprecated
public class AbsCommentActivity extends Activity {
	public static final String TAG = "CommentActivity";
	public TextView zishu_textView;
	public EditText mEditText;
	public ImageView mBtnSend;
	public DBHelper db;
	public String mArticleId;
	/**
	 * num is in weight units, so 280 allows 140 double-weight characters or 280 ASCII ones.
	 */
	public int num = 280;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		
		// Read before init so the value is in place before any click.
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind); 
		
		init();
	}

	private boolean mCommentNeedBind = true;
	
	public void init() {
		mArticleId = this.getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		mEditText = (EditText) this.findViewById(R.id.comment_article);
		mBtnSend = (ImageView) this.findViewById(R.id.send_btn);
		zishu_textView = (TextView) this.findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			public CharSequence temp;
			public int selectionStart;
			public int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Integer halving: "ab中" weighs 4, leaving 276 and showing 138; a remainder of 1
				// already shows 0. The red colour is set here and never reset.
				int number = num - getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText("" + number / 2);
				if (number / 2 == 0)
					zishu_textView.setTextColor(getResources().getColor(
							R.color.red));
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
				// Over the limit, the character before the cursor is removed. The delete and
				// setText fire this watcher again, so trimming repeats until the weight is at most
				// num.
				if (getCharacterNum(mEditText.getText().toString()) > num) {
					s.delete(selectionStart - 1, selectionEnd);
					// The cursor end is saved before setText, which moves the cursor, and is then
					// restored.
					int tempSelection = selectionEnd;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
			}
		});
	}

	public void onClick(View view) {
		int action = view.getId();
		if (R.id.comment_back == action)
			finish();
		else if (R.id.send_btn == action) {
			// info is a field because the worker thread started below reads info.username after
			// this method returns.
			info = db.select_one("sina");
			if (info == null || info.userid == null||"null".equals(info.userid)) {
				info = db.select_one("qq");
			}
			final String content = mEditText.getText().toString();
			// Empty text is rejected before the account check, so it never opens the binding
			// screen.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.data_not_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				if(info==null||info.userid == null||"null".equals(info.userid)){
					if(mCommentNeedBind){
						Intent intent=new Intent();
						intent.setClass(this, WeiboGuanliActivity.class);
						startActivity(intent);
						
						Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
					} else {
						new Thread() {
							public void run() {
								send(mArticleId, "android客户端",
										content, mHandler);
							};
						}.start();
					}
				} else {
					new Thread() {
						public void run() {
							send(mArticleId, info.username,
									content, mHandler);
						};
					}.start();
					// This toast appears as soon as the thread starts; the result arrives later
					// through mHandler.
					Utils.showToast(R.string.setting_account_load);
				}
			}
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can clear
	 * the edit text.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 1:
				mEditText.setText("");
				Utils.showToast(R.string.send_success);
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			}
		};
	};
	WeiboUserInfor info;

	public void send(String id, String username, String comment,
			Handler mHandler) {
		// Blocks on the network, so it is only called from worker threads. A JSON reply with code
		// "1" gives what 1; any other code, a parse error or a network error gives what 2. The
		// shown handler does not read msg.obj.
		String url = Urls.main + "/api_v2.php";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("name", username));
		param.add(new BasicNameValuePair("content", comment));
		Message msg = new Message();
		String result = "";
		try {
			result = ClientInfo.getinfo(url, param);
			JSONObject jo = new JSONObject(result);
			if (jo.getString("code").equals("1")) {
				result = jo.getString("msg");
				msg.what = 1;
			} else {
				result = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			result = "";
			msg.what = 2;
		}
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * 依据输入内容计算字数 中文 字数2 英文 字数1
	 */
	public static int getCharacterNum(String content) {
		// Weight is length plus the count of wide characters: "a中" gives 2 + 1 = 3.
		return null == content || "".equals(content) ? 0 : (content.length() + getChineseNum(content));
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A char survives the byte round trip only in 0–127 or U+FF80–U+FFFF, where sign
			// extension restores it, so characters in those ranges count once.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
