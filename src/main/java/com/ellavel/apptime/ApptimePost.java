package com.ellavel.apptime;

import android.os.Handler;

import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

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
		}
	}
}
