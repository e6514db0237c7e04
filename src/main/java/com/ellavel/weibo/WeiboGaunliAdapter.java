/*
 * Builds the rows of the weibo account screen, one for each source named in the wb_snames string,
 * from the binding data that DBHelper.select_weibomar returns, and makes each row's button a bind
 * or unbind action. Bind opens WeiboBangdingActivity on the bind page for that source and user id.
 * Unbind calls WeiboDao.weibo_unbinded, whose reply comes to this adapter's handler. That handler
 * clears the stored binding, reloads the rows through gengxing and tells the owning activity,
 * through the static hand, to hide its loading overlay. The activity also calls gengxing on
 * resume, so the rows show a binding made on the other screen.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboGaunliAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public List<Map<String, Object>> list;
	public Map<String, Object> mymap = null;
	public DBHelper db;
	public Activity context;
	public Map<Integer, ToggleButton> d = new HashMap<Integer, ToggleButton>();
	public ToggleButton to;
	public String snames; // 加载的微博源

	
	public ViewHolder holder = null;
	private String username="";
	public static Map<Integer, Boolean> isSelected;

	public final static int WB_LIST_REFRESH = 102;
	public final static int WB_UNBUNDING = 101; // 解除绑定
	public final static int WB_GET_USERNAME = 103;
	/**
	 * Static, so the handler of the activity that built the latest adapter gets the loading_yes
	 * and loading_no messages; it is set in the constructor.
	 */
	public static Handler hand;
	public String  uid;
	/**
	 * Built once at class load; a row click appends uid and the source name.
	 */
	public static String pushbind = "http://app.example/wb/bind_v2.php?pid="+FinalVariable.pid+"&cid=3";
	// 接收到消息之后执行的方法
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WeiboDao.vb_success:
				// msg.obj gives the source name; up_webo stores mark "false" so the next getData
				// gives this row the bind button, and the chain below only acts on the five known
				// names.
				String sname = String.valueOf(msg.obj);
				db.up_webo(sname, "false", "null");
				if(sname.equals("sina")){
					db.up_webouserinfo("sina"," ");
				}
				else if(sname.equals("qq")){
					db.up_webouserinfo("qq"," ");
				}
				else if(sname.equals("renren")){
					db.up_webouserinfo("renren"," ");
				}
				else if(sname.equals("163")){
					db.up_webouserinfo("163"," ");
				}

				else if(sname.equals("sohu")){
					db.up_webouserinfo("sohu"," ");
				}
				hand.sendEmptyMessage(WeiboGuanliActivity.loading_no);
				// This shared preference flag is cleared whichever source was unbound.
				PerfHelper.setInfo("wbbd", false);
				Utils.showToast("解除绑定成功");
				gengxing();
				break;
			// 不管成功与否都刷新
			case WeiboDao.vb_error:
			case WeiboDao.vb_bind:
				gengxing();
				hand.sendEmptyMessage(WeiboGuanliActivity.loading_no);
				break;
			// Only reloads the rows; the overlay is left as it is.
			case WeiboDao.vb_get_userinfor:
				gengxing();
				break;
			default:
				break;
			}
		}
	};


	public WeiboGaunliAdapter(Activity context, Handler hand) {
		mInflater = LayoutInflater.from(context);
		db = DBHelper.getDBHelper();
		this.context = context;
		WeiboGaunliAdapter.hand = hand;
		
		snames = context.getResources().getString(R.string.wb_snames);
		// Snapshot of binding state for each source; rows are drawn from it, while clicks read the
		// database again through getmark.
		mymap = db.select_weibomar();
		
			// User id for the bind URL; when none is stored, ClientInfo.sendClient_UserInfo is
			// tried, any exception is printed, and the preference is read again either way.
			uid = PerfHelper.getStringData("set_user");
			if("".equals(uid)){
				try {
					ClientInfo.sendClient_UserInfo(FinalVariable.pid,context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				uid = PerfHelper.getStringData("set_user");
			}
		
		// Must run after snames and mymap are set, because getData reads both.
		getData();
	}

	/**
	 * Rebuilds list from scratch in the fixed order sina, qq, 163, sohu, renren, whatever order
	 * wb_snames uses, and indexOf matches on substrings. Each source found needs an entry in mymap
	 * with mark and username. Example: a wb_snames holding only qq and sina gives two rows, with
	 * sina first.
	 */
	public List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		Map<String, String> listmap = null;
		Map<String, Object> map = new HashMap<String, Object>();
		if (snames.indexOf("sina") != -1) {
			listmap = (Map<String, String>) mymap.get("sina");
			
			map.put("title", "新浪微博");
			map.put("sname", "sina");
			map.put("img", R.drawable.sina_logo);
			map.put("mark", listmap.get("mark"));
			map.put("nic", listmap.get("username"));
			list.add(map);
		}
		if (snames.indexOf("qq") != -1) {
			listmap = (Map<String, String>) mymap.get("qq");
			map = new HashMap<String, Object>();
			map.put("title", "腾讯微博");
			map.put("sname", "qq");
			map.put("img", R.drawable.qq_logo);
			map.put("mark", listmap.get("mark"));
			map.put("nic", listmap.get("username"));
			list.add(map);
		}
		if (snames.indexOf("163") != -1) {
			listmap = (Map<String, String>) mymap.get("163");
			map = new HashMap<String, Object>();
			map.put("title", "网易微博");
			map.put("sname", "163");
			map.put("img", R.drawable.wy_logo);
			map.put("mark", listmap.get("mark"));
			map.put("nic", listmap.get("username"));
			list.add(map);
		}

		if (snames.indexOf("sohu") != -1) {
			listmap = (Map<String, String>) mymap.get("sohu");
			map = new HashMap<String, Object>();
			map.put("title", "搜狐微博");
			map.put("sname", "sohu");
			map.put("img", R.drawable.sohu_logo);
			map.put("mark", listmap.get("mark"));
			map.put("nic", listmap.get("username"));
			list.add(map);
		}

		if (snames.indexOf("renren") != -1) {
			listmap = (Map<String, String>) mymap.get("renren");
			map = new HashMap<String, Object>();
			map.put("title", "人人网");
			map.put("sname", "renren");
			map.put("img", R.drawable.renren_logo);
			map.put("mark", listmap.get("mark"));
			map.put("nic", listmap.get("username"));
			list.add(map);
		}
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycles row views through a ViewHolder kept in the view tag; holder is one shared field
	 * reassigned on each call, so it only refers to the row being bound right now.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.wb_weiboguanli_list, null);
			holder.img = (ImageView) convertView.findViewById(R.id.st_weibo_image);
			holder.title = (TextView) convertView.findViewById(R.id.st_weibo_title);
			holder.nic=(TextView) convertView.findViewById(R.id.st_weibo_title2);
			holder.cBox = (ImageView) convertView.findViewById(R.id.st_weibo_xuanze);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The source name is stored in the button's tag, so the click handler knows its row even
		// after the view is recycled for another position.
		holder.cBox.setTag((list.get(position).get("sname").toString()));
		holder.img.setBackgroundResource((Integer) (list.get(position)
				.get("img")));
		holder.nic.setText(list.get(position).get("nic").toString());
		
		holder.title.setText(list.get(position).get("title").toString());
		if (list.get(position).get("mark").equals("true")) {
			holder.cBox.setBackgroundResource((R.drawable.wb_qxbangding_btn));
		} else if (list.get(position).get("mark").equals("false")) {
			holder.cBox.setBackgroundResource((R.drawable.wb_bangding_btn));
		}

		holder.cBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(context)) {
					Utils.showToast(R.string.network_error);

				} else {
					// Only the branch matching the tag runs, and it reads the mark from the
					// database again, so the action follows stored state rather than the row
					// image.
					String stag = String.valueOf(v.getTag());
					if (stag.equals("sina")) {
						String smark = getmark("sina");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind
									+ "&uid=" + uid
									+ "&sname=sina");
							intent.putExtra("sname", "sina");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if (smark.equals("true")) {
							try {
							// Shows the owning activity's overlay before the request; the handler
							// hides it on an error, bind or success reply.
							hand.sendEmptyMessage(WeiboGuanliActivity.loading_yes);
								WeiboDao.weibo_unbinded("sina", handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (stag.equals("qq")) {
						String smark = getmark("qq");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind
									+ "&uid=" + uid
									+ "&sname=qq");
							intent.putExtra("sname", "qq");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if (smark.equals("true")) {
							try {
							hand.sendEmptyMessage(WeiboGuanliActivity.loading_yes);
								WeiboDao.weibo_unbinded("qq", handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (stag.equals("163")) {
						String smark = getmark("163");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind
									+ "&uid=" + uid
									+ "&sname=163");
							intent.putExtra("sname", "163");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if (smark.equals("true")) {
							try {
							hand.sendEmptyMessage(WeiboGuanliActivity.loading_yes);
								WeiboDao.weibo_unbinded("163", handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (stag.equals("sohu")) {
						String smark = getmark("sohu");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind
									+ "&uid=" + uid
									+ "&sname=sohu");
							intent.putExtra("sname", "sohu");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if (smark.equals("true")) {
							try {
								hand.sendEmptyMessage(WeiboGuanliActivity.loading_yes);
								WeiboDao.weibo_unbinded("sohu", handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (stag.equals("renren")) {
						String smark = getmark("renren");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind
									+ "&uid=" + uid
									+ "&sname=renren");
							intent.putExtra("sname", "renren");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if (smark.equals("true")) {
							try {
								hand.sendEmptyMessage(WeiboGuanliActivity.loading_yes);
								WeiboDao.weibo_unbinded("renren", handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// When the screen was opened with fromType "fromacticle", it closes right
					// after the action starts, without waiting for the unbind reply or the bind
					// page.
					String fromType=context.getIntent().getStringExtra("fromType");
					if("fromacticle".equals(fromType)){
						context.finish();
					}
				}
			}
		});
		return convertView;
	}


	/**
	 * Reads binding state from the database again, rebuilds list and redraws; called by the
	 * handler after replies and by WeiboGuanliActivity.onResume.
	 */
	public void gengxing() {
		mymap = db.select_weibomar();
		getData();
		WeiboGaunliAdapter.this.notifyDataSetChanged();
	}

	// 判断是否绑定方法
	// 寻找当前的微博是否已经绑定，有就返回true，没返回false
	public String getmark(String sname) {
		
		// Returns the mark string of the source's DBHelper row; the click handler acts only on
		// "true" (unbind) or "false" (bind).
		WeiboUserInfor   wi=db.select_one(sname);
		
		return wi.mark;
	}


	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public ImageView img; // 微博图标
		public TextView title;
		public TextView nic;
		public ImageView cBox;
	}
}
