/*
 * Routes taps on the home screen to the next activity. dothings sends each of the five part tiles
 * to MainActivity, passing the tile's own id as "type" and a move id as "move". itemClick picks
 * the target from the item's sugfrom: 0 opens ArticleActivity with the item, and 1 opens
 * ImageDetailActivity with a PicItem built from it. In both cases the current list goes into a
 * static ShareApplication field along with the index, so the next screen can find the item by its
 * position.
 */
package com.rennetor.ui;

import android.content.Intent;
import android.view.View;

import com.rennetor.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.AbsHomeActivity;

import java.util.List;

public class HomeActivity extends AbsHomeActivity {

	@Override
	public void dothings(View v) {
		if (v.getId() == R.id.main_part1) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part1);
			i.putExtra("move", R.id.main_part1_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part2) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part2);
			i.putExtra("move", R.id.main_part2_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part3) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part3);
			i.putExtra("move", R.id.main_part3_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part4) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part4);
			i.putExtra("move", R.id.main_part4_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part5) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part5);
			i.putExtra("move", R.id.main_part4_move);
			startActivity(i);
		}
	}

	@Override
	public void itemClick(Listitem li, int current_index,
			List current_items) {
		Intent i = new Intent();
		// The list goes to a different static field in each case: items for articles and
		// draw_items for pictures.
		switch (li.sugfrom) {
		case 0:
			ShareApplication.items = current_items;
			i.setClass(HomeActivity.this, ArticleActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("item", li);
			break;
		case 1:
			// Only nid, n_mark, title and icon carry over into the PicItem sent as "content".
			PicItem pic = new PicItem();
			pic.nid = li.nid;
			pic.n_mark = li.n_mark;
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(HomeActivity.this, ImageDetailActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("content", pic);
			ShareApplication.draw_items = current_items;
			break;
		default:
			break;
		}
		startActivity(i);
	}

}
