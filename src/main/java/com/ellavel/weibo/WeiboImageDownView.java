/*
 * Shows a post's thumbnail inside a frame and, when setImg is given a non-empty larger-image path,
 * a marker icon. Tapping the thumbnail then starts WeiboShowImageActivity with that path in the
 * "path" extra. The two-argument constructor inflates wb_imageview into this frame and also
 * inflates bigimage_down without attaching it. It then installs the click listener that reads
 * middle_path. setImg stores the path, loads the thumbnail through ShareApplication.mImageWorker
 * via getImg, and then sets the marker's visibility, so it must run after that constructor has
 * found the child views.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;

public class  WeiboImageDownView extends FrameLayout{
	public ImageView txt_view;
	String bmiddle_Bitmmap;
	ImageView lv;
   	View _view;
	
	 boolean isThumb=true;
	 String middle_path="";
	  private Handler h = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		DataTransport dt=(DataTransport) msg.obj;
	    		View v=lv.findViewWithTag(dt.url);
	    	if(v!=null){
	    	((ImageView) v).setImageDrawable(dt.bit);
	    	v.setVisibility(View.VISIBLE);
	    	}
	        }	  
	    };
	final static BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Only this constructor inflates the layouts and finds txt_view, lv and point. The
	 * one-argument constructor leaves them null, so setImg and taps depend on the view being built
	 * from XML attributes.
	 */
	public WeiboImageDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Context c=context;
		view = LayoutInflater.from(context).inflate(R.layout.wb_imageview, this, true);
		_view=LayoutInflater.from(c).inflate(R.layout.bigimage_down, null);
		lv=(ImageView)_view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point=(ImageView) view.findViewById(R.id.wb_myimageview_point);
		txt_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// middle_path starts as "" and setImg turns a null path into "", so a tap before
				// setImg, or on a post without a larger image, does nothing.
				if(!"".equals(middle_path)){
					Intent intent=new Intent();
					intent.setClass(c, WeiboShowImageActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("path", middle_path);
					intent.putExtras(bundle);
					c.startActivity(intent);
				}
			}
		});

	}

	public WeiboImageDownView(Context c) {
		super(c);
	}
	View view;
	static{
		
		options.inSampleSize = 4;//解码时宽高都缩小为原来的四分之一
	}
	ImageView point;
	private void getImg(final ImageView imageView,String url,final String type){
		// "".equals(url) is false for null, so the explicit null test is what rejects a null URL.
		// For null or "", neither view is touched and each keeps its layout visibility.
		if(!"".equals(url)&&url!=null){
				ShareApplication.mImageWorker.loadImage(url,imageView);
				imageView.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		}
	 }
	public  void setImg(String Thumbnail,String bmiddle){
		this.middle_path=bmiddle;
		 getImg(txt_view, Thumbnail,"thumb_");
		// The point marker appears only when a larger image exists. Otherwise it is hidden and the
		// path is forced to "" so onClick does nothing.
		if(!"".equals(middle_path)&&middle_path!=null){
			 point.setVisibility(View.VISIBLE);
		}else{
			point.setVisibility(View.GONE);
			middle_path="";
		}	
	}
}
