/*
 * Shows the comments for the article whose id arrives in the "id" extra by placing an
 * ArticleCommentListFragment in R.id.content. The fragment reports totals through the
 * OnReflashTotal callback, which writes into the count label. Tapping the comment image opens
 * AbsCommentActivity with the same id.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ArticleCommentListFragment;

@Deprecated
public class AbsArticleCommentsActivity extends FragmentActivity {
	public FragmentManager fragmentManager = null;
	public ImageView comment_view;
	public TextView how_text;
	private String mId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);

		comment_view = (ImageView) this.findViewById(R.id.article_comment_img);
		how_text = (TextView) this.findViewById(R.id.how_comments);
		// The label reads "(0)" until the fragment first reports a total.
		how_text.setText("(0)");
		comment_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", mId);
				intent.setClass(AbsArticleCommentsActivity.this, AbsCommentActivity.class);
				startActivity(intent);
			}
		});
		// 放入fragment; it replaces a list restored with a recreated screen, which has no listener
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ArticleCommentListFragment fragment = ArticleCommentListFragment
				.newInstance(mId);
		// mOnReflashTotal is a field initializer, so it is already non-null here in onCreate; it
		// must be set before commit for the first report to arrive.
		fragment.setOnReflashTotal(mOnReflashTotal);
		fragmentTransaction.replace(R.id.content, fragment);
		fragmentTransaction.commit();
	}

	public void onClick(View v) {
		int action = v.getId();
		// Only the comment_back id finishes the screen; other ids are ignored.
		if (R.id.comment_back == action)
			finish();
	}

	private ArticleCommentListFragment.OnReflashTotal mOnReflashTotal = new ArticleCommentListFragment.OnReflashTotal() {
		@Override
		public void onReflash(Data data) {
			// The value placed in parentheses is the date field of the reported Data.
			how_text.setText("(" + data.date + ")");
		}
	};
}
