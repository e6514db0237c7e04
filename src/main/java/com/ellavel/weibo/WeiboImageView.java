/*
 * Frame view with a thumbnail and a marker icon that, when tapped, shows the post's larger image
 * in a dialog rather than on a new screen. The two-argument constructor inflates wb_imageview into
 * the frame and installs the click listener. setImg only records the larger-image path and shows
 * the marker; it does not load the thumbnail. On a tap with a non-empty path, the listener builds
 * a fresh bigimage_new view, opens it through CustomDialog, repoints lv at that view's image and
 * calls getImg, which hands the path to ShareApplication.mImageWorker.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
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
import com.utils.CustomDialog;

public class  WeiboImageView extends FrameLayout{
	public ImageView txt_view;
	String bmiddle_Bitmmap;
	ImageView lv;
   	View _view;
	 public  boolean isThumb=true;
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
	public WeiboImageView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.wb_imageview, this, true);
		_view=LayoutInflater.from(context).inflate(R.layout.bigimage_new, null);
		lv=(ImageView)_view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point=(ImageView) view.findViewById(R.id.wb_myimageview_point);
		txt_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"".equals(middle_path)){
					// A new view is inflated on every tap so each dialog gets its own content
					// view. _view and lv are overwritten, so they refer only to the latest dialog.
					_view=LayoutInflater.from(context).inflate(R.layout.bigimage_new, null);
					_view.setEnabled(true);
					// The cast requires the context this view was constructed with to be an
					// Activity.
					CustomDialog.getDialog((Activity) context, _view, R.style.dialoga);
					lv=(ImageView)_view.findViewById(R.id.image);
					lv.setEnabled(false);
					getImg(lv, middle_path, "bmiddle_");
				}
			}
		});

	}

	public WeiboImageView(Context c) {
		super(c);
	}
	View view;
	static{
		
		options.inSampleSize = 4;//解码时宽高都缩小为原来的四分之一
	}
	ImageView point;
	private void getImg(final ImageView imageView,String url,final String type){
		if(!"".equals(url)&&url!=null){
			// Loads into the field lv, not the parameter. onClick assigns lv just before calling,
			// so both refer to the dialog's image view. A null or empty URL loads nothing.
			ShareApplication.mImageWorker.loadImage(url,lv);
		lv.setVisibility(View.VISIBLE);
		}
	 }
	public  void setImg(String Thumbnail,String bmiddle){
		this.middle_path=bmiddle;
		// A null path becomes "" so the click check treats it as having no larger image. In that
		// case the marker keeps whatever visibility it already had.
		if(!"".equals(middle_path)&&middle_path!=null){
				point.setVisibility(View.VISIBLE);
			}else{
				middle_path="";
			}
		
	}
}
