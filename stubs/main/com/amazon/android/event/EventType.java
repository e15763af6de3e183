/*
 * Stand-in for the app store DRM library's com.amazon.android.event.EventType: the kind of an
 * event, which listeners are matched on.
 */
package com.amazon.android.event;

public interface EventType {
}
