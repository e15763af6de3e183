package com.welronix.ui.event;

import android.os.SystemClock;

import com.welronix.ui.View;

/**
 * A trackball or D-pad event. Types: 1 click, 2 unclick, 3 move (dx, dy give the direction).
 * Trackball moves arrive on the UI thread faster than frames are drawn, so they are summed by
 * appendTrackballEvent and handed out as one move per frame by dispatchAppendedMove.
 * The flags (16384 when Scene turns ENTER into a click and unclick) are read by nothing.
 */
public class TrackballEvent extends Event
{
	private int type;
	private float dx, dy;

	private static int appendedDX, appendedDY;

	public TrackballEvent(int type, long timestamp, int flags, float dx, float dy)
	{
		super(timestamp);
		this.type = type;
		this.dx = dx;
		this.dy = dy;
	}

	public static synchronized void appendTrackballEvent(int dx, int dy)
	{
		appendedDX += dx;
		appendedDY += dy;
	}

	/**
	 * @return a move event with the motion summed since the last call, or null if there was none
	 */
	public static synchronized TrackballEvent dispatchAppendedMove()
	{
		if (appendedDX == 0 && appendedDY == 0)
			return null;
		TrackballEvent event = new TrackballEvent(3, SystemClock.uptimeMillis(), 0, appendedDX, appendedDY);
		appendedDX = 0;
		appendedDY = 0;
		return event;
	}

	public boolean dispatch(View view)
	{
		return view.trackballEvent(this);
	}

	public int getType()
	{
		return type;
	}

	public int getDX()
	{
		return (int) dx;
	}

	public int getDY()
	{
		return (int) dy;
	}
}
