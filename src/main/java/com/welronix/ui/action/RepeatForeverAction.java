package com.welronix.ui.action;

/**
 * Repeats an action until it is finished, cancelled or removed. Like RepeatAction, the time left
 * past the end of a pass goes into the next one.
 */
public class RepeatForeverAction extends Action
{
	private Action loop;

	public RepeatForeverAction(Action loop)
	{
		this.loop = loop;
		if (loop.getDuration() == 0)
		{
			throw new IllegalArgumentException("Animations must have non-zero durations to be repeated.");
		}
	}

	public void cancel()
	{
		loop.cancel();
		isDone = true;
	}

	public Action deepCopy()
	{
		return new RepeatForeverAction(loop.deepCopy());
	}

	public void finish()
	{
		loop.finish();
		isDone = true;
	}

	public float getDuration()
	{
		return Float.MAX_VALUE;
	}

	public float getElapsed()
	{
		return loop.getElapsed();
	}

	public void rewind()
	{
		loop.rewind();
		isDone = false;
	}

	public void stop()
	{
		super.stop();
		loop.stop();
	}

	public void update(float dt)
	{
		if (isDone)
			return;
		float remaining = loop.getDuration() - loop.getElapsed();
		loop.update(dt);
		while (dt > remaining)
		{
			dt -= remaining;
			remaining = loop.getDuration();
			loop.rewind();
			loop.update(dt);
		}
	}
}
