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

import com.ellavel.R;
import com.utils.BaseActivity;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * 主要内容：发表评论
 * 
 */
public class WeiboCommentActivity extends Activity implements BaseActivity {
	private TextView titleimage;
	private CheckBox checkBox;
	private EditText editText;
	private ImageView fhImageview;
	private ImageView pinglun_fanhui;
	private TextView zishu_textView;
	/**
	 * Length budget in half-units: getCharacterNum counts each character whose code is at most
	 * 0x7F as 1 and every other character as 2, so 280 units make the 140 characters the toast
	 * mentions.
	 */
	private int num = 280;
	private String sid; // 微博id
	static String bind = "http://weibo-bind.example/wb/bind_v2.php?pid=" + FinalVariable.pid
			+ "&cid=3";
	private TextView mark_textView;
	private View loading;// 加载过程
	private String sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_pinglun);
		// Views must be looked up before addListener runs, because every listener attached there
		// uses these fields.
		findView();
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		addListener();
	}

	/**
	 * Null or empty text counts as 0; otherwise it adds the wide-character count to the length.
	 * For example, "ab中" gives 3 + 1 = 4 units.
	 */
	public static int getCharacterNum(final String content) {
		return null == content || "".equals(content) ? 0
				: (content.length() + getChineseNum(content));
	}

	/**
	 * 主要内容：获取字符串中文字符的个数
	 * */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Casting to byte and back keeps only values 0 to 0x7F unchanged. For example, 'A'
			// (0x41) survives, while '中' loses its high byte and is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void findView() {
		pinglun_fanhui = (ImageView) findViewById(R.id.pinglun_fanhui);
		fhImageview = (ImageView) findViewById(R.id.wb_commit);
		checkBox = (CheckBox) findViewById(R.id.wb_checkbox);
		editText = (EditText) findViewById(R.id.wb_pinglun_conmment);
		zishu_textView = (TextView) findViewById(R.id.wb_pinglun_zishu);
		titleimage = (TextView) findViewById(R.id.wb_zf_title_image);
		titleimage.setText(getResources().getString(R.string.weibo_pinglun));

		mark_textView = (TextView) findViewById(R.id.wb_pinglun_marktext);
		mark_textView.setText(R.string.weibo_send_zhuanfa);
		loading = findViewById(R.id.loading);
	}

	@Override
	public void update() {

	}

	@Override
	public void addListener() {
		fhImageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The counter shows the remaining half-units divided by 2 with truncation. So a
				// text exactly 1 unit over gives -1 / 2 = 0, which passes this check; 2 units over
				// gives -1, which is refused.
				if (Integer.parseInt(zishu_textView.getText().toString()) < 0) {
					Utils.showToast("字数不能超过140个，请编辑后再评论……");
				} else {
					// Only a stored mark of "true" counts as bound. Any other value opens the
					// binding page instead of sending.
					if (getmark(sname).equals("true")) {
						if (!editText.getText().toString().equals("")) {
							// 提交评论
							loading.setVisibility(View.VISIBLE);
							WeiboDao.weibo_comment(sname, editText.getText()
									.toString(), sid, handler);
							// The comment and the forward both report to the same handler, so the
							// first vb_success message closes the screen.
							if (checkBox.isChecked()) {
								// 转发
								WeiboDao.weibo_forwarding(sname, editText
										.getText().toString(), sid, handler);
							}
						} else {
							Utils.showToast(R.string.data_not_null);
						}
					} else {
						Utils.showToast("微博未绑定");
						Intent intent = new Intent();
						// The binding URL carries the user id saved under "set_user" and the
						// account name.
						intent.putExtra("m_mainurl", (bind + "&uid=" + PerfHelper
								.getStringData("set_user") + "&sname=" + sname));
						intent.putExtra("sname", sname);
						intent.setClass(WeiboCommentActivity.this,
								WeiboBangdingActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		pinglun_fanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// An empty listener still makes the loading overlay clickable, so taps on it do not reach
		// the views underneath while a request runs.
		loading.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;// 光标开始位置
			private int selectionEnd;// 光标结束位置

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				int number = num
						- getCharacterNum(editText.getText().toString());
				// Example: 10 wide characters use 20 units, so (280 - 20) / 2 = 130 is shown.
				zishu_textView.setText("" + number / 2);
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.zishu_textView_color_c));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.zishu_textView_color_w));
				}
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// Over the limit, this drops the character before the cursor. setText fires this
				// watcher again with the shorter text.
				if (getCharacterNum(editText.getText().toString()) > num
						&& number >= -2) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);// 恢复光标位置
				}
			}
		});

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WeiboDao.vb_success:
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				finish();
				break;
			// On error only the overlay is hidden, and the screen stays open with the typed text.
			case WeiboDao.vb_error:
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				break;
			// Here the binding page is opened with WeiboDao.pushbind rather than the static bind
			// URL, and the loading overlay stays visible.
			case WeiboDao.vb_bind:
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", (WeiboDao.pushbind + "&sname=" + sname));
				intent.putExtra("sname", sname);
				intent.setClass(WeiboCommentActivity.this,
						WeiboBangdingActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void initData(String type) {
	}

	@Override
	public void reflash() {
	}

	public String getmark(String sname) {
		// The stored user record is looked up by account name, and its mark field decides whether
		// the account is bound.
		WeiboUserInfor wi = DBHelper.getDBHelper().select_one(sname);
		return wi.mark;
	}
}
