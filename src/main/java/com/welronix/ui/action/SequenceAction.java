package com.welronix.ui.action;

import java.util.Vector;

/**
 * Runs its actions one after another. Time left over when one finishes goes on to the next, so
 * steps of zero length (e.g. a CallFunctionAction) finish in the same update.
 */
public class SequenceAction extends Action
{
	private Vector actions;
	private int current;
	private float elapsed;

	public SequenceAction(Action... actions)
	{
		this.actions = new Vector(actions.length);
		for (int i = 0; i < actions.length; i++)
		{
			this.actions.addElement(actions[i]);
		}
	}

	public SequenceAction(Vector actions)
	{
		this.actions = actions;
	}

	public void cancel()
	{
		if (current < actions.size())
		{
			((Action) actions.elementAt(current)).cancel();
		}
		isDone = true;
	}

	public Action deepCopy()
	{
		Vector copy = new Vector(actions.size());
		for (int i = 0; i < actions.size(); i++)
		{
			copy.addElement(((Action) actions.elementAt(i)).deepCopy());
		}
		return new SequenceAction(copy);
	}

	public void finish()
	{
		if (!isDone)
		{
			for (; current < actions.size(); current++)
			{
				((Action) actions.elementAt(current)).finish();
			}
			isDone = true;
		}
	}

	public float getDuration()
	{
		float duration = 0;
		for (int i = 0; i < actions.size(); i++)
		{
			duration += ((Action) actions.elementAt(i)).getDuration();
		}
		return duration;
	}

	public float getElapsed()
	{
		return elapsed;
	}

	public void rewind()
	{
		for (int i = 0; i < actions.size(); i++)
		{
			((Action) actions.elementAt(i)).rewind();
		}
		current = 0;
		elapsed = 0;
		isDone = false;
	}

	public void stop()
	{
		super.stop();
		for (int i = 0; i < actions.size(); i++)
		{
			((Action) actions.elementAt(i)).stop();
		}
	}

	public void update(float dt)
	{
		if (isDone)
			return;
		elapsed += dt;
		while (current < actions.size())
		{
			Action action = (Action) actions.elementAt(current);
			float remaining = action.getDuration() - action.getElapsed();
			action.update(dt);
			if (!action.isDone())
				return;
			// For example, a 0.5 s step at 0.4 s given 0.3 s passes 0.2 s on to the next step.
			dt = Math.max(0, dt - remaining);
			current++;
		}
		isDone = true;
	}
}
