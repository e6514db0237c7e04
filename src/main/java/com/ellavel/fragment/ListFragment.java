/*
 * Shows a paged list of entities, loaded first from a local database and then from the network,
 * with an optional row of second-level tabs that switch the list type. onCreateView inflates the
 * layout once and calls initListFragment, which runs findView to wire views and listeners and then
 * either builds the tabs in initSecond or loads the single list with initData. Worker threads in
 * initData, loadmore and GetDataTask write the shared fields data, page and isloading, then send
 * message codes to handler; its SHOWDATA case calls update() to build or extend the ListAdapter.
 * Network results are dropped if oldtype changed while they were loading. Switching tabs saves the
 * current rows, page and footer state in listCache, keyed by type. Subclasses supply the row views
 * and item clicks and may override the empty load callbacks.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.ad.AdAdapter;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.IntefaceParam;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Entity;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.view.PullToRefreshListView;
import com.utils.BaseActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * List主页面类 隐藏findView及listener绑定细节
 * @param <T>
 */
public abstract class ListFragment<T extends Entity> extends Fragment implements BaseActivity {
	/**
	 * Full-screen loading overlay; shown when a fresh load starts and hidden by every handler
	 * message.
	 */
	public View loading;
	/**
	 * Tab view that is currently selected; initSecond sets it to the first tab it builds.
	 */
	public View oldview;
	/**
	 * Indicator image under the selected tab; startSlipAnimation animates from it and
	 * updataCurView replaces it.
	 */
	public View oldmove;	
	/**
	 * Layout inflated by onCreateView, so setLayoutResource must run before the view is created.
	 */
	public int main_layout = R.layout.main_list;
	public ListView listview = null;
	/**
	 * Null means the next update() builds a new adapter and replaces the list; non-null means new
	 * rows are appended.
	 */
	public ListAdapter list_adapter = null;
	public View list_footer = null;
	/**
	 * Last fetched batch; written on worker threads and read by update() on the handler's thread.
	 */
	public Data data = null;
	public TextView footer_text;
	public ProgressBar footer_pb;
	public View footer_info;
	/**
	 * Type of the list now shown; it is the DB and network query key, the listCache key and the
	 * first part of each tab tag.
	 */
	public String oldtype = "";
	/**
	 * page is the next page index, where 0 means the first page; nodatacoast is the string
	 * resource shown by TOASTNODATA.
	 */
	public int page = 0, nodatacoast = R.string.no_data;
	/**
	 * True means a footer tap may start loadmore; it is cleared while a page is loading.
	 */
	public boolean isloading = true;
	/**
	 * Batch size per request; a batch with fewer rows is treated as the last page.
	 */
	public int count = 15;
	public boolean hasSecond = true, second_canscroll = true,second_hasAnimation = true,hasADshow = true,isImageList = false;
	public int adType = 3,adPos = 1;
	public String adkeyword = "";
	public ClientShowAd cad;
	/**
	 * Type passed to init(); it filters the tab rows and is the list type when there are no tabs.
	 * A value starting with "AbsFavoritesActivity" reloads on resume and shows no header row.
	 */
	public String parttype;
	public ColorStateList csl_r;
	public LinearLayout second_items, move_items;
	/**
	 * One indicator per tab, at the same index as the tab; filled only when second_hasAnimation is
	 * true.
	 */
	public ImageView[] moves;
	public FrameLayout seccond_allitem;
	public HorizontalScrollView second_content;
	public Activity context;
	public View main_view;
	/**
	 * Snapshot of each tab left by the user, restored by startSlip or startSlipAnimation when that
	 * tab is chosen again.
	 */
	public Map<String, datatrans> listCache;
	public View second_left, second_right, second_layout;
	View[] second_tv;
	/**
	 * Optional; when set, getDataFromNet calls getJsonInfo(null) on it before every network fetch.
	 */
	public IntefaceParam param;
	/**
	 * Makes only the first tab built in initSecond become oldview.
	 */
	boolean first = true;
	/**
	 * 设置layout
	 * @param layout
	 */
	public void setLayoutResource(int layout) {
		// 0 selects the default main_list layout.
		if(layout == 0)
			main_layout = R.layout.main_list;
		else
			main_layout = layout;
	}

