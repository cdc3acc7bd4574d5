/*
 * Shows cached data before fresh data. runWithCache may first post the object from the cache file,
 * then starts the runner, whose worker thread calls compute. When the result reaches the main
 * thread, onProgress merges it with the cached object, saves it if caching was requested, posts it
 * and rebuilds the runner. Subclasses set the handler, message code and cache name in their
 * constructors, and every result or error reaches the handler as a Message.
 */
package com.selnenia.adsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnenia.adsdk.AppGlobals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import com.selnenia.adsdk.model.AppInfo;
import com.selnenia.adsdk.model.BannerGroup;

/**
 * 有缓存的任务
 */
public abstract class CachedTask extends BaseTask {

	/**
	 * Copied into each Message's what field so one handler can tell tasks apart.
	 */
	public int what;
	private Handler handler;
	public boolean useCache = true;
	private String cacheName = null;
	private boolean fromCache = false;
	private String cacheKey = null;
	protected Context context;
	/**
	 * Last object read from the cache, kept for mergeData; stays null when no cache was read.
	 */
	Object cachedData=null;
	public CachedTask(Context context) {
		super(context);
		this.context = context;
	}

	public void runWithCache(boolean fromCache, Object... params) {
		this.fromCache = fromCache;
		if (fromCache) {

			 // Runs on the calling thread before the network work starts, so cached data is posted
			 // first, with arg2 = 1.
			 cachedData = loadObject(null, AppGlobals
					.getCacheFile(context, cacheName).getAbsolutePath());
			if (cachedData != null)
				this.sendMessage(cachedData, 0, 1);
		}
		
		super.run( params);
	}

	public abstract Object compute(Object... params) throws Exception;

	public Object doInBackground(int taskId, Object... params) throws Exception {

		return compute(params);
	}

	public void onProgress(int taskId, Object... values) {

		// values[0] is the runner's result code and values[1] the object compute returned; a null
		// result posts nothing.
		Object data = values[1];
		if (data != null) {
			data= mergeData(cachedData,data);
		 
			if (fromCache)
				saveObject(null, AppGlobals.getCacheFile(context, cacheName)
						.getAbsolutePath(), data);
			this.sendMessage(data, 0, 0);
		} 
		// Replaces the finished runner so a later run starts fresh.
		super.restart();
	}
	/**
	 * When o1 is non-null, both arguments must be Maps from Integer to BannerGroup; the new map is
	 * returned with its groups at keys 2 and 1 re-flagged after an index-by-index comparison with
	 * the cached groups.
	 */
	public  Object mergeData(Object o1, Object o2) {
		Object r=null;
		if(o1==null&&o2==null){
			return null;
		}else{
			if(o1!=null){
				Map<Integer,Object> cachedData=(Map<Integer,Object>)o1;
				Map<Integer,Object> data=(Map<Integer,Object>)o2;
				r=data;
				BannerGroup cachg=(BannerGroup)cachedData.get(2);
				BannerGroup newg=(BannerGroup)data.get(2);
				if(cachg!=null&&newg!=null){
					List<AppInfo> ds1=cachg.getPackages();
					List<AppInfo> ds2=newg.getPackages();
					if(ds1!=null&&ds2!=null){
						if(ds1.size()==ds2.size()){
							newg.setVisible(false);
						for(int i=0;i<ds1.size();i++){
							 AppInfo app1=ds1.get(i);
							 AppInfo app2=ds2.get(i);
							 if(!app1.getPackageName().equals(app2.getPackageName())){
								 newg.setVisible(true);
								 break;
							 }else{
								 if(!app1.getPublicTime().equals(app2.getPublicTime())){
									newg.setClosable(true);
									break;
								 }
							 }
						 }
						 
						}else{
							newg.setVisible(true);
						}
						data.put(2, newg);
					}
				}
				cachg=(BannerGroup)cachedData.get(1);
				newg=(BannerGroup)data.get(1);
				// Group 1: closable starts false and becomes true if the list sizes differ or at
				// the first index whose package name or publish time differs, e.g. two 3-app lists
				// with names a and b at index 1 give true.
				if(cachg!=null&&newg!=null){
					List<AppInfo> ds1=cachg.getPackages();
					List<AppInfo> ds2=newg.getPackages();
					if(ds1!=null&&ds2!=null){
						if(ds1.size()==ds2.size()){
							newg.setClosable(false);
						for(int i=0;i<ds1.size();i++){
							 AppInfo app1=ds1.get(i);
							 AppInfo app2=ds2.get(i);
							 if(!app1.getPackageName().equals(app2.getPackageName())){
								 newg.setClosable(true);
									break;
							 }else{
								 if(!app1.getPublicTime().equals(app2.getPublicTime())){
									 newg.setClosable(true);
										break;
								 }
							 }
						 }
						 
						}else{
							newg.setClosable(true);
						}
						data.put(1, newg);
					}
				}
			}else{
				// With no cache, the fresh object is returned untouched.
				r=o1==null?o2:o1;
			}
		}
		
		return r;
	}
	/**
	 * arg1 is 0 for data and 1 for an error; arg2 is 1 for cached data and 0 for fresh; setHandler
	 * must have been called first.
	 */
	private void sendMessage(Object response, int type, int resourceType) {

		Message msg = Message.obtain();
		msg.obj = response;
		msg.what = what;
		msg.arg1 = type; // 错误类型
		msg.arg2 = resourceType; // 数据从什么地方来
		this.handler.sendMessage(msg);
	}

	@Override
	public void onError(int taskId, String error) {
		Log.d("AD_SDK", "错误 doProcessError= " + error);
		this.sendMessage(error, 1, 0);
	}

	protected void setCacheName(String name) {
		this.cacheName = name;
	}

	public void setHandler(Handler handler, int what) {
		this.handler = handler;
		this.what=what;
	}

	/**
	 * A non-null directory is joined with one slash, so "dir" or "dir/" plus "f" both give
	 * "dir/f"; failures are printed and swallowed.
	 */
	public static void saveObject(String file_pathName, String filename,
			Object object) {
		try {
			if (file_pathName != null) {
				if (file_pathName.endsWith("/")) {
					filename = file_pathName + filename;
				} else {
					filename = file_pathName + '/' + filename;
				}
			}
			FileOutputStream file = new FileOutputStream(filename);
			ObjectOutputStream objectOutput = new ObjectOutputStream(file);
			try {
				objectOutput.writeObject(object);
			} finally {
				objectOutput.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns null when the file is missing or cannot be read or deserialized; the stream is
	 * closed either way.
	 */
	public static Object loadObject(String file_pathName, String filename) {
		Object firstObj = null;
		try {

			if (file_pathName != null) {
				if (file_pathName.endsWith("/")) {
					filename = file_pathName + filename;
				} else {
					filename = file_pathName + '/' + filename;
				}
			}
			if (new File(filename).exists()) {
				FileInputStream file = new FileInputStream(filename);
				ObjectInputStream objectInput = null;
				try {
					objectInput = new ObjectInputStream(file);
					firstObj = objectInput.readObject();
				} finally {
					if (objectInput != null) {
						objectInput.close();
					} else {
						file.close();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstObj;
	}
}
