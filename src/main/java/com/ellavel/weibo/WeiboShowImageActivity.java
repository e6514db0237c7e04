/*
 * Full-screen viewer for one image whose URL arrives in the "path" extra, with a button to save
 * it. getImg builds a cache name from the "bmiddle_" prefix and the URL. If that file exists under
 * "image/", it is decoded at once; otherwise a background thread calls
 * ImageLoadUtils.downloadFile, which reports to h1. Both paths store the bitmap in bit, hide the
 * progress view and show the image, and showbigimage saves bit only once one of them has done so.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ellavel.R;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;

import java.io.IOException;

public class WeiboShowImageActivity extends Activity {
		private static final String TAG = "Touch";
		Bitmap bit;
		 String imgPath;

		public static boolean is = true;

		ImageView imageView;
		DisplayMetrics dm;
		float w, h;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.showimageview);
			ProgressBar=findViewById(R.id.ProgressBar);
			// Setting a click listener makes the progress view clickable, so touches on it are
			// consumed there rather than reaching views behind it.
			ProgressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				this.imgPath = bundle.getString("path");
			}
			
			
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			imageView = (ImageView) findViewById(R.id.show_img);
			// The same prefix names the cached file and is passed to the downloader.
			getImg(imgPath,"bmiddle_");			
		}

		public void back(View v) {
			finish();
		}


		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}

		/****
		 * 下载
		 * 
		 * @param v
		 */

		public void showbigimage(View v) {
			
			// bit stays null until the image has loaded, so an early tap only shows a toast. Once
			// loaded, the bitmap is written through FileUtils.writeToFile with imgPath.
			if (v.getId() == R.id.down_btn) {
				if (bit == null) {
					Utils.showToast(R.string.draw_load_toast);
				} else {
					FileUtils.writeToFile(bit, imgPath);
				}
			} else if(v.getId() == R.id.back){
				finish();
			}
		}
		
		private void getImg(final String url,final String type){
			// A null or empty path does nothing, leaving the progress view visible.
			if(!"".equals(url)&&url!=null){
				String imagename = type+FileUtils.converPathToName(url);
				if (FileUtils.isFileExist("image/" + imagename)) {
					try {
						Drawable d = FileUtils.getImageSd(imagename);
						// The cached drawable is cast to BitmapDrawable to get the Bitmap, which
						// is kept in bit for saving.
						bit = ((BitmapDrawable) d).getBitmap();
						this.ProgressBar.setVisibility(View.GONE);
					    imageView.setVisibility(View.VISIBLE);
					    setImage(bit);
						imageView.invalidate();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// The download runs on a new thread because network access is not allowed on
					// the main thread. h1 was created on the main thread, so its result is handled
					// there. The tag records which URL this view is waiting for.
					new Thread(new Runnable() {
						public void run() {
							ImageLoadUtils.downloadFile(url, type,h1);
						}
					}).start();
					imageView.setTag(url);
				}	
			}
		}
		/**
		 * Assigned in onCreate before getImg runs; getImg and h1 hide it once an image is shown.
		 */
		View ProgressBar=null;
		public void setImage( final Bitmap bit) {
			this.imageView.setImageBitmap(bit);
		}

		private Handler h1 = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		// A null message object, a null drawable, or a drawable whose bitmap is null, is
	    		// reported as a failed download.
	    		if(imageView!=null&&msg.obj != null&&((DataTransport) msg.obj).bit!=null){
	    			// The drawable is cast to BitmapDrawable. If its bitmap is null, the progress
	    			// view stays visible.
	    			bit=((BitmapDrawable) ((DataTransport) msg.obj).bit).getBitmap();
	    			if(bit==null){
	    				Utils.showToast("图片下载失败");
	    				return ;
	    			}
	    			imageView.setVisibility(View.VISIBLE);
	    			ProgressBar.setVisibility(View.GONE);
	    			setImage(bit);
	    			imageView.invalidate();
	    		} 
	    		else{
	    			Utils.showToast("图片下载失败");
	    		}
	        }	  
	    };
		/**
		 * Static constants are initialized before any instance exists, so this field may refer to
		 * NONE declared below; mode starts at NONE.
		 */
		int mode = NONE;
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		PointF prev = new PointF();
		float dist = 1f;

	
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		ScrollView mScrollView;

		

	}
