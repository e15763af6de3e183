/*
 * Plays one action loopCount times in a row, rewinding it between passes and treating the sum as
 * its duration.
 */
package com.welronix.ui.action;

public class RepeatAction extends Action
{
	private final int loopCount;
	
	private Action loop;
	private int loopIdx;
	
	public RepeatAction(Action loop, int count)
	{
		this.loop = loop;
		
		loopCount = count;
		
		if (this.loop.getDuration() == 0)
		{
			throw new IllegalArgumentException("Animations must have non-zero durations to be repeated.");
		}
		
		if (count < 2)
		{
			throw new IllegalArgumentException("Repeat action created with less than 2 repeats");
		}
	}
	
	public void cancel()
	{
		loop.cancel();
		isDone = true;
	}
	
	public Action deepCopy()
	{
		return new RepeatAction(loop.deepCopy(), loopCount);
	}
	
	public void finish()
	{
		loop.finish();
		isDone = true;
	}
	
	public float getDuration()
	{
		return loop.getDuration() * loopCount;
	}
	
	public float getElapsed()
	{
		// Example: a 2-second loop with count 3, on pass index 1 with 0.5 elapsed inside, gives
		// 2.5; the clamp holds the index at 2 after loopIdx reaches the count.
		return Math.min(loopIdx, loopCount - 1) * loop.getDuration() + loop.getElapsed();
	}
	
	public void rewind()
	{
		loop.rewind();
		loopIdx = 0;
		isDone = false;
	}
	
	public void update(float dt)
	{
		if (isDone)
			return;
		
		// Measured before the update so that any dt beyond it carries over; with 0.2 left and dt
		// 0.5, the next pass starts with 0.3.
		float remaining = loop.getDuration() - loop.getElapsed();
		
		float interval = dt;
		loop.update(interval);
		
		// carry the time left past the end of each pass into the next loop
		while(dt > remaining)
		{
			loopIdx += 1;
			
			if (loopIdx >= loopCount)
			{
				isDone = true;
				break;
			}
			
			dt -= remaining;
			
			remaining = loop.getDuration();
			
			loop.rewind();
			loop.update(dt);
		}
	}
}