	public void setNotDataCoast(int id) {
		nodatacoast = id;
	}

	/**
	 * 网络下载完成
	 */
	public void onDataLoadComplete(Data ddd) {

	}

	/**
	 * list数据加载完成 更新数据之前 可判断是否reflush
	 */
	public void onUpdate() {
	}

	/**
	 * 网络数据加载失败
	 */
	public void onDataError(Exception e) {

	}

	/**
	 * Hook run at the end of findView's wiring, after the listeners are set and before the first
	 * load starts, so subclasses can find their own views in main.
	 */
	public void onfindView(View main) {

	}

	/**
	 * 下拉刷新
	 */
	public void onreflush() {

	}

	/**
	 * Called on the UI thread from GetDataTask.onPostExecute, after the pull-to-refresh header has
	 * been reset.
	 */
	public void onreflushComplete() {

	}

	/**
	 * 是否是图片listview
	 * @param has
	 */
	public void setIsImageList(boolean has){
		isImageList = has;
	}
	
	/**
	 * 自定义二级标签实现 否则使用自带的二级标签
	 * @param position
	 * @return
	 */
	public View addSecondViewItem(final part p, int position) {
		// initSecond sets the tag, click listener and clickability itself, so an override only
		// needs to return the view.
		return LayoutInflater.from(context).inflate(R.layout.second_text, null);
	}

