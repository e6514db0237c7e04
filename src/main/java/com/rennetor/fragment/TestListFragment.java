/*
 * Shows a news list whose first page can carry a swipeable picture header, and opens tapped
 * articles in ArticleActivity. update receives each page of Data. For the focus category it stores
 * data.obj in the static head1 and inserts a placeholder Listitem flagged ishead at index 0; it
 * then either builds the list adapter or appends through addDatas. getListHeadview builds the
 * gallery over head1, addListener creates one indicator dot per picture, and changeIndex keeps
 * gallery, caption and dots in step, so addListener has to run before changeIndex. In favourites
 * mode, rows can be deleted with a long press and titles never use the read colour.
 */
package com.rennetor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.ui.ArticleActivity;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.HomeGallery;
import com.ellavel.zoom.GestureImageView;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TestListFragment extends ListFragment<Listitem>implements GestureImageView.OnPageChangeCallback {
	/**
	 * Bundle key that keeps parttype across fragment recreation, written in onSaveInstanceState
	 * and read back in onCreateView.
	 */
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	 ColorStateList csl_r;
	 ColorStateList csl_n;
	 Drawable defaultimage;
	 /**
	  * Static, so one focus load replaces the header pictures for every instance of this fragment;
	  * it stays null until update sees data.obj for the focus category.
	  */
	 static ArrayList<Listitem> head1=null;
	 private RelativeLayout layout;
	 View head;
	 View listhead;
	 FrameLayout.LayoutParams headparam;
	 TextView Gallery_text;//列表头部标题
	 /**
	  * Goes through init(type) on a fresh instance instead of a constructor argument, so the base
	  * fragment holds the category before any view is created.
	  */
	 public static   ListFragment<Listitem> newInstance(String type) {  
	        TestListFragment tf = new TestListFragment();  
	        tf.init(type);
	        return tf;
	    }
	 
	 /**
	  * Adapter for the header gallery; its datas is the same list object it was given (head1), not
	  * a copy.
	  */
	 public class GalleryAdapter extends BaseAdapter {
		 public static final String IMAGE_CACHE_DIR = "images";
			View head = null;
			boolean hashead;
			public List<Listitem> datas;
			int content;
			ImageWorker mImageWorker;
			 public GalleryAdapter(List datas) {
		        	this.datas=datas;
		        	content = datas.size();
		        	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		    		// Thumbnail size for the fetcher comes from the image_home_size dimension, and
		    		// the disk cache lives under the "images" directory.
		    		int mImageThumbSize = TestListFragment.this.getResources().getDimensionPixelSize(R.dimen.image_home_size);
		    		mImageWorker = new ImageFetcher(TestListFragment.this.getActivity(), mImageThumbSize);
		    		mImageWorker.setImageCache(ImageCache.findOrCreateCache(TestListFragment.this.getActivity(), cacheParams));	
		        }
		        public int getCount() {
		            return datas.size();
		        }

		        public Object getItem(int position) {
		            return datas.get(position);
		        }

		        public long getItemId(int position) {
		            return position;
		        }

		        public View getView(int position, View v, ViewGroup parent) {
		        	Listitem li = datas.get(position);
		        	if(v == null){
			        	v=LayoutInflater.from(context).inflate(R.layout.listitem_gallery_item, null);
						v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		        	}
			        String icon = li.icon;
					ImageView img = (ImageView)v.findViewById(R.id.imageView);
					// Every picture gets headparam, the full screen width at a 225/480 height
					// ratio.
					img.setLayoutParams(headparam);
					// Only icons longer than one character after trimming are fetched; otherwise a
					// recycled view keeps whatever picture it showed before.
					if(icon !=null && icon.trim().length()>1){
						mImageWorker.loadImage(Urls.main + icon, img);
					}
		        	return v;
		        }
		        public void setHead(View v,boolean hashead){
		        	this.head = v;
		        	this.hashead = hashead;
		        }
		        /**
		         * Appends the new page and then re-sorts the whole list by c_id in ascending
		         * order, with null entries last, before the list redraws.
		         */
		        public void addDatas(List list) {
					if (datas != null) {
						datas.addAll(list);
					}
					//重新根据id排列一下
					Collections.sort(datas,new java.util.Comparator<Items>(){
						@Override
						public int compare(Items object1, Items object2) {
							if(object1!=null && object2!=null){
								if(object1.c_id<object2.c_id){
									return -1;
								}
								return object1.c_id.equals(object2.c_id) ? 0 : 1;
							}
							// Null entries go last.
							return object1 == object2 ? 0 : (object1 == null ? 1 : -1);
						}
		                 
		             });  
					notifyDataSetChanged();
				}
				public void deletedatas() {
					if (datas != null) {
						datas.clear();
					}
					notifyDataSetChanged();
				}
		}
	    public View onCreateView(LayoutInflater inflater, ViewGroup containers,
	            Bundle savedInstanceState) {
	        // A parttype already set by init wins; the saved value is used only after the system
	        // has recreated the fragment without init.
	        if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
	            parttype = savedInstanceState.getString(KEY_CONTENT);
	        }
			return super.onCreateView(inflater, containers, savedInstanceState);
	    }

	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putString(KEY_CONTENT, parttype);
	    }
	    @Override
	    public void onfindView(View view) {
	    	Resources resource = getResources();
	    	defaultimage = resource.getDrawable(R.drawable.list_item_default);
			csl_r = resource.getColorStateList(R.color.list_item_title_r);
			csl_n = resource.getColorStateList(R.color.list_item_title_n);
			//收藏部分
			if(parttype.startsWith("AbsFavoritesActivity")){
				listview.setLongClickable(true);
				listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								DBHelper db = DBHelper.getDBHelper();
								// The tapped row is found at position-1 in the adapter data, which
								// counts one header row ahead of the items; its nid selects the
								// listitemfa row to delete.
								db.delete_fav("listitemfa", "nid=?", new String[]{
										((Listitem) list_adapter.datas.get(position-1)).nid
								});
								//直接在适配器里面就可以删除，不用重新下载了
								list_adapter.datas.remove(position-1);
								list_adapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
							// Returning true consumes the long click, so the row is not opened as well.
							return true;
					}
				});
				// Favourites mode turns the second-level setting off.
				setSecond(false);
			}
			//大图
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w)*225/480;
	        // Header height keeps a 480:225 ratio to the screen width; for example, a
	        // 720-pixel-wide screen gives 720*225/480 = 337 after integer division.
	        headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
	        setsecond_Canscroll(true);
	        setSecond_HasAnimation(true);
			// headparam and both colour lists are assigned before the base setup runs.
			super.onfindView(view);
	    }
	    

		@Override
		public View addSecondViewItem(part p, int position) {
			TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
			v.setText(p.part_name);
			return v;
		}
	     /**
	      * Index of the gallery picture last selected; changeIndex updates it, and it is reused
	      * when the header is rebuilt.
	      */
	     int headindx = 0;
		@Override
		public View getListHeadview(Listitem item) {
			// This test is true when oldtype is a suffix of "focus", with "focus" itself as the
			// usual case; for any other category the plain head view is returned.
			if("focus".endsWith(oldtype)){
				listhead =LayoutInflater.from(getActivity()).inflate(R.layout.listitem_galleryview, null);
				list_head_image =(HomeGallery)listhead.findViewById(R.id.gallery);
				list_head_image.setLayoutParams(headparam);
				Gallery_text=(TextView)listhead.findViewById(R.id.Gallery_text);
				LinearLayout Gallery_content =(LinearLayout)listhead.findViewById(R.id.Gallery_content);
				list_head_image.setBackgroundResource(R.drawable.item_head_default);
				gallery_adapter=new GalleryAdapter(head1);
				list_head_image.setAdapter(gallery_adapter);
				addListener(Gallery_text,Gallery_content);
				list_head_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Builds the article list passed to ArticleActivity: the placeholder at
						// index 0 is replaced by all header pictures, so those pictures come
						// first.
						List list=new ArrayList();
						list.addAll(0, list_adapter.datas); 
						if("focus".endsWith(oldtype)){
							list.remove(0);
							list.addAll(0, head1); 
						}
						ShareApplication.items = list;
						Intent i = new Intent();
						i.setClass(context, ArticleActivity.class);  
						// The tapped picture's article, at the index given as current_index.
						i.putExtra("item", head1.get(position));
						i.putExtra("current_index", position);  
						context.startActivity(i);  
					}
				});
				list_head_image.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						changeIndex(position);
					}
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				// Reselects the last gallery index when the header is rebuilt, or the first when the
				// new head has fewer pictures. addListener must run before this so imageViews exists.
				changeIndex(headindx < head1.size() ? headindx : 0);
				return listhead;
			}
			return head;
		}

		@Override
		public void changeIndex(int position){
			headindx = position;
			list_head_image.setSelection(position);
			Gallery_text.setText(head1.get(position).title);
			for (int i = 0; i < head1.size(); i++) {
				imageViews[i].setImageResource(R.drawable.load_n);
				if(i == position){
					imageViews[i].setImageResource(R.drawable.load_h);
				}
			}
		}

		ImageView[] imageViews;
		/**
		 * Rebuilds the indicator strip with one load_n dot per header picture, clearing earlier
		 * dots first so a rebuilt header never shows duplicates.
		 */
		public void addListener(TextView text,LinearLayout b) {
			imageViews = new ImageView[head1.size()];
			b.removeAllViews();
			 for(int i=0;i<head1.size();i++){
				 imageViews[i] = new ImageView(context);
				 imageViews[i].setPadding(7, 0, 7, 0);
				 imageViews[i].setImageResource(R.drawable.load_n);
				 b.addView(imageViews[i]);
			 }
			 // With a single picture there is nothing to page through, so its lone dot is hidden.
			 if(head1.size()==1){
				 imageViews[0].setVisibility(View.GONE);
			 }
		}
		
		@Override
		public void onSecondChange(View current, View oldview,View move) {
			if (current instanceof TextView) {
				if (oldview != null) {
					((TextView) oldview).setTextColor(getResources().getColor(R.color.second_title_h));  
					((TextView) oldview).setShadowLayer(0.5f,-0.5f,0.5f,getResources().getColor(R.color.white));
				}
				((TextView) current).setTextColor(getResources().getColor(R.color.white));
				((TextView) current).setShadowLayer(0.5f,-0.5f,0.5f,getResources().getColor(R.color.second_title_n));
			}
		}

		
		@Override
		public View getListItemview(View itemView, Listitem item, int position) {
			if (itemView == null) {
				itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem, null);
			}
			TextView title = (TextView) itemView.findViewById(R.id.item_title);
			TextView content = (TextView) itemView.findViewById(R.id.item_des);
			String des = item.des;
			// A literal "null" string from the data is shown as empty text.
			if(des!=null && "null".equals(des)){
				des = "";
			}
			content.setText(des);
			title.setText(item.title);
			// A title uses the read colour when the readitem table has a row whose nid equals the
			// item's n_mark, escaped as an SQL string literal; favourites always use the normal
			// colour.
			if(DataSource.count("readitem", "nid="+DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark)))>0 &&  !parttype.startsWith("AbsFavoritesActivity")){
				if(csl_r != null){
					title.setTextColor(csl_r);
				}
			}else{
				if(csl_n != null){
					title.setTextColor(csl_n);
				}
			}
			
			String icon = item.icon;
			ImageView iv = (ImageView)itemView.findViewById(R.id.newsHead);
			// The default drawable is set first so a recycled row never shows the previous item's
			// picture while the new one loads.
			iv.setImageDrawable(defaultimage);
			// Icons of ten characters or fewer after trimming are not fetched, and the default
			// drawable stays.
			if(icon != null && icon.trim().length() > 10){
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			}
			return itemView;
		}


		@Override
		public void itemClick(Listitem item, int position) {
			//由于多了一个headview所以长度会比实际列表多一个．
			position = position-listview.getHeaderViewsCount();
			// The copy keeps the adapter data unchanged; ArticleActivity pages through
			// ShareApplication.items.
			List list=new ArrayList();
			list.addAll(0, list_adapter.datas); 
			if("focus".endsWith(oldtype) && head1!=null && head1.size()>0){//说明有插头，所以去掉插头
				list.remove(0);
				list.addAll(0, head1); 
				// Maps the adapter index into the rebuilt list. With four header pictures and
				// adapter index 2, removing the placeholder moves the row to 1, and adding four
				// pictures in front gives 2 + 4 - 1 = 5.
				position = position + head1.size()-1;
			}
			ShareApplication.items = list;
			Intent i = new Intent();
			// The activity is started only for a non-null item, though ShareApplication.items has
			// already been replaced.
			if(item!=null){
				i.putExtra("current_index", position);  
				i.setClass(context, ArticleActivity.class);
				i.putExtra("item", item);
				context.startActivity(i);
			}
		}
		@Override
		public Data  getDataFromNet(String Url, String oldtype ,int page, int count,boolean isfirst, String parttype) throws Exception {
			String url = Url;
			// The focus category ignores the given Url and uses the focus_list_url resource.
			if(oldtype.equals("focus")){
				url = getResources().getString(R.string.focus_list_url) ;
			} 
			// When param is set, getJsonInfo(null) is called before each network fetch.
			if(param != null){
				param.getJsonInfo(null);
			}
			return com.rennetor.dao.DataSource.list_Fromnet(url, oldtype , page, count,isfirst, parttype);
		}
		@Override
		public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
			// Cached pages are stored under a key joining parttype and oldtype with an underscore.
			return com.rennetor.dao.DataSource.list_fromDB(parttype+"_"+oldtype, page, count);
		}
		@Override
		public void update() {
			// The footer and loading view are reset even when data is null.
			initfooter();
			loading.setVisibility(View.GONE);
			
			

			if (data != null) {
				listview.setTag(oldtype);
				isloading = true;
				if (list_adapter == null) { 
					onUpdate();
					// The placeholder at index 0 stands for the header row, and it counts toward
					// the size compared with count below.
					if (data.obj != null && "focus".endsWith(oldtype)) {
						head1 = (ArrayList<Listitem>) data.obj;
						Listitem li= new Listitem();
						li.ishead="true";
						data.list.add(0,li);
					}
					list_adapter = new ListAdapter(data.list, parttype);
					// With ads on, the ad client is created once and reused for later adapters.
					if (hasADshow) {
						if (cad == null) {
							cad = new ClientShowAd();
						}
						cad.showAdFIXED(context, adType, list_adapter,adkeyword);
					}
					listview.setAdapter(list_adapter);
					PerfHelper.getStringData("pull_update_time"+oldtype);
					// Message 2 marks the last page when fewer than count rows arrived; otherwise
					// message 6 is sent.
					if (data.list.size() < count) {
						handler.sendEmptyMessage(2); // 最后一页
					} else {
						handler.sendEmptyMessage(6);
					}
				} else {
					// Later pages replace head1 and add a placeholder only when page is 0, so
					// pages after the first carry no extra header row.
					if (page == 0 && data.obj != null && "focus".endsWith(oldtype)) {
						head1 = (ArrayList<Listitem>) data.obj;
						Listitem li= new Listitem();
						li.ishead="true";
						data.list.add(0,li);
					}
					list_adapter.addDatas(data.list);
					if (data.list.size() < count) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(6);
					}
				}
			}
		
		}
		GalleryAdapter gallery_adapter;
		HomeGallery list_head_image;
	
}
