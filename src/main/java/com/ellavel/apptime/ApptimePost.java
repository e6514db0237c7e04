package com.ellavel.apptime;

import android.os.Handler;

import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApptimePost {
	public static void post(JSONArray result,Handler h){
		if(result!=null){
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
			param.add(new BasicNameValuePair("pid", FinalVariable.pid));
			
			param.add(new BasicNameValuePair("action", "appdata_collection"));
			param.add(new BasicNameValuePair("platform", "a"));
			param.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
			param.add(new BasicNameValuePair("data", result.toString()));
			param.add(new BasicNameValuePair("e", JniUtils.getkey()));
			HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
			HttpPost hp = new HttpPost(Urls.main + "/api_v2.php");
			try {
				hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
				String json = EntityUtils.toString(httpclient.execute(hp).getEntity(), "utf-8");
				if (new JSONObject(json).getInt("code") == 1)
					h.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
