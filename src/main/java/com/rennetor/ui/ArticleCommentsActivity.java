/*
 * Hosts the discussion list: the layout's content container is filled with a
 * TestCommentListFragment created for "commentlist", and the layout's return button closes the
 * screen.
 */
package com.rennetor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.rennetor.R;
import com.rennetor.fragment.TestCommentListFragment;

public class ArticleCommentsActivity extends FragmentActivity{
	//讨论列表页面
	public FragmentManager fragmentManager=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_comments);
		fragmentManager = getSupportFragmentManager();
		// 重建时恢复的列表已经在容器里
		if (savedInstanceState == null) {
			// Adding only on a fresh start keeps a recreated activity from stacking a second list
			// fragment.
			FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.content, TestCommentListFragment.newInstance("commentlist"));
			fragmentTransaction.commit();
		}
		
	}

	/**
	 * The return button of the shared layout (android:onClick="onClick") closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}

}
