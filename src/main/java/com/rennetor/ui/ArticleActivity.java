/*
 * Shows one article from the shared ShareApplication.items list in a WebView and lets the reader
 * step to the previous or next entry, skipping entries whose isad ends with "true". A LOADING
 * message on mHandler builds the article URL and loads it, then startTimer arms a 15-second
 * watchdog; onPageFinish, initData and onDestroy disarm it through initTimer, and a load still
 * unfinished when it fires posts TIME_OUT back to mHandler. Clicked links are routed by type:
 * images to a full-screen popup, Youku links and media files to the video player, anything else to
 * the parent class. Toolbar buttons switch day/night mode and font size through page JavaScript,
 * toggle the favorite row, and share the article.
 */
package com.rennetor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.player.VideoPlayerActivity;
import com.rennetor.utils.MyPerfHelper;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.AbsArticleActivity;
import com.ellavel.weibo.WeiboDao;
import com.umeng.analytics.MobclickAgent;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleActivity extends AbsArticleActivity {
	
	 /**
	  * Values of isFinished: LOADING while a page is loading, LOAD_END when it is finished or
	  * idle, LOAD_TIMEOUT once the watchdog has fired.
	  */
	 private static final int LOADING = 1;
	 private static final int LOAD_END = 0;
	 /**
	  * Used twice: as the watchdog delay in milliseconds and as the message code the timer task
	  * sends to mHandler, which is why the handler has a case TIME_OUT.
	  */
	 private static final int TIME_OUT = 15 * 1000; //超时时间
	 private static final int LOAD_TIMEOUT = 2;
	 private View content;
	 /**
	  * Static, so every ArticleActivity instance reads and writes the same load state.
	  */
	 private static int isFinished=LOAD_END;
	 private Timer timer;
	 @Override
	public void onfindView() {
		 // The handler is created here, on the thread that runs onfindView, so the timer's message
		 // is handled on that thread rather than on the timer thread.
		 mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					 case LOADING:
						 // Rebuilds the query suffix on each load so it picks up the current
						 // set_user preference and device model; the model is URL-encoded because
						 // it may contain spaces.
						 ShareApplication.mainurl="&uid=" + PerfHelper.getStringData("set_user") + "&e="
					                + JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid + "&mobile="
					                + URLEncoder.encode(android.os.Build.MODEL);
						  wv.loadUrl(getResources().getString(R.string.article_url) + current_item.nid + "&fontsize=" + PerfHelper.getStringData("set_text")+ShareApplication.mainurl);
						 if(ShareApplication.debug){
							System.out.println("打开网页:"+getResources().getString(R.string.article_url) + current_item.nid + "&fontsize=" + PerfHelper.getStringData("set_text")+ShareApplication.mainurl);	
						 }
						  startTimer();
						  break;
					 // Code 4 is handled only to show the network error toast; no load is started.
					 case 4:
						  // 网络错误
						  Utils.showToast(R.string.network_error);
						  break;
					 // Sent by the timer task after 15 seconds without onPageFinish; stopping the
					 // WebView ends the hung load before the toast.
					 case TIME_OUT:
						   wv.stopLoading();
						   Utils.showToast("网络不给力，过会再试试吧…^-^");
						   break;
					 default:
						  break;
				}
		   }
	  };
	}
	 
	  @Override
	  protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    
	  }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Double tap toggles the header and footer bars, each only if its showhead/showbotton flag
	 * allows it; the choice is keyed on the header's visibility, so the footer follows the
	 * header's state.
	 */
	GestureDetector gestureDetector=new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(head.getVisibility()==View.VISIBLE){
				if (showhead) {
					head.startAnimation(up_ta_out);
					head.setVisibility(View.GONE);
				}
				if (showbotton) {
					bottom.startAnimation(down_ta_out);
					bottom.setVisibility(View.GONE);
				}
				// A 15-pixel top padding is applied while the bars are hidden and removed when
				// they are shown again.
				content.setPadding(0, 15, 0, 0);
			}else{
				if (showhead) {
					head.startAnimation(up_ta);
					head.setVisibility(View.VISIBLE);
				}
				if (showbotton) {
					bottom.startAnimation(down_ta);
					bottom.setVisibility(View.VISIBLE);
				}
				content.setPadding(0, 0, 0, 0);
			
			}
			
			return super.onDoubleTapEvent(e);
		}
		
	});
	@Override
	public void addListener() {
		super.addListener();
		MobclickAgent.setDebugMode(true);
	    MobclickAgent.updateOnlineConfig(this);
		findViewById(R.id.article_preve_btn).setOnClickListener(onclick);
		findViewById(R.id.article_next_btn).setOnClickListener(onclick);
		findViewById(R.id.article_font_btn).setOnClickListener(onclick);
		findViewById(R.id.article_date_btn).setOnClickListener(onclick);
		findViewById(R.id.article_share_btn).setOnClickListener(onclick);
		findViewById(R.id.content_return).setOnClickListener(onclick);
		favorite_image.setOnClickListener(onclick);
		content=findViewById(R.id.content);
		
		Log.e("activity：----------------", current_item.nid+"    "+current_item.title);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("myid", current_item.nid);
		map.put("mytitle", current_item.title);
		MobclickAgent.onEventValue(this, "readTextNum", map, 1);
		
		// The detector is fed only when the full_screen preference is true; returning false lets
		// the WebView still scroll and handle the same touches.
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MyPerfHelper.getBooleanData("full_screen")) {
					ArticleActivity.this.gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
	}
	
	/**
	 * Disarms the watchdog: marking LOAD_END first means a task already running sees a non-LOADING
	 * state and sends nothing.
	 */
	private void initTimer(){
		 isFinished=LOAD_END;
		 if(timer!=null){
			 timer.cancel();
			 timer.purge();
		 }
}
	 
	 /**
	  * A finished page cancels the pending timeout so no TIME_OUT toast follows a successful load.
	  */
	 @Override
	public void onPageFinish() {
	    initTimer();
	}
	 /**
	  * Clears the previous article's share image and disarms any old timer before the parent
	  * reloads data for the new current_item.
	  */
	 @Override
	public void initData() {
		shareImageUrl="";
		initTimer();
		super.initData();
		
	 }
	 
	 /**
	  * Any earlier timer is cancelled first, so only one watchdog exists per activity at a time.
	  */
	 private void startTimer(){
		  isFinished=LOADING;
		  if(timer!=null){
			  timer.cancel();
			  timer.purge();
		  }
		  timer = new Timer();
		  TimerTask tt=new TimerTask(){
			   @Override
			   public void run() {
				    if(isFinished==LOADING){
				    	  isFinished=LOAD_TIMEOUT;
				    	   // Cancelling inside the task stops further runs once the timeout has
				    	   // been reported, and LOAD_TIMEOUT keeps a second report from happening.
				    	   timer.cancel();
						   timer.purge();
				    	   mHandler.sendEmptyMessage(TIME_OUT);
				    }
			   }
		  };
		  // The first run is 15000 ms after scheduling; later runs follow every 1 ms until the
		  // timer is cancelled.
		  timer.schedule(tt,TIME_OUT,1);
	}
	 
	 
	 @Override
	 public boolean onClickLink(final String url) {
		  //如果点击的链接是图片，那么生成一个PopupWindow显示这张图片；视频链接交给播放器，其余交给父类处理。
		  boolean handled;
		  // Only lowercase .jpg and .png endings open the image popup.
		  if(url.endsWith(".jpg")|| url.endsWith(".png")){
			   //点击图片
			   View v=LayoutInflater.from(this).inflate(R.layout.article_bigimage, null);
			   // Tapping anywhere on the popup dismisses it and clears pop.
			   v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pop!=null){
						   pop.dismiss();
						   pop=null;
						  }
				}
			   });
			   // An already open popup is closed so at most one is shown.
			   if(pop!=null){
				   pop.dismiss();
				   pop=null;
			   }
			   // The popup covers the stored screen width and height.
			   pop = new PopupWindow(v, PerfHelper.getIntData(PerfHelper.phone_w), PerfHelper.getIntData(PerfHelper.phone_h));
			   final ImageView bigimage=((ImageView) v.findViewById(R.id.articl_big_image));
			   final TextView tv=((TextView) v.findViewById(R.id.image_info));
			   // Receives the downloaded image from ImageLoadUtils.downloadFile on the thread that
			   // created it and sizes the ImageView.
			   final Handler h1 = new Handler(){
					  @Override
					  public void handleMessage(Message msg) {
						   if(bigimage!=null){
							    DataTransport dt=(DataTransport) msg.obj;
							    Bitmap bb=((BitmapDrawable)dt.bit).getBitmap();
							    // Each side is clamped to the screen separately, so aspect ratio
							    // is not kept: a 2000x800 bitmap on a 1080x1920 screen gets a
							    // 1080x800 view.
							    int image_w = 0;
								if (bb.getWidth() > PerfHelper.getIntData(PerfHelper.phone_w)) {
									  image_w = PerfHelper.getIntData(PerfHelper.phone_w);
								} else {
									  image_w = bb.getWidth();
								}
								int image_h = 0;
								if (bb.getHeight() > PerfHelper.getIntData(PerfHelper.phone_h)) {
									  image_h = PerfHelper.getIntData(PerfHelper.phone_h);
								} else {
									image_h = bb.getHeight();
								}
								FrameLayout.LayoutParams fal = new FrameLayout.LayoutParams(image_w, image_h);
								bigimage.setLayoutParams(fal);
							    bigimage.setImageDrawable(dt.bit);
							    tv.setText(title);
							    // The caption view is hidden when title is empty and shown
							    // otherwise.
							    if(title.equals("")||(""==title)){
							    	tv.setVisibility(View.GONE);
							    }else{
							    	tv.setVisibility(View.VISIBLE);
							    }
						   }
					  }
				 };
				 // The download runs off the calling thread; the popup appears at once and the
				 // image fills in when h1 gets the message.
				 new Thread(){
					   @Override
					   public void run() {
						    ImageLoadUtils.downloadFile(url,h1);
					   }
				  }.start();
				  tv.setText(title);
			    pop.showAtLocation(wv, Gravity.CENTER, 0, 0);
				  handled=true;
		
		  }else{
			   String video_url=url;
			   // Both Youku page links and player links are matched by substring, not by host.
			   if (video_url.indexOf("//v.youku.com/v_show/id_") >= 0
		                || video_url.indexOf("player.youku.com/player.php/sid") >= 0) {
		            // 点击的是一个优酷视频
		            String key = "";
		            // Example: ".../player.php/sid/XYZ/v.swf" gives key "XYZ", the text between
		            // "/sid/" and the last "/"; "//v.youku.com/v_show/id_ABC.html" gives "ABC",
		            // the text between "id_" and ".html".
		            if (video_url.indexOf("/sid/") > 0) {
		                key = video_url.substring(video_url.indexOf("/sid/") + 5, video_url.lastIndexOf("/"));
		            } else if (video_url.indexOf("/id_") > 0) {
		                key = video_url.substring(video_url.indexOf("id_") + 3, video_url.indexOf(".html"));
		            }
		            // Below Android 4.0 the SWF player URL goes to an external viewer via
		            // ACTION_VIEW; from 4.0 on an M3U8 stream URL is passed to VideoPlayerActivity
		            // under "path".
		            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			               // 低版本系统，交给浏览器打开
		                video_url = "http://player.youku.com/player.php/sid/" + key + "/v.swf";
		                try {
		                	Intent intent = new Intent(Intent.ACTION_VIEW);
		                    Uri content_url = Uri.parse(video_url);
		                    intent.setData(content_url);
			                startActivity(intent);
		                } catch (Exception e) {
		                    Utils.showToast("打开失败：请确认是否已安装浏览器！");
		                }
		                handled = true;
		            } else {
		                // 高版本
		                 video_url = "http://v.youku.com/player/getRealM3U8/vid/" + key + "/type/video.m3u8";
		                Intent it = new Intent(this, VideoPlayerActivity.class);
		                it.putExtra("path", video_url);
		                startActivity(it);
		                handled = true;
		            }
		        } else if (url.endsWith(".mp4")||url.endsWith(".MP4")||url.endsWith(".mp3")||url.endsWith(".MP3")) {
		           // 点击的是一个视频文件
		            if(url.startsWith("file")){
		            	 video_url=url.replace("file://", Urls.main);
		            }
		             Intent it = new Intent(this, VideoPlayerActivity.class);
		             it.putExtra("path", video_url);
		             startActivity(it);
		             handled = true;
		           
		        } else {
		            // 点击的就是一个普通的链接了，交给父类处理
		            handled = super.onClickLink(url);
		        }
		   }
		  return handled;
	 }
	 
	 /**
	  * Shared listener for all toolbar buttons, dispatched by view id.
	  */
	 View.OnClickListener onclick = new View.OnClickListener() {
		  
		  @Override
		public void onClick(final View v) {
			if(v.getId()==R.id.article_preve_btn) {
				try{
					// At index 0 on an ad, the reader is moved to index 1, treated as the real
					// first article, and the loading view is hidden without reloading.
					if (ArticleActivity.this.current_index == 0) {
						 Utils.showToast(R.string.is_first);
						 //判断是否是广告，如果是实际上已经进入第一篇的位置
						 if(current_item.isad!=null&&current_item.isad.endsWith("true")){
							 current_index=1;
							 current_item = ShareApplication.items.get(current_index);
							 load.setVisibility(View.GONE);
						 }
					} else {
						 // Reading time of the article being left is reported before the index
						 // changes.
						 time.up_end_time(start_time, new Date(), current_item.nid, "0");
						 current_index--;
						 if(current_index>=0){
							 //如果点击返回的那个文章是广告，则跳过它。
							 load.setVisibility(View.VISIBLE);
							 current_item = ShareApplication.items.get(current_index);
							 // An ad entry is skipped by calling onClick again, which steps back
							 // once more; reaching index 0 on an ad lands in the first branch and
							 // resets to index 1.
							 if(current_item.isad!=null&&current_item.isad.endsWith("true")){
								 onClick(v);
								 return;
							 }
						 }
						 Utils.showToast((current_index + 1) + "/" + ShareApplication.items.size());
						 initData();
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}
			} else if (v.getId() == R.id.article_next_btn) {
				// On the last entry, trailing ads are walked back over until a non-ad item is
				// current; the page shown is still that article, so nothing is reloaded.
				if (ArticleActivity.this.current_index == ShareApplication.items.size() - 1) {
					 Utils.showToast(R.string.is_last);
					 //最后是广告时，回到跳过广告前的那篇文章，页面没有换，不用重新加载
					 if(current_item.isad!=null&&current_item.isad.endsWith("true")){
						 while(current_item.isad!=null&&current_item.isad.endsWith("true")){
							 current_item = ShareApplication.items.get(--current_index);
						 }
						 load.setVisibility(View.GONE);
					 }
				} else {
					 time.up_end_time(start_time, new Date(), current_item.nid, "0");
					 current_index++;
					 try{
						 load.setVisibility(View.VISIBLE);
						 current_item = ShareApplication.items.get(current_index);
						
						 // Same skipping as the previous button: the recursive call advances again
						 // past the ad.
						 if(current_item.isad!=null&&current_item.isad.endsWith("true")){
							// 跳过广告
							 onClick(v);
						 }else{
							 Utils.showToast((current_index + 1) + "/" + ShareApplication.items.size());
							 initData();
							 
						 }
					 }catch(Exception e1){
						e1.printStackTrace();
					 }
				}
			}else if (v.getId() == R.id.article_date_btn) {
				//日间/夜间模式切换。
				if (PerfHelper.getBooleanData("isdate")) {
					// The isdate preference true means night mode is on; each click flips it and
					// calls the page's dayMode() or nightMode() script.
					date_image.setImageResource(R.drawable.article_date_btn_n);
					PerfHelper.setInfo("isdate", false);
					Utils.showToast(ArticleActivity.this.getResources().getString(R.string.day_model));
					wv.loadUrl("javascript:dayMode()");
				} else {
					date_image.setImageResource(R.drawable.article_date_btn_h);
					Utils.showToast(ArticleActivity.this.getResources().getString(R.string.night_model));
					wv.loadUrl("javascript:nightMode()");
					PerfHelper.setInfo("isdate", true);
				}
			} else if (v.getId() == R.id.article_font_btn) {
				// 循环切换文章的文字大小，存储的记录是s m b bb四种格式。
				if ("s".equals(PerfHelper.getStringData("set_text"))) {
					wv.loadUrl("javascript:fontSize('m')");
					PerfHelper.setInfo("set_text", "m");
				} else if ("m".equals(PerfHelper.getStringData("set_text"))) {
					wv.loadUrl("javascript:fontSize('b')");
					PerfHelper.setInfo("set_text", "b");
				} else if ("b".equals(PerfHelper.getStringData("set_text"))) {
					wv.loadUrl("javascript:fontSize('bb')");
					PerfHelper.setInfo("set_text", "bb");
				} else if ("bb".equals(PerfHelper.getStringData("set_text"))) {
					wv.loadUrl("javascript:fontSize('s')");
					PerfHelper.setInfo("set_text", "s");
				} else {
					// Any stored value outside the four sizes, including none, restarts the cycle
					// at "m".
					wv.loadUrl("javascript:fontSize('m')");
					PerfHelper.setInfo("set_text", "m");
				}
			}else if (v.getId() == R.id.article_favorite_btn) {
				// 收藏部分，被收藏的Listitem存储在listitemfa中。
				 Object o = null;
				try {
					 // The nid is embedded in SQL with single quotes doubled; if the lookup
					 // throws, o stays null and the article is treated as not yet a favorite.
					 o = db.select_Obj_1("listitemfa", Listitem.class, "nid='" + String.valueOf(current_item.nid).replace("'", "''") + "'");
				} catch (Exception e2) {
					 e2.printStackTrace();
				}
				 // No stored row means add: the current item is inserted into listitemfa and the
				 // icon shows the faved state.
				 if (o == null) {
					 favorite_image.setImageResource(R.drawable.article_faved_btn);
					try {
						 db.insertObject(current_item, "listitemfa");
						 Utils.showToast(R.string.collect_success);
					} catch (Exception e) {
						 e.printStackTrace();
					}
				}
				 // An existing row means remove, by nid as a bound argument.
				 if (o != null) {
					 favorite_image.setImageResource(R.drawable.article_favorites_btn);
					 db.delete_fav("listitemfa", "nid=?", new String[] { current_item.nid });
					 Utils.showToast(R.string.cancel_collect);
				}
				
			}else if (v.getId() == R.id.article_share_btn) {
				// Sharing is offered only when a network is available; otherwise the network error
				// toast is shown.
				if (Utils.isNetworkAvailable(ArticleActivity.this)) {
					// 分享
					new AlertDialog.Builder(ArticleActivity.this).setTitle("分享方式").setItems(getResources().getStringArray(R.array.article_wb_list_name),
							 new DialogInterface.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int which) {
									    // The chosen display name's position selects the code at
									    // the same position in article_wb_list_name_a, so both
									    // arrays must stay aligned.
									    String sname = getResources().getStringArray(R.array.article_wb_list_name_a)[which];
									    Log.e("微信分享：", sname+"         "+shortID);
									    if (sname.startsWith("wx")) {
									    	// 微信分享
									    	if (!api.isWXAppInstalled()) {
									    		 Utils.showToast("尚未安装“微信”，无法使用此功能。");
									    	} else {
									    		// Code "wx" shares to a WeChat friend; any other
									    		// code starting with "wx" shares to Moments.
									    		if ("wx".equals(sname)) {
									    			weixin_type = WEIXIN_ONE; //好友
									    		} else {
									    			weixin_type = WEIXIN_QUAN;//朋友圈
									    		}
									    		
									    		 load.setVisibility(View.VISIBLE);
									    		 // With no shortID yet, WeiboDao fetches it and
									    		 // reports to wxHandler; otherwise the message is
									    		 // sent at once.
									    		 if("".equals(shortID)){
									    			  try {
									    				 WeiboDao.weibo_get_shortid(current_item.nid, wxHandler);
									    			} catch (Exception e1) {
									    				e1.printStackTrace();
									    			}
									    			
									    		 }else{
									    			 sendToWeixin();
									    		}
									    		
									    	}
									    } else if ("yj".equals(sname)) {
									    	// 邮件
									    	shareEmail(shortID,shareURL, current_item.title);
									    } else {
									    	// 微博
									    	Intent i = new Intent();
									    	// Any code other than the WeChat ones and "yj" is
									    	// passed as sname to MyWeibofenxiangActivity along
									    	// with the article data.
									    	i.setClass(ArticleActivity.this, MyWeibofenxiangActivity.class);
									    	i.putExtra("sname", sname);// 分享的方式
									    	i.putExtra("shortID", shortID);
									    	i.putExtra("aid", current_item.nid);
									    	i.putExtra("title", current_item.title);
									    	i.putExtra("shareURL", shareURL);
									    	i.putExtra("comment",current_item.des);
									    	startActivity(i);
									    }
								   }
							 }).setNegativeButton("取消", null).show();
				} else {
					 Utils.showToast(R.string.network_error);
				}
			} else if (v.getId() == R.id.content_return) {
				 // The in-layout return button goes through the same back handling as the hardware
				 // key, with a null event.
				 ArticleActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		  }
	  };

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean handled;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				 // When this screen is the task's only activity, the main screen named by
				 // R.string.push_main is started in a new task so back does not leave the app.
				 if (this.isTaskRoot()) {
					  Class c = null;
					  try {
						   c = Class.forName(getResources().getString(R.string.push_main));
					  } catch (ClassNotFoundException e) {
						   e.printStackTrace();
					  }
					  // 判断当前界面是从推送进入还是正常程序，如果是从推送打入的话，按回退键的时候就直接跳到主界面
					  //没有的话就直接finish就行
					  Intent intent = new Intent(ArticleActivity.this, c);
					  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(intent);
				 }
				 // The article screen finishes in both cases.
				 ArticleActivity.this.finish();
				 handled = true;
			} else {
				handled= super.onKeyDown(keyCode, event);
			}
			return handled;
	  }
	  
	  @Override
	  protected void onDestroy() {
	       // Disarms the timer so no TIME_OUT message arrives after the activity is gone.
	       initTimer();
		   super.onDestroy();
	  }

}
