/*
 * Loads province and city names from Android string-array resources. getProvinces returns one
 * fixed array as is. getCities first makes sure the shared static map has been built by
 * getAddress, then looks the province name up in it to find which array resource holds that
 * province's cities.
 */
package com.rennetor.utils;

import android.content.Context;

import com.rennetor.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市、省份工具类
 * 
 */
public class CityUtils {
	/**
	 * Maps each province name to its string-array resource id. It stays null until the first
	 * getCities call, is filled once, and is then kept for as long as the class is loaded.
	 */
	static Map<String, Integer> proMap = null;
    /**
     * 获得所有省份名称
     * @param context
     * @return
     */
    public static List<String> getProvinces(Context context){
    	String[] provinces = context.getResources().getStringArray(
				R.array.itemss);
    	// Arrays.asList returns a fixed-size list backed by the array, so calling add or remove on
    	// the result throws UnsupportedOperationException.
    	return Arrays.asList(provinces);
    }
    
    /**
     * 获得指定省份的所有具体城市
     * @param context
     * @param pname 省份名称
     * @return
     */
    public static List<String> getCities(Context context, String pname){
    	if(proMap == null){
    		getAddress();
    	}
    	// A name that is not a key of proMap makes get return null, and unboxing that to int
    	// throws NullPointerException.
    	int id = proMap.get(pname);
    	//通过安卓api来加载xml中的string-array
		String[] cities = context.getResources().getStringArray(id);
		return Arrays.asList(cities);
    }

	private static void getAddress() {
		// The null check is repeated here so that a direct call never rebuilds a map that is
		// already filled.
		if(proMap == null){
			proMap = new HashMap<String, Integer>();
			proMap.put("山东", R.array.sangdong);
			proMap.put("江苏", R.array.jiangsu);
			proMap.put("安徽", R.array.anhui);
			proMap.put("浙江", R.array.zhejiang);
			proMap.put("福建", R.array.fuzhou);
			proMap.put("上海", R.array.shanghai);
			proMap.put("广东", R.array.guangdong);
			proMap.put("广西", R.array.guangxi);
			proMap.put("海南", R.array.hainan);
			proMap.put("湖北", R.array.hubei);
			proMap.put("湖南", R.array.hunan);
			proMap.put("河南", R.array.henan);
			proMap.put("江西", R.array.jiangxi);
			proMap.put("北京", R.array.beigin);
			proMap.put("天津", R.array.tianjin);
			proMap.put("河北", R.array.hebei);
			proMap.put("山西", R.array.shanxi);
			proMap.put("内蒙古", R.array.neimenggu);
			proMap.put("宁夏", R.array.yinchuan);
			proMap.put("新疆", R.array.xinjiang);
			proMap.put("青海", R.array.qinghai);
			proMap.put("陕西", R.array.shanxi1);
			proMap.put("甘肃", R.array.ganshu);
			proMap.put("四川", R.array.shichuang);
			proMap.put("云南", R.array.yunnan);
			proMap.put("贵州", R.array.guizhou);
			proMap.put("西藏", R.array.xizhang);
			proMap.put("重庆", R.array.chongqing);
			proMap.put("辽宁", R.array.liaoling);
			proMap.put("吉林", R.array.jiling);
			proMap.put("黑龙江", R.array.heilongjian);
			proMap.put("台湾", R.array.taiwang);
			proMap.put("澳门", R.array.aomen);
		}
	}
}
