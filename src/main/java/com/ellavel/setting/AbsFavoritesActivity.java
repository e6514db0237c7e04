/*
 * Base screen for switching between five tabs, each marked by an indicator image. onCreate loads
 * the layout, reads the starting tab index from the init_part extra, collects the indicators and
 * then calls the beginCreate hook. Switching tabs slides the current indicator toward the new one.
 * When the slide ends, the subclass's changePart runs and the new indicator becomes the visible
 * one.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.DBHelper;

@Deprecated
public abstract class AbsFavoritesActivity extends FragmentActivity {
	public static final String FLAG = "AbsFavoritesActivity";
	public FragmentManager fragmentManager = null;
	//Tab 的个数
	public int m_PartSize=5;
	//各个Tab 的view 的array
	public ImageView[] m_MoveView;
	//上个点击的view 
	public ImageView m_OldMoveView;
	public boolean hasAnimation=false; 
	public void setHasAnimation(boolean has) {
		this.hasAnimation = has;
	}
	public DBHelper db;
	public boolean hasHome = false;
	public TextView m_Oldclick=null;
	public static final String INIT_PART = "init_part";
	public Fragment frag;
	
	public void beginCreate() {
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_shoucang);
		int initIndex = getIntent().getIntExtra(INIT_PART, 0);
		fragmentManager = getSupportFragmentManager();
		// initMoveView always writes five slots, so m_PartSize must be at least 5, and init_part
		// must be between 0 and 4 to pick a non-null view.
		m_MoveView = initMoveView(m_PartSize);
		m_OldMoveView = m_MoveView[initIndex];
		beginCreate();
	}
	/**
	 * Has an effect only if called before onCreate builds the indicator array.
	 */
	public void setPartSize(int sum){
		m_PartSize=sum;
	}
	public ImageView[] initMoveView(int sum) {
		ImageView m_MoveView[] = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) findViewById(R.id.main_part5_move);
		return m_MoveView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/****动画特效部分**/
	private void updataCurView(View current_move) {
		// The old indicator is hidden and the new one shown, so exactly one indicator stays
		// visible.
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		m_OldMoveView = (ImageView) current_move;
	}
	public void close(View v) {
		finish();
	}
	int number = 0;
	public void startSlip(final View current_View,
			final View current_MoveView) {
		// The X offset is the gap between the two left edges, e.g. 240 - 80 = 160 pixels to the
		// right. With fillAfter false the old view snaps back, and updataCurView then swaps
		// visibility.
		Animation animation = new TranslateAnimation(0, current_MoveView
				.getLeft()
				- m_OldMoveView.getLeft(), 0, 0);
		number = current_MoveView.getLeft();
		animation.setDuration(400);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The content changes before the indicator swap, and both run only after the 400
				// ms slide has ended.
				changePart(current_View, getSupportFragmentManager());
				updataCurView(current_MoveView);
			}
		});
		m_OldMoveView.startAnimation(animation);
	}
	public abstract void btn_click(View v);
	public abstract void changePart(View v, FragmentManager fm);
}
