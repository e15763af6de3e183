/*
 * Stand-in for the app store DRM library's event type (com.amazon.android.event.Event): what a
 * lifecycle call hands to the listeners of its type.
 */
package com.amazon.android.event;

public interface Event {
	EventType getType();
}
