package com.welronix.ui.action;

/**
 * Base of the actions that follow Bezier curves. controlPoints holds one row per channel
 * ([channel][point]); each update evaluates every row at the elapsed fraction of the duration and
 * hands the values to update(float[]). A row with one point is a constant; two points are a
 * straight line.
 */
public abstract class BezierAction extends Action
{
	protected float[][] controlPoints;
	private float duration;
	private float elapsed;
	private boolean prepared;
	private float[] point;
	private float[] scratch;

	public BezierAction(float duration, float[][] controlPoints)
	{
		this.duration = duration;
		this.controlPoints = controlPoints;
	}

	/**
	 * Copies duration and control points; the points are copied deeply because the first update
	 * may change them.
	 */
	public BezierAction(BezierAction copyFrom)
	{
		copyFrom.copyInto(this);
	}

	protected void copyInto(BezierAction target)
	{
		target.duration = duration;
		float[][] points = new float[controlPoints.length][];
		for (int i = 0; i < points.length; i++)
		{
			points[i] = (float[]) controlPoints[i].clone();
		}
		target.controlPoints = points;
	}

	/**
	 * Called before the first update (again after a rewind or reset), e.g. to start from the
	 * node's current value.
	 */
	protected void prepareForFirstUpdate()
	{
	}

	/**
	 * Applies one value per control-point row.
	 */
	protected abstract void update(float[] point);

	public void reset(float duration)
	{
		// Not through rewind(), which subclasses extend to undo changes to the old points.
		this.duration = duration;
		elapsed = 0;
		isDone = false;
		prepared = false;
	}

	public void cancel()
	{
		isDone = true;
	}

	public void finish()
	{
		if (!isDone)
		{
			elapsed = duration;
			apply(1);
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
		elapsed = 0;
		isDone = false;
		prepared = false;
	}

	public void update(float dt)
	{
		if (isDone)
			return;
		elapsed += dt;
		// A zero duration jumps to the end on the first update.
		apply(duration > 0 ? Math.min(elapsed / duration, 1) : 1);
		isDone = elapsed >= duration;
	}

	private void apply(float u)
	{
		if (!prepared)
		{
			prepared = true;
			prepareForFirstUpdate();
		}
		int rows = controlPoints.length;
		if (point == null || point.length != rows)
		{
			point = new float[rows];
		}
		for (int i = 0; i < rows; i++)
		{
			// de Casteljau: repeated linear interpolation between neighbouring points
			float[] row = controlPoints[i];
			int n = row.length;
			if (scratch == null || scratch.length < n)
			{
				scratch = new float[n];
			}
			System.arraycopy(row, 0, scratch, 0, n);
			for (int k = n - 1; k > 0; k--)
			{
				for (int j = 0; j < k; j++)
				{
					scratch[j] += (scratch[j + 1] - scratch[j]) * u;
				}
			}
			point[i] = scratch[0];
		}
		update(point);
	}
}
