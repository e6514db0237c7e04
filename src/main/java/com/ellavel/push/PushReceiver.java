/*
 * Polls a push server and turns the newest message into a status-bar notification. On boot,
 * onReceive starts PushService. On a connectivity change or any other broadcast, such as
 * PushService's repeating alarm that carries no action, it starts a CheckUpdate thread, but only
 * if the network is up and the push_switcher preference is true. CheckUpdate SAX-parses the
 * server's XML with XmlHandler and hands the item list to sendMessage, which stores the items and
 * notifies about the last one. setNotiActivity and setNotiType wrap the Intent in a PendingIntent
 * and post the notification.
 */
package com.ellavel.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PushReceiver extends BroadcastReceiver {

	public static final String taskName = "AbsMainActivity";
	public static final int TO_DO_TASK = 10001111;
	public Context con;
	/**
	 * Shared by all instances and created lazily in sendMessage; setNotiType uses it directly, so
	 * it must already be set when that method runs.
	 */
	public static NotificationManager m_NotificationManager = null;
 
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because sendMessage's Runnable runs later and needs the context.
		con = context;
		DBHelper.getDBHelper();//初始化DBhelper
		// 初始化SharedPreferences
		PerfHelper.getPerferences(con);

		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			Intent service = new Intent();
			service.setClass(context, PushService.class);
			context.startService(service);
		}else if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
			if(Utils.isNetworkAvailable(context)&&PerfHelper.getBooleanData("push_switcher")){
				 
				CheckUpdate thread = new CheckUpdate();
				thread.start();
			}
		} else {
			if (Utils.isNetworkAvailable(context)&&PerfHelper.getBooleanData("push_switcher")) {
			 
				CheckUpdate thread = new CheckUpdate();
				thread.start();
			}
		}
	}

	/**
	 * The Handler is bound to the thread that constructs the receiver, so the Runnable posted from
	 * the CheckUpdate worker runs on that thread, not on the worker.
	 */
	Handler handler = new Handler();
	/**
	 * Stores every item with non-blank info in the push table and keeps the last one stored; a
	 * failed insert leaves pi on the previous item. Example: infos "a", "  ", "b" store "a" and
	 * "b" and notify "b".
	 */
	public void sendMessage(final List<pushinfo> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(list==null||list.size()==0){
					return;
				}
				pushinfo pi = new pushinfo();
				for (pushinfo info : list) {
					if(info.info==null||"".equals(info.info.trim())){
						continue;
					}
					try {
						DBHelper.getDBHelper().insertObject(info, "push");// 将数据写入数据库
						pi=info;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If nothing was stored, pi is still the fresh empty pushinfo, so no notification
				// is posted.
				if(pi.info==null||"".equals(pi.info.trim())){
					return;
				}
				Intent it;
				Listitem li = new Listitem();
				li.nid = pi.nid;
				li.title = pi.info;
				li.getMark();
				// A missing, empty or "0" nid means no article: the intent targets the push_main
				// activity when ShareApplication.mImageWorker is null, and is a bare Intent
				// otherwise.
				if(li.nid==null||"".equals(li.nid)||"0".equals(li.nid)){
					if (ShareApplication.mImageWorker == null) {
						Class activityClass = null;
						try {
							activityClass = Class.forName(con.getResources().getString(
									R.string.push_main));
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						it = new Intent();
						it.setClass(con, activityClass);
					} else {
						it = new Intent();
					}
					// NEW_TASK is required because the intent is started from outside an activity;
					// CLEAR_TOP removes the activities above an existing instance of the target.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					// 进入文章详情
					Class activityClass = null;
					try {
						activityClass = Class.forName(con.getResources().getString(
								R.string.push_article));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					it = new Intent(con, activityClass);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The article screen gets the item as an extra and as a one-element list, and
					// the same list is also put into ShareApplication.items.
					List<Listitem> lis = new ArrayList<Listitem>();
					lis.add(li);
					ShareApplication.items = lis;
					it.putExtra("item", li);
					it.putExtra("items", (Serializable) lis);
				}
				if (m_NotificationManager == null) {
					m_NotificationManager = (NotificationManager) con
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				setNotiActivity(
						taskName,
						TO_DO_TASK,
						R.drawable.ic_push,
						con.getResources().getString(R.string.app_name),
						pi.info, it, con, false);
			}
		});
	}
	/**
	 * Builds an explicit intent with SINGLE_TOP, so an instance already on top receives the intent
	 * instead of a new one being created.
	 */
	public static void setNotiActivity(String tag, int nID, int iconId,
			String info, String content,
			Class<? extends Activity> notifyClassId, Context mContext,
			boolean isVoice) {
		Intent notifyIntent = new Intent(mContext, notifyClassId);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setNotiActivity(tag, nID, iconId, info, content, notifyIntent,
				mContext, isVoice);
	}

	public static void setNotiActivity(String tag, int nID, int iconId,
			String info, String content, Intent notifyIntent, Context mContext,
			boolean isVoice) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping opens the newest item.
		PendingIntent appIntent = PendingIntent.getActivity(mContext, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		setNotiType(tag, nID, iconId, info, content, appIntent, mContext,
				isVoice);
	}

	@SuppressLint("NewApi")
	public static void setNotiType(String tag, int nID, int iconId,
			String info, String content, PendingIntent appIntent,
			Context mContext, boolean isVoice) {
		Notification myNoti = new Notification();
		// On Jelly Bean and later, a BigTextStyle notification shows the full content when
		// expanded; older versions only set the icon and ticker text.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			myNoti = new Notification.BigTextStyle(
	                new Notification.Builder(mContext)
	                .setAutoCancel(true)
	                .setContentTitle(info)
	                .setContentText(content)
	                .setSmallIcon(iconId))
	        .bigText(content).build();
		}else{
			myNoti.icon = iconId;
			myNoti.tickerText = content;
		}
		myNoti.defaults = Notification.DEFAULT_SOUND;
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.setLatestEventInfo(mContext, info, content, appIntent);
		// Posted under TO_DO_TASK, so each new push replaces the one shown before.
		m_NotificationManager.notify(TO_DO_TASK, myNoti);
	}

	class CheckUpdate extends Thread {
		public void run() {
			// The id saved from the previous response's lastupdate element is sent as the id
			// parameter.
			String id = PerfHelper.getStringData("last_push_id");
			String xmlPath = "http://push.example/api/getdevid_new.php?cid=3&push=1&id="+id;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser fill in localName, which XmlHandler matches
				// on.
				factory.setNamespaceAware(true);
				XmlHandler xh = new XmlHandler();
				factory.newSAXParser().parse(xmlPath, xh);
				// parse blocks until the whole response is read; any exception skips sendMessage,
				// so nothing is stored or shown.
				sendMessage(xh.list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one pushinfo per item element: msg text accumulates in pi.info, and each closing item
	 * tag copies pi into the list and starts a fresh one. The attributes of lastupdate go into the
	 * current pi, and its datetime and id are saved to preferences as soon as the element opens.
	 */
	class XmlHandler extends DefaultHandler {

		String type;
		pushinfo pi = new pushinfo();

		List<pushinfo> list = new ArrayList<pushinfo>();

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// type holds the last opened element and is never reset, so non-blank text after a
			// closing msg tag is still appended until another element opens.
			type = localName;
			if ("lastupdate".equals(localName)) {
				pi.nid = attributes.getValue("aid");
				pi.pushdate = attributes.getValue("datetime");
				String id = attributes.getValue("id");
				PerfHelper.setInfo("lastupdate", pi.pushdate);
				PerfHelper.setInfo("last_push_id", id);
			}
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("item".equals(localName)) {
				// Copying into a new object and then resetting pi keeps list entries separate; a
				// lastupdate's nid and pushdate reach only the next item that closes.
				pushinfo p = new pushinfo();
				p.info = pi.info;
				p.nid = pi.nid;
				p.pushdate = pi.pushdate;
				list.add(p);
				pi = new pushinfo();
			}
			super.endElement(uri, localName, qName);
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if ("msg".equals(type)) {
				if (ch != null && length > 0) {
					String temp = new String(ch, start, length);
					// Whitespace-only text, such as indentation inside msg, is skipped so it
					// is not added to info. The parser may give the text in several chunks.
					if (temp == null || "".equals(temp.trim())) {
						return;
					}
					pi.info = pi.info == null ? temp : pi.info + temp;
				}
			}
		}
	}
	
	/**
	 * Parses a JSON response: code 0 throws with the server's msg, code 2 returns null, and
	 * otherwise each entry of items becomes a pushinfo with aid as nid, msg as info and id as
	 * pushdate.
	 */
	private List<pushinfo> parseJson(String jsonText) throws Exception {
		System.out.println("push:------"+jsonText);
		JSONObject json = new JSONObject(jsonText);
		if(json.has("code")){
			int code = json.getInt("code");
			if(code==0){
				String msg = json.getString("msg");
				if (ShareApplication.debug) {
					System.out.println(msg);
				}
				throw new Exception(msg);
			}else if(code==2){
				return null;
			}
		}
		List<pushinfo> list = new ArrayList<pushinfo>();
		JSONArray jsonay = json.getJSONArray("items");
		for(int i=0;i<jsonay.length();i++){
			JSONObject obj = jsonay.getJSONObject(i);
			pushinfo pi = new pushinfo();
			pi.nid = obj.getString("aid");
			pi.info = obj.getString("msg");
			pi.pushdate = obj.getString("id");
			list.add(pi);
		}
		return list;
	}
}
