/*
 * Seeds the part_list table from the second_names string array. Each array entry is split on ';'
 * into records and each record on ',' into fields, and all parts of one entry go to the shared
 * DBHelper in a single insert.
 */
package com.rennetor.utils;

import com.rennetor.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.part;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDBHelper {
	static DBHelper db = DBHelper.getDBHelper();

	/**
	 * 初始化PART表
	 * 
	 * @throws Exception
	 */
	public void init_infomation_parts() throws Exception {
		String[] names = ShareApplication.shaer.getResources().getStringArray(
				R.array.second_names);
		int count = names.length;
		for (int i = 0; i < count; i++) {
			// index restarts at 0 for each entry, so part_index is the position within that entry:
			// "a,t,s;b,t,s" gives a at 0 and b at 1.
			int index = 0;
			String[] design_data = names[i].split(";");
			List<part> design_parts = new ArrayList<part>();
			for (String partstr : design_data) {
				part p = new part();
				// The fields are name, type and sa, in that order. A record with fewer than three
				// fields throws ArrayIndexOutOfBoundsException, which ends the method.
				String[] fields = partstr.split(",");
				p.part_name = fields[0];
				p.part_index = index;
				index++;
				p.part_sa = fields[2];
				p.part_type = fields[1];
				design_parts.add(p);
			}
			db.insert(design_parts, "part_list", part.class);
		}
	}
}
