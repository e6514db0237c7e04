/*
 * Shows a topic's articles as a list under a head image taken from a PicItem. newInstance stores
 * the PicItem in the fragment arguments and passes its nid to init; onCreateView restores parttype
 * and head_item after recreation. getDataFromNet fetches the rows and attaches a head placeholder
 * to the returned Data, and getListHeadview loads the PicItem image into a head view built once.
 * Titles are coloured by whether the readitem table has a record for the row. A click copies the
 * list without the placeholder into ShareApplication.items for ArticleActivity, and when parttype
 * starts with "AbsFavoritesActivity" a long click deletes a row.
 */
package com.rennetor.fragment;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.ui.ArticleActivity;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表内容显示列表的fragment
 */
@SuppressLint("ValidFragment")
public class TopicListFragment extends ListFragment<Listitem> {
	/**
	 * This key is used for both the read in onCreateView and the write in onSaveInstanceState.
	 */
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	private static final String KEY_ITEM = "TopicListFragment:item";
	PicItem head_item;
	Drawable defaultimage;
	/**
	 * csl_n colours unread titles and csl_r colours read ones; both are loaded in onfindView.
	 */
	ColorStateList csl_n, csl_r;
	/**
	 * 构建一个fragment
	 * 
	 * @param p
	 * @return
	 */
	public static ListFragment<Listitem> newInstance(PicItem p) {
		TopicListFragment tf = new TopicListFragment(p);
		tf.init(p.nid);
		return tf;
	}

	/**
	 * item must not be null, because getListHeadview and getDataFromNet dereference head_item.
	 * It also goes into the arguments, from which a fragment the system recreates through the
	 * no-argument constructor takes it back.
	 */
	public TopicListFragment(PicItem item) {
		head_item = item;
		Bundle args = new Bundle();
		args.putSerializable(KEY_ITEM, item);
		setArguments(args);
	}

	public TopicListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// head_item is null after the system recreates the fragment through the no-argument
		// constructor, so it is taken back from the arguments.
		if (head_item == null) {
			head_item = (PicItem) getArguments().getSerializable(KEY_ITEM);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, this.parttype);
	}

	/*
	 * 获取view 的各个控件
	 */
	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		defaultimage = resource.getDrawable(R.drawable.list_item_default);
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		// parttype must be set before this point. In favourites mode a long click asks for
		// confirmation, then removes that position from the adapter data and refreshes the list.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {

					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							list_adapter.datas.remove(position);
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
			setSecond(false);
		}
		// The head keeps a 225:480 height-to-width ratio; a screen 1080 wide gives 1080*225/480 =
		// 506, since integer division drops the .25.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 225 / 480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		setSecond(false);
		setsecond_Canscroll(false);
		setSecond_HasAnimation(false);
		// The parent is called last, so it sees the flags set just above.
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		// Only TextView tabs are recoloured: the previous one turns black and the current one red.
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.red));
		}

	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem, null);
		}
		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView content = (TextView) view.findViewById(R.id.item_des);
		String des = item.des;
		// The literal text "null" from the data is shown as empty.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		// sqlEscapeString quotes the value, so an n_mark of 42 gives the condition nid='42'; any
		// matching row marks the title as read.
		if (DataSource.count("readitem", "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0) {// 判断数据库阅读数据是否大于0，存在为true
			if (csl_r != null) {
				title.setTextColor(csl_r);
			}
		} else {
			if (csl_n != null) {
				title.setTextColor(csl_n);
			}
		}
		String icon = item.icon;
		ImageView iv = (ImageView) view.findViewById(R.id.newsHead);
		// The default image is set first, so a reused row does not show the previous icon while
		// the new one loads.
		iv.setImageDrawable(defaultimage);
		// An icon of 10 or fewer characters after trimming is not loaded; longer paths are
		// resolved against Urls.main.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		}
		return view;
	}

	// 获取ListView 头部布局
	@Override
	public View getListHeadview(Listitem item) {
		// 操作头部view
		if(listhead==null){
			// The head view is inflated only once; its layout params and image are applied again
			// on every call.
			listhead = LayoutInflater.from(getActivity()).inflate(R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);

		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + head_item.other, list_head_image);
		return listhead;
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		Data data =  DataSource.list_Fromnet("http://app.example/api_v2.php?action=list_by_sub&id=", oldtype, page, count, isfirst,
				parttype);
		// Each fetch makes a new placeholder marked ishead "true" with the head image path;
		// itemClick removes this same instance, so only the latest placeholder is left out.
		head_placeholder = new Listitem();
		head_placeholder.icon = head_item.other;
		head_placeholder.ishead = "true";
		data.obj = head_placeholder;
		return data;
	}

	FrameLayout.LayoutParams headparam;
	Listitem head_placeholder;
	View listhead;
	@Override
	public void itemClick(Listitem item, int position) {
				// Position 1 opens nothing. For any other position the index passed on subtracts
				// the header count and one more, so with one header, position 3 gives index 1.
				if(position!=1){
					// Copy of the adapter data without the head placeholder. remove does nothing
					// if head_placeholder is not in the list.
					List list = new ArrayList<Listitem>();
					list.addAll(list_adapter.datas);
					list.remove(head_placeholder);
					// ArticleActivity receives the whole list through ShareApplication.items,
					// together with current_index to pick the starting article.
					ShareApplication.items = list;
					Intent i = new Intent();
					if (item != null) {
						i.putExtra("current_index", position - listview.getHeaderViewsCount() - 1);// 当前显示页索引
						i.setClass(context, ArticleActivity.class);
						i.putExtra("item", item);
						i.putExtra("title", item.title);
						context.startActivity(i);	
					}
					
				}

	}

}
