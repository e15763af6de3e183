package com.welronix.ui.event;

import com.welronix.ui.View;

/**
 * Base of the input events the Director queues and dispatches to the current scene or dialog.
 */
public abstract class Event
{
	private long timestamp;

	public Event(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Delivers this event to the given view.
	 * @return true if the event was handled
	 */
	public abstract boolean dispatch(View view);
}
