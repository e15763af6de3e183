package com.welronix.ui.action;

import com.welronix.ui.interfaces.Movable;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;

import java.lang.reflect.Array;

/**
 * Moves nodes to a location in a linear or polynomial (Bezier) curve.
 * 
 * @see BezierAction
 * 
 */
public class MoveAction extends BezierAction
{
	/**
	 * Positions are rounded to whole numbers unless this is turned off.
	 */
	private boolean integerPointsOnly = true;
	private boolean offsetAtStart;
	private boolean ignoreFirstUpdateSetup;
	protected Movable node;

	/**
	 * Animate from the current position to the specified end point ("to"),
	 * which is treated as an absolute position.
	 */
	public MoveAction(float duration, Movable node, Point to)
	{
		// The start point is a placeholder filled from the node's position when the animation
		// begins.
		this(duration, node, to, false);
	}

	/**
	 * Animate from one point to another. By default, the from/to points
	 * specified here are absolute and not relative to the current position.
	 */
	public MoveAction(float duration, Movable node, Point from, Point to)
	{
		// Both ends are given, so the node's position is never read.
		this(duration, node, new float[][]{{from.getXf(), to.getXf()}, {from.getYf(), to.getYf()}}, 
				false, true);
	}
	
	/**
	 * Animate from one point to another, using a control point, resulting in
	 * it "curving" between the points.  By default, the from/to points
	 * specified here are absolute and not relative to the current position.
	 */
	public MoveAction(float duration, Movable node, Point from, Point control, Point to)
	{
		this(duration, node, new float[][]{{from.getXf(), control.getXf(), to.getXf()},
				{from.getYf(), control.getYf(), to.getYf()}},
				false, true);
	}

	/**
	 * Move from the current location through a control point "a" to "b".  If offsetAtStart
	 * is true, the points are treated as offsets which are added to the node's current
	 * location at the start of the animation.  Otherwise they are absolute positions.
	 */
	public MoveAction(float duration, Movable node, Point a, Point b, boolean offsetAtStart)
	{
		this(duration, node, new float[][]{{0f, a.getXf(), b.getXf()}, {0f, a.getYf(), b.getYf()}}, 
				offsetAtStart, false);
	}

	/**
	 * Animate from the current position to the specified end point ("to").
	 * if offsetAtStart is true, then the to point is treated as an offset from
	 * the node's current position.
	 * 
	 * @param duration
	 * @param node the node to animate
	 * @param to the end point (either absolute or offset from the starting point,
	 *        depending on the value of offsetAtStart)
	 * @param offsetAtStart if true, the values in to are treated as an offset from
	 *        the current position.  If false, they are treated as an absolute
	 *        position where the node should end up.
	 */
	public MoveAction(float duration, Movable node, Point to, boolean offsetAtStart)
	{
		this(duration, node, new float[][]{{0.0F, to.getXf()}, {0.0F, to.getYf()}}, offsetAtStart, false);
	}

	/**
	 * An alternate way to construct a move action. ignoreFirstUpdateSetup
	 * indicates that the controlPoints array is already ready to be used, and
	 * the one time call should be ignored.
	 */
	public MoveAction(float duration, Movable node, float[][] controlPoints, boolean offsetAtStart, boolean ignoreFirstUpdateSetup) 
	{
		super(duration, controlPoints);
		this.offsetAtStart = offsetAtStart;
		this.ignoreFirstUpdateSetup = ignoreFirstUpdateSetup;
		this.node = node;
	}

	public Action deepCopy()
	{
		MoveAction newAction = new MoveAction(getDuration(), node, controlPoints, offsetAtStart, ignoreFirstUpdateSetup);
		newAction.rewind();
		return newAction;
	}

