/*
 * Wraps Android motion events in touch events built on a static one-slot array of Touch objects
 * that all events share. Creating an event queues a state, and for moves a location, on each
 * touch. Dispatching applies the oldest queued entry, so during delivery a touch shows the state
 * of the event being delivered rather than the newest input. A DOWN makes a new Touch, an UP or
 * CANCEL finalizes it once dequeued, and later dispatches leave finalized touches out. Fake events
 * reuse given touches and skip the queue.
 */
package com.welronix.ui.event;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.util.Point;

import java.util.Hashtable;
import java.util.Vector;

public class TouchEvent extends Event
{
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;
	public static final int CANCEL = 3;

	int type;
	Touch[] touches;
	Touch[] changedTouches;
	private boolean fakeEvent = false;
	
	/**
	 * A single slot, so only one touch is tracked; each DOWN replaces it.
	 */
	private static final Touch[] activeTouches = new Touch[1];

	/**
	 * Used only by cancelAllTouches: it queues the type on every unfinished touch so the coming
	 * dispatch dequeues it.
	 */
	private TouchEvent(int type)
	{
		super(SystemClock.uptimeMillis());
		this.type = type;
		Vector touches = new Vector();
		for(int i = 0; i < activeTouches.length; i++)
		{
			if(activeTouches[i] != null && !activeTouches[i].finalized)
			{
				activeTouches[i].queueState(type);
				touches.addElement(activeTouches[i]);
			}
		}
		this.touches = new Touch[touches.size()];
		changedTouches = new Touch[touches.size()];
		touches.copyInto(this.touches);
		touches.copyInto(changedTouches);
	}

	public TouchEvent(MotionEvent e)
	{
		super(e.getEventTime());
		// The constants 0 to 3 match Android's ACTION_DOWN, ACTION_UP, ACTION_MOVE and
		// ACTION_CANCEL values.
		this.type = e.getAction();
		int touchedCount = activeTouches.length;
		Vector touches = new Vector();
		Vector changedTouches = new Vector();
		for(int i = 0; i < touchedCount; i++)
		{
			// Every slot reads the event's primary coordinates.
			int x = (int) e.getX();
			int y = (int) e.getY();
			switch(type)
			{
			// DOWN replaces the touch, MOVE queues a MOVE state with its location, and any other
			// type queues only its state.
			case DOWN:
				activeTouches[i] = new Touch(x, y);
				break;
			case MOVE:
				activeTouches[i].queueLocation(x, y);
				break;
			default:
				activeTouches[i].queueState(type);
				break;
			}
			touches.addElement(activeTouches[i]);
			changedTouches.addElement(activeTouches[i]);
		}
		this.touches = new Touch[touches.size()];
		touches.copyInto(this.touches);
		this.changedTouches = new Touch[changedTouches.size()];
		changedTouches.copyInto(this.changedTouches);
	}
	
	/**
	 * Returns null when no unfinished touch exists, so callers must check before dispatching.
	 */
	public static TouchEvent cancelAllTouches()
	{
		boolean hadTouch = false;
		for(int i = 0; i < activeTouches.length; i++)
		{
			if(activeTouches[i] != null && !activeTouches[i].finalized)
			{
				hadTouch = true;
				break;
			}
		}
		if(hadTouch) return new TouchEvent(CANCEL);
		return null;
	}
	
	public static class Touch
	{
		private Point.Int location;
		private Point.Int previousLocation;
		private int state = 0;
		private Node touchedNode = null;

		/**
		 * A location is queued only together with a MOVE state, so each dequeued MOVE finds its
		 * location first in line.
		 */
		private Vector<Point> queuedLocations;
		private Vector<Integer> queuedStates;

		private boolean finalized = false;
		
		public Touch (int x, int y)
		{
			this.location = new Point.Int(x, y);
			// Stays (0, 0) until the first MOVE is dequeued.
			this.previousLocation = new Point.Int(0, 0);
			queuedLocations = new Vector<Point>();
			queuedStates = new Vector<Integer>();
			queueState(DOWN);
		}
		
