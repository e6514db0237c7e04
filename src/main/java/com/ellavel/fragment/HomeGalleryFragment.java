/*
 * Shows home-page items in a horizontal gallery, loads them on background threads and sends each
 * tap either to an ad target or to a registered ItemClick callback. Worker threads write a fetched
 * Data page into the shared data field and post message codes to handler; its update then rebuilds
 * the adapter and the per-type lists on the handler's thread. Edge arrows appear only after an
 * overscroll swipe at either end of the gallery; tapping the right one loads the next page and the
 * left one reloads page 0. A daemon Timer hides a shown arrow again through the same handler after
 * visible_time milliseconds.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.ShowWebInfo;
import com.utils.BaseActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HomeGalleryFragment extends Fragment implements BaseActivity{
	private Context mContext;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for HomeGalleryAdapter, whose constructor reads resources and casts this to
		// FragmentActivity, so an adapter can only be built after attach.
		mContext = activity;
	}
	public static HomeGalleryFragment newInstance() {
		return new HomeGalleryFragment();
	}
	public Activity context;// 上下文
	public View main_view;// 界面父view
	public LinearLayout container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// The inflated view outlives view recreation: later calls move it into a fresh container
		// instead of inflating and loading again.
		if (main_view == null) {
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.home_gallery, null);
			initListFragment(getActivity(), main_view);
			container.addView(main_view);
		} else {
			// main_view must be detached from the old container first, because an Android view
			// that has a parent cannot be added to another one; addView would throw
			// IllegalStateException.
			container.removeAllViews();
			container = new LinearLayout(getActivity());
			container.addView(main_view);
		}
		return container;
	}

	/**
	 * Binds to the given activity and root view, drops any adapter and runs findView, which also
	 * starts the first load.
	 */
	public void initListFragment(Activity ac, View main_view) {
		this.context = ac;
		this.main_view = main_view;
		home_gallery_adapter = null;
		findView();
	}

	public Gallery home_gallery;// gallery列表
	public HomeGalleryAdapter home_gallery_adapter;// gallery列表适配器
	public LinearLayout loading = null;
	public int length = 8;// 数据长度
	public Data data = null;

	@Override
	public void findView() {
		home_gallery = (Gallery) main_view.findViewById(R.id.top_Gallery);
		right = (ImageView) main_view.findViewById(R.id.right);
		left = (ImageView) main_view.findViewById(R.id.left);
		loading = (LinearLayout)main_view.findViewById(R.id.loading);

		// Animation durations are set before the listeners that start the animations are attached.
		init_Animations();
		// 设置监听器
		addListener();
		// 加载数据
		initData("");
	}

	public void init_Animations() {
		left_ta.setDuration(500);
		right_ta.setDuration(500);
		left_ta_out.setDuration(500);
		right_ta_out.setDuration(500);
	}

	@Override
	public void update() {
		// Hides the loading view, and does nothing more until a load has produced a list (a reply
		// with no data gives null). Otherwise it replaces the adapter with one over data.list, so
		// each load replaces the gallery contents rather than extending them.
		loading.setVisibility(View.GONE);
		if (data == null||data.list == null) {
			return;
		}
		home_gallery_adapter = new HomeGalleryAdapter(data.list);
		home_gallery.setAdapter(home_gallery_adapter);
		all_items = (ArrayList) data.list;
		//用于记录集合中的整数序列对应到各个类型的二次集合，在列表点击时触发。比如0，1，2，3，4，5对应到所有项目的几个下标，显然，点击2,4时，才是想要的项目，由于界面的点击顺序是0，1，2，3，4，所以，要记录一下。
		int count = data.list.size();
		// The three collections are cleared on every update, so mps and the per-type lists
		// describe only the current list; items whose sugfrom is neither 0 nor 1 get no mps entry.
		// Example: sugfrom values 0, 1, 0 give mps {0: articles, 1: pictures, 2: articles}, two
		// articles and one picture.
		mps.clear();
		article_items.clear();
		picture_items.clear();
		for (int i = 0; i < count; i++) {// 分类。分文章类和图片。
			Listitem item = (Listitem) data.list.get(i);
			switch (item.sugfrom) {
			case 0:
				mps.put(i,article_items);
				article_items.add(item);
				break;
			case 1:
				mps.put(i,picture_items);
				PicItem pic = new PicItem();
				pic.nid = item.nid;
				pic.title = item.title;
				pic.icon = item.icon;
				pic.des = item.des;// 在图片页中需要的是图片说明的内容而不是标题
				pic.n_mark = item.n_mark;// 稿件的标记。
				picture_items.add(pic);
				break;
			}
		}
	}
	/**
	 * Matches by nid equality and returns 0 when nothing matches, the same value as a match at the
	 * first position; pic.nid must be non-null.
	 */
	public int findIndex(List<PicItem> list, PicItem pic) {
		int s = list.size();
		for (int i = 0; i < s; i++) {
			if (pic.nid.equals(list.get(i).nid)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Selected gallery position, taken from the item id in onItemSelected; it is compared with 0
	 * and length-1 to decide when an arrow may show.
	 */
	public double currentIndex;
	/**
	 * X of the last ACTION_DOWN, used on ACTION_UP to measure the swipe.
	 */
	public double x;
	/**
	 * One timer shared by both arrows, so scheduling a hide for one cancels a pending hide of the
	 * other.
	 */
	public Timer t;
	public ImageView left;
	public ImageView right;
	/**
	 * Static, so the four animations are shared by every instance; this one slides in from one own
	 * width to the left, and init_Animations gives each 500 ms.
	 */
	public static final TranslateAnimation left_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	public static final TranslateAnimation right_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	public static final TranslateAnimation left_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	public static final TranslateAnimation right_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	/**
	 * Milliseconds an arrow stays shown before the timer posts 5 or 6.
	 */
	public int visible_time = 2000;
	public Map<Integer,List> mps = new HashMap<Integer, List>();//用于记录集合中的整数序列对应到各个类型的集合
	public ArrayList<Listitem> all_items = new ArrayList<Listitem>();// 所有项目
	public ArrayList<Listitem> article_items = new ArrayList<Listitem>();// 文章类
	public ArrayList<PicItem> picture_items = new ArrayList<PicItem>();// 图片类

	/**
	 * Bound to the looper of the thread that constructs the fragment; worker threads and timer
	 * tasks post codes here instead of touching views. Codes with no case, such as the 10006 sent
	 * before each load, are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获得数据更新gallerys界面
				update();
				break;
			case 4: 
				Utils.showToast(context.getResources()
						.getString(R.string.network_error));
				loading.setVisibility(View.GONE);
				break;
			case 5:
				// The visibility check keeps a late hide, arriving after the arrow was already
				// hidden by a swipe or tap, from playing the slide-out again.
				if (left.getVisibility() == View.VISIBLE) {
					left.startAnimation(left_ta_out);
					left.setVisibility(View.INVISIBLE);
				}
				break;
			case 6:
				if (right.getVisibility() == View.VISIBLE) {
					right.startAnimation(right_ta_out);
					right.setVisibility(View.INVISIBLE);
				}
				break;
			case 9:
				loading.setVisibility(View.GONE);
				Utils.showToast("无更多数据");
				break;
			case 10005:
				DataTransport dt = (DataTransport) msg.obj;
				// Images are matched to views by their url tag; when no view carries that tag any
				// more, the image is dropped.
				View v = home_gallery.findViewWithTag(dt.url);
				if (v != null) {
					((ImageView) v).setImageDrawable(dt.bit);
					v.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	int adcount = 0;// 广告位置
	@Override
	public void addListener() {
		right.setOnClickListener(next);
		left.setOnClickListener(next);
		loading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//拦截loading的点击事件。
			}
		});
		home_gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// With length 8, the right arrow can only appear while item 7 is selected and
					// the finger lifts more than 80 px left of where it went down, e.g. down at
					// 400 and up at 300 gives 100. Any other release hides a visible right arrow.
					if (currentIndex == (length-1)) {//这里让手指滑动的经过最后一个以后，才出右键头。
						double cx = event.getX();
						if (x - cx > 80) {
							if (right.getVisibility() == View.INVISIBLE) {
								right.startAnimation(right_ta);
								right.setVisibility(View.VISIBLE);
								if (t != null)
									t.cancel();// ends the previous timer and its thread
								t = new Timer(true);
								// The task runs on the timer's thread, so it only posts code 6 and
								// leaves the view work to handler.
								t.schedule(new TimerTask() {
									@Override
									public void run() {
										handler.sendEmptyMessage(6);
									}
								}, visible_time);
							}
						} else {
							if (right.getVisibility() == View.VISIBLE) {
								right.startAnimation(right_ta_out);
								right.setVisibility(View.INVISIBLE);
							}
						}
					}else{
						if (right.getVisibility() == View.VISIBLE) {
							right.startAnimation(right_ta_out);
							right.setVisibility(View.INVISIBLE);
						}
					}
					
					// Mirror of the right arrow: only at item 0 and a swipe of more than 80 px to
					// the right.
					if (currentIndex == 0) {
						double cx = event.getX();
						if (cx - x > 80) {
							if (left.getVisibility() == View.INVISIBLE) {
								left.startAnimation(left_ta);
								left.setVisibility(View.VISIBLE);
								if (t != null)
									t.cancel();// ends the previous timer and its thread
								t = new Timer(true);
								t.schedule(new TimerTask() {
									@Override
									public void run() {
										handler.sendEmptyMessage(5);
									}
								}, visible_time);
							}
						} else {
							if (left.getVisibility() == View.VISIBLE) {
								left.startAnimation(left_ta_out);
								left.setVisibility(View.INVISIBLE);
							}
						}
					}else{
						if (left.getVisibility() == View.VISIBLE) {
							left.startAnimation(left_ta_out);
							left.setVisibility(View.INVISIBLE);
						}
					}
					break;
				}
				// Returning false leaves the event to the Gallery, so scrolling and flinging still
				// work.
				return false;
			}
		});
		home_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Listitem li = (Listitem)parent.getItemAtPosition(position);
				// Ads are marked by the string "true" in isad and open li.other: an .mp3 or .mp4
				// suffix starts a view intent typed as audio or video, anything else opens
				// ShowWebInfo with the "url" extra. Only that last start is inside the try that
				// shows the ad_show toast.
				if ("true".equals(li.isad)) {
					Intent i = new Intent();
					Uri uri = Uri.parse(li.other);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					if(li.other.endsWith(".mp3")){
						it.setDataAndType(uri, "audio/mp3");
						context.startActivity(it);
					}else if(li.other.endsWith(".mp4")){
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.setType("video/mp4");
						it.setDataAndType(uri, "video/mp4");
						context.startActivity(it);
					}else{
						try {
							i.setClass(context, ShowWebInfo.class);
							i.putExtra("url", li.other);
							context.startActivity(i);
						} catch (Exception e) {
							Utils.showToast(R.string.ad_show);
						}
					}
				} else {
					
					// With no callback registered, taps on non-ad items do nothing.
					if (getItemClick()!=null) {
						int current_index = 0;
						// The index is taken within the item's own type list: articles by indexOf,
						// which uses equals and gives -1 if absent, pictures by nid through
						// findIndex because picture_items holds copies. mps.get(position) supplies
						// that list, or null for other types.
						switch (li.sugfrom) {
						case 0:
							 current_index = article_items.indexOf(li);
							break;
						case 1:
							PicItem pic = new PicItem();
							pic.nid = li.nid;
							pic.title = li.title;
							pic.des = li.des;// 在图片页中需要的是图片说明的内容而不是标题
							current_index = findIndex(picture_items, pic);
							break;
						}
						mClick.itemClick(li, current_index,mps.get(position));
					}
				}
			}
		});
		home_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Ids equal positions here, since getItemId returns the position.
				currentIndex = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public View.OnClickListener next = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each branch hides the tapped arrow at once, without the slide-out animation.
			if (v.getId() == R.id.right) {
				appendData("");
				right.setVisibility(View.INVISIBLE);
			} else if (v.getId() == R.id.left) {
				dataReflash();
				left.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void initData(String type) {
		// Clearing the old adapter's list also empties data.list, because the adapter holds that
		// same list object.
		page = 0;
		adcount = 0;
		if (home_gallery_adapter != null) {
			home_gallery_adapter.datas.clear();
			home_gallery_adapter.notifyDataSetChanged();
		}
		home_gallery_adapter = null;
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(10006);
		// Posts 1 after the cached rows if there are any, then always fetches page 0 from the
		// network with isfirst true and posts 1 again, so update can run twice per load.
		new Thread() {
			String old;

			@Override
			public void run() {
				try {
					home_gallery_adapter = null;
					page = 0;
					data = getHomeDataByDB(page, length);
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						handler.sendEmptyMessage(1);
					}
					data = getHomeDataByNet(Urls.home, page, length, true,
							adcount);
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
					// A JSONException reports no data (9); any other failure shows the network
					// error toast. Both hide the loading view.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	/**
	 * Like initData but skips the cache and leaves the current items on screen until the network
	 * reply replaces them.
	 */
	public void dataReflash() {
		page = 0;
		adcount = 0;
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(10006);
		new Thread() {
			String old;

			@Override
			public void run() {
				try {
					home_gallery_adapter = null;
					page = 0;
					data = getHomeDataByNet(Urls.home, page, length, true,
							adcount);
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	/**
	 * Exceptions from DataSource pass through to the worker threads, which post 9 for a
	 * JSONException and 4 for anything else.
	 */
	public Data getHomeDataByNet(String url, int page, int length,
			boolean isfirst, int adcount) throws Exception {
		return DataSource.getXmlHomeDataByNet(url, page, length, isfirst,
				adcount);
	}

	public Data getHomeDataByDB(int page, int length) throws Exception {
		return DataSource.getXmlHomeDataByDB(page, length);
	}

	/**
	 * Next page index for appendData; initData and dataReflash reset it to 0.
	 */
	public int page = 0;// 数据页数

	public void appendData(String type) {
		// Page 0 has already been shown, so the first append asks for page 1.
		if (page == 0) {
			page++;
		}
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(10006);
		new Thread() {
			String old;

			@Override
			public void run() {
				try {
					data = getHomeDataByNet(Urls.home, page, length, false,
							adcount);
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						// update builds a new adapter over this page alone, so the gallery shows
						// the new page instead of the old items plus the new ones.
						home_gallery_adapter = null;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(9);
					}
					// Advanced after any reply, even an empty one, but not after an exception, so
					// a failed page is asked for again on the next tap. Example: page 0 becomes 1,
					// page 1 is fetched, then page becomes 2.
					page++;
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	@Override
	public void reflash() {
	}

	/**
	 * index is the item's position within mls, the article or picture list it belongs to.
	 */
	public interface ItemClick {
		public void itemClick(Listitem li, int index,List mls);
	}

	/**
	 * Holds the list it is given without copying, so changes made to it elsewhere, such as the
	 * clear in initData, show up here.
	 */
	public class HomeGalleryAdapter extends BaseAdapter {
		public List<Listitem> datas;
		int count;
		public ImageWorker mImageWorker;
		public static final String IMAGE_CACHE_DIR = "images";

		/**
		 * count is fixed at construction and sets the number of dots. mContext must already be
		 * set by onAttach and must be a FragmentActivity for the cache lookup.
		 */
		public HomeGalleryAdapter(List datas) {
			this.datas = datas;
			count = datas.size();
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
			int mImageThumbSize = mContext.getResources().getDimensionPixelSize(R.dimen.image_home_size);
			mImageWorker = new ImageFetcher(mContext, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache((FragmentActivity)mContext, cacheParams));
		}

		@Override
		public int getCount() {
			// Reads the live size, while count stays at the constructor's value.
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Listitem li = datas.get(position);
			// The subclass hook is tried first; the built-in home_item layout is used only when it
			// returns null.
			View view = getItemView(position, li, v, parent, count, mImageWorker);
			if(view == null){
				if (v == null) {
					v = LayoutInflater.from(context).inflate(
							R.layout.home_item, null);
					v.setLayoutParams(new Gallery.LayoutParams(
							Gallery.LayoutParams.FILL_PARENT,
							Gallery.LayoutParams.FILL_PARENT));
				}
				LinearLayout yuandian = (LinearLayout) v.findViewById(R.id.yuandian);
				// 复用的view中已有圆点，先清除
				yuandian.removeAllViews();
				// One dot per item with the one at position highlighted, e.g. five items at
				// position 2 light the third dot.
				ImageView[] load = new ImageView[count];
				for (int i = 0; i < count; i++) {
					load[i] = new ImageView(context);
					load[i].setImageResource(R.drawable.load_n);
					load[i].setPadding(7, 0, 0, 0);
					yuandian.addView(load[i]);
				}
				load[position].setImageResource(R.drawable.load_h);
				TextView des = (TextView) v.findViewById(R.id.home_item_des);
				TextView title = (TextView) v.findViewById(R.id.head_item_title);
				TextView date = (TextView) v.findViewById(R.id.head_item_date);
				TextView author = (TextView) v.findViewById(R.id.head_item_author);
				title.setText(li.title);
				
				String temp_des = li.des;
				// A literal "null" string from the data is shown as empty text; the prefix of two
				// full-width spaces indents the first line.
				if (temp_des != null && "null".equals(temp_des)) {
					temp_des = "";
				}
				des.setText("　　" + temp_des);
				date.setText(formatData(li.u_date));
				author.setText(li.author);
				
				String icon = li.icon;
				ImageView img = (ImageView) v.findViewById(R.id.home_item_image);
				setLayoutParams(img);
				// 广告项不加载图片
				if (icon != null && icon.trim().length() > 1 && !"true".equals(li.isad)) {
					mImageWorker.loadImage(Urls.main + icon, img);
				}
				view = v;
			}
			return view;
		}
		
		View head = null;// 头view
		boolean hashead;

		/**
		 * 向头部添加View
		 * 
		 * @param v
		 */
		public void setHead(View v, boolean hashead) {
			this.head = v;
			this.hashead = hashead;
		}

		/**
		 * Appends, then sorts the whole list by c_id ascending, compared by value;
		 * Collections.sort is stable, so equal c_id keep their order.
		 */
		public void addDatas(List list) {
			if (datas != null) {
				datas.addAll(list);
			}
			Collections.sort(datas, new Comparator<Items>() {

				@Override
				public int compare(Items object1, Items object2) {
					if (object1 != null && object2 != null) {
						if (object1.c_id < object2.c_id) {
							return -1;
						} else {
							return object1.c_id.equals(object2.c_id) ? 0 : 1;
						}
					}
					// Null entries go last.
					return object1 == object2 ? 0 : (object1 == null ? 1 : -1);
				}
			});
			notifyDataSetChanged();
		}

		/**
		 * Empties the shared list, which is also data.list.
		 */
		public void deletedatas() {
			if (datas != null) {
				datas.clear();
			}
			notifyDataSetChanged();
		}

	}
	private ItemClick mClick;
	/*
	 * 子类可以方便列表的更新
	 */
	public View getItemView(int position, Listitem li, View v, ViewGroup parent
			,int count,ImageWorker imageLoader) {
		// Default null makes getView use the built-in layout; an override returns the view to show
		// instead.
		return null;
	}
	/**
	 * Default shows u_date unchanged.
	 */
	public String formatData(String data) {
		return data;
	}
	
	/**
	 * Called on every item image before its picture is requested; the default leaves the layout as
	 * inflated.
	 */
	public void setLayoutParams(ImageView img){}
	/**
	 * The callback is read on each tap, so it can be set or replaced at any time.
	 */
	public void setItemClick(ItemClick click) {
		mClick = click;
	}
	public ItemClick getItemClick() {
		return mClick;
	}

}
