/*
 * Shows one Weibo post in a list header, with its author, text, images, retweet and counts,
 * followed by pages of its comments. onCreate reads the "sname" extra and the stored "set_user"
 * id. init then builds the footer and header views and reads the WeiboItemInfor from the
 * "weoboInfo" extra. Each onResume resets startPage to 1 and calls fillData, which fills title and
 * header, clears list and asks WeiboDao.weibo_get_commentlist for a page. The result comes back on
 * handler, and check appends it, advances startPage and picks the footer. Tapping the load-more
 * footer requests the page held in startPage.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FinalVariable;
import com.utils.Selector;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 微博的评论
 * 
 */
public class WeiboInfoActivity extends Activity {
	public String sname;
	public List<WeiboContent> pinlunlist;
	public DBHelper db;
	public WeiboItemInfor weiboinfo;
	public View header;
	public ListView listview;
	public TextView wb_time, wb_text, wb_status, user_name, zf_username,
			pinglun_count, zhuanfa_count, source;
	public ImageView user_img,wb_no_pc;
	public WeiboImageDownView imageView, r_imgview;
	public LinearLayout retweet;
	public ImageView wb_next, wb_last;
	public String pc_path;
	public View footer_info;
	public View list_footer;// 底部加载更多
	public ProgressBar footer_pb;// 进度条
	public TextView footer_text;// 显示文本
	LinearLayout mLoadLayout;
	boolean isloading = true;
	public String uid="";
	/** 判断总篇数 */
	int totalitem;
	/** 判断当前篇数 */
	int visitem;
	int firstitem;
	/**
	 * Handles only what==3, whose obj is a JSONObject; its "name" is stored for sname through
	 * db.up_webouserinfo. A missing "name" throws JSONException, which is printed and the update
	 * skipped.
	 */
	Handler wbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String username = obj.getString("name");

