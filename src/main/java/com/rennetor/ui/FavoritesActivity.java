/*
 * Shows favorites as two tabs, main_part1 and main_part2, each backed by a TestListFragment
 * created once on first use with its own key. btn_click ignores taps on the tab already selected,
 * restores the second tab's normal background when leaving it, and either swaps fragments at once
 * through changePart or starts the slide animation. changePart removes the fragment held in frag,
 * adds the chosen one to the content container, and records it in frag.
 */
package com.rennetor.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.fragment.TestListFragment;
import com.ellavel.fragment.ListFragment;
import com.ellavel.setting.AbsFavoritesActivity;

public class FavoritesActivity extends AbsFavoritesActivity {
	ListFragment m_list_frag_1;
	ListFragment m_list_frag_2;
	
	@Override
	public void beginCreate() {
		super.beginCreate();
		btn_click(findViewById(R.id.main_part1));
	}
	
	@Override
	public void btn_click(View current_view) {
		if (m_Oldclick != null) {
			// A repeat tap on the selected tab does nothing, so the same fragment is never added
			// twice.
			if (m_Oldclick.getId() == current_view.getId()) {
				return;
			}
			if (m_Oldclick.getId() == R.id.main_part2) {
				m_Oldclick.setBackgroundResource(R.drawable.main_part_2_n);
			} 
		}
		m_Oldclick = (TextView) current_view;
		// Without animation the fragment swap happens immediately; with it, startSlip moves the
		// indicator from m_MoveView.
		if (!hasAnimation) {
			changePart(current_view, getSupportFragmentManager());
		} else {
			if (current_view.getId() == R.id.main_part1) {
				startSlip(current_view, m_MoveView[0]);
			} else if (current_view.getId() == R.id.main_part2) {
				startSlip(current_view, m_MoveView[1]);
			} 
		}
	}
	
	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (current_view.getId() == R.id.main_part1) {
			if (m_list_frag_1 == null) {
				m_list_frag_1 = TestListFragment.newInstance("AbsFavoritesActivitylistitemfa");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			// Only the second tab switches to its highlighted background here.
			m_Oldclick.setBackgroundResource(R.drawable.main_part2_h);
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TestListFragment.newInstance("AbsFavoritesActivitylistitemarticle");
			}
			frag = m_list_frag_2;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} 
	}

}
