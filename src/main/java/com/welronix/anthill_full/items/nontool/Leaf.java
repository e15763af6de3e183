/*
 * Places a leaf that flattens when something moves onto it and springs back when it is clear
 * again. The constructor picks one of the numbered leaf and shadow images in rotation and stacks
 * the shadow under the leaf. It also sets the animation time from the leaf image's area and sets a
 * trigger rectangle slightly inside the leaf's bounds. Each update counts items inside that
 * rectangle and calls stepOn or stepOff only when the down flag has to change. Those two methods
 * queue move and scale actions and move the leaf between z layers through the anthill.
 */
package com.welronix.anthill_full.items.nontool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.ui.View;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

/**
 * Image numbering and the starting z layer both depend on the shared static leafCount, so creation
 * order matters.
 */
public class Leaf extends Item {	
	public static final int MAX_LEAVES = 7;
	/**
	 * Counts every Leaf ever constructed, never decremented.
	 */
	private static int leafCount = 0;
	private Rect leafRect;
	private static final String leafImg = "leaf%i.png";
	private static final String shadowImg = "leaf%i_shadow.png";
	private Sprite shadowLayer;
	private Sprite leafLayer;
	private float time;
	private boolean down;
	private int originalZ;
	private static final Point downPos = Point.makePoint(0, 10);
	private static final Point shadowDownPos = Point.makePoint(2, -10);
	private static final Point[] leafUp = {
		Point.makePoint(0, 4),
		Point.makePoint(0, -4),
		Point.makePoint(0, 0)
	};
	private static final Point[] shadowUp = {
		Point.makePoint(7, 13),
		Point.makePoint(3, 7),
		Point.makePoint(5, 10)
	};

	protected boolean needsUpdates() {
		return true;
	}
	
	public static void doPreloadImages() {}
	
	public static Leaf makeLeafAt(Point pos, Anthill anthill) {
		Leaf leaf = new Leaf(pos, anthill);
		leaf.enabled = true;
		anthill.addItem(leaf);
		return leaf;
	}

	public Leaf(Point position, Anthill anthill) {
		super(position, anthill);
		
		// Images cycle 1 to MAX_LEAVES: a leafCount of 9 gives 9 % 7 + 1 = 3, so
		// "leaf3_shadow.png".
		String shadow = StringUtil.replace(shadowImg, "%i", String.valueOf((leafCount % MAX_LEAVES) + 1));
		shadowLayer = new Sprite(shadow);
		// Shadow is drawn semi-transparent and starts at the resting position that stepOff returns
		// it to.
		shadowLayer.setOpacity(0.5019608f);
		shadowLayer.setPosition(shadowUp[2]);
		insertChild(shadowLayer, 0);
		
		String leaf = StringUtil.replace(leafImg, "%i", String.valueOf((leafCount % MAX_LEAVES) + 1));
		leafLayer = new Sprite(leaf);
		insertChild(leafLayer, 1);
		
		Size sz = leafLayer.getSize();
		// Larger leaves animate more slowly: a 100 by 80 image gives 8000 / 20000 = 0.4 seconds
		// per step.
		time = (sz.getWidthf() * sz.getHeightf()) / 20000;
		
		this.sizeToFit();
		
		// Taken after sizeToFit so the trigger rectangle is based on the combined size of both
		// layers.
		leafRect = getRect();
		leafRect.inset(Insets.makeInsets(10, 20, 10, 20));
		
		// The first three leaves sit on layer 4 and later ones on layer 9; originalZ keeps this so
		// stepOff can restore it.
		if (leafCount > 2) {
			zPosition = 9;
		} else {
			zPosition = 4;
		}
		originalZ = zPosition;
		leafCount++;
		down = false;
	}
	
	/**
	 * Unions the children's rectangles starting from an empty rectangle at the origin. Any part
	 * lying at negative x or y is then trimmed off the width or height, so x = -5 with width 30
	 * gives a width of 25.
	 */
	public void sizeToFit() {
		int len = getChildrenNodes().size();
		Rect r = new Rect.Int(0,0,0,0);
		Vector<View> children = getChildrenNodes();
		for (int i = 0; i < len; ++i) {
			View cNode = (View) children.elementAt(i);
			r.union(cNode.getRect());
		}
		
		if (r.getX() < 0) {
			r.setWidth(r.getWidth() + r.getX());
		}
		if (r.getY() < 0) {
			r.setHeight(r.getHeight() + r.getY());
		}
		setSize(r.getWidth(), r.getHeight());
	}
	
	
	/**
	 * The leaf bobs to three offsets in a row over 3 * time and scales back to normal over the
	 * same total. The shadow returns to its resting offset on the same schedule.
	 */
	public void stepOff() {
		down = false;
		
		zPosition = originalZ;
		anthill.moveToLayer(this);
		
		Vector actions = new Vector();
		
		actions.add(new MoveAction(time, leafLayer, leafUp[0]));
		actions.add(new MoveAction(time, leafLayer, leafUp[1]));
		actions.add(new MoveAction(time, leafLayer, leafUp[2]));
		addAction(new SequenceAction(actions));
		addAction(new ScaleAction(leafLayer, time * 3, new float[][] {
			{getScaleX(), getScaleY()},
			{1.0f, 1.0f}
		}));
		
		Vector shadowActions = new Vector();
		shadowActions.add(new MoveAction(time, shadowLayer, shadowUp[0]));
		shadowActions.add(new MoveAction(time, shadowLayer, shadowUp[1]));
		shadowActions.add(new MoveAction(time, shadowLayer, shadowUp[2]));
		addAction(new SequenceAction(shadowActions));
	}
	
	/**
	 * Squashes the leaf to 90% height and shifts leaf and shadow to their pressed offsets. A
	 * passing item makes this take 0.125 seconds instead of 1, and the leaf drops to layer 4.
	 */
	public void stepOn(boolean passes) {

		addAction(new ScaleAction(leafLayer, passes ? .125f : 1, new float[][] {
			{getScaleX(), getScaleY()},
			{1.0f, 0.9f}
		}));
		
		addAction(new MoveAction(passes ? .125f : 1, leafLayer, downPos));
		down = true;
		
		zPosition = 4;
		anthill.moveToLayer(this);
		
		addAction(new MoveAction(passes ? .125f : 1, shadowLayer, shadowDownPos));
	}

	public void update(float timeElapsed) {
		super.update(timeElapsed);
		
		// Items of kind 1 are only counted while the leaf is below layer 9; kinds 128 and 38
		// always count.
		int count = (zPosition < 9 ? anthill.getItemCount(1, leafRect) : 0) 
					+ anthill.getItemCount(128, leafRect);
		
		int passes = anthill.getItemCount(38, leafRect);


		count += passes;

		// Acting only when count and down disagree keeps actions from being queued again on every
		// frame.
		if (count == 0 && down) {
			stepOff();
		} else if (count > 0 && !down) {
			stepOn(passes != 0);
		}
	}
}
