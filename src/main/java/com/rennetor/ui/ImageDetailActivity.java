/*
 * After the base setup, records the shown picture's n_mark as read through DataSource.
 */
package com.rennetor.ui;

import com.ellavel.dao.DataSource;
import com.ellavel.ui.AbsImageDetailActivity;

public class ImageDetailActivity extends AbsImageDetailActivity {

	@Override
	public void initData() {
		super.initData();
		DataSource.insertRead(current_item.n_mark);
	}
}
