/*
 * Runs several actions side by side and reports the longest child duration as its own. Each update
 * adds delta to a shared elapsed time. A child is then advanced by that same delta, or finished
 * once elapsed exceeds its duration, and the composite keeps running while any child was advanced.
 * cancel, finish, rewind and stop fan out to every child.
 */
package com.welronix.ui.action;

import java.util.Vector;

public class CompositeAction extends Action
{
	private float elapsed;
	public Vector actions;
	private float duration;
	
	public CompositeAction(Action action1, Action action2)
	{
		actions = new Vector();
		actions.addElement(action1);
		actions.addElement(action2);
		duration = Math.max(action1.getDuration(), action2.getDuration());
	}
	
	public CompositeAction(Action action1, Action action2, Action action3)
	{
		actions = new Vector();
		actions.addElement(action1);
		actions.addElement(action2);
		actions.addElement(action3);
		duration = Math.max(action1.getDuration(), Math.max(action2.getDuration(), action3.getDuration()));
	}
	
	public CompositeAction(Vector actions)
	{
		// Keeps the caller's Vector itself, and duration is computed only here, so elements added
		// later are not counted; an empty Vector gives duration 0.
		this.actions = actions;
		duration = 0;
		for (int i=0; i < actions.size(); i++)
		{
			Action action = (Action) actions.elementAt(i);
			if (duration < action.getDuration())
				duration = action.getDuration();
		}
	}
	
	public CompositeAction(Action[] actions)
	{
		this.actions = new Vector(actions.length);
		for (int i = 0; i < actions.length; ++i)
		{
			Action a = actions[i];
			
			this.actions.addElement(a);
			
			duration = Math.max(duration, a.getDuration());
		}
	}

	public void cancel()
	{
		for (int i=0; i < actions.size(); i++)
		{
			((Action) actions.elementAt(i)).cancel();
		}
		isDone = true;
	}
	
	public Action deepCopy()
	{
		Vector copyActions = new Vector();
		for (int i = 0, len = actions.size(); i < len; ++i)
		{
			Action action = (Action)actions.elementAt(i);
			copyActions.addElement(action.deepCopy());
		}
		
		return new CompositeAction(copyActions);
	}

	public void finish()
	{
		if (!isDone)
		{
			for (int i=0; i < actions.size(); i++)
			{
				((Action) actions.elementAt(i)).finish();
			}
			isDone = true;
		}
	}
	
	public float getDuration()
	{
		return duration;
	}

	public float getElapsed()
	{
		return elapsed;
	}

	public void rewind()
	{
		for (int i=0; i < actions.size(); i++)
		{
			((Action) actions.elementAt(i)).rewind();
		}
		elapsed = 0;
		isDone = false;
	}

	public void stop()
	{
		super.stop();
		for (int i=0; i < actions.size(); i++)
		{
			((Action)actions.elementAt(i)).stop();
		}
	}

	public void update(float delta)
	{
		if (!isDone)
		{
			elapsed += delta;
			// Assumed done until some child still needs time. With children of 1.0 and 2.5,
			// elapsed 1.2 finishes the first and updates the second; isDone stays true only once
			// elapsed passes 2.5.
			isDone = true;
			for (int i=0; i < actions.size(); i++)
			{
				Action action = (Action) actions.elementAt(i);
				if (elapsed > action.getDuration())
					action.finish();
				else
				{
					action.update(delta);
					isDone = false;
				}
			}
		}
	}

}
