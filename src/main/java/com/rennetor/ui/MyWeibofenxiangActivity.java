/*
 * Extends the weibo sharing screen so that, after the base view lookup, the has_image icon shows
 * only when the "shareURL" extra is present, non-empty and not the text "null".
 */
package com.rennetor.ui;

import android.view.View;
import android.widget.ImageView;

import com.rennetor.R;
import com.ellavel.weibo.WeibofenxiangActivity;

public class MyWeibofenxiangActivity extends WeibofenxiangActivity{

	ImageView has_image;
	@Override
	public void onfindView(){
		super.onfindView();
		has_image = (ImageView)this.findViewById(R.id.has_image);
		String picurl= getIntent().getStringExtra("shareURL");
		if(picurl==null||"".equals(picurl)||"null".equals(picurl)){
			has_image.setVisibility(View.GONE);
		}else{
			has_image.setVisibility(View.VISIBLE);
		}

	}
}
