/*
 * Sends sharing actions to a backend over HTTP and parses the replies: forwarding, commenting,
 * article sharing, unbinding, user info, short links, comment lists and recommendations, plus a
 * timeline fetch. Most action methods build a form list on the calling thread. A new Thread then
 * posts the list through getinfo, which adds the user and device fields. The thread maps the JSON
 * "code" to a vb_ constant in a Message sent to the caller's Handler: 1 means success, 0 an error
 * with the server's "msg", and 2 a lost binding that is also written to DBHelper. getInfo,
 * getInfo_weibo and getJsonString_weibo instead run on the caller's thread and return or throw
 * directly.
 */
package com.ellavel.weibo;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboDao {
	public static String wb_tuijian ="http://weibo-api.example/wb/sug2weibo_v2.php";
	/**
	 * Parses the server's timestamps with Locale.US, so English day and month names parse whatever
	 * the device locale is; sdf1 rewrites them as year-month-day hour:minute for display.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.US);
	static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Built once when the class is initialised, so it keeps the "set_user" value read at that
	 * moment even if the stored user changes later.
	 */
	public static String pushbind = "http://weibo-api.example/wb/bind_v2.php?pid="+FinalVariable.pid+"&cid=3&uid="+PerfHelper.getStringData("set_user");//推送微博绑定服务器
	public final static String main_weibo= "http://weibo-api.example/wb/api_v2.php";//微博转发,评论正主
	public final static String weib_unbind= "http://weibo-api.example/wb/unbind_v2.php";//微博解绑
	//消息
	public static final int vb_success = 10000;//成功
	/**
	 * Sent when the server answers code 2, after the account has been marked unbound locally.
	 */
	public static final int vb_bind = 10001;
	/**
	 * Used for code 0, for code 3 in the share methods, and for any parse or network exception.
	 */
	public static final int vb_error = 10002;
	public static final int vb_conten_null = 10003;
	/**
	 * The success code of weibo_get_userinfo; its obj is the whole reply JSONObject, not a string.
	 */
	public static final int vb_get_userinfor = 10022;//获取用户信息
	/**
	 * The success code of weibo_get_shortid; its obj is the short URL string.
	 */
	public static final int vb_shortid = 10014;//短链接
	public static final int vb_text_long= 10021;//文章长度限制
	
	/**
	 * Posts the list as a UTF-8 form and returns the body, or null after an IOException; the
	 * caller decides how a null reply is reported.
	 */
	public static String getinfo(String url, List<NameValuePair> param ) {
		// Appends to the caller's list in place, so each call on the same list adds these five
		// identity fields again.
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("pid",FinalVariable.pid));
		param.add(new BasicNameValuePair("platform","a"));
		param.add(new BasicNameValuePair("mobile", Build.MODEL));
		param.add(new BasicNameValuePair("e", JniUtils.getkey()));
		// The query-string rendering, with its trailing "&", is only printed; the request itself
		// is always a POST.
		if (ShareApplication.debug) {
			String s = url+"?";
			for(NameValuePair p : param){
				s+= p.getName()+"="+p.getValue()+"&";
			}
			System.out.println(s);
		}
		String strs = null;
		try {
			HttpPost hp = new HttpPost(url);
			HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
			hp.setEntity(new UrlEncodedFormEntity(param,"utf-8"));
			HttpResponse response = httpclient.execute(hp);
			strs = EntityUtils.toString(response.getEntity(),"utf-8");
			// Each call creates its own client, so its connection manager is shut down once the
			// body has been read.
			httpclient.getConnectionManager().shutdown();
			if (ShareApplication.debug) {
				System.out.println(strs);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strs;
	}
	
	/**
	 * The list is filled here on the calling thread and captured as final by the worker thread,
	 * which alone reads it afterwards.
	 */
	public static void weibo_forwarding(final String sname,final String comment,final String sid, final Handler handler){
		String s = "http://weibo-api.example/wb/api_v2.php?sname="+sname+"&action=transmit"+"&sid="+sid+
				"&comment="+comment;
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname",sname));
		param.add(new BasicNameValuePair("action","transmit"));
		param.add(new BasicNameValuePair("sid",sid));
		param.add(new BasicNameValuePair("comment",comment));
		// The network call runs off the caller's thread; the Handler delivers the result on its
		// own looper thread.
		new Thread(){
			@Override
			public void run() {
				String json = getinfo(main_weibo, param);
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(json);
					// A code other than 0, 1 or 2 falls to default and is sent as the raw server
					// code with a null obj.
					msg.what = jo.getInt("code");
					if (msg.what==1) {
						msg.what = vb_success;
						msg.obj = "转发成功";
					}else {
						switch (msg.what) {
						case 0:
							msg.what = vb_error;
							msg.obj = jo.getString("msg");
							break;
						case 2:
							msg.what = vb_bind;
							msg.obj = "微博未绑定或者绑定失效，请重新绑定";
							// Clearing the stored binding makes the account show as unbound, so
							// the user is asked to bind again.
							DBHelper db = DBHelper.getDBHelper();
							db.up_webo(sname,"false","null");
							db.up_webouserinfo(sname," ");//更新微博用户信息
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					msg.what = vb_error;
					msg.obj = "转发失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Follows the same path as weibo_forwarding, differing only in action "comment" and its
	 * messages.
	 */
	public static void weibo_comment(final String sname,final String comment,final String sid, final Handler handler){
		String s = "http://weibo-api.example/wb/api_v2.php?sname="+sname+"&action=comment"+"&sid="+sid+
				"&comment="+comment;
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname",sname));
		param.add(new BasicNameValuePair("action","comment"));
		param.add(new BasicNameValuePair("sid",sid));
		param.add(new BasicNameValuePair("comment",comment));
		new Thread(){
			@Override
			public void run() {
				String json = getinfo(main_weibo, param);
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what==1) {
						msg.what = vb_success;
						msg.obj = "评论成功";
					}else {
						switch (msg.what) {
						case 0:
							msg.what = vb_error;
							msg.obj = jo.getString("msg");
							break;
						case 2:
							msg.what = vb_bind;
							msg.obj = "微博未绑定或者绑定失效，请重新绑定";
							DBHelper db = DBHelper.getDBHelper();
							db.up_webo(sname,"false","null");
							db.up_webouserinfo(sname," ");//更新微博用户信息
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					msg.what = vb_error;
					msg.obj = "评论失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * sname is sent both in the URL query and in the form body; on success obj is sname, so the
	 * Handler knows which account was removed.
	 */
	public static void weibo_unbinded(final String sname,final Handler handler){
		new Thread(){
			@Override
			public void run() {
				String url = "http://weibo-api.example/wb/unbind_v2.php?sname="+sname;
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("sname",sname));
				String json = getinfo(url, param);
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what==1) {
						msg.obj = sname;
						msg.what = vb_success;
					}else {
						switch (msg.what) {
						case 0:
							msg.what = vb_error;
							msg.obj = jo.getString("msg");
							break;
						case 2:
							msg.what = vb_bind;
							msg.obj = "微博未绑定或者绑定失效，请重新绑定";
							DBHelper db = DBHelper.getDBHelper();
							db.up_webo(sname,"false","null");
							db.up_webouserinfo(sname," ");//更新微博用户信息
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					msg.what = vb_error;
					msg.obj = "取消绑定失败";
					// On failure a toast is shown here as well as the message being sent, so the
					// Handler should not show the same text again.
					Utils.showToast(msg.obj.toString());
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The Message is created on the calling thread and filled in by the worker. arg2 tags the
	 * platform: "sina" gives 1, "qq" gives 2, any other name keeps the default 0.
	 */
	public static void weibo_share_article(final String sname,final String comment,final String picurl,final String ispic,final Handler handler){
		String s = "http://weibo-api.example/wb/api_v2.php?sname="+sname+"&action=share&comment="+comment+"&picurl="+picurl;
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname",sname));
		param.add(new BasicNameValuePair("action","share"));
		// picurl is left out when it is null, empty or the literal text "null". In that case the
		// server receives only comment and onlypic.
		if (picurl!=null&&!"".equals(picurl) &&!"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl",picurl));
		}
		param.add(new BasicNameValuePair("comment",comment));
		param.add(new BasicNameValuePair("onlypic",ispic));
		final Message msg=new Message();
		if ("sina".equals(sname)) {
			msg.arg2=1;
		}else if("qq".equals(sname)){
			msg.arg2=2;
		}
		if (ShareApplication.debug) {
			System.out.println(comment);
		}
		new Thread(){
			@Override
			public void run() {
				try {
					String json = getinfo(main_weibo, param);
					if (ShareApplication.debug) {
						System.out.println(msg.arg2+" 微博分享返回："+json);
					}
					// The reply is trimmed before parsing, so surrounding whitespace or line
					// breaks do not break the JSON parse.
					Log.e("微博返回：", json.trim());
					JSONObject jo = new JSONObject(json.trim());
					msg.what = jo.getInt("code");
					if (msg.what==1) {
						msg.what = vb_success;
						msg.obj = "分享成功";
					}else {
						switch (msg.what) {
						// Code 3 is specific to sharing and reports that the article was already
						// shared.
						case 3:
							msg.what = vb_error;
							msg.obj = "文章已分享";
							break;
						case 0:
							msg.what = vb_error;
							msg.obj = jo.getString("msg");
							break;
						case 2:
							msg.what = vb_bind;
							msg.obj = "微博未绑定或者绑定失效，请重新绑定";
							DBHelper db = DBHelper.getDBHelper();
							db.up_webo(sname,"false","null");
							db.up_webouserinfo(sname," ");//更新微博用户信息
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					msg.what = vb_error;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Shares a link with url and title fields and runs the same code mapping as
	 * weibo_share_article; arg2 is set to 3 only for "renren".
	 */
	public static void weibo_share_article_renren(final String sname,final String comment,final String picurl, final String aurl,final String atitle, final Handler handler){
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname",sname));
		param.add(new BasicNameValuePair("action","share"));
		if (picurl!=null&&!"".equals(picurl) &&!"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl",picurl));
		}
		param.add(new BasicNameValuePair("comment",comment));
		param.add(new BasicNameValuePair("url",aurl));
		String s = atitle;
		// Titles longer than 30 characters become their first 25 plus "...". A 40-character title
		// is sent as 28 characters, while one of 26 to 30 characters is sent whole.
		if (atitle!=null && atitle.length()>30) {
			s = s.substring(0,25)+"...";
		}
		param.add(new BasicNameValuePair("title",s));
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				if ("renren".equals(sname)) {
					msg.arg2=3;
				}
				String json = getinfo(main_weibo, param);
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what==1) {
						msg.what = vb_success;
						msg.obj = "分享成功";
					}else {
						switch (msg.what) {
						case 3:
							msg.what = vb_error;
							msg.obj = "文章已分享";
							break;
						case 0:
							msg.what = vb_error;
							msg.obj = jo.getString("msg");
							break;
						case 2:
							msg.what = vb_bind;
							msg.obj = "微博未绑定或者绑定失效，请重新绑定";
							DBHelper db = DBHelper.getDBHelper();
							db.up_webo(sname,"false","null");
							db.up_webouserinfo(sname," ");//更新微博用户信息
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					msg.what = vb_error;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * On code 1 the Handler gets vb_get_userinfor with the parsed object, so the caller reads the
	 * user fields itself.
	 */
	public static void weibo_get_userinfo(final String sname,final String wbid, final Handler handler) throws Exception{
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action","userinfo"));
		param.add(new BasicNameValuePair("sname",sname));
		param.add(new BasicNameValuePair("pid",FinalVariable.pid));
		param.add(new BasicNameValuePair("wbid",wbid));
		new Thread(){
			@Override
			public void run() {
				try {
					String json = getinfo(main_weibo, param);
					Log.e("微博绑定：", main_weibo);
					JSONObject jo = new JSONObject(json);
					Message msg = new Message();
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = vb_get_userinfor;
						msg.obj = jo;
					}else {
						switch (msg.what) {
						case 0:
							msg.what = vb_error;
							msg.obj = sname+",获取用户信息失败";
							break;
						case 2:
							msg.what = vb_bind;
							msg.obj = "微博未绑定或者绑定失效，请重新绑定";
							DBHelper db = DBHelper.getDBHelper();
							db.up_webo(sname,"false","null");
							db.up_webouserinfo(sname," ");//更新微博用户信息
							break;
						default:
							break;
						}
					}
					// Sent inside the try, so a parse failure takes the catch path instead, which
					// builds its message through obtainMessage.
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(vb_error, sname+",获取用户信息失败"));
					e.printStackTrace();
				}
			}
		}.start();
				
	}
	/**
	 * 加入推荐内容到服务器上，WE要推荐内容到微博
	 * @param vbtype
	 * 微博类型
	 * @param sug_type
	 * 推荐的类型(1图片内容推荐)（0文字内容推荐）
	 * @param version
	 * 属第几期数/第几篇文章
	 * @param handler
	 */
	public static void weibo_tuijian(String vbtype,String sug_type , final String version ,final Handler handler) throws Exception{
		// Nothing is reported to the Handler. The reply is parsed and dropped, and any failure is
		// only printed.
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname",vbtype));
		// cid is fixed at 3, the same value used in pushbind.
		param.add(new BasicNameValuePair("cid","3"));
		param.add(new BasicNameValuePair("sug_type",sug_type));
		param.add(new BasicNameValuePair("version",version));
		new Thread(){
			@Override
			public void run() {
				try {
					String json = getinfo(wb_tuijian, param);
					new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Sends only aid plus the fields getinfo appends, with no action parameter.
	 */
	public static void weibo_get_shortid(String aid,final Handler hand) throws Exception{
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("aid",aid));
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String json = getinfo(main_weibo, param);
					JSONObject jo = new JSONObject(json);
					String str="";
					// The code is compared as a string, so it works whether the server sends it as
					// the number 1 or as the text "1".
					if (jo.getString("code").equals("1")) {
						str = jo.getString("shorturl");
						msg.what = vb_shortid;
					}else {
						// The failure text is the local prefix followed by the server's msg, and
						// it reaches the Handler as vb_error.
						str = "短链接获取失败,"+jo.getString("msg");
						msg.what =vb_error;
					}
					msg.obj=str;
					hand.sendMessage(msg);
				} catch (Exception e) {
					msg.what = vb_error;
					msg.obj = "短链接获取失败";
					hand.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Both paging values are sent as strings: page 2 with pagesize 20 becomes count=20 and page=2.
	 */
	public static void weibo_get_commentlist(final String sname,final String sid,final int page, final int pagesize,final Handler handler){
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname",sname));
		param.add(new BasicNameValuePair("sid",sid));
		param.add(new BasicNameValuePair("count",pagesize+""));
		param.add(new BasicNameValuePair("page",page+""));
		param.add(new BasicNameValuePair("action","comments"));
		// The list is filled by the worker thread and then handed to the Handler as msg.obj.
		final ArrayList<WeiboContent> al = new ArrayList<WeiboContent>();
		new Thread(){
			@Override
			public void run() {
				try {
					String response = getinfo(main_weibo, param);
					// A failed request sends no page (null), which the screen shows as a network error.
					if (response == null) {
						handler.sendEmptyMessage(vb_error);
						return;
					}
					JSONArray json = new JSONArray(response);
					int count = json.length();
					for(int i = 0 ; i<count ;i++){
						JSONObject obj = json.getJSONObject(i);
						WeiboContent o = new WeiboContent();
						o.wid=obj.getString("wbid");
						o.content=obj.getString("content");
						// Converts the server's long timestamp form into the short sdf1 form
						// before the item is stored.
						o.date=sdf1.format(sdf.parse(obj.getString("adddate")));
						o.username = obj.getString("username");//评论人名称
						o.head_url = obj.getString("head_url");//评论人头像
						al.add(o);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg= new Message();
				msg.obj = al;
				msg.what = vb_success;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获得网络json结果
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getInfo(String url) throws Exception {
		try {
			HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
			// Appends uid and e with "&", so url must already contain a query. A URL ending in
			// "?a=1" becomes "?a=1&uid=…&e=…".
			HttpGet h = new HttpGet(url+"&uid="+PerfHelper.getStringData("set_user")+"&e="+JniUtils.getkey());
			HttpResponse response = httpclient.execute(h);
			String strs = EntityUtils.toString(response.getEntity(),"utf-8");
			httpclient.getConnectionManager().shutdown();
			return strs;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including one that is not a network error, reaches the caller as a
			// new SocketException without the original cause.
			throw new SocketException();
		}
	}
	/**
	 * 获得解析后的微博列表
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getJsonString_weibo(String url) throws Exception {
		// Required fields are read outside any inner try, so one missing field in any status
		// aborts the whole list and throws to the caller. A null reply from getInfo_weibo also
		// fails at this parse.
		String strs=getInfo_weibo(url);
		JSONObject jo = new JSONObject(strs);
		JSONArray json = jo.getJSONArray("statuses");
		ArrayList al = new ArrayList();
		int count = json.length();
		for(int i = 0 ; i<count ;i++){
			WeiboItemInfor o = new WeiboItemInfor();
			JSONObject obj = json.getJSONObject(i);
			o.setCreated_at(sdf.parse( obj.getString("created_at")) ) ;
			o.setcCount(obj.getString("comments_count"));
			JSONObject user = obj.getJSONObject("user");
			o.setProfile_image_url(user.getString("profile_image_url"));
			o.setName(user.getString("name"));
			o.setUserID(user.getString("id"));
			// The top-level item takes its id from "mid", while the retweeted one below uses "id".
			o.setId(obj.getString("mid"));
			o.setSource(obj.getString("source"));
			o.setText(obj.getString("text"));
			o.setrCount(obj.getString("reposts_count"));
			// The three picture fields share one try, so if bmiddle_pic is missing the thumbnail
			// and original are skipped too.
			try {
				o.setBmiddle_pic(obj.getString("bmiddle_pic"));
				o.setThumbnail_pic(obj.getString("thumbnail_pic"));
				o.setOriginal_pic(obj.getString("original_pic"));
			} catch (Exception e) {
			}
			// The retweet is attached only if every one of its required fields parses; otherwise
			// the item is kept without a retweet.
			try {
				JSONObject re = obj.getJSONObject("retweeted_status");
				WeiboItemInfor ro = new WeiboItemInfor();
				
				ro.setCreated_at(sdf.parse( re.getString("created_at")) ) ;
				ro.setcCount(re.getString("comments_count"));
				JSONObject user1 = re.getJSONObject("user");
				ro.setProfile_image_url(user1.getString("profile_image_url"));
				ro.setName(user1.getString("name"));
				ro.setUserID(user1.getString("id"));
				ro.setId(re.getString("id"));
				ro.setSource(re.getString("source"));
				ro.setText(re.getString("text"));
				ro.setrCount(re.getString("reposts_count"));
				try {
					ro.setBmiddle_pic(re.getString("bmiddle_pic"));
					ro.setThumbnail_pic(re.getString("thumbnail_pic"));
					ro.setOriginal_pic(re.getString("original_pic"));
				} catch (Exception e) {
				}
				
				o.setRetweeted(ro);
				o.setRetweetedID(ro.getId());
			} catch (Exception e) {
			}
			al.add(o);
		}
		return al;
	}
	/**
	 * 获得网络json（weibo.com）
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getInfo_weibo(String url) throws Exception {
		// Sends a plain GET with no added identity fields. On any failure it shows the
		// network_error toast and returns null instead of throwing.
		String s = null;
		try {
			HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
			if(ShareApplication.debug){
				System.out.println(url);
			}
			HttpGet h = new HttpGet(url);
			HttpResponse response = httpclient.execute(h);
			s = EntityUtils.toString(response.getEntity(),"utf-8");
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Utils.showToast(R.string.network_error);
			e.printStackTrace();
		}
		return s;
	}
}
