package com.welronix.ui.action;

/**
 * An action changes a node's properties over time. A node runs its actions from Node.update,
 * removes them once isDone() and then calls doFinalize().
 */
public abstract class Action
{
	protected boolean isDone;

	public boolean isDone()
	{
		return isDone;
	}

	/**
	 * Marks the action done without applying its end state.
	 */
	public abstract void cancel();

	public abstract Action deepCopy();

	/**
	 * Jumps to the end state and marks the action done.
	 */
	public abstract void finish();

	public abstract float getDuration();

	public abstract float getElapsed();

	/**
	 * Restores the action to its initial state so it can run again.
	 */
	public abstract void rewind();

	public abstract void update(float dt);

	/**
	 * Called once the action leaves its node; actions holding other actions pass it on.
	 */
	public void stop()
	{
	}

	/**
	 * Called by the node when the action has finished or has been removed.
	 */
	public void doFinalize()
	{
		stop();
	}
}