		/**
		 * Example: queued states [DOWN, MOVE] with location (5, 7): the first dispatch sets DOWN,
		 * the second sets MOVE, moves the old location to previousLocation and takes (5, 7).
		 */
		private synchronized void dequeue()
		{
			state = queuedStates.firstElement();
			queuedStates.removeElementAt(0);
			if(state == MOVE)
			{
				previousLocation = location;
				location = (Point.Int) queuedLocations.firstElement();
				queuedLocations.removeElementAt(0);
			}
			else if(state == CANCEL || state == UP) finalized = true;
		}
		private synchronized void queueLocation(int x, int y)
		{
			queueState(MOVE);
			queuedLocations.addElement(new Point.Int(x, y));
		}
		private synchronized void queueState(int state)
		{
			queuedStates.addElement(state);
		}
		
		public Point getLocation()
		{
			return location;
		}
		
		public Point getLocationInView(View view)
		{
			return View.convertPoint(view.getScene(), view, location);
		}
		
		public Point getPreviousLocation()
		{
			return previousLocation;
		}
	
		public Point getPreviousLocationInView(View v)
		{
			return View.convertPoint(v.getScene(), v, previousLocation);
		}
		
		public int getState()
		{
			return state;
		}

		public Node getTouchedNode()
		{
			return touchedNode;
		}
		
		/**
		 * Sets the state for this touch, e.g. to keep a touch from continuing to move once a scroll view has started scrolling.
		 */
		public void setStateForScrolling(int touchState)
		{
			state = touchState;
		}
		
		public void setTouchedNode(Node node)
		{
			touchedNode = node;
		}
	}

	/**
	 * The given touches are neither copied nor queued, and the fake flag makes dispatch skip
	 * dequeueing, so they keep their present state.
	 */
	public static TouchEvent createFakeEvent(long time, Touch[] touches, int type)
	{
		TouchEvent result = new TouchEvent(true, time); 
		result.type = type;
		Vector<Touch> touchesVector = new Vector<Touch>();
		for(int i = 0; i < touches.length; i++)
		{
			touchesVector.addElement(touches[i]);
		}
		result.touches = new Touch[touchesVector.size()];
		result.changedTouches = new Touch[touchesVector.size()];
		touchesVector.copyInto(result.touches);
		touchesVector.copyInto(result.changedTouches);
		return result;
	}
	
	private TouchEvent(boolean fakeEvent, long timestamp)
	{
		super(timestamp);
		this.fakeEvent = fakeEvent;
	}

	public boolean dispatch(View view)
	{
		// The finalized check runs before dequeue, so a touch finalized by this dispatch's own UP
		// or CANCEL is still delivered, while touches finalized earlier are dropped; if all are
		// dropped the view is not called and false is returned.
		Hashtable donotDeliver = null;
		for(int i = 0; i < changedTouches.length; i++)
		{
			if(changedTouches[i].finalized)
			{
				if(donotDeliver == null)
				{
					donotDeliver = new Hashtable();
				}
				donotDeliver.put(changedTouches[i], changedTouches[i]);
			}
			if(!fakeEvent) changedTouches[i].dequeue();
		}
		Touch[] changedTouchesArray = changedTouches;
		if(donotDeliver != null)
		{
			int changedTouchCount = changedTouches.length-donotDeliver.size();
			if(changedTouchCount == 0) return false;
			changedTouchesArray = new Touch[changedTouchCount];
			int changedIndex = 0;
			for(int i = 0; i < changedTouches.length; i++)
			{
				// Hashtable.contains searches values, and each value here is its own key.
				if(!donotDeliver.contains(changedTouches[i]))
				{
					changedTouchesArray[changedIndex] = changedTouches[i];
					changedIndex++;
				}
			}

		}
		return view.touchEvent(changedTouchesArray, this);
	}

	public Touch[] getTouches()
	{
		return touches;
	}
	
	/**
	 * Two passes, one to count and one to fill; nodes are compared by identity, so a null node
	 * matches touches with no touched node.
	 */
	public Touch[] getTouchesForNode(Node node)
	{
		int touchesForNodeCount = 0;
		for(int i = 0; i < touches.length; i++)
		{
			if(touches[i].getTouchedNode() == node)
			{
				touchesForNodeCount++;
			}
		}
		Touch[] touchesForNode = new Touch[touchesForNodeCount];
		int touchesForNodeIndex = 0;
		for(int i = 0; i < touches.length; i++)
		{
			if(touches[i].getTouchedNode() == node)
			{
				touchesForNode[touchesForNodeIndex] = touches[i];
				touchesForNodeIndex++;
			}
		}
		return touchesForNode;
	}
	
	public int getType()
	{
		return type;
	}
}
