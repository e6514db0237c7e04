/*
 * Runs the home screen: five tab tiles that swap list fragments into R.id.content, a settings
 * popup and a cache purge. onCreate picks the starting tile from the intent's "type" extra and
 * sends it through onClick. onClick guards the topic tab until its database row exists, ignores
 * repeat taps, resets the previous tile's icon and then calls changePart itself or hands the tile
 * to startSlip. changePart reuses a fragment found by tag, removes the previous content fragment
 * and adds the new one, while the third tile opens BabyArticleActivity only when the stored baby
 * info allows it. The fields frag, m_Oldclick, old_line_1 and old_line_2 carry the current tab
 * between taps, so m_Oldclick must already hold the tapped tile when changePart runs.
 */
package com.rennetor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.rennetor.R;
import com.rennetor.fragment.SearchFragment;
import com.rennetor.fragment.TestListFragment;
import com.rennetor.fragment.TestPicListFragment;
import com.rennetor.fragment.TestWeiboListFragment;
import com.rennetor.setting.AppRecommendList;
import com.rennetor.setting.HelpActivity;
import com.rennetor.setting.SettingBabyInfo;
import com.rennetor.setting.SettingQuestion;
import com.rennetor.setting.SettingVersion;
import com.rennetor.setting.TextSize;
import com.rennetor.utils.MyFinalVariable;
import com.rennetor.utils.MyPerfHelper;
import com.rennetor.weibo.WeiboGuanliActivity;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.setting.FeedBack;
import com.ellavel.ui.AbsMainActivity;
import com.umeng.analytics.MobclickAgent;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

/**
 * Acts as the click listener for tiles 1, 2, 4 and 5; the settings popup items use the separate
 * listener field instead.
 */
public class MainActivity extends AbsMainActivity implements OnClickListener {
	/**
	 * 标题栏和阴影层
	 * **/
	View title, yinying;
	/**
	 * 顶栏图片布局
	 * **/
	ImageView main_title, main_logo;
	/**
	 * 顶栏微博图片布局
	 * **/
	View main_title_log;
	
	/**
	 * 顶栏分割线图片
	 * **/
	ImageView[] lines;
	/**
	 * fragment框
	 * **/
	Fragment findresult = null;
	/**
	 * 布局列表
	 * **/
	ListFragment m_list_frag_1, m_list_frag_2, m_list_frag_3, m_list_frag_4,
			m_list_frag_5;
	/**
	 * 设置pop
	 * **/
	PopupWindow popupWindow;
	/**
	 * 设置button
	 * **/
	View setting;
	/** 最近点击按钮 **/
	ImageView m_Oldclick, old_line_1, old_line_2;
	/**
	 * Assigned each time showPopupWindow builds the popup; the listener swaps its icon when full
	 * screen is toggled.
	 */
	ImageView stFullScreen;

	/**
	 * Handles taps on the settings popup items: most start their screen and then close the popup,
	 * while the full-screen and clear-cache items set isClose false and keep it open.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isClose = true;
			if (v.getId() == R.id.setting_babyinfo) {
				Intent intent = new Intent(MainActivity.this,
						SettingBabyInfo.class);
				// Passes FROM_SETTING under "from", whereas the baby-info prompt on tile 3 passes
				// FROM_BABYACTIVITY for the same screen.
				intent.putExtra("from", MyFinalVariable.FROM_SETTING);
				startActivity(intent);
			} else if (v.getId() == R.id.setting_feedback) {
				Intent intent = new Intent(MainActivity.this, FeedBack.class);
				startActivity(intent);
			} else if (v.getId() == R.id.setting_textsize) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, TextSize.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_favor) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, FavoritesActivity.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_about) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingVersion.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_account) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, WeiboGuanliActivity.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_app) {
				Intent intent = new Intent(MainActivity.this,
						AppRecommendList.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_fullscreen) {
				// Leaves the popup open and flips the stored "full_screen" flag, swapping
				// stFullScreen's icon to show the new value.
				isClose = false;
				if (MyPerfHelper.getBooleanData("full_screen")) {
					MyPerfHelper.setInfo("full_screen", false);
					stFullScreen.setImageResource(R.drawable.setting_fullscreen_logo_off);
				} else {
					MyPerfHelper.setInfo("full_screen", true);
					stFullScreen.setImageResource(R.drawable.setting_fullscreen_logo_on);
				}
			} else if (v.getId() == R.id.setting_question) {
				Intent intent = new Intent(MainActivity.this,
						SettingQuestion.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_help) {
				Intent intent = new Intent(MainActivity.this,HelpActivity.class);
				MainActivity.this.startActivity(intent);
			} else if (v.getId() == R.id.setting_clearcache) {
				// Leaves the popup open behind a confirm dialog; only its done button calls
				// clear().
				isClose = false;
				// Kept in a field because clear() dismisses this dialog before showing its
				// progress dialog.
				dlog = new AlertDialog.Builder(MainActivity.this)
						.setMessage(
								MainActivity.this.getResources().getString(
										R.string.is_clearing))
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								})
						.setPositiveButton(R.string.done,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										clear();
									}
								}).show();

			}
			// Runs after a screen was started, so the popup closes behind it; its dismiss listener
			// also hides the shade layer.
			if (isClose) {
				popupWindow.dismiss();
			}

		}
	};
	/**
	 * Set by the clear-cache item; clear() calls dismiss on it, so clear() relies on this being
	 * assigned first.
	 */
	Dialog dlog = null;

