/*
 * Stand-in for the app store DRM library's com.amazon.android.event.EventPriority.
 */
package com.amazon.android.event;

public enum EventPriority {
	MIDDLE
}