					db.up_webouserinfo(sname, username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}

		}
	};

	BitmapFactory.Options options; 

	/**
	 * Empty hook that init calls after creating the comment adapter and before attaching it to the
	 * list. A subclass can override it to look up extra views or replace the adapter at that
	 * point.
	 */
	public void onFindView() {
	}

	/**
	 * Only the field changes. init assigns and attaches its own adapter, so a call before init is
	 * overwritten. A call after init changes what check notifies, but not what the list displays
	 * unless setAdapter is called again.
	 */
	public void setCommentAdapter(AbsWeiboCommentListAdapter adapter) {
		this.commentListAdapter = adapter;
		
	}
     /**
      * startPage is 1-based. refresh and onResume reset it to 1, and check increments it after
      * each non-empty page, so the footer's load-more click fetches the following page. pageSize
      * is the number of comments asked for per request.
      */
     public int startPage=1;
     public int pageSize=15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		wb_no_pc=(ImageView) findViewById(R.id.wb_no_pc);
		this.db = (DBHelper.getDBHelper());
		this.sname = getIntent().getStringExtra("sname");
		uid=PerfHelper.getStringData("set_user");
		selector = new Selector(this);
		sp_user = getSharedPreferences("sharebind", Activity.MODE_PRIVATE);
		init();
	}
	public AbsWeiboCommentListAdapter commentListAdapter;
	public  List<WeiboContent> list = new ArrayList<WeiboContent>();
	Selector selector;
	public SharedPreferences sp_user;
	public void init(){
		// 新增一个FooterView
		list_footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_info=list_footer.findViewById(R.id.info);
		// The post must arrive under the "weoboInfo" key, spelled exactly so. The date formatting
		// right after this dereferences weiboinfo without a check, so the extra must be present.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			weiboinfo = (WeiboItemInfor) bundle.getSerializable("weoboInfo");
		}
		time = df.format(weiboinfo.getCreated_at());
		wb_time = (TextView) findViewById(R.id.wb_time);
		wb_time.setText(time);
		pc_path = weiboinfo.getThumbnail_pic();
		// The unbraced nested ifs hide wb_no_pc only when both the post and its retweet lack a
		// thumbnail. For example, a post without a picture that retweets one with a picture keeps
		// the marker visible.
		if (pc_path == null)
			if ((weiboinfo.getRetweeted() == null)
					|| (weiboinfo.getRetweeted().getThumbnail_pic() == null))
			
				wb_no_pc.setVisibility(View.GONE);
		listview = (ListView) this.findViewById(R.id.wb_content_list);
		header = LayoutInflater.from(this)
				.inflate(R.layout.wb_list_header, null);
		user_img = (ImageView) findViewById(R.id.wb_user_img);
		user_name = (TextView) findViewById(R.id.wb_user_name);
		wb_text = (TextView) header.findViewById(R.id.wb_text);
		imageView = (WeiboImageDownView) header
				.findViewById(R.id.myimageview);
		retweet = (LinearLayout) header.findViewById(R.id.wv_retweeted);
		wb_status = (TextView) header.findViewById(R.id.wb_status);
		zf_username = (TextView) header.findViewById(R.id.zf_username);
		r_imgview = (WeiboImageDownView) header.findViewById(R.id.wb_img);
		source = (TextView) header.findViewById(R.id.wb_source);
		zhuanfa_count = (TextView) header.findViewById(R.id.wb_zhuanfa_count);
		pinglun_count = (TextView) header.findViewById(R.id.wb_pinglun_count);
		// The header is attached before setAdapter, the order older ListView versions require for
		// header views.
		listview.addHeaderView(header);
		commentListAdapter = new AbsWeiboCommentListAdapter(this, list);
		onFindView();
		listview.setAdapter(commentListAdapter);

	}
	

	/**
	 * Title and header are redrawn from weiboinfo before the list is cleared and the first request
	 * sent. The cleared list is refilled asynchronously through handler and check.
	 */
	public void fillData() {
		fillTitle();
		fillHeader();
		if (list != null) {
			list.clear();
		}
		fillListViewFromSina();
		
		
	}

	
	/**
	 * Resets paging and the footer before fillData so the reload starts again at page 1. Any
	 * exception is printed rather than passed on to the click.
	 */
	public void refresh(View v) {
		try {
			startPage = 1;
			addProgressBar();
			if (list != null) {
				list.clear();
			}
			fillData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/***
	 * 返回 评论 转发
	 * 
	 * @param v
	 */
	public void btn_click(View v) {

		// The network check comes first for every button, so without a connection even wb_back
		// only shows the toast. The comment and forward screens receive the post id and sname.
		if (!Utils.isNetworkAvailable(WeiboInfoActivity.this)) {
			Utils.showToast(R.string.network_error);
		} else if (v.getId() == R.id.wb_back) {
			finish();
		} else if (v.getId() == R.id.wb_pinglun) {
			Intent intent = new Intent(this, WeiboCommentActivity.class);
			intent.putExtra("sid", weiboinfo.getId());
			intent.putExtra("sname", sname);
			startActivity(intent);
		} else if (v.getId() == R.id.wb_zhuanfa) {
			Intent intent = new Intent(this, WeiboForwardActivity.class);
			intent.putExtra("sid", weiboinfo.getId());
			intent.putExtra("sname", sname);
			startActivity(intent);
		}
	}

	/***
	 * 返回键
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Sends the request for the current startPage, and the DAO reports the result to handler.
	 * Exceptions raised while starting the call are only printed.
	 */
	public void fillListViewFromSina() {

		try {
			WeiboDao.weibo_get_commentlist(sname,
					weiboinfo.getId(), startPage, pageSize, handler);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void fillTitle() {
		user_name.setText(weiboinfo.getName());
		// Concatenating the Spanned from Html.fromHtml calls its toString, so only the plain text
		// of the source markup appears after the prefix.
		source.setText("来自" 
				+Html.fromHtml(weiboinfo.getSource()));
		
	}
     public String what;
	/**
	 * msg.obj may be null, which check treats as a failed load. msg.what is passed through as
	 * check's type.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<WeiboContent> list = (List<WeiboContent>) msg.obj;
			check(list,msg.what);

		}

	};
	/**
	 * df gives month, day and time, e.g. "03月05日  14:07 ". df2 gives only the time and is used for
	 * dates on the current day.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm ");
	public SimpleDateFormat df2 = new SimpleDateFormat(" HH:mm ");
	public String time;

	/**
	 * Null means the request failed: the loading footer is replaced by the bind or no-data footer
	 * and a toast is shown. A non-empty page is appended and startPage advanced. If that page has
	 * fewer than 10 items and type is not 0, the footer is dropped as the last page: 7 items with
	 * type 1 remove it, while 15 items keep it for page 2. An empty page shows the bind or no-data
	 * footer on page 1 and just drops the footer on later pages.
	 */
	public void check(List<WeiboContent> _list,int type) {
		if (_list == null) {
			listview.removeFooterView(list_footer);
			isloading = false;
				addFooterView("");
			Utils.showToast("网络连接异常");
		} else if (_list.size() > 0) {
			footer_text.setText(getResources().getText(R.string.loading_n));
			footer_pb.setVisibility(View.GONE);
			list.addAll(_list);
			isloading = true;
			if (_list.size() < 10&&type!=0) {
				listview.removeFooterView(list_footer);
				isloading = false;
			} 
			commentListAdapter.notifyDataSetChanged();
			startPage++;

		} else if (_list.size() == 0) {
			if(startPage==1){
				addFooterView("");
			}else{
				listview.removeFooterView(list_footer);
			}
		}
	}


	/***
	 * 构建日期
	 * 
	 * @param date1
	 * @return
	 */
	public String buildDate(Date date1) {
		// Compares the year, month and day fields with the current date. The same day gives "今天  "
		// plus the df2 time, e.g. "今天   14:07 ". Any other day gives df's format, and a null date
		// gives "".
		Date date = new Date();
		String str = "";
		if (date1 != null) {
			if ((date.getYear() == date1.getYear())
					&& (date.getMonth() == date1.getMonth())
					&& date.getDate() == date1.getDate())
				str = "今天  " + df2.format(date1);
			else
				str = df.format(date1);
		}
		return str;

	}
	public Handler h2;
	{
		  // Assigned in an instance initializer, so it exists before onCreate. It looks up the
		  // header child tagged with dt.url, which must be a WeiboImageDownView, and puts the
		  // drawable on its thumbnail.
		  h2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					DataTransport dt=(DataTransport) msg.obj;

					 View v=header.findViewWithTag(dt.url);
				     if(v!=null){
				    	v.setVisibility(View.VISIBLE);
				    	((WeiboImageDownView)v).txt_view.setImageDrawable(dt.bit);
				     }
		         }	  
		    };
	}
	/**
	 * Null or empty URLs are ignored. Otherwise the shared image worker loads into lv and lv is
	 * made visible.
	 */
	public void downImg(ImageView lv,WeiboImageDownView mainView,String url,String type){
		if(!"".equals(url)&&url!=null){
			ShareApplication.mImageWorker.loadImage(url,lv);
			lv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each image view shows the thumbnail, and the original picture URL becomes its tap target. A
	 * post without a thumbnail hides its image view. The retweet block is made visible only when a
	 * retweeted post exists.
	 */
	public void fillHeader() {
		ShareApplication.mImageWorker.loadImage(weiboinfo.getProfile_image_url(),user_img);

		String img = weiboinfo.getThumbnail_pic();
	
		if (!"".equals(img) && img != null) {
			downImg(imageView.txt_view, imageView,img,"thumb_");
			imageView.setImg(img, weiboinfo.getOriginal_pic());
		} else {
			imageView.setVisibility(View.GONE);
		}
		wb_text.setText(weiboinfo.getText());

		if (weiboinfo.getRetweeted() != null) {
			retweet.setVisibility(View.VISIBLE);
			zf_username.setText(weiboinfo.getRetweeted().getName());
			wb_status.setText(weiboinfo.getRetweeted().getText());
			String retweetedImg = weiboinfo.getRetweeted().getThumbnail_pic();
			if (!"".equals(retweetedImg) && retweetedImg != null) {
				downImg(r_imgview.txt_view, imageView,retweetedImg,"thumb_");
				r_imgview.setImg(retweetedImg, weiboinfo.getRetweeted()
						.getOriginal_pic());
			} else
				r_imgview.setVisibility(View.GONE);
		}
		zhuanfa_count.setText(weiboinfo.getrCount());
		pinglun_count.setText(weiboinfo.getcCount());
	}

	
	/**
	 * Removing before adding keeps a single copy of list_footer. The footer shows the load-more
	 * text with the spinner hidden. A click, if the network is up, shows the spinner and requests
	 * the page in startPage.
	 */
	public void addProgressBar() {
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView(list_footer);
		}
		listview.addFooterView(list_footer);
		footer_text.setText(getResources().getString(R.string.loading_n));
		footer_pb.setVisibility(View.GONE);
		footer_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(WeiboInfoActivity.this)) {
					Utils.showToast(R.string.network_error);
				} else {
					footer_pb.setVisibility(View.VISIBLE);
					footer_text.setText(getResources().getString(
							R.string.loading));
					fillListViewFromSina();
				}

			}
		});
	}

	/**
	 * Sets up the footer shown when there are no results. When db.select_wb_bindmark(sname) is
	 * true it shows the no-data text and is not clickable. Otherwise it prompts to bind and opens
	 * WeiboBangdingActivity with the bind URL plus uid and sname.
	 */
	public void addFooterView(String text) {
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView(list_footer);
		}
		listview.addFooterView(list_footer);
		footer_pb.setVisibility(View.GONE);
		if (db.select_wb_bindmark(sname)) {
			footer_text.setText(getResources().getString(R.string.weibo_no_data));
			footer_info.setClickable(false);
		} else {
			footer_info.setClickable(true);
			footer_text.setText(getResources().getString(R.string.weibo_bangding_chaka));
			footer_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNetworkAvailable(WeiboInfoActivity.this)) {
						Utils.showToast(R.string.network_error);
					} else {
						Intent intentt = new Intent();
						intentt.putExtra("m_mainurl", bind + "&uid=" + uid+"&sname="+sname);
						intentt.putExtra("sname", sname);
						intentt.setClass(WeiboInfoActivity.this,
								WeiboBangdingActivity.class);
						startActivity(intentt);
					}

				}
			});

		}
	}

	/**
	 * Built once when the class loads, from FinalVariable.pid and cid 3; addFooterView appends uid
	 * and sname.
	 */
	static String bind = "http://app.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3";

	@Override
	protected void onResume() {
		// Runs every time the screen returns to the foreground, such as after the comment or
		// forward screen. The post and the first comment page are then reloaded with the spinner
		// showing.
		startPage = 1;
		addProgressBar();
			footer_pb.setVisibility(View.VISIBLE);
			footer_text.setText(getResources().getString(R.string.loading));
			fillData();
		super.onResume();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
