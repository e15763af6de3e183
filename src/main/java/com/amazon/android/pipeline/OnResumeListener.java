/*
 * Listens for lifecycle RESUME events at MIDDLE priority. Each time one is delivered, it hands
 * control to a static hook on ForegroundTaskPipeline, passing the pipeline given at construction,
 * so that pipeline can react to the activity coming back to the foreground.
 */
package com.amazon.android.pipeline;

import com.amazon.android.event.Event;
import com.amazon.android.event.EventListener;
import com.amazon.android.event.EventPriority;
import com.amazon.android.event.EventType;
import com.amazon.android.lifecycle.LifecycleEvent;

/* 
 * Notifies the pipeline when the activity resumes
 */
final class OnResumeListener implements EventListener {
	
	final ForegroundTaskPipeline pipeline;
	
	OnResumeListener(ForegroundTaskPipeline pipeline) {
		this.pipeline = pipeline;
	}
	
	/*
	 * @see com.amazon.android.event.EventListener#onEventGenerated(com.amazon.android.event.Event)
	 */
	@Override
	public void onEventGenerated(Event event) {
		// The event itself is ignored; only the held pipeline is passed on.
		ForegroundTaskPipeline.access$3000(pipeline);
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ForegroundTaskPipeline:onResume listener";
	}
	
	/*
	 * @see com.amazon.android.event.EventListener#getEventType()
	 */
	@Override
	public EventType getEventType() {
		return LifecycleEvent.RESUME;
	}
	
	/*
	 * @see com.amazon.android.event.EventListener#getPriority()
	 */
	@Override
	public EventPriority getPriority() {
		return EventPriority.MIDDLE;
	}
}
