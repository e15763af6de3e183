/*
 * Stand-in for the app store DRM library's com.amazon.android.pipeline.ForegroundTaskPipeline:
 * runs tasks on the UI thread, but only while the activity is in front. A task submitted or
 * reaching the UI thread while the activity is not in front waits for the next RESUME event
 * (OnResumeListener); PostToUITask carries each task to the UI thread.
 */
package com.amazon.android.pipeline;

import java.util.List;
import java.util.Vector;

import android.os.Handler;
import android.os.Looper;

import com.amazon.android.event.Event;
import com.amazon.android.event.EventListener;
import com.amazon.android.event.EventPriority;
import com.amazon.android.event.EventType;
import com.amazon.android.lifecycle.LifecycleEvent;
import com.amazon.android.task.Task;

public final class ForegroundTaskPipeline {
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Vector<Task> waiting = new Vector<Task>();
	private boolean inFront;

	/** Registers the pipeline's RESUME and PAUSE listeners in listeners. */
	public ForegroundTaskPipeline(List<EventListener> listeners) {
		listeners.add(new OnResumeListener(this));
		listeners.add(new EventListener() {
			public void onEventGenerated(Event event) {
				inFront = false;
			}

			public EventType getEventType() {
				return LifecycleEvent.PAUSE;
			}

			public EventPriority getPriority() {
				return EventPriority.MIDDLE;
			}
		});
	}

	/** Called on the UI thread. */
	public void submit(Task task) {
		waiting.addElement(task);
		if (inFront)
			postWaiting();
	}

	private void postWaiting() {
		for (Task task : waiting) {
			final Task post = new PostToUITask(this, task);
			uiHandler.post(new Runnable() {
				public void run() {
					post.work();
				}
			});
		}
		waiting.removeAllElements();
	}

	/** The activity came to the front: the waiting tasks go to the UI thread. */
	static void access$3000(ForegroundTaskPipeline pipeline) {
		pipeline.inFront = true;
		pipeline.postWaiting();
	}

	/** On the UI thread: runs the task, or keeps it for the next resume if the activity left the front. */
	static void access$3500(ForegroundTaskPipeline pipeline, Task task) {
		if (pipeline.inFront)
			task.work();
		else
			pipeline.waiting.addElement(task);
	}
}
