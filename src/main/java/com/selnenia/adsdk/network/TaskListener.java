/*
 * Callbacks a TaskRunner drives: doInBackground on its worker thread, then onProgress or onError
 * on the main thread.
 */
package com.selnenia.adsdk.network;

/**
 * 任务事件接口
 */
 
public interface TaskListener {
	/**
	 * 业务数据交互
	 */
	public Object doInBackground(int taskId, Object... params) throws Exception;
	
	/**
	 * 更新数据
	 */
	public void onProgress(int taskId, Object... values);
	
 
	public void onError(int taskId, String error);
}
