/*
 * Hosts a three-tab screen whose tab content is drawn into a shared container by a
 * BabyInfoActivity helper, created on the first tab selection and refreshed on later ones. Tapping
 * another tab slides the indicator image toward it; when the animation ends, the highlight moves
 * and the content reloads for that tab's type. Edit mode decides whether tabs and the helper's
 * views accept taps. The edit button or a handler message of 2 enters it, and a message of 1
 * leaves it. The "from" extra sets the starting mode and how back navigation exits.
 */
package com.rennetor.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.ui.InitActivity;
import com.rennetor.utils.MyFinalVariable;
import com.rennetor.utils.MyPerfHelper;

/**
 * 宝宝设置
 */
public class SettingBabyInfo extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so the intent value read in onCreate is visible class-wide; it is forwarded to
	 * BabyInfoActivity when the helper is made.
	 */
	public static boolean isAlarmReceiver = false;// 提醒闹钟触发
	private LinearLayout main_Content;
	private int m_PartSize = 3;
	private ImageView[] m_MoveView;
	private TextView[] m_clickView;
	private ImageView m_OldMoveView = null;
	private TextView m_Oldclick = null;
	/**
	 * Also static and overwritten by each onCreate; FROM_SETTING is the default when the intent
	 * carries no extra.
	 */
	private static int from = MyFinalVariable.FROM_SETTING;
	private ImageView btnEdit;
	private boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_babyinfo);
		
		from = this.getIntent().getIntExtra("from", MyFinalVariable.FROM_SETTING);
		isAlarmReceiver = this.getIntent().getBooleanExtra("AlarmReceiver", false);
		main_Content = (LinearLayout) this.findViewById(R.id.content);
		initMoveView(m_PartSize);
		// The stored value is treated as one-based except for zero: 2 gives tab index 1, while 0
		// and 1 both give index 0.
		int index = MyPerfHelper.getIntData("babyinfo");
		if(index>0){
			index --;
		}
		findView();
		m_OldMoveView = m_MoveView[index];
		// babyInfo is still null here, so this call creates it.
		changePart(m_clickView[index]);
	}
	
	/**
	 * Stays null until the first changePart call in onCreate; the edit button, handler and back
	 * key all dereference it.
	 */
	private BabyInfoActivity babyInfo = null;
	
	private void findView() {
		btnEdit = (ImageView)findViewById(R.id.edit);
		if(from == MyFinalVariable.FROM_INIT || from == MyFinalVariable.FROM_BABYACTIVITY){ // from 为 0 或 2 时直接进入编辑模式
			isEdit = true;
			setClickable(true);
			btnEdit.setImageResource(R.drawable.baby_commit_btn);
		}else{
			isEdit = false;
			setClickable(false);
		}
		// In edit mode the button submits through the helper; otherwise it switches both the
		// screen and the helper into edit mode.
		btnEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isEdit){
					babyInfo.babyInfoCommit();
				}else{
					isEdit = true;
					setClickable(true);
					btnEdit.setImageResource(R.drawable.baby_commit_btn);
					babyInfo.setClickable(true);
				}
			}});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returning to InitActivity also clears its seetTag flag and asks it not to show
				// the full ad.
				if (from == MyFinalVariable.FROM_INIT) {
					InitActivity.seetTag = false;
					Intent i = new Intent();
					i.setClass(SettingBabyInfo.this, InitActivity.class);
					i.putExtra("showFullAd", false);
					startActivity(i);
					finish();
				} else if(from == MyFinalVariable.FROM_BABYACTIVITY) {
					SettingBabyInfo.this.setResult(MyFinalVariable.RESULT_CODE_BABYINFO);
					finish();
				}else{
					finish();
				}
			}
		});
	}
	
	/**
	 * Passed to BabyInfoActivity in changePart; what 1 leaves edit mode, what 2 enters it, and
	 * other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				babyInfo.setClickable(false);
				setClickable(false);
				btnEdit.setImageResource(R.drawable.baby_edit_btn);
				isEdit = false;
			}else if(msg.what == 2){
				isEdit = true;
				setClickable(true);
				btnEdit.setImageResource(R.drawable.baby_commit_btn);
				babyInfo.setClickable(true);
			}
		}};
	
	/**
	 * Tabs accept taps only while in edit mode.
	 */
	private void setClickable(boolean isClickable){
		this.findViewById(R.id.main_part1).setClickable(isClickable);
		this.findViewById(R.id.main_part2).setClickable(isClickable);
		this.findViewById(R.id.main_part3).setClickable(isClickable);
	}
	/**
	 * Exactly three slots are filled, so sum must be at least 3.
	 */
	public void initMoveView(int sum) {
		m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) this.findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) this.findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) this.findViewById(R.id.main_part3_move);
		m_clickView = new TextView[sum];
		m_clickView[0] = (TextView) this.findViewById(R.id.main_part1);
		m_clickView[1] = (TextView) this.findViewById(R.id.main_part2);
		m_clickView[2] = (TextView) this.findViewById(R.id.main_part3);
		m_clickView[0].setOnClickListener(this);
		m_clickView[1].setOnClickListener(this);
		m_clickView[2].setOnClickListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The screen closes only when babyInfo.back() agrees; the key is consumed either way.
			if (babyInfo.back()) {
				if (from == MyFinalVariable.FROM_INIT) {
					Intent i = new Intent();
					i.putExtra("showFullAd", false);
					i.setClass(this, InitActivity.class);
					startActivity(i);
					finish();
				} else if(from == MyFinalVariable.FROM_BABYACTIVITY) {
					this.setResult(MyFinalVariable.RESULT_CODE_BABYINFO);
					finish();
				}else {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onClick(View current_view) {
		// Only a tap on a tab other than the highlighted one starts a slide.
		if (m_Oldclick == null || current_view.getId() != m_Oldclick.getId()) {
			m_Oldclick.setBackgroundDrawable(null);
			if (current_view.getId() == R.id.main_part1) {
				startSlip(current_view, m_MoveView[0]);
			} else if (current_view.getId() == R.id.main_part2) {
				startSlip(current_view, m_MoveView[1]);
			} else if (current_view.getId() == R.id.main_part3) {
				startSlip(current_view, m_MoveView[2]);
			}
		}
	}
	
	public void startSlip(final View current_View, final View current_MoveView) {
		// The indicator moves by the difference of left edges: old at 0 and target at 240 gives a
		// 240-pixel slide to the right over 200 ms.
		TranslateAnimation a = new TranslateAnimation(0, current_MoveView
				.getLeft()
				- m_OldMoveView.getLeft(), 0, 0);
		a.setDuration(200);// 设置动画的过渡时间
		// Without fill-after the old indicator snaps back, and onAnimationEnd then hides it and
		// shows the target indicator in its place.
		a.setFillAfter(false);// 动画执行完后是否停留在执行完的状态
		a.setFillBefore(false);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {// 动画开始。。

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {// 动画结束

				// m_OldMoveView must be updated here so the next slide measures from the newly
				// shown indicator.
				updataCurView(current_MoveView);
				changePart(current_View);

			}
		});

		m_OldMoveView.startAnimation(a);
	}

	private void updataCurView(View current_move) {
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		m_OldMoveView = (ImageView) current_move;
	}

	public void changePart(View current_view) {
		if (m_Oldclick != null) {
			m_Oldclick.setBackgroundDrawable(null);
			m_Oldclick.setTextColor(getResources().getColor(
					R.color.text_79c2C5));
			m_Oldclick.setShadowLayer(0.5f, -0.5f, 0.5f, getResources().getColor(
					R.color.white));
		}
		current_view.setBackgroundResource(R.drawable.st_babyinfo_move);
		m_Oldclick = (TextView) current_view;
		m_Oldclick.setTextColor(getResources().getColor(R.color.white));
		m_Oldclick.setShadowLayer(0.5f, -0.5f, 0.5f, getResources().getColor(
				R.color.second_title_n));
		
		// Tab 1 maps to BABYINFO_HUAIYUN, tab 2 to BABYINFO_HAS, and any other view, such as tab
		// 3, keeps BABYINFO_NO.
		int type = MyFinalVariable.BABYINFO_NO;
		if(current_view.getId() == R.id.main_part1){
			type = MyFinalVariable.BABYINFO_HUAIYUN;
		}
		else if(current_view.getId() == R.id.main_part2){
			type = MyFinalVariable.BABYINFO_HAS;
		}
		
		// The first call builds the helper on the content container and hands it the alarm flag
		// and handler; when opened from settings it starts read-only. Later calls only refresh its
		// layout for the new type.
		if(babyInfo == null){
			babyInfo = new BabyInfoActivity(this,main_Content, from);
			BabyInfoActivity.setAlarmReceiver(isAlarmReceiver);
			BabyInfoActivity.setmHandler(handler);
			babyInfo.initData(type, from);
			if (from == MyFinalVariable.FROM_SETTING)
				babyInfo.setClickable(false);
		}else{
			babyInfo.refreshLayout(type, from);
		}
	}
}
