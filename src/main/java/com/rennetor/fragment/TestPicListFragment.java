/*
 * Shows picture topics as a grid built from list rows, with `size` pictures side by side in each
 * row. Both data loaders fetch size*count PicItems and group them into Pictorial rows through
 * PictorialOperate.packing. getListItemview lays out or reuses one cell per picture. A tap on a
 * picture reaches clickListener through the PicItem stored in its tag, and jump opens it in
 * TopicActivity. Cell dimensions are scaled from the screen width in onfindView, which must run
 * before any row is built.
 */
package com.rennetor.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.ui.TopicActivity;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.PerfHelper;
import com.utils.cache.PictorialOperate;

public class TestPicListFragment extends ListFragment<Pictorial>{
	private static final String KEY_CONTENT = "TestPicListFragment:parttype";  
	Drawable defaultimage;
	LinearLayout.LayoutParams lin_param;
	LinearLayout.LayoutParams fra_param;
	AbsListView.LayoutParams list_param;
	View listhead;
	/**
	 * Number of pictures per row; it sets the cell width, the fetch size and the grouping into
	 * rows.
	 */
	private int size = 2;//排版为two Style
	/**
	 * Shared by every picture; the PicItem comes from the view's tag, which getListItemview
	 * refreshes each time a row is bound.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){ 
		@Override
		public void onClick(View v) {
			PicItem p1 = (PicItem) v.getTag();
			jump(p1);
		}
	   };
	 public static   ListFragment<Pictorial> newInstance(String type) {  
	        TestPicListFragment tf = new TestPicListFragment();  
	        tf.init(type);
	        return tf;
	    }
	 
	    public View onCreateView(LayoutInflater inflater, ViewGroup containers,
	            Bundle savedInstanceState) {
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
	    	defaultimage = getResources().getDrawable(R.drawable.listitem_pic_default);
			listview.setDividerHeight(0);
			listview.setPadding(0, 10, 0, 0);
			view.findViewById(R.id.list_content).setBackgroundResource(R.drawable.draw_bg);

			// All sizes scale from a 480-pixel design width; on a 480-wide screen with size 2, a
			// cell is 240x240, its background 210x240 and its picture frame 172x154, centred.
			int itemtotalheight = PerfHelper.getIntData(PerfHelper.phone_w)*240/480;
			list_param = new AbsListView.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w)/size, itemtotalheight);
			int lin_param_w = PerfHelper.getIntData(PerfHelper.phone_w)*210/480;
			int lin_param_h = PerfHelper.getIntData(PerfHelper.phone_w)*240/480;
			lin_param = new LinearLayout.LayoutParams(lin_param_w, lin_param_h);

			int fra_param_w = PerfHelper.getIntData(PerfHelper.phone_w)*172/480;
			int fra_param_h = PerfHelper.getIntData(PerfHelper.phone_w)*154/480;
			fra_param = new LinearLayout.LayoutParams(fra_param_w, fra_param_h);
			fra_param.gravity = Gravity.CENTER_HORIZONTAL;
			setsecond_Canscroll(true);
			setSecond_HasAnimation(true);
			if(parttype.startsWith("AbsFavoritesActivity")){
				setSecond(false);
			}
			// Eight rows per page, so each fetch asks for 2*8 = 16 pictures.
			count = 8;
			// A transparent selector stops whole rows from highlighting, since taps are handled by
			// each picture.
			listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
		}
	    
		@Override
		public View addSecondViewItem(part p, int position) {
			TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
			v.setText(p.part_name);
			return v;
		}
	
		@Override
		public void onSecondChange(View current, View oldview,View move) {
			if (current instanceof TextView) {
				if (oldview != null) {
					((TextView) oldview).setTextColor(getResources().getColor(R.color.second_title_h));  
					((TextView) oldview).setShadowLayer(0.5f, -0.5f, 0.5f, getResources().getColor(R.color.white));
				}
				((TextView) current).setTextColor(getResources().getColor(R.color.white));
				((TextView) current).setShadowLayer(0.5f, -0.5f, 0.5f, getResources().getColor(R.color.second_title_n));
			}
		}
		@Override
		public View getListHeadview(Pictorial item) {
			// Returns null, so this list supplies no header view.
			return null;
		}
		/**
		 * Empty because row clicks do nothing here; each picture has its own listener instead.
		 */
		@Override
		public void itemClick(Pictorial item, int position) {
		}
		
