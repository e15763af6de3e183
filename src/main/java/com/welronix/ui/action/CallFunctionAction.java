package com.welronix.ui.action;

/**
 * Runs a Runnable once, on its first update (or on finish if it never ran). It takes no time.
 */
public class CallFunctionAction extends Action
{
	private Runnable function;

	public CallFunctionAction(Runnable function)
	{
		this.function = function;
	}

	public void cancel()
	{
		isDone = true;
	}

	public Action deepCopy()
	{
		return new CallFunctionAction(function);
	}

	public void finish()
	{
		update(0);
	}

	public float getDuration()
	{
		return 0;
	}

	public float getElapsed()
	{
		return 0;
	}

	public void rewind()
	{
		isDone = false;
	}

	public void update(float dt)
	{
		if (!isDone)
		{
			// Marked done first, so a finishAllActions run by the function does not call it again.
			isDone = true;
			function.run();
		}
	}
}
