package com.welronix.ui.action;

/**
 * An action that does nothing to anything, other than wait for the specified
 * amount of time to elapse.
 * 
 */

public class WaitAction extends Action {
	private float duration;
	private float elapsed;

	/**
	 * Constructs a wait action that waits for the specified amount of time.
	 * @param duration the time to wait
	 */
	public WaitAction(float duration) {
		this.duration = duration;
	}

	@Override
	public void cancel() {
		isDone = true;
	}

	@Override
	public Action deepCopy() {
		return new WaitAction(duration);
	}

	@Override
	public void finish() {
		// finish and cancel both just mark the action done, and elapsed is left as it is.
		isDone = true;
	}

	@Override
	public float getDuration() {
		return duration;
	}

	@Override
	public float getElapsed() {
		return elapsed;
	}

	/**
	 * Reuses this instance of a wait action with a (potentially different)
	 * duration.
	 * 
	 * @param duration the new time to wait
	 */
	public void reset(float duration) {
		this.duration = duration;
		// rewind clears elapsed and isDone, so the new duration is measured from zero.
		rewind();
	}
	
	@Override
	public void rewind() {
		elapsed = 0;
		isDone = false;
	}

	@Override
	public void update(float changeInTime) {
		elapsed += changeInTime;
		// Because the test is >=, a zero duration finishes on the first update, even when no time
		// has passed.
		if (elapsed >= duration) {
			isDone = true;
		}
	}
}