		/**
		 * Holds the views of one picture cell so rebinding needs no findViewById calls.
		 */
		static class Viewitem{ 
			ImageView image;
			TextView text;
	    }
		/**
		 * Row holder stored as the row's tag, with one Viewitem per cell.
		 */
		static class hold{ 
		    public Viewitem[] vs;
		}  
		
		@Override
		public View getListItemview(View itemView, Pictorial allPictorial, int position) {
			int count = allPictorial.piclist.size();
			hold h = null;
			if(itemView !=null){
				h = (hold) itemView.getTag();
			}
			// A recycled row is reused only when both it and the new row hold exactly `size`
			// pictures; a short last row, such as one with a single picture, always gets freshly
			// built cells.
			if (h == null || h.vs.length != size || count != size) {
				itemView =  new LinearLayout(getActivity());
				h = new hold();
				h.vs = new Viewitem[count];
				for (int i = 0; i < count; i++) {
					Viewitem vi = new Viewitem();
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_pic, null);
					item.setLayoutParams(list_param);
					View back = item.findViewById(R.id.image_background);
					back.setLayoutParams(lin_param);
					vi.image = (ImageView)item.findViewById(R.id.image_icon);
					View fra = item.findViewById(R.id.image_bg);
					fra.setLayoutParams(fra_param);
					vi.text = (TextView)item.findViewById(R.id.image_text);
					h.vs[i] = vi;
					vi.image.setTag(allPictorial.piclist.get(i));
                    vi.image.setBackgroundDrawable(defaultimage);
					((LinearLayout) itemView).addView(item);
					vi.image.setOnClickListener(clickListener);
				}
				itemView.setTag(h);
			}
			// Binding runs for both new and reused rows: title, tag, default background and then
			// an asynchronous load of the icon.
			for (int i = 0; i < count; i++) {
				PicItem p = allPictorial.piclist.get(i);
				Viewitem iv = h.vs[i];
				iv.text.setText(p.title);
				iv.image.setTag(allPictorial.piclist.get(i));
                iv.image.setBackgroundDrawable(defaultimage);
				ShareApplication.mImageWorker.loadImage(Urls.main + p.icon, iv.image);
			}
			return itemView;
		}
		
		public void jump(PicItem p){
			Intent i = new Intent(getActivity(), TopicActivity.class);
			i.putExtra("content", p);
			startActivity(i);
		}
		 
		@Override
		public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
			// The database query asks for size*count PicItems and groups them into rows of `size`;
			// empty or null results are returned as they are.
			Data d = DataSource.getPicListDataByDB("listitempic", oldtype, page, size * count, PicItem.class);
			if (d != null && d.list != null && d.list.size() > 0) {
				d.list = PictorialOperate.packing(d.list,size);
			}
			return d;
		}
		@Override
		public Data getDataFromNet(String url,String oldtype,int page, int count,boolean isfirst, String parttype) throws Exception {
			// The given url is ignored; pictures always come from the topic_list_url resource, and
			// the result is grouped into rows the same way as the database result.
			Data  d = com.rennetor.dao.DataSource.getPicListByNet(getResources().getString(R.string.topic_list_url), oldtype , page, size * count,isfirst);
			if (d != null && d.list != null && d.list.size() > 0) {
				d.list = PictorialOperate.packing(d.list,size);
			}
			return d;
		}
		

}
