/*
 * Stand-in for the app store DRM library's com.amazon.android.task.Task: a unit of work.
 */
package com.amazon.android.task;

public interface Task {
	void work();
}
