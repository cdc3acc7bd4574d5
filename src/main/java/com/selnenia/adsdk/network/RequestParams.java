/*
 * Collects request parameters in a map sorted by key string, so adding "b" then "a" yields them in
 * the order a, b.
 */
package com.selnenia.adsdk.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.selnenia.adsdk.util.StringUtils;

/**
 * http请求参数
 */
public final class RequestParams {
	
	TreeMap<String, String> params = new TreeMap<String, String>(new Comparator<Object>() {
		@Override
		public int compare(Object str1, Object str2) {
			if(str1 != null && str2 != null){
				return String.valueOf(str1).compareTo(String.valueOf(str2));
			}else{
				return 0;
			}
		}
	});
	List<java.util.Map<String, String>> paramList=new ArrayList<Map<String,String>>();
	
	/**
	 * 添加参数对
	 */
	private void addParam(String name,String value){
		if(StringUtils.isBlank(name)||StringUtils.isBlank(value))
			return;
		// Blank names or values are dropped silently above; a name that already holds a value
		// throws instead of being overwritten.
		if(!StringUtils.isBlank(params.get(name)))
			throw new IllegalArgumentException("该参数名{ "+name+" }不可重复添加.");
		params.put(name, value);
	}
	
	public void putString(String name,String value){
		addParam(name, value);
	}
	
	public void putInt(String name,int value){
		addParam(name, String.valueOf(value));
	}
	
	/**
	 * Returns the live map, so caller changes affect later requests.
	 */
	public TreeMap<String, String> getParams(){
		return this.params;
	}
}
