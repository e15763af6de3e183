package com.amazon.android.pipeline;

import com.amazon.android.task.Task;

/* 
 * Wraps a task posted to the UI thread and hands it back to the pipeline
 * when it runs.
 */
final class PostToUITask implements Task {
	
	final Task task;
	final ForegroundTaskPipeline pipeline;
	
	PostToUITask(ForegroundTaskPipeline pipeline, final Task task) {
		this.pipeline = pipeline;
		this.task = task;
	}
	
	/*
	 * @see com.amazon.android.task.Task#work()
	 */
	@Override
	public void work() {
		// This does no work itself; it passes the wrapped task and the pipeline to
		// ForegroundTaskPipeline.access$3500.
		ForegroundTaskPipeline.access$3500(pipeline, task);
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A null task makes this throw a NullPointerException.
		return "Future:PostToUITask: " + task.toString();
	}
}