	/**
	 * Shows the shade layer and then a freshly built popup; the popup's dismiss listener hides the
	 * shade again.
	 */
	public void setting(View v) {
		yinying.setVisibility(View.VISIBLE);
		showPopupWindow();
	}

	/**
	 * Looks up the bar views and wires the tiles: tiles 1, 2, 4 and 5 go to onClick, while tile 3
	 * gets its own listener that checks the stored baby info first.
	 */
	@Override
	public void beginCreate() {
		sethasHome(false);
		setHasAnimation(true);
		main_title = (ImageView) this.findViewById(R.id.main_title);
		main_logo = (ImageView) this.findViewById(R.id.main_logo);
		main_title_log = this.findViewById(R.id.main_title_logo);
		setting = this.findViewById(R.id.setting_btn);

		this.findViewById(R.id.main_part1).setOnClickListener(this);
		this.findViewById(R.id.main_part2).setOnClickListener(this);
		this.findViewById(R.id.main_part3).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens BabyArticleActivity only when the stored "babyinfo" value is
						// BABYINFO_HAS or BABYINFO_HUAIYUN; any other value leads to the prompt
						// below, whose "否" button just closes it.
						int int_babyinfo = MyPerfHelper.getIntData("babyinfo");
						if(int_babyinfo == MyFinalVariable.BABYINFO_HAS || int_babyinfo == MyFinalVariable.BABYINFO_HUAIYUN)
						{
							Intent it = new Intent(MainActivity.this, BabyArticleActivity.class);
							MainActivity.this.startActivity(it);
						}
						else
						{
							new AlertDialog.Builder(MainActivity.this)
							.setMessage("您当前设置的宝宝信息为“没孩子”，无法查看宝宝栏目，是否马上修改宝宝信息?")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MainActivity.this,SettingBabyInfo.class);
									intent.putExtra("from", MyFinalVariable.FROM_BABYACTIVITY);
									// Started for a result so that onActivityResult can open the
									// article screen once the baby info has been changed.
									MainActivity.this.startActivityForResult(intent, 1);
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
					}
				});
		this.findViewById(R.id.main_part4).setOnClickListener(this);
		this.findViewById(R.id.main_part5).setOnClickListener(this);

		title = findViewById(R.id.titlebar);
		yinying = findViewById(R.id.yinying_layout);
		// changePart treats lines[k-1] and lines[k] as the dividers beside tile k, e.g. tile 2
		// hides lines[0] and lines[1], and tile 1 hides only lines[0].
		lines = new ImageView[4];
		lines[0] = (ImageView) findViewById(R.id.first_bar_line_1);
		lines[1] = (ImageView) findViewById(R.id.first_bar_line_2);
		lines[2] = (ImageView) findViewById(R.id.first_bar_line_3);
		lines[3] = (ImageView) findViewById(R.id.first_bar_line_4);
		// Called only after every bar view above has been looked up.
		super.beginCreate();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A list restored with a recreated screen is the content that the selected tab replaces.
		frag = getSupportFragmentManager().findFragmentById(R.id.content);
		// Selects the tab that a home tile names under "type", the first by default. m_Oldclick is
		// still null here, so no icon is reset.
		onClick(findViewById(getIntent().getIntExtra("type", R.id.main_part1)));
		// 极光推送
		JPushInterface.init(getApplicationContext()); 
		
		// 友盟统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below so the analytics SDK can time each
		// visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code; the article screen opens if the
		// updated "babyinfo" now qualifies, by the same test as tile 3's listener.
		if (resultCode == MyFinalVariable.RESULT_CODE_BABYINFO) {
			int int_babyinfo = MyPerfHelper.getIntData("babyinfo"); 
			if(int_babyinfo == MyFinalVariable.BABYINFO_HAS || int_babyinfo == MyFinalVariable.BABYINFO_HUAIYUN)
			{
				Intent it = new Intent(MainActivity.this, BabyArticleActivity.class);
				MainActivity.this.startActivity(it);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Slots 0 to 4 are filled unconditionally, so sum must be at least 5; slot i holds the slider
	 * view of tile i+1.
	 */
	@Override
	public ImageView[] initMoveView(int sum) {
		ImageView[] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) this.findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) this.findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) this.findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) this.findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) this.findViewById(R.id.main_part5_move);
		return m_MoveView;
	}

	@Override
	public void onClick(View current_view) {

		if (current_view.getId() == R.id.main_part2) {
			// 如果主页面下载数据还没结束,主题会没有数据导致主题加载错误
			try {
				// The topic tab needs a "part_list" row with part_type 'topic'; without one, or if
				// the query throws, the tap only shows a toast and changes nothing.
				Object o = db.select_Obj_1("part_list", part.class,
						"part_type='topic'");
				if (o == null) {
					Utils.showToast("正在加载二级栏目");
					return;
				}
			} catch (Exception e) {
				Utils.showToast("正在加载二级栏目");
				e.printStackTrace();
				return;
			}
		}

		if (m_Oldclick != null) {  
			if (m_Oldclick.getId() == current_view.getId()) {
				// A repeat tap on the active tile returns here, so no icon, divider or fragment
				// work is redone.
				return;
			}  
			// Restores the normal icon of the previous tile; the highlighted icon of the new tile
			// is set in changePart.
			if (m_Oldclick.getId() == R.id.main_part1)
				m_Oldclick.setImageResource(R.drawable.main_part_1_n);
			else if (m_Oldclick.getId() == R.id.main_part2)
				m_Oldclick.setImageResource(R.drawable.main_part_2_n);
			else if (m_Oldclick.getId() == R.id.main_part3)
				m_Oldclick.setImageResource(R.drawable.main_part_3_n);
			else if (m_Oldclick.getId() == R.id.main_part4)
				m_Oldclick.setImageResource(R.drawable.main_part_4_n);
			else if (m_Oldclick.getId() == R.id.main_part5)
				m_Oldclick.setImageResource(R.drawable.main_part_5_n);
		}
		// changePart reads m_Oldclick to set the highlight icon, so it must be assigned before
		// either branch below.
		m_Oldclick = (ImageView) current_view;
		if (!hasAnimation) {
			this.changePart(current_view, getSupportFragmentManager());
		} else {
			// Dividers hidden beside the previous tile come back before the slide; changePart
			// hides the pair beside the new tile.
			if (old_line_1 != null)
				old_line_1.setVisibility(View.VISIBLE);
			if (old_line_2 != null)
				old_line_2.setVisibility(View.VISIBLE);
			if (current_view.getId() == R.id.main_part1) {
				MobclickAgent.onEvent(this, "zixun");
				this.startSlip(current_view, m_MoveView[0]);
			} else if (current_view.getId() == R.id.main_part2) {
				MobclickAgent.onEvent(this, "zhuanti");
				this.startSlip(current_view, m_MoveView[1]);
			} else if (current_view.getId() == R.id.main_part3) {
				// Tile 3 logs no analytics event, unlike the other four tiles.
				this.startSlip(current_view, m_MoveView[2]);
			} else if (current_view.getId() == R.id.main_part4) {
				MobclickAgent.onEvent(this, "soushuo");
				this.startSlip(current_view, m_MoveView[3]);
			} else if (current_view.getId() == R.id.main_part5) {
				MobclickAgent.onEvent(this, "weibo");
				this.startSlip(current_view, m_MoveView[4]);
			}
		}
	}
	/**
	 * Each fragment tab runs the same steps in one transaction: highlight the tile, hide its
	 * dividers and keep them in old_line_1 and old_line_2 for onClick to restore, set the title
	 * bar, then pick the fragment and swap it into R.id.content.
	 */
	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		title.setVisibility(View.VISIBLE);
		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setImageResource(R.drawable.main_part1_h);
			lines[0].setVisibility(View.INVISIBLE);
			old_line_1 = lines[0];
			main_title_log.setVisibility(View.INVISIBLE);
			main_logo.setVisibility(View.VISIBLE);
			main_title.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);
			main_title.setImageResource(R.drawable.main_title_1);
			
			// A fragment already registered under this tag, such as one restored after recreation,
			// wins over the cached field, so no second copy is created.
			findresult = fragmentManager.findFragmentByTag("2131427508");
			if (findresult != null) {
				m_list_frag_1 = (TestListFragment) findresult;
			}
			if (m_list_frag_1 == null)
				m_list_frag_1 = TestListFragment.newInstance("information");
			// The previous content fragment is removed unless it is the one being shown; frag then
			// tracks the new content for the next switch.
			if (frag != null && frag != m_list_frag_1)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_1;
			// 重建后恢复的fragment已经在容器里，不再重复添加
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag, "2131427508");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			m_Oldclick.setImageResource(R.drawable.main_part2_h);
			lines[0].setVisibility(View.INVISIBLE);
			lines[1].setVisibility(View.INVISIBLE);
			old_line_1 = lines[0];
			old_line_2 = lines[1];
			
			main_title_log.setVisibility(View.INVISIBLE);
			main_logo.setVisibility(View.VISIBLE);
			main_title.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);
			main_title.setImageResource(R.drawable.main_title_2);
			
			findresult = fragmentManager.findFragmentByTag("2131427509");
			
			if (findresult != null) {
				m_list_frag_2 = (TestPicListFragment) findresult;
			}
			if (m_list_frag_2 == null)
				m_list_frag_2 = TestPicListFragment.newInstance("topic");
			if (frag != null && frag != m_list_frag_2)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_2;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag, "2131427509");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			m_Oldclick.setImageResource(R.drawable.main_part3_h);
			lines[1].setVisibility(View.INVISIBLE);
			lines[2].setVisibility(View.INVISIBLE);
			old_line_1 = lines[1];
			old_line_2 = lines[2];
			main_title_log.setVisibility(View.INVISIBLE);
			main_logo.setVisibility(View.VISIBLE);
			main_title.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);

			// Tile 3 only updates the bar and opens BabyArticleActivity; no fragment is added or
			// removed, so the content area keeps its current fragment.
			Intent it = new Intent(MainActivity.this, BabyArticleActivity.class);
			MainActivity.this.startActivity(it);
		} else if (current_view.getId() == R.id.main_part4) {
			// The search tab hides the whole title bar; every other tile sets it visible again at
			// the top of this method.
			title.setVisibility(View.GONE);
			m_Oldclick.setImageResource(R.drawable.main_part4_h);
			lines[2].setVisibility(View.INVISIBLE);
			lines[3].setVisibility(View.INVISIBLE);
			old_line_1 = lines[2];
			old_line_2 = lines[3];
			main_title_log.setVisibility(View.INVISIBLE);
			main_logo.setVisibility(View.VISIBLE);
			main_title.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);
			
			findresult = fragmentManager.findFragmentByTag("2131427521");
			if (findresult != null) {
				m_list_frag_4 = (SearchFragment) findresult;
			}
			if (frag != null && frag != m_list_frag_4)
				fragmentTransaction.remove(frag);
			if (m_list_frag_4 == null)
				m_list_frag_4 = SearchFragment.newInstance("search_history");
			frag = m_list_frag_4;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag, "2131427521");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part5) {
			m_Oldclick.setImageResource(R.drawable.main_part5_h);
			lines[3].setVisibility(View.INVISIBLE);
			old_line_1 = lines[3];
			// The weibo tab shows the weibo logo in place of the title image, the main logo and
			// the settings button.
			main_title_log.setVisibility(View.VISIBLE);
			main_logo.setVisibility(View.INVISIBLE);
			main_title.setVisibility(View.INVISIBLE);
			setting.setVisibility(View.INVISIBLE);
			
			findresult = fragmentManager.findFragmentByTag("2131427523");
			if (findresult != null) {
				m_list_frag_5 = (TestWeiboListFragment) findresult;
			}
			if(frag != null && frag != m_list_frag_5)
				fragmentTransaction.remove(frag);
			if (m_list_frag_5 == null)
				m_list_frag_5 = TestWeiboListFragment.newInstance("1245360814");
			frag = m_list_frag_5;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag, "2131427523");
			fragmentTransaction.commit();
		}
	}

	@Override
	public void dothings(View current_view) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds a new popup on every call from the stored screen width: width = swidth*418/480 and
	 * height = width*380/418, so a 720-pixel-wide screen gives 627 by 570.
	 */
	private void showPopupWindow() {
		View p_view = getLayoutInflater().inflate(R.layout.setting, null, false);
		int swidth = PerfHelper.getIntData(PerfHelper.phone_w);
		int width = swidth * 418 / 480;
		int height = width * 380 / 418;
		popupWindow = new PopupWindow(p_view, width, height, true);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setTouchable(true);
		// A non-null background lets the focusable popup close on an outside touch or the back
		// key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();

		popupWindow.showAtLocation((View) this.findViewById(R.id.content),Gravity.CENTER, 0, 0);

		// Integer division truncates the insets: for the 720-wide example, margin is 22,
		// marginBottom 22 and marginTop 67.
		int margin = swidth * 15 / 480;
		int marginBottom = height * 15 / 380;
		int marginTop = height * 45 / 380;
		RelativeLayout.LayoutParams stParam = new RelativeLayout.LayoutParams(
				width, height);
		stParam.setMargins(margin, marginTop, margin, marginBottom);

		LinearLayout stLayout = (LinearLayout) p_view
				.findViewById(R.id.setting_layout);
		stLayout.setLayoutParams(stParam);

		// The icon starts from the stored "full_screen" flag, and the listener keeps it in step on
		// each toggle.
		stFullScreen = (ImageView) p_view.findViewById(R.id.setting_fullscreen);
		if (MyPerfHelper.getBooleanData("full_screen")) {
			stFullScreen.setImageResource(R.drawable.setting_fullscreen_logo_on);
		} else {
			stFullScreen.setImageResource(R.drawable.setting_fullscreen_logo_off);
		}

		p_view.findViewById(R.id.setting_about).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_account).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_app).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_babyinfo)
				.setOnClickListener(listener);
		p_view.findViewById(R.id.setting_clearcache).setOnClickListener(
				listener);
		p_view.findViewById(R.id.setting_favor).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_feedback).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_fullscreen).setOnClickListener(
				listener);
		p_view.findViewById(R.id.setting_help).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_question).setOnClickListener(listener);
		p_view.findViewById(R.id.setting_textsize).setOnClickListener(listener);
		// Hides the shade layer whichever way the popup closes, whether by an item tap or an
		// outside touch.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				yinying.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 操作数据库，清理 sqlite和SD卡中的缓存
	 * **/
	public void clear() {
		// Closes the confirm dialog first, then does the deletion on a new thread so the progress
		// dialog can stay up meanwhile.
		dlog.dismiss();
		Utils.showProcessDialog(this, "正在删除数据...");
		new Thread() {
			public void run() {
				DBHelper db = DBHelper.getDBHelper();
				// Empties the database through the shared DBHelper before the files on the SD card
				// are removed.
				db.deleteall();
				MainActivity.this.deleteFilesInfo(FileUtils.sdPath);
				// Recreates the html/ and image/ folders under the SD path so that they exist
				// again after the purge.
				FileUtils.createSdDir("html/");
				FileUtils.createSdDir("image/");
				Utils.dismissProcessDialog();
				Utils.showToast(R.string.setting_cleanup);
			}
		}.start();
	}

	/**
	 * Recursively deletes every file below path. Directories are only emptied, except those whose
	 * absolute path contains "/html/", which are removed as well. A missing path or a
	 * non-directory does nothing.
	 */
	private void deleteFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				} else {
					file.delete();
				}
				// Runs after the recursion above, so a directory reaching this line is already
				// empty and can be removed; for a file already deleted, File.delete simply returns
				// false.
				if (file.getAbsolutePath().indexOf("/html/") != -1) {
					file.delete();
				}
			}
		}
	}
}
