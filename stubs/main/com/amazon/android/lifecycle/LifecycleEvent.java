/*
 * Stand-in for the app store DRM library's com.amazon.android.lifecycle.LifecycleEvent: the
 * activity lifecycle calls Kiwi passes on; each constant is both the event and its type.
 */
package com.amazon.android.lifecycle;

import com.amazon.android.event.Event;
import com.amazon.android.event.EventType;

public enum LifecycleEvent implements Event, EventType {
	START, RESUME, PAUSE, STOP, DESTROY;

	public EventType getType() {
		return this;
	}
}
