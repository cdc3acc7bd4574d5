/*
 * Base for background tasks: the constructor binds a fresh TaskRunner with this task as its
 * listener, run starts it with or without parameters, and restart cancels the runner and builds a
 * new one so the task can run again.
 */
package com.selnenia.adsdk.network;

import android.content.Context;

/**
 * 任务模型
 * 
 */
public abstract class BaseTask implements TaskListener {

	private Context context;
	private TaskRunner runner;

	public BaseTask(Context context) {
		this.context = context;
		this.initRunner();
	}

	protected void run(Object... params) {
		try {
			if (params != null && params.length > 0) {
				this.runner.execute(params);
			} else {
				this.runner.start();
			}
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
	}

	private void initRunner() {
		if (this.runner != null) {
			this.runner.setListener(null);
		}

		this.runner = new TaskRunner();
		this.runner.setContext(context);
		this.runner.setListener(this);

	}

	protected void restart() {
		if (this.runner != null) {
			this.runner.cancel();
			this.runner = null;
		}
		this.initRunner();
	}
}
