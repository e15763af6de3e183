/*
 * Stand-in for the app store DRM library's com.amazon.android.event.EventListener: called for
 * each event of its type.
 */
package com.amazon.android.event;

public interface EventListener {
	void onEventGenerated(Event event);

	EventType getEventType();

	EventPriority getPriority();
}
