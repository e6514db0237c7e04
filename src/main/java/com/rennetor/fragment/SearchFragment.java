/*
 * Drives a three-tab search screen: keyword history read from the local "search" table, hot words
 * fetched from a URL, and results for the typed keyword. A tab click or a search first saves the
 * visible list into listMap under the current parttype, clears the list and slides the highlight
 * image toward the chosen tab. Only when that animation ends does changePart set datafrom and
 * parttype, then either restore the saved snapshot or call initData. getDataFromNet and
 * getListItemview branch on datafrom, so it must be set before loading or drawing.
 */
package com.rennetor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.Keyword;
import com.rennetor.ui.ArticleActivity;
import com.rennetor.utils.MyJsonDao;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.PullToRefreshListView;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索：搜索历史、关注、搜索结果
 */
public class SearchFragment extends ListFragment<Listitem> {

	/**
	 * Snapshot of one tab's list, taken when leaving it: a copy of the rows, the page reached, the
	 * loading flag and how many footer views the list had.
	 */
	static class datatrans {
		List listdata;
		int page;
		int footer;

		public boolean isloading;

		public datatrans(List listdata, int page, boolean isloading,
				int footer) {
			this.listdata = listdata;
			this.page = page;
			this.footer = footer;
			this.isloading = isloading;
		}
	}

	// 搜索历史、关注、搜索结果
	public static final int SEARCH_HISTORY = 0, SEARCH_FOCUS = 1,
			SEARCH_RESULT = 2;
	/**
	 * Bundle key under which parttype survives recreation.
	 */
	private static final String KEY_CONTENT = "SearchFragment:parttype";

	private TextView[] m_clickView;// 菜单项
	private ImageView[] m_MoveView;// 移动的view
	private ImageView m_OldMoveView = null;
	private TextView m_Oldclick = null;
	private View defaultBg = null;

	View adview;
	View listhead;
	ColorStateList csl_r;
	ColorStateList csl_n;
	Drawable defaultimage;
	private View view;
	public int datafrom = 0;

	public EditText etSearch;

	private ImageView ivSearch, ivSearchClear;
	private TextView reload;
	private ProgressBar processbar;
	private String keyword = "";
	public static String basetype;
	private Resources resource;

	/**
	 * Static, so shared by every instance; set on each tab switch so the first row drawn
	 * afterwards is inflated fresh with the layout of the new tab, then cleared.
	 */
	private static boolean isFirstLoad = true;
	/**
	 * True when the switch to the result tab comes from a search rather than a tab click; lets a
	 * click on the already selected result tab reload instead of being ignored or served from
	 * listMap.
	 */
	private static boolean isSearchBtn = false;

	private int number = 0;
	// 缓存
	private Map<String, datatrans> listMap = new HashMap<String, datatrans>();

