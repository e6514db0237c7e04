/*
 * Binds the shared weibo comment list adapter to this package, passing the activity and item list
 * straight to its superclass.
 */
package com.rennetor.adapter;

import android.app.Activity;

import com.ellavel.weibo.AbsWeiboCommentListAdapter;
import com.ellavel.weibo.WeiboContent;

import java.util.List;

public class WeiboCommentListAdapter extends AbsWeiboCommentListAdapter {
	
	public WeiboCommentListAdapter(Activity context, List<WeiboContent> base_items) {
		super(context, base_items);
	}

}
