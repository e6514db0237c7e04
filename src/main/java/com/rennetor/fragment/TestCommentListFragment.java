/*
 * Shows a list of article comments, each row filling title, text and time from a Listitem, with no
 * header and no action on tap. Loading is left to ListFragment; this class supplies the row view
 * and keeps parttype across recreation.
 */
package com.rennetor.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennetor.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;

public class TestCommentListFragment extends ListFragment<Listitem> {
	
	private static final String KEY_CONTENT = "TestCommentListFragment:parttype";
	public static ListFragment<Listitem> newInstance(String type) {
		TestCommentListFragment tf = new TestCommentListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Only restores from the bundle when init has not already set parttype.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);

	}
	View listhead;
	Drawable defaultimage;
	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
		super.onfindView(view);
	}

	@Override
	public void itemClick(Listitem item, int position) {
	}

	@Override
	public View getListItemview(View convertView,Listitem item, int position) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.article_comment_items, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.article_comment_title);
			TextView content = (TextView) convertView.findViewById(R.id.article_comment_des);
			TextView time = (TextView) convertView.findViewById(R.id.article_comment_time);
			String des = item.des;
			// The literal string "null" is shown as empty text.
			if (des != null && "null".equals(des)) {
				des = "";
			}
			content.setText(des);
			title.setText(item.title);
			// u_date is displayed as given, without formatting.
			time.setText(item.u_date);
		return convertView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}
}