	public static SearchFragment newInstance(String type) {
		SearchFragment tf = new SearchFragment();
		tf.init(type);
		// Static, so it holds the type of the most recently created instance.
		basetype = type;
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			// Restored before super builds the view so the base class sees the saved tab.
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		setLayoutResource(R.layout.main_search);
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);

	}

	@Override
	public void onfindView(View view) {
		this.view = view;
		resource = getResources();
		// Read and unread title colors, picked per result row in getListItemview.
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		defaultimage = resource.getDrawable(R.drawable.list_item_default);
		setSecond(false);
		// Must match the three tab and slider ids hard-coded in initMoveView.
		int sum = 3;
		initMoveView(sum);

		etSearch = (EditText) view.findViewById(R.id.text_search);
		ivSearch = (ImageView) view.findViewById(R.id.img_search);
		ivSearchClear = (ImageView) view.findViewById(R.id.img_search_clear);
		ivSearchClear.setVisibility(View.GONE);
		addSearchListener();

		defaultBg = main_view.findViewById(R.id.search_default_bg);
		reload = (TextView) main_view.findViewById(R.id.loading_text);
		processbar = (ProgressBar) main_view.findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				// Retries the last load with oldtype from the base class; the reload text is made
				// unclickable until that load ends.
				reload.setText(context.getResources().getString(R.string.loading));
				initData(oldtype);// 再刷新一次数据
			}
		});

		// Starts with the first tab (history) highlighted and its slider image as the animation
		// origin.
		m_OldMoveView = m_MoveView[0];
		m_clickView[0]
				.setBackgroundResource(R.drawable.list_second_move);
		m_Oldclick = m_clickView[0];
		m_Oldclick.setTextColor(getResources().getColor(R.color.white));
		m_Oldclick.setShadowLayer(0.05f, 0.0f, 0.05f,
				Color.parseColor("#00FFFFFF"));
		super.onfindView(view);
	}

	/**
	 * 表头菜单初始化
	 * 
	 * @param sum
	 */
	public void initMoveView(int sum) {
		// Index i of m_MoveView is the slider under tab m_clickView[i]; onMenu_Click relies on
		// this pairing.
		this.m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) view
				.findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) view
				.findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) view
				.findViewById(R.id.main_part3_move);
		this.m_clickView = new TextView[sum];
		m_clickView[0] = (TextView) view.findViewById(R.id.main_part1);
		m_clickView[1] = (TextView) view.findViewById(R.id.main_part2);
		m_clickView[2] = (TextView) view.findViewById(R.id.main_part3);
		for (int i = 0; i < sum; i++) {
			m_clickView[i].setOnClickListener(listener);
		}
	}

	/**
	 * 添加搜索区域监听事件
	 */
	private void addSearchListener() {
		ivSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard up whenever the field gains focus.
					etSearch.requestFocus();
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed, so a text of only spaces keeps the clear icon hidden.
				if (etSearch.getText().toString().trim().length() > 0) {
					ivSearchClear.setVisibility(View.VISIBLE);
				} else {
					ivSearchClear.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keyword is trimmed; an empty one only shows the hint toast and starts no search.
				hideInput();
				keyword = etSearch.getText().toString().trim();
				if (keyword.length() <= 0) {
					Utils.showToast(R.string.search_hint);

				} else {
					toSearch();
				}
			}
		});
	}
	@Override
	public void itemClick(Listitem item, int position) {
		if (datafrom == SEARCH_RESULT) {// 点击搜索结果
			// Hands the whole result list to the article screen; current_index drops the header
			// rows, e.g. position 3 with one header gives index 2.
			ShareApplication.items = list_adapter.datas;
			Intent i = new Intent();
			if (null != item) {
				i.putExtra("current_index", position
						- listview.getHeaderViewsCount());
				i.setClass(context, ArticleActivity.class);
				i.putExtra("item", item);
				context.startActivity(i);
			}
		} else {// 点击关注或搜索历史
			// History and hot-word rows carry the keyword in title, so tapping one runs a search
			// for it.
			etSearch.setText(item.title);
			keyword = item.title;
			toSearch();
		}
	}
	
	private void toSearch() {
		// Set before the switch so onMenu_Click proceeds even when the result tab is already
		// selected and changePart reloads instead of using the cache.
		isSearchBtn = true;
		try {
			Keyword word = new Keyword(keyword);
			// A failed insert is only printed; the search still runs.
			DBHelper.getDBHelper().insertObject(word, "search");
		} catch (Exception e) {
			e.printStackTrace();
		}
		onMenu_Click(m_clickView[2]);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
			// Always empty; this class reads its history inside getDataFromNet instead.
			return new Data();
	}

	/**
	 * Shows the default background when the first page of history has no rows (what holds the row
	 * count) and hides it otherwise.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what <= 0) {
				defaultBg.setVisibility(View.VISIBLE);
			} else {
				defaultBg.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		String api = null;

		Data data = null;
		// Offsets are page * count, e.g. page 2 with count 20 requests offset=40&count=20.
		if (datafrom == SEARCH_HISTORY) {
			DBHelper db = DBHelper.getDBHelper();
			data = new Data();
			List<Listitem> keyWord = new ArrayList<Listitem>();
			ArrayList list = db.select("search", Keyword.class, null, page,
					count);

			for (Object key : list) {
				Listitem l = new Listitem();
				l.title = ((Keyword) key).keyword;
				keyWord.add(l);
			}
			data.list = keyWord;
			if (page == 0) {
				// Only the first page decides the empty-state background, through myHandler rather
				// than touching the view here.
				myHandler.sendEmptyMessage(keyWord.size());
			}
		} else if (datafrom == SEARCH_FOCUS) {
			data = new Data();
			api = resource.getString(R.string.hot_word_url);
			data.list = MyJsonDao.ListHotWord(api + "&offset=" + (page * count)
					+ "&count=" + count);

		} else if (datafrom == SEARCH_RESULT) {
			if (keyword.length() > 0) {
				data = new Data();
				api = resource.getString(R.string.search_url);
				data.list = MyJsonDao.ListSearchResult(api + "&offset="
						+ (page * count) + "&count=" + count, keyword);
			} else {
				// With no keyword the result tab gets an empty Data instead of a request.
				data = new Data();
			}
		}
		return data;
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (datafrom == SEARCH_RESULT) {
			// Result rows and keyword rows use different layouts, so a fresh view is inflated
			// right after a tab switch (isFirstLoad) as well as when none is passed in.
			if (isFirstLoad || itemView == null) {
				isFirstLoad = false;
				itemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem, null);
			}
		} else {
			if (isFirstLoad || itemView == null) {
				isFirstLoad = false;
				itemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_search_keyword, null);
			}
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		title.setText(item.title);
		if (datafrom == SEARCH_RESULT) {
			TextView content = (TextView) itemView.findViewById(R.id.item_des);
			String des = item.des;
			// The literal string "null" from the data is shown as empty text.
			if (des != null && "null".equals(des)) {
				des = "";
			}
			content.setText(des);
			// A row counts as read if readitem has a matching nid; single quotes are doubled for
			// the SQL literal, e.g. O'k becomes 'O''k'.
			if (DataSource.count("readitem", "nid='"
					+ String.valueOf(item.n_mark).replace("'", "''") + "'") > 0) {
				title.setTextColor(csl_r);
			} else {
				title.setTextColor(csl_n);
			}
			String icon = item.icon;
			ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
			// Placeholder set first so rows whose icon is missing or 10 characters or shorter
			// after trimming still show it.
			iv.setBackgroundDrawable(defaultimage);
			if (icon != null && icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			}
		}
		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		// One header view is inflated once and refilled on each call.
		if (listhead == null) {
			listhead = LayoutInflater.from(getActivity()).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		ShareApplication.mImageWorker
				.loadImage(Urls.main + item.icon, list_head_image);
		return listhead;
	}

	/**
	 * Tab clicks, as opposed to searches, clear isSearchBtn so a repeat click on the current tab
	 * is ignored.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isSearchBtn = false;
			onMenu_Click(v);
		}
	};

	/**
	 * 滑动菜单的点击
	 * 
	 * @param v
	 *            点击的view
	 */
	private void onMenu_Click(View v) {
		int id = v.getId();
		// Repeated click on the selected tab does nothing unless it comes from a search.
		if (m_Oldclick != null && id == m_Oldclick.getId() && !isSearchBtn) {
			// 重复点击当前菜单，不做处理
		} else {
			if (id == R.id.main_part3) {
				if (keyword.length() <= 0) {
					Utils.showToast(R.string.search_hint);
					return;
				}
			}
			defaultBg.setVisibility(View.GONE);
			isFirstLoad = true;
			if (list_adapter != null && list_adapter.datas != null
					&& list_adapter.datas.size() > 0) {
				List l = new ArrayList();
				l.addAll(list_adapter.datas);
				datatrans datas = new datatrans(l, page, isloading,
						listview.getFooterViewsCount());
				listMap.put(parttype, datas);
				list_adapter.datas.clear();
				list_adapter.notifyDataSetChanged();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources().getString(R.string.loading));
				loading.setVisibility(View.VISIBLE);
				initfooter();
				((PullToRefreshListView) listview).onRefreshComplete(null);
			}
			listview.removeFooterView(list_footer);
			// The old tab loses its highlight at once; changePart restyles it fully after the
			// slide.
			m_Oldclick.setBackgroundDrawable(null);
			if (id == R.id.main_part1) {
				mystartSlip(v,
						m_MoveView[0]);
			} else if (id == R.id.main_part2) {
				mystartSlip(v,
						m_MoveView[1]);
			} else if (id == R.id.main_part3) {
				mystartSlip(v,
						m_MoveView[2]);
			}
		}
	}

	private void mystartSlip(final View current_View, final View current_MoveView) {
		// Moves the old slider by the horizontal distance between the two sliders, e.g. lefts 0
		// and 240 give a 240 px slide.
		TranslateAnimation animation = new TranslateAnimation(0,
				current_MoveView.getLeft() - m_OldMoveView.getLeft(), 0, 0);
		animation.setDuration(200);
		// The moved image snaps back when done; onAnimationEnd then hides it and shows the target
		// slider instead.
		animation.setFillAfter(false);
		animation.setFillBefore(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updataCurView(current_MoveView);
				// Data for the new tab starts loading only after the slide ends.
				changePart(current_View);
			}
		});
		m_OldMoveView.startAnimation(animation);
	}

	@Override
	public void updataCurView(View current_move) {
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		// The new slider becomes the origin of the next animation.
		m_OldMoveView = (ImageView) current_move;
	}

	public void changePart(View current_view) {
		if (m_Oldclick != null) {
			m_Oldclick.setBackgroundDrawable(null);
			m_Oldclick.setTextColor(getResources().getColor(
					R.color.text_79c2C5));
			m_Oldclick.setShadowLayer(0.5f, -0.5f, 0.5f,
					getResources().getColor(R.color.white));
		}
		current_view.setBackgroundResource(R.drawable.list_second_move);
		m_Oldclick = (TextView) current_view;
		m_Oldclick.setTextColor(getResources().getColor(R.color.white));
		m_Oldclick.setShadowLayer(0.5f, -0.5f, 0.5f, getResources().getColor(
				R.color.second_title_n));
		int id = current_view.getId();
		if (id == R.id.main_part1) {
			datafrom = SEARCH_HISTORY;
			parttype = "search_history";
			setNotDataCoast(R.string.no_data);
			if (listMap.containsKey(parttype)) {
				resetListview();
			} else {
				initData(parttype);
			}
		} else if (id == R.id.main_part2) {
			datafrom = SEARCH_FOCUS;
			parttype = "search_focus";
			setNotDataCoast(R.string.no_data);
			if (listMap.containsKey(parttype)) {
				resetListview();
			} else {
				initData(parttype);
			}
		} else if (id == R.id.main_part3) {
			datafrom = SEARCH_RESULT;
			parttype = "search_result";
			setNotDataCoast(R.string.search_no_data);
			// A search always reloads results; a plain tab click reuses the cached results if any.
			if (!isSearchBtn && listMap.containsKey(parttype)) {
				resetListview();
			} else {
				initData(parttype);
			}
		}
	}

	private void resetListview() {
		datatrans data = listMap.get(parttype);
		// Rebuilds the adapter over the cached rows rather than reloading, keeping the page
		// reached before the switch.
		list_adapter = new ListAdapter(data.listdata, parttype);
		listview.setAdapter(list_adapter);
		if (hasADshow) {// 是否有广告
			if (cad == null) {
				cad = new ClientShowAd();
			}
			Listitem li = new Listitem();
			li.isad = "true";
			// Removes from the cached rows an entry equal to a fresh Listitem marked isad before
			// showAdFIXED is called on the adapter.
			data.listdata.remove(li);
			cad.showAdFIXED(context, adType, list_adapter, adkeyword);
		}
		page = data.page;
		loading.setVisibility(View.GONE);
		isloading = true;
		// Footer restored to match the snapshot: removed if there was none, added if missing.
		if (data.footer == 0) {
			listview.removeFooterView(list_footer);
		} else if (listview.getFooterViewsCount() == 0) {
			listview.addFooterView(list_footer);
		}
		list_adapter.notifyDataSetChanged();
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		if (list_adapter != null) {
			// Redrawing rows repeats the readitem lookup, so a result title read meanwhile takes
			// the read color.
			list_adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void hideInput() {
		etSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search field's window token.
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

}