	@Override
	protected void prepareForFirstUpdate()
	{
		// With ignoreFirstUpdateSetup, the control points are used exactly as supplied.
		if (!ignoreFirstUpdateSetup)
		{
			float curX = node.getX();
			float curY = node.getY();
			// For example, a node at (100, 50) with offset (30, 0) moves from (100, 50) to (130,
			// 50).
			if (offsetAtStart)
			{
				int size = controlPoints[0].length;
				for (int i = 0; i < size; ++i)
				{
					controlPoints[0][i] += curX;
					controlPoints[1][i] += curY;
				}
			} else
			{
				// In absolute mode only the start point is replaced; the other points stay as
				// given.
				controlPoints[0][0] = curX;
				controlPoints[1][0] = curY;
			}
		}
	}

	public void reset(float duration, Movable node, Point to)
	{
		super.reset(duration);
		this.node = node;

		// The position read below is overwritten again when the animation starts, because setup is
		// re-enabled here.
		ignoreFirstUpdateSetup = false;
		offsetAtStart = false;

		int[] dimensions =
		{ 2, 2 };
		// A fresh 2x2 array, so an array used before this reset is not modified.
		controlPoints = (float[][]) Array.newInstance(float.class, dimensions);

		controlPoints[0][0] = node.getX();
		controlPoints[0][1] = to.getXf();

		controlPoints[1][0] = node.getY();
		controlPoints[1][1] = to.getYf();
	}

	public void reset(float duration, Movable node, Point to, boolean offsetAtStart)
	{
		super.reset(duration);
		this.node = node;
		this.offsetAtStart = offsetAtStart;

		ignoreFirstUpdateSetup = false;

		int[] dimensions =
		{ 2, 2 };
		controlPoints = (float[][]) Array.newInstance(float.class, dimensions);

		controlPoints[0][0] = node.getX();
		controlPoints[0][1] = to.getXf();

		controlPoints[1][0] = node.getY();
		controlPoints[1][1] = to.getYf();

		// Zeroing the start makes the setup add the node's position to both points. For example, a
		// node at (100, 50) with to = (10, 0) moves to (110, 50).
		if (offsetAtStart)
		{
			controlPoints[0][0] = 0f;
			controlPoints[1][0] = 0f;
		}
	}

	public void reset(float duration, Movable node, float[][] controlPoints, boolean offsetAtStart, boolean ignoreFirstUpdateSetup)
	{
		super.reset(duration);
		this.node = node;
		this.offsetAtStart = offsetAtStart;
		this.ignoreFirstUpdateSetup = ignoreFirstUpdateSetup;
		// The caller's array is used directly, and offset setup and rewind change it in place.
		this.controlPoints = controlPoints;
	}

	public void rewind()
	{
		super.rewind();

		if (offsetAtStart)
		{
			// since the control points are now absolute and not offsets, we
			// have to subtract out the initial position for rewind to work
			// properly.
			int length = controlPoints[0].length;
			// For example, absolute x points (130, 160) from a start of 130 go back to offsets (0,
			// 30).
			float x = controlPoints[0][0];
			float y = controlPoints[1][0];
			for (int i = 0; i < length; i++)
			{
				controlPoints[0][i] -= x;
				controlPoints[1][i] -= y;
			}
		}
	}

	/**
	 * Since movement is often better on integer points, the default is true.
	 * 
	 * @param integerPointsOnly whether to round all calculated points to integers or
	 *        not. In general, this makes point animations run smoother. But it
	 *        can give the movement a "jitter" effect if the movement is not
	 *        fast enough.
	 */
	public MoveAction setIntegerPointsOnly(boolean integerPointsOnly)
	{
		this.integerPointsOnly = integerPointsOnly;

		return this;
	}

	protected void update(float[] point)
	{
		// Rounding goes through MathUtilities.round before the position is set.
		if (integerPointsOnly)
		{
			node.setPosition(MathUtilities.round(point[0]), MathUtilities.round(point[1]));
		} else
		{
			node.setPosition(point[0], point[1]);
		}
	}

}
