/*
 * Sends report events to the server in order, one at a time. The static report methods wrap their
 * arguments in a Stat and add it to a shared blocking queue. If no task is running, add starts one
 * SendTask. That task takes one item on a background thread and passes it to the AdApi method
 * chosen by its type. When it finishes it clears itself and starts the next task while items
 * remain.
 */
package com.selnenia.adsdk.stat;

import android.content.Context;
import android.os.AsyncTask;

import com.selnenia.adsdk.network.AdApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatQueue {

	private static StatQueue instance = null;
	public Context context;
	private BlockingQueue<Stat> queue;

	private StatQueue(Context context) {
		this.context = context;
		this.initQueue();
	}

	private void initQueue() {
		this.queue = new LinkedBlockingQueue<Stat>();
	}

	private SendTask sendTask;

	/**
	 * The queue is rebuilt here if it is null, so an add still succeeds.
	 */
	public void add(Stat st) {
		if (queue != null) {
			queue.add(st);
		} else {
			queue = new LinkedBlockingQueue<Stat>();
			queue.add(st);
		}
		sendNext();
	}

	/**
	 * The null check on sendTask allows at most one task in flight, which keeps the reports in
	 * queue order.
	 */
	private void sendNext() {
		if (this.queue != null && this.queue.size() > 0 && sendTask == null) {
			sendTask = new SendTask();
			sendTask.execute();
		}
	}

	/**
	 * This short form leaves key null and the extras as empty strings from the Stat defaults.
	 */
	public static void report(Context context, int type, int ad_id) {
		Stat st = new Stat();
		st.type = type;
		st.value = ad_id;
		StatQueue.getInstance(context).add(st);
	}

	public static void report(Context context, int type, int ad_id, String key,
			String extra1, String extra2, String extra3) {
		Stat st = new Stat();
		st.type = type;
		st.value = ad_id;
		st.key = key;
		st.extra1 = extra1;
		st.extra2 = extra2;
		st.extra3 = extra3;
		StatQueue.getInstance(context).add(st);
	}

	public static StatQueue getInstance(Context context) {
		if (instance == null) {
			instance = new StatQueue(context);
		}
		return instance;
	}

	class SendTask extends AsyncTask<Object, Object, Object> {

		private Stat st;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				st = queue.take();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {

				if (st != null) {
					AdApi ad = new AdApi();
					int ad_id;
					String key, extra1, extra2, extra3;
					ad_id = st.value;
					key = st.key;
					extra1 = st.extra1;
					extra2 = st.extra2;
					extra3 = st.extra3;
					// Types 1 to 4 choose the AdApi call; any other type is taken off the queue
					// and dropped.
					switch (st.type) {
					case 1:
						ad.reportGpEvent(context, ad_id);
						break;
					case 2:
						ad.reportAction(context, ad_id, key, extra1, extra2,
								extra3);
						break;
					case 3:
						ad.reportActionLog(context, ad_id, key, extra1, extra2,
								extra3);
						break;
					case 4:
						ad.reportActionTrace(context, ad_id, key, extra1,
								extra2, extra3);
						break;
					default:
						break;
					}

				}
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			sendTask.cancel(true);
			sendTask = null;
			sendNext();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}

	public static class Stat {
		public int value;
		public int type;
		public String key;
		public String extra1 = "";
		public String extra2 = "";
		public String extra3 = "";

	}
}