	/**
	 * 动画Item
	 */
	public View addSecondViewMoveItem(int position) {
		// initSecond casts the result to ImageView and sizes it to the tab width, so overrides
		// must return an ImageView.
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.list_second_move);
		return iv;
	}
	/**
	 * 二级标签改变时事件
	 * @param clickView 点击的View
	 * @param oldView 原来选中的View
	 * @param over 移动指示View
	 */
	public void onSecondChange(View clickView,View oldView,View over){
		
	}
	/**
     * 从网络获取数据
     * @return data 网络数据
     * @throws Exception
     */ 
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst,String parttype) throws Exception{
		// Runs on worker threads; isfirst is true for first-page loads from initData and
		// pull-to-refresh and false for loadmore.
		if(param != null)
			param.getJsonInfo(null);
		return DataSource.list_Fromnet(Url,oldtype, page, count,isfirst,parttype);
	}
	/**
     * 从数据库获取数据
     * @return data 数据库数据
     * @throws Exception
     */ 
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception{
		// Read before every network fetch so cached rows can be shown at once.
		return DataSource.list_fromDB(oldtype, page, count);
	}
	
	/**
	 * 设置二级切换动画
	 * @param animation
	 */
	public void setSecondChangeAnimation(Animation animation){
		
	}
	/**
	 * 设置参数类
	 * @param param
	 */
	public void setInterfaceParam(IntefaceParam param){
		this.param = param;
	}
	/**
	 * 设置是否需要二级标签
	 * @param has
	 */
	public void setSecond(boolean has) {
		hasSecond = has;
	}

	/**
	 * 设置是否显示AD
	 * @param has
	 */
	public void setHasADshow(boolean has) {
		hasADshow = has;
	}
	/**
	 * 设置显示AD类型位置关键字
	 * @param type
	 * @param pos
	 * @param keyword
	 */
	public void setAdTP(int type,int pos,String keyword){
		adType = type;
		adPos = pos;
		adkeyword = keyword;
	}

	/**
	 * 二级标签是否可以左右滑动
	 * 
	 * @param has
	 */
	public void setsecond_Canscroll(boolean has) {
		// Uses views found in findView, so call it only after the view exists. When false, the
		// arrows are hidden and the tab strip is centred at full width.
		second_canscroll = has;
		if (!second_canscroll) {
			second_right.setVisibility(View.INVISIBLE);
			second_left.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams hl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			hl.gravity = Gravity.CENTER;
			seccond_allitem.setLayoutParams(hl);
		}
	}

	/**
	 * 是否有聚焦时动画滑动
	 * 
	 * @param has
	 */
	public void setSecond_HasAnimation(boolean has) {
		second_hasAnimation = has;
	}


	/**
	 * Empty; configuration comes from the setters and init() before the view is created.
	 */
	public ListFragment() {

	}
	/**
	 * 第一次加载调用
	 * @param type
	 */
	public void init(String type) {
		// Nulling the adapter makes the next update() build a fresh one for the new type.
		this.parttype = type;
		list_adapter = null;
	}


	@Override
	public void onResume() {
		// Favorites lists are reloaded from the source on each resume; other lists only redraw
		// their existing rows.
		if (list_adapter != null) {
			if(parttype.startsWith("AbsFavoritesActivity"))
				initData(oldtype);
			else
				list_adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	LinearLayout container;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// main_view is kept across view recreation. On later calls it is moved into a new
		// LinearLayout after the old container drops it, so the loaded rows and tab state survive.
		// A view can have only one parent, which is why removeAllViews must come first.
		if(main_view == null){
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(this.main_layout, null);
			initListFragment(getActivity(), main_view);
			context = getActivity();
			container.addView(main_view);
		}else{
			container.removeAllViews();
			container = new LinearLayout(getActivity());
			context = getActivity();
			container.addView(main_view);
		}
		return container;
	}
	
	/**
	 * context is set before findView because findView inflates the footer from it and may start
	 * loading at once.
	 */
	public void initListFragment(final Activity ac, View main_view) {
		this.context = ac;
		this.main_view = main_view;
		list_adapter = null;
		findView();
		Resources resource = ac.getBaseContext().getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
	}

	/**
	 * Order matters: listeners and the reload handler are set before initSecond or initData,
	 * because those start background loads whose results use them.
	 */
	public void findView() {
		listview = (ListView) main_view.findViewById(R.id.infomationlist);
		list_footer = LayoutInflater.from(context).inflate(R.layout.footer, null);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_info = list_footer.findViewById(R.id.info);
		loading = main_view.findViewById(R.id.loading);
		move_items = (LinearLayout) main_view.findViewById(R.id.move_items);
		second_left = main_view.findViewById(R.id.second_left);
		second_right = main_view.findViewById(R.id.second_rigth);
		second_layout = main_view.findViewById(R.id.second_layout);
		seccond_allitem = (FrameLayout) main_view.findViewById(R.id.seccond_allitem);
		second_content = (HorizontalScrollView) main_view.findViewById(R.id.second_content);
		second_items = (LinearLayout) main_view.findViewById(R.id.second_items);
		// 加载中时拦截点击
        loading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		initloadprocess();
		addListener();
		onfindView(main_view);
		// Without tabs the list type is parttype itself.
		if (hasSecond)
			initSecond();
		else {
			oldtype = parttype;
			second_layout.setVisibility(View.GONE);
			initData(oldtype);
		}

	}

	/**
	 * UNSPECIFIED specs make measure() report each tab's natural width, which is needed before
	 * layout has happened.
	 */
	int init_w = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
	int init_h = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);

	/**
	 * Reads up to 100 part rows whose part_type equals parttype, builds one tab per row and loads
	 * the first tab by simulating a click on it.
	 */
	public void initSecond() {
		List<part> parts = null;
		DBHelper db = DBHelper.getDBHelper();
		try {
			parts = db.select_col("part_list", part.class, "part_type='" + parttype + "'", 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed query leaves parts null and falls into the same no-tab path as an empty result.
		if (parts == null || parts.size() == 0) {
			hasSecond = false;
			oldtype = parttype;
			second_layout.setVisibility(View.GONE);
			initData(oldtype);
			return;
		}
		if (!second_canscroll)
			second_content.setEnabled(false);

		listCache = new HashMap<String, datatrans>();
		// Local count is the number of tabs and hides the batch-size field inside this method.
		final int count = parts.size();
		moves = new ImageView[count];
		second_tv = new View[count];
		int second_w = 0;
		for (int i = 0; i < count; i++) {
			final part p = parts.get(i);
			final View tv = addSecondViewItem(p, i);
			second_tv[i] = tv;
			if (first) {
				oldview = tv;
				first = false;
			}
			tv.setClickable(true);
			// Tag format is "<part_sa>_<index>", e.g. "news_2"; dealSecondClieck splits it on "_"
			// to get the type and the index into moves.
			tv.setTag(p.part_sa + "_" + i);
			tv.setOnClickListener(dealSecondClieck);
			this.second_items.addView(tv);
			if (second_hasAnimation) {
				// Each indicator is given the tab's measured width so the indicator row lines up
				// with the tab row.
				tv.measure(init_w, init_h);
				int w = tv.getMeasuredWidth();
				moves[i] = (ImageView) addSecondViewMoveItem(i);
				moves[i].setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
				moves[i].setVisibility(View.INVISIBLE);
				second_w += w;
				this.move_items.addView(moves[i]);
			}
		}
		// Arrows are hidden when all tabs fit the screen, e.g. 4 tabs of 150px is 600, under a
		// 720px phone width. second_w is summed only with animation on, so without it second_w
		// stays 0 and the arrows are always hidden.
		if (second_w < PerfHelper.getIntData(PerfHelper.phone_w)) {
			second_right.setVisibility(View.GONE);
			second_left.setVisibility(View.GONE);
		}
		if(second_hasAnimation)
			oldmove = moves[0];
		if (second_canscroll) {
			// On each scroll the arrows are updated: the right one is hidden at the right end, the
			// left one at scroll position 0, and both are shown in between.
			final GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					if (second_items.getWidth() == second_content.getScrollX() + second_content.getWidth())
						second_right.setVisibility(View.INVISIBLE);
					else if (second_content.getScrollX() == 0)
						second_left.setVisibility(View.INVISIBLE);
					else {
						second_left.setVisibility(View.VISIBLE);
						second_right.setVisibility(View.VISIBLE);
					}
					return super.onScroll(e1, e2, distanceX, distanceY);
				}

			});
			second_content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					// Returning false lets the HorizontalScrollView still handle the touch and
					// scroll itself.
					return false;
				}
			});
		}
		// oldtype is still "" here, so the click counts as a tab change and loads the first tab.
		dealSecondClieck.onClick(oldview);
	}
	/**
	 * Snapshot of one tab: its row list, next page, isloading flag and the ListView's footer count
	 * at the time it was saved.
	 */
	public static class datatrans {

		public datatrans(List listdata, int page, boolean isloading, int footer) {
			this.listdata = listdata;
			this.page = page;
			this.footer = footer;
			this.isloading = isloading;
		}

		public List listdata;
		public int page, footer;
		public boolean isloading;
	}

	/**
	 * Runs on the handler's thread for SHOWDATA. The header row from data.obj is marked ishead and
	 * put at index 0 of a new list; when appending it is added only for page 0.
	 */
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		if (data != null) {
			listview.setTag(oldtype);
			isloading = true;
			// A null adapter replaces the whole list and applies the ad; otherwise the batch is
			// appended to the existing rows.
			if (list_adapter == null ) {
				onUpdate();
				if (data.obj != null) {
					((Listitem) data.obj).ishead = "true";
					data.list.add(0, (Listitem) data.obj);
				}
				list_adapter = new ListAdapter(data.list, parttype);
				if(hasADshow){
					if(cad == null)
						cad = new ClientShowAd();
					cad.showAdFIXED(context,adType,list_adapter,adkeyword);
				}
				listview.setAdapter(list_adapter);
				PerfHelper.getStringData("pull_update_time" + oldtype);
				// A batch with fewer than count rows is taken as the last page and the footer is
				// removed. Otherwise the footer is added so more can be loaded.
				if (data.list.size() < count) {
					handler.sendEmptyMessage(FOOTER);
				} else {
					handler.sendEmptyMessage(LISTVISABLE);
				}
			} else {		
				if (page == 0) {
					if (data.obj != null) {
						((Listitem) data.obj).ishead = "true";
						data.list.add(0, (Listitem) data.obj);
					}
				}
				list_adapter.addDatas(data.list);
				if (data.list.size() < count) {
					handler.sendEmptyMessage(FOOTER);
				} else {
					handler.sendEmptyMessage(LISTVISABLE);
				}
			}
		}
	}

	/**
	 * Message codes for handler; initData also sends 0, which only hides the overlay because every
	 * message does that first.
	 */
	private static final int SHOWDATA = 1, FOOTER = 2, TOAST = 4, LISTVISABLE = 6, TOASTNODATA = 10004, updataitem = 10005;
	TextView reload;
	ProgressBar processbar;
	/**
	 * Created without a Looper, so it is bound to the thread that constructs the fragment; workers
	 * send here so view changes run on that thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case SHOWDATA:
				update();
				break;
			case FOOTER:
				if (listview != null && list_footer != null && listview.getFooterViewsCount() > 0) {
					listview.removeFooterView(list_footer);
				}
				initfooter();
				break;
			case TOAST:
				Utils.showToast(R.string.network_error);
				initfooter();
				break;
			case TOASTNODATA:
				// The no-data toast shows when there is no adapter yet or the adapter already has
				// rows; an existing empty adapter only resets the footer.
				if (list_adapter == null || list_adapter.datas.size() > 0) {
					Utils.showToast(nodatacoast);
				}
				initfooter();
				break;
			case LISTVISABLE:
				if (listview != null && list_footer != null) {
					if (listview.getFooterViewsCount() == 0) {
						listview.addFooterView(list_footer);
					}
				}
				break;
			case updataitem:
				DataTransport dt = (DataTransport) msg.obj;
				// Finds the ImageView whose tag is the image URL in the DataTransport and sets its
				// drawable. Rows scrolled off screen are not found and are skipped.
				View iv = listview.findViewWithTag(dt.url);
				if (iv != null) {
					ImageView image = (ImageView) iv;
					image.setImageDrawable(dt.bit);
					iv.setVisibility(View.VISIBLE);
					if (list_adapter != null)
						list_adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * 错误处理
	 */
	public void initloadprocess() {
		// Tapping the loading text reloads the current type and shows the spinner; making it
		// unclickable stops repeated taps from starting several loads.
		reload = (TextView) main_view.findViewById(R.id.loading_text);
		processbar = (ProgressBar) main_view.findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources().getString(R.string.loading));
				initData(oldtype);
			}
		});
	}

	/**
	 * Page 0 becomes 1 because the first page is already shown. The DB is read first and used
	 * alone if it fills a batch; otherwise network rows are fetched and the DB rows appended after
	 * them. Example: count 15, DB gives 6, network gives 15, so 21 rows are shown and page becomes
	 * 2.
	 */
	public void loadmore() throws Exception {
		if (page == 0) {
			page++;
		}
		new Thread() {
			// Type at the start of the load, compared after the network fetch to drop results for
			// a tab the user has left.
			String old;
			@Override
			public void run() {
				old = oldtype;
				try {
					data = getDataFromDB(oldtype, page, count);
					List db = null;
					if (data != null && data.list != null && data.list.size() >= count) {
						handler.sendEmptyMessage(SHOWDATA);
						page++;
					}else {
						if(data != null)
							db = data.list;
						data = getDataFromNet(Urls.list_url, oldtype, page, count, false,parttype);
						if (data != null && data.list != null && data.list.size() > 0) {
							if(db != null)
								data.list.addAll(db);
							if(!oldtype.equals(old)){
								return;
							}
							handler.sendEmptyMessage(SHOWDATA);
							page++;
						} else if (oldtype.equals(old)) {
							// An empty page ends the list: the footer goes, as after a short page.
							handler.sendEmptyMessage(FOOTER);
						}
						// Reached only on the network path; a full DB batch skips it.
						onDataLoadComplete(data);
					}
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// A JSONException removes the footer, so no further pages are offered. Any
					// other failure shows the network-error toast and lets the footer be tapped again.
					if(e instanceof JSONException)
						handler.sendEmptyMessage(FOOTER);
					else {
						isloading = true;
						handler.sendEmptyMessage(TOAST);
					}
				}

			}
		}.start();
	}

	/**
	 * Resets the footer to its idle text with no spinner; posted through handler so it can be
	 * called from any thread.
	 */
	public void initfooter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				footer_text.setText(context.getResources().getString(R.string.loading_n));
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	public void addListener() {
		list_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		footer_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isloading gates paging. It is cleared here and set back to true in update() when
				// data arrives, after a network error and on a tab switch, so repeated footer taps
				// start only one load.
				if (isloading) {
					try {
						footer_text.setText(context.getResources().getString(R.string.loading));
						footer_pb.setVisibility(View.VISIBLE);
						isloading = false;
						loadmore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the ListView's header views and is passed on unchanged, so
				// subclasses get the raw list position.
				T li = (T) parent.getItemAtPosition(position);
				itemClick(li, position);
			}
		});
		// The cast fails on a plain ListView; catching it lets such layouts work without
		// pull-to-refresh.
		try {
			((PullToRefreshListView) listview).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetDataTask().execute();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * A new list is assigned rather than clearing the old one, so a list already saved in
	 * listCache keeps its rows.
	 */
	public void clearAdapter() {
		if (list_adapter != null)
			list_adapter.datas = new ArrayList<T>();
	}

	/**
	 * Full reload of a type from page 0: DB rows are shown as a preview, then replaced by the
	 * network batch.
	 */
	public void initData(String type) {
		loading.setVisibility(View.VISIBLE);
		oldtype = type;
		page = 0;
		new Thread() {
			String old;
			@Override
			public void run() {
				old = oldtype;
				try {
					data = getDataFromDB(oldtype, 0, count);
					if (data != null && data.list != null && data.list.size() > 0) {
						// Emptying the adapter first makes update() append the DB rows to an empty
						// list instead of after the old ones.
						clearAdapter();
						handler.sendEmptyMessage(SHOWDATA);
					}else if(parttype.startsWith("AbsFavoritesActivity")){
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(list_adapter != null){
									clearAdapter();
									list_adapter.notifyDataSetChanged();
								}
							}
						});

					}
					data = getDataFromNet(Urls.list_url, oldtype, 0, count, true,parttype);
					if (data != null) {
						if (data.list != null && data.list.size() > 0) {
							if(!oldtype.equals(old)){
								return;
							}
							// Nulling the adapter makes update() replace the DB preview with the
							// network rows instead of appending them.
							list_adapter = null;
							handler.sendEmptyMessage(SHOWDATA);
						} else {
							// 无数据时只隐藏加载中
							handler.sendEmptyMessage(0);
						}
					}
					// Runs on the worker thread, so overrides must not touch views directly.
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// A JSONException is reported as no data; any other failure gets the
					// network-error toast.
					if(e instanceof JSONException)
						handler.sendEmptyMessage(TOASTNODATA);
					else
						handler.sendEmptyMessage(TOAST);
				}
			}
		}.start();
	}

	/**
	 * 刷新数据
	 */
	public void reflash() {
		if (list_adapter != null)
			list_adapter.notifyDataSetChanged();
	}

	/**
	 * item被点击
	 * 
	 * @param li
	 * @param position
	 */
	public abstract void itemClick(T li, int position);

	/**
	 * 返回头部View
	 * 
	 * @param li
	 * @return
	 */
	public abstract View getListHeadview(T li);

	/**
	 * Builds an ordinary row; view is the recycled row or null, and li is the item at position.
	 */
	public abstract View getListItemview(View view, T li, int position);
	
	/**
	 * Lets the first updataCurView call skip showing oldview.
	 */
	boolean isone = true;
	/**
	 * Rows are of three kinds: a header (ishead "true" at position 0), an ad placeholder (isad
	 * "true") drawn with adview, and ordinary rows built by the subclass.
	 */
	public class ListAdapter extends BaseAdapter implements AdAdapter {
		public List datas;
		String type;
		boolean hasAdview;
		View adview;
		public void setHasAd(boolean hasAt){
			hasAdview = hasAt;
		}
		/**
		 * Inserts an ad placeholder after the header when row 0 is a header, otherwise at the top.
		 * An empty list or a first row that is not a Listitem leaves the adapter unchanged.
		 */
		public void setAdview(View adView){
			if(datas == null || datas.size() == 0 || !(datas.get(0) instanceof Listitem))
				return;
			if("true".equals(((Listitem)datas.get(0)).ishead)){
				if(datas != null && datas.get(1) != null){
					Listitem li = new Listitem();
					li.isad = "true";
					datas.add(1, li);
				}
			}else{
				if(datas != null && datas.get(0) != null){
					Listitem li = new Listitem();
					li.isad = "true";
					datas.add(0, li);	
				}
			}
			adview = adView;
			this.notifyDataSetChanged();
		}
		@Override
		public void remove(){
			// Removes the first row equal to a new placeholder whose isad is "true" and stops
			// showing the ad view.
			Listitem li = new Listitem();
			li.isad = "true";
			datas.remove(li);
			adview = null;
			this.notifyDataSetChanged();
		}
		public void addDatas(List list) {
			if (datas != null)
				datas.addAll(list);
			this.notifyDataSetChanged();
		}

		public void deletedatas() {
			if (datas != null)
				datas.clear();
			this.notifyDataSetChanged();
		}
		/**
		 * Keeps the given list object itself, so later inserts such as ad placeholders go into
		 * that list.
		 */
		public ListAdapter(List datas, String type) {
			super();
			this.datas = datas;
			this.type = type;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever rows are inserted or removed.
			return position;
		}
		
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			T li = (T) datas.get(position);
			View view = null;
			Listitem item = null;
			if(li instanceof Listitem)
				item = (Listitem) li;
			// The header view is used only at position 0 and never for favorites lists.
			if (item != null && "true".equals(item.ishead) && position == 0 && !parttype.startsWith("AbsFavoritesActivity")) {
				view = getListHeadview(li);
			} else if (item != null && adview != null && "true".equals(item.isad))
				view = adview;
			else {
				// Recycled FrameLayout or WebView views are not handed to getListItemview for
				// reuse.
				if(v instanceof FrameLayout || v instanceof WebView)
					v = null;
				view = getListItemview(v, li, position);
			}
			return view;
		}

	}

	/**
	 * Pull-to-refresh: fetches page 0 from the network only and rebuilds the list when rows
	 * arrive.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			String old = oldtype;
			onreflush();
			try {
				page = 0;
				isloading = true;
				data = getDataFromNet(Urls.list_url, oldtype, 0, count, true,parttype);
				if (data != null && data.list != null && data.list.size() > 0) {
					// The user switched tabs during the refresh, so the result is dropped.
					if(!oldtype.equals(old)){
						return new String[0];
					}
					list_adapter = null;
					handler.sendEmptyMessage(SHOWDATA);
				}
				// Called even when the fetch returned no rows.
				ListFragment.this.onDataLoadComplete(data);
			} catch (Exception e) {
				e.printStackTrace();
				if(e instanceof JSONException)
					handler.sendEmptyMessage(TOASTNODATA);
				else
					handler.sendEmptyMessage(TOAST);
			}
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			((PullToRefreshListView) listview).onRefreshComplete(oldtype);
			onreflushComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Tab tap handler; tapping the current tab does nothing. A non-empty current list is saved to
	 * listCache and the view is cleared to the loading state before the switch.
	 */
	public View.OnClickListener dealSecondClieck = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!oldtype.equals(view.getTag().toString().split("_")[0])) {
				if (list_adapter != null && list_adapter.datas != null && list_adapter.datas.size() > 0) {
					// The list object is saved and the adapter gets a fresh one, so the cached
					// rows are not changed by later loads.
					listCache.put(oldtype, new datatrans(list_adapter.datas, page, isloading, listview.getFooterViewsCount()));
					list_adapter.datas = new ArrayList<T>();
					list_adapter.notifyDataSetChanged();
					reload.setClickable(false);
					processbar.setVisibility(View.VISIBLE);
					reload.setText(context.getResources().getString(R.string.loading));
					loading.setVisibility(View.VISIBLE);
					initfooter();
					((PullToRefreshListView) listview).onRefreshComplete(null);
				}
				listview.removeFooterView(list_footer);
				if (second_hasAnimation)
					startSlipAnimation(view, moves[Integer.parseInt(view.getTag().toString().split("_")[1])]);
				else
					startSlip(view, moves[Integer.parseInt(view.getTag().toString().split("_")[1])]);
			}
		}
	};

	/**
	 * Switches without animation: the cached snapshot is restored if there is one, otherwise the
	 * type is loaded with initData.
	 */
	public void startSlip(View toview, View move) {
		onSecondChange(toview, oldview, move);
		oldview = toview;
		oldtype = toview.getTag().toString().split("_")[0];

		listview.setTag(oldtype);
		datatrans dr = listCache.get(oldtype);
		if (dr != null) {
			if (list_adapter == null) {
				list_adapter = new ListAdapter(dr.listdata, parttype);
				listview.setAdapter(list_adapter);
			}else {
				list_adapter.datas = dr.listdata;
			}
				isloading = true;
				page = dr.page;
				// Once the fixed ad has been clicked, its placeholder is removed from the restored
				// rows.
				if (ListFragment.this.cad != null && cad.fixed_isclick) {
					list_adapter.remove();
				}
				// A saved footer count of 0 means the tab had reached its last page, so no footer
				// is added back.
				if (dr.footer == 0) {
					listview.removeFooterView(list_footer);
				} else {
					if (listview.getFooterViewsCount() == 0) {
						listview.addFooterView(list_footer);
					}
				}
				list_adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
				listview.setSelection(0);
			} else {
				initData(oldtype);
			}
	}

	/**
	 * 添加选中动画
	 * 
	 * @param toview
	 * @param move
	 */
	public void startSlipAnimation(final View toview, final View move) {
		// Moves the old indicator from its centre to the new one's centre; e.g. old left 0, width
		// 100 (centre 50), new left 200, width 120 (centre 260) gives a shift of 210px.
		Animation translateAnimation = new TranslateAnimation(0, move.getLeft() + move.getWidth() / 2 - (oldmove.getLeft() + oldmove.getWidth() / 2), 0, 0);
		translateAnimation.setDuration(200);
		// With no fill the indicator snaps back at the end; updataCurView then hides it and shows
		// the new one.
		translateAnimation.setFillAfter(false);
		translateAnimation.setFillBefore(false);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Same switching steps as startSlip, run only once the slide has finished.
				onSecondChange(toview, oldview, move);
				updataCurView(move);
				oldview = toview;
				oldtype = toview.getTag().toString().split("_")[0];
				listview.setTag(oldtype);
				datatrans dr = listCache.get(oldtype);
				if (dr != null) {
					if (list_adapter == null) {
						list_adapter = new ListAdapter(dr.listdata, parttype);
						listview.setAdapter(list_adapter);
					}else 
						list_adapter.datas = dr.listdata;
						isloading = true;
						page = dr.page;
						if (ListFragment.this.cad != null && cad.fixed_isclick) {
							list_adapter.remove();
						}
						if (dr.footer == 0)
							listview.removeFooterView(list_footer);
						else {
							if (listview.getFooterViewsCount() == 0) {
								listview.addFooterView(list_footer);
							}
						}
						list_adapter.notifyDataSetChanged();
						loading.setVisibility(View.GONE);
						listview.setSelection(0);
					} else {
						initData(oldtype);
					}

			}
		});
		oldmove.startAnimation(translateAnimation);
		this.second_items.invalidate();
	}
	/**
	 * Hides the old indicator and shows the new one; from the second call on, the previously
	 * selected tab view is also made visible.
	 */
	public void updataCurView(View toview){
		if(second_hasAnimation){
			oldmove.setVisibility(View.INVISIBLE);
			toview.setVisibility(View.VISIBLE);
			if (isone) {
				isone = false;
			} else {
				oldview.setVisibility(View.VISIBLE);
			}
			// toview must be an ImageView from moves, or this cast fails.
			oldmove = (ImageView) toview;
		}
	}


}
