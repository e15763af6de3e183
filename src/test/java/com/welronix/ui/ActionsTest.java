/*
 * Checks how composed actions are timed when update calls drive them. One test runs a move, call
 * and fade sequence on a View. The other wraps a three-frame SpriteAnimation in
 * RepeatForeverAction and records each frame shown by overriding setImageRect.
 */
package com.welronix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

import org.junit.Test;

/**
 * Actions as nodes run them from Node.update.
 */
public class ActionsTest
{
	@Test
	public void sequenceMovesThenCallsOnceThenFadesCarryingLeftoverTime()
	{
		final View view = new View(new Rect.Int(0, 0, 10, 10));
		final int[] calls = new int[1];
		final float[] stateAtCall = new float[2];
		view.addAction(new SequenceAction(new MoveAction(1, view, new Point.Int(100, 0)), new CallFunctionAction(new Runnable()
		{
			public void run()
			{
				calls[0]++;
				stateAtCall[0] = view.getX();
				stateAtCall[1] = view.getOpacity();
			}
		}), new FadeToAction(1, view, 0)));

		// This is half of the 1 s move, so x goes from 0 to 50 and the call has not run yet.
		view.update(0.5f);
		assertEquals(50, view.getX());
		assertEquals(0, calls[0]);
		assertEquals(1, view.getOpacity(), 0);

		// the move ends at 1 s: the call runs in the same update and the fade gets the 0.25 s left
		view.update(0.75f);
		assertEquals(1, calls[0]);
		assertEquals(100, stateAtCall[0], 0);
		assertEquals(1, stateAtCall[1], 0);
		// Time is now 1.25 s, so the fade has run 0.25 of its 1 s from opacity 1 toward 0: 1 -
		// 0.25 = 0.75.
		assertEquals(0.75f, view.getOpacity(), 1e-5f);

		// One more second brings the fade to 0, and the moved x and the single call stay as they
		// were.
		view.update(1);
		assertEquals(0, view.getOpacity(), 0);
		assertEquals(1, calls[0]);
		assertEquals(100, view.getX());
		// the finished sequence has left the node
		assertTrue(!view.needsUpdates());
	}

	@Test
	public void repeatForeverKeepsSpriteAnimationLooping()
	{
		Director.screenSize = new Size.Int(480, 320);
		final Vector shown = new Vector();
		final Vector frames = new Vector();
		// Each frame rect is a separate object at its own x, so indexOf in setImageRect maps a
		// shown rect back to 0, 1 or 2.
		for (int i = 0; i < 3; i++)
		{
			frames.addElement(new Rect.Int(i, 0, 1, 1));
		}
		Sprite sprite = new Sprite()
		{
			public void setImageRect(Rect rect)
			{
				shown.addElement(Integer.valueOf(frames.indexOf(rect)));
			}
		};
		sprite.addAction(new RepeatForeverAction(new SpriteAnimation(0.25f, sprite, frames)));

		// 16 updates of 0.125 s: two full passes of 0.75 s and part of a third
		for (int i = 0; i < 16; i++)
		{
			sprite.update(0.125f);
		}
		Vector expected = new Vector();
		// Nine shows cycling 0, 1, 2 are expected, one every 0.25 s from the start through the 2 s
		// mark.
		for (int i = 0; i < 9; i++)
		{
			expected.addElement(Integer.valueOf(i % 3));
		}
		assertEquals(expected, shown);
		// RepeatForeverAction does not finish, so the sprite still asks for updates.
		assertTrue(sprite.needsUpdates());
	}
}
