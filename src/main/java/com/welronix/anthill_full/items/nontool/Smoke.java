/*
 * Spawns a puff of smoke that drifts, fades, shrinks and turns for half a second and then removes
 * itself. The constructor jitters the position by up to 4 pixels on each axis and gives a random
 * rotation at double scale. initSettings starts four parallel actions of ANIM_LENGTH each, and the
 * move sequence ends by calling remove.
 */
package com.welronix.anthill_full.items.nontool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteRotationAction;
import com.welronix.util.Point;

import java.util.Vector;

public class Smoke extends Item {
	public float floatSpeed;
	public float floatDirection;
	private static final String smokeImage = "smoke.png";
	
	public static void doPreloadImages() {}
	
	private static final float ANIM_LENGTH = 0.5f;

	public static Smoke makeSmokeAt(Point pos, Anthill anthill) {
		Smoke smoke = new Smoke(pos, anthill);
		smoke.enabled = true;
		anthill.addItem(smoke);
		return smoke;
	}

	public Smoke(Point position, Anthill anthill) {
		super(Point.makePoint(position.getX() + Util.frnd(-4.0f, 4.0f), position.getY() + Util.frnd(-4.0f, 4.0f)), anthill);
		setImageName(smokeImage);
		zPosition = 18;
		setRotation(Util.frnd(0.0f, 359));
		setScale(2);
		
		floatSpeed = 40;
		// 4.5 * (π / 3) is 1.5π, so cos is about 0 and sin is -1: the puff moves about 40 units
		// along negative y.
		floatDirection = (float) (4.5 * (Math.PI / 3.0f));
		initSettings();
	}

	/**
	 * Reads floatSpeed and floatDirection when called, so changing them later affects only future
	 * calls. Each axis gets up to a quarter of the speed as random spread, for example dy = -40 ±
	 * 10 at speed 40.
	 */
	public void initSettings() {
		
		float floatDeviation = floatSpeed / 4.0f;
		
		float dx = (float) (Math.cos(floatDirection) * floatSpeed + Util.frnd(-floatDeviation, floatDeviation));
		float dy = (float) (Math.sin(floatDirection) * floatSpeed + Util.frnd(-floatDeviation, floatDeviation));
		Vector moveActions = new Vector();
		moveActions.add(new MoveAction(ANIM_LENGTH, this, Point.makePoint(getXf() + dx, getYf() + dy)));
		// Removal is chained after the move so the item is deleted only when the drift finishes.
		moveActions.add(new CallFunctionAction(new Runnable() { public void run() { remove();}}));
		addAction(new SequenceAction(moveActions));
		
		addAction(new FadeToAction(ANIM_LENGTH, this, 0.0f));
		// Shrinks from the current scale, 2 after construction, down to 0.5.
		addAction(new ScaleAction(this, ANIM_LENGTH, getScaleX(), .5f));
		addAction(new SpriteRotationAction(ANIM_LENGTH, this, (float) (Math.PI / 2), null));
	}
}
