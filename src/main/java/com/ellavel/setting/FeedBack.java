/*
 * Feedback form with a message field and an email field. send validates both and calls
 * ClientInfo.senduser_feedback with handler h, which handles message 1 as success and 2 as
 * failure. Leaving by the back view or the back key saves both fields into
 * ShareApplication.USER_FB and USER_EMAIL, so the draft comes back next time; the values user_fb
 * and user_email mean there is no draft. A TextWatcher keeps a remaining-length counter where each
 * character above 127 costs two units.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.utils.RegularUtils;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/*
 * 反馈
 */
public class FeedBack extends Activity implements View.OnClickListener {
	public EditText et;
	public EditText qq;
	public boolean isEmailNotNull = false;
	Vibrator vibrator;
	View titleimg;
	TelephonyManager tm;
	View send;
	public TextView zishu_textView;
	/**
	 * The budget is counted in units; half of the remainder is shown, so the full 280 units
	 * display as 140.
	 */
	public int num = 280;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_feedback);
		titleimg = findViewById(R.id.back);
		titleimg.setOnClickListener(this);
		send = findViewById(R.id.send);
		send.setOnClickListener(this);
		et = (EditText) findViewById(R.id.suggest_info);
		qq = (EditText) findViewById(R.id.qq_info);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		// The placeholder strings mean no saved draft, so the fields are filled only when a real
		// draft is stored.
		if (!ShareApplication.USER_FB.equals("user_fb"))
			et.setText(ShareApplication.USER_FB);
		if (!ShareApplication.USER_EMAIL.equals("user_email"))
			qq.setText(ShareApplication.USER_EMAIL);
		int ns = num - getCharacterNum(et.getText().toString());
		zishu_textView.setText(ns / 2 + "");
		onfindview();
		addListener();
	}
	public void onfindview() {
	}
	/**
	 * An empty message only shows a toast. A message longer than 1000 characters is saved to the
	 * suggest preference and then rejected.
	 */
	public void send() {
		if (et.getText() != null && et.getText().length() > 0) {
			PerfHelper.setInfo("suggest", et.getText().toString());
			if (et.getText().length() > 1000) {
				Toast.makeText(this, R.string.suggest_range_limit, 2000)
						.show();
				return;
			} else {
				String email = qq.getText().toString();
				// When isEmailNotNull is false, the email may be empty, but a non-empty one must
				// still pass RegularUtils.getEmail; when it is true, an empty or invalid email
				// blocks sending.
				if (!isEmailNotNull) {// 非必填
					if (email != null && !"".equals(email)) {// 非空就检测，若正确提交写信息
						if (!RegularUtils.getEmail(email)) {
							Utils.showToast(R.string.regular_email_fail);
							return;
						}
					}
				} else {//必填
					if (email == null || "".equals(email)
							|| !RegularUtils.getEmail(email)) {
						Utils.showToast(R.string.regular_email_fail);
						return;
					}
				}
				Utils.showProcessDialog(this,
						getResources().getString(R.string.send_text));
				ClientInfo.senduser_feedback(email, et.getText().toString(), h);
			}
		} else {
			Toast.makeText(this, "请输入您的反馈意见", 2000).show();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			EditText et = (EditText) findViewById(R.id.suggest_info);
			EditText qq = (EditText) findViewById(R.id.qq_info);
			ShareApplication.USER_FB = et.getText().toString();
			ShareApplication.USER_EMAIL = qq.getText().toString();
			finish();
		} else if (v.getId() == R.id.send) {
			// The counter shows remaining halves, so a negative value means the 280-unit budget is
			// exceeded.
			if (Integer.parseInt(zishu_textView.getText().toString()) < 0) {
				Utils.showToast("字数不能超过140个,请编辑后再发送……"); 
			} else {
				send();
			}
		}
	}
	public Handler h = new Handler() {
		// Case 1 resets the draft placeholders and closes the screen; case 2 dismisses the
		// progress dialog and leaves the text in place for a retry.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showToast("反馈成功");
				ShareApplication.USER_FB = "user_fb";
				ShareApplication.USER_EMAIL = "user_email";
				FeedBack.this.finish();
				break;
			case 2:
				Utils.dismissProcessDialog();
				Utils.showToast(R.string.send_failure); 
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EditText et = (EditText) findViewById(R.id.suggest_info);
			EditText qq = (EditText) findViewById(R.id.qq_info);
			ShareApplication.USER_FB = et.getText().toString();
			ShareApplication.USER_EMAIL = qq.getText().toString();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addListener() {
		et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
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
				int number = num - getCharacterNum(et.getText().toString());
				zishu_textView.setText(number / 2 + "");
				// Integer division makes 1 remaining unit show as 0, which is already drawn in
				// red.
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(FeedBack.this.getResources()
							.getColor(R.color.red));
				} else {
					zishu_textView.setTextColor(FeedBack.this.getResources()
							.getColor(R.color.black));
				}
				selectionStart = et.getSelectionStart();
				selectionEnd = et.getSelectionEnd();
				// One character past 280 units, the character before the cursor is deleted. The
				// text is then reset and the cursor restored.
				if(getCharacterNum(et.getText().toString())>num&&number>=-2){
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et.setText(s);
					et.setSelection(tempSelection);
					return;
				}
			}
		});
	}
	/**
	 * Returns length plus one extra unit per character above 127. Example: "ab中" costs 3 + 1 = 4
	 * units, so the counter shows (280 - 4) / 2 = 138.
	 */
	public static int getCharacterNum(final String content) {
		return null == content || "".equals(content) ? 0 : content.length()
				+ getChineseNum(content);
	}
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A char above 127 changes when narrowed to a signed byte and widened back, so it is
			// counted; ASCII chars pass unchanged and are not.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
