/*
 * Shows the article list of the PicItem passed as the "content" extra by hosting a
 * TopicListFragment in R.id.content.
 */
package com.rennetor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ellavel.entity.PicItem;
import com.rennetor.R;
import com.rennetor.fragment.TopicListFragment;

/**
 * 专题：extra "content"(PicItem)的文章列表。
 */
public class TopicActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic);
		// Read as a Serializable extra, which works because PicItem descends from Entity.
		PicItem item = (PicItem) getIntent().getSerializableExtra("content");
		// 重建时恢复的列表已经在容器里
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.content, TopicListFragment.newInstance(item)).commit();
	}
}
