/*
 * Adapter that shows one row per WeiboContent from the list it was given. It keeps the caller's
 * list rather than a copy, so changes to that list appear after notifyDataSetChanged.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.R;

import java.util.List;

/**
 * 微博评论列表: one row per comment, showing who wrote it, when, and what.
 */
public class AbsWeiboCommentListAdapter extends BaseAdapter {
	private Activity context;
	private List<WeiboContent> base_items;

	public AbsWeiboCommentListAdapter(Activity context, List<WeiboContent> base_items) {
		this.context = context;
		this.base_items = base_items;
	}

	public int getCount() {
		return base_items.size();
	}

	public Object getItem(int position) {
		return base_items.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not identify a comment after the list changes.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view. Its three TextViews are
		// looked up once and kept in the tag, so reused rows skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.wb_comment_items, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.wb_commenter_name);
			holder.time = (TextView) view.findViewById(R.id.wb_comment_time);
			holder.comment = (TextView) view.findViewById(R.id.wb_comment);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The text is set on every call, so a recycled row never keeps the previous comment's
		// content.
		WeiboContent wc = base_items.get(position);
		holder.name.setText(wc.username);
		holder.time.setText(wc.date);
		holder.comment.setText(wc.content);
		return view;
	}

	/**
	 * Caches the three text views of one row.
	 */
	class ViewHolder {
		TextView name;
		TextView time;
		TextView comment;
	}
}
