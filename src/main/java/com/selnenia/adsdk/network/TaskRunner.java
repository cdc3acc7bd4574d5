/*
 * Runs a listener's work on a pool of four threads shared by all runners. The background step
 * checks connectivity and calls the listener's doInBackground, and publishProgress carries a
 * result or an error text to the main thread, where onProgressUpdate dispatches it. A runner
 * ignores new execute calls until onPostExecute or cancel clears its worker.
 */
package com.selnenia.adsdk.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selnenia.adsdk.util.Utils;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在共享线程池中执行任务，并把结果或错误回调给监听器
 * 
 */
public class TaskRunner  {

	final private int errorWhat = 1;
	final private int resultWhat = 2;
	private boolean running = false;
	private Context context;
	private TaskListener listener;
	private AsyncWorker worker;
	/**
	 * Never assigned here, so listeners always receive 0.
	 */
	private int taskId;

	public boolean checkNetwork=true;

	public TaskRunner() {
	}

	private static ExecutorService executor = Executors.newFixedThreadPool(4);
	public boolean start() {
		boolean r = true;
		try {
			execute(0);
		} catch (Exception e) {
			r = false;
		}
		return r;
	}
		
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean execute(Object... params) throws Exception {
		boolean r = true;
		try {
			// While busy, a second execute is ignored but still returns true.
			if (!isRunning()) {
				 
					running = true;
					worker = new AsyncWorker();
					if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
		                worker.executeOnExecutor(executor, params);
		            else
		            	worker.execute(params);
				 
			}
		} catch (Exception e) {
			if(e!=null){
				throw e;
			}
			r = false;
		}
		return r;
	}

	public void setContext(Context c) {
		context = c;
	}

	/**
	 * running drops at the first progress update, but worker stays set until onPostExecute, so the
	 * runner counts as busy until then.
	 */
	public boolean isRunning() {
		return (running || worker != null);
	}

	public void cancel() {
		if (worker != null) {
			worker.cancel(true);
			worker = null;
		}
		running = false;
	}
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
	

	class AsyncWorker extends AsyncTask<Object, Object, Object> {
		public AsyncWorker() {
			super();
		}

		@Override
		protected Object doInBackground(Object... params) {
			//检查是否有网络
			try {
				if(checkNetwork){
			// A network type of -100 is reported as an error and skips the listener; if the check
			// itself throws, the error is printed and the work goes on.
			if(Utils.getNetworkType(context)==-100){
				String msg ="Network is not connect!";
				//error
				publishProgress(errorWhat, msg);
				return null;
			}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String error =null;
			// network
			try {
				if (listener != null) {
					Object r = listener.doInBackground(taskId, params);
					if (!isCancelled()) {
						publishProgress(resultWhat, r);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Timeouts keep the exception class in the text; other exceptions give getMessage,
				// which may be null.
				error =e instanceof SocketTimeoutException?e.toString():e.getMessage();
				if (!isCancelled()) {
					publishProgress(errorWhat, error);//捕获异常
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if(listener!=null){
			// values[0] is 1 for an error or 2 for a result; the whole array goes to onProgress,
			// so listeners read the result at index 1.
			switch (Integer.parseInt(values[0].toString())) {
			case errorWhat:// error occurred
				String msg = null;
		
				if(values[1]!=null){
					msg = values[1].toString();
				}
				
				if(listener!=null)
					listener.onError(taskId, msg);
				break;
			case resultWhat:
				if(listener!=null)
					listener.onProgress(taskId, values);
				break;
			default:
				break;
			}
			}
			running = false;
		}

		/**
		 * 执行完成
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (worker != null) {
				worker.cancel(true);
				try {
					worker.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			running = false;
			worker = null;
		}
	}
}
