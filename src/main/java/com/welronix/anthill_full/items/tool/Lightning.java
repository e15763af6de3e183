/*
 * Creates a lightning strike item. The constructor picks a blast point, which is the nearest
 * eligible ant within 100 units or else the given point jittered, and zaps that ant. It then blows
 * up one nearby mine and stretches the bolt image from an offscreen point to the blast point.
 * initSettings queues a flicker that ends in fadeAway, and it defers the ground effects to the
 * first update. A static flag makes makeLightningAt refuse new bolts from construction until
 * fadeAway starts.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.nontool.Smoke;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.util.Insets;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

public class Lightning extends Item {

	/**
	 * Shared by every instance; makeLightningAt reads it and returns null while it is false.
	 */
	private static boolean canMakeLightning = true; // There can only be one ;)
	
	/**
	 * Bounds of the random index substituted for %i in lightningBolt.
	 */
	private static final int maxBolt = 2;
	private static final int minBolt = 1;
	private static final String lightningBolt = "lightningbolt%i.png";
	private static final String groundHitImg = "lightning_burn.png";
	
	private Point blastPoint;
	private float runDistance;
	private Item blastImg;
	
	public Lightning(Point location, Anthill game) {
		// Cleared here and set again only in fadeAway, so no new bolt is made until this one
		// starts to fade.
		canMakeLightning = false;
		anthill= game;
		runDistance = 200.0f;
		setAnchorPoint(.5f, .5f);
		// With an index of 2, for example, the name becomes "lightningbolt2.png".
		setImageName(StringUtil.replace(lightningBolt, "%i", String.valueOf(Util.rnd(minBolt, maxBolt))));
		// zapAntClosestTo must run first because it sets blastPoint, which setOffMines,
		// setupBoltImage and update all read.
		zapAntClosestTo(location);
		setOffMines();
		setupBoltImage();
		// Negating the Y scale mirrors the bolt vertically on a random coin flip.
		if (Util.rndBool()) {
			setScaleY(getScaleY() * -1);
		}
		initSettings();
		sizeToFit();
		zPosition = 15;
	}
	
	public static void doPreloadImages() {
		if (!AnthillApp.getAnthillApp().demoMode) {
			for (int i = minBolt; i <= maxBolt; i++) {
				
			}
		}
	}
	
	public static Lightning makeLightningAt(Point p, Anthill game) {
		// Callers get null while an earlier bolt has not yet begun fading.
		if (!canMakeLightning) {
			return null;
		}
		Lightning lightning = new Lightning(p, game);
		lightning.enabled = true;
		game.addItem(lightning);
		return lightning;
	}
	
	public void fadeAway() {
		// The flag is set again when fading begins, so a new bolt can appear while this one is
		// still fading out.
		canMakeLightning = true;
		visible = true;
		// The FadeToAction starts from this opacity and reaches 0 over half a second; remove runs
		// after that.
		setOpacity(.31f);
		Vector actions = new Vector();
		actions.addElement(new FadeToAction(.5f, this, 0));
		actions.addElement(new CallFunctionAction(new Runnable() {
			
			public void run() {
				remove();
			}
		}));
		
		addAction(new SequenceAction(actions));
	}
	
	@Override
	public void initSettings() {
		// The bolt is hidden and shown twice at 0.065 s steps, about 0.26 s in all, and then
		// fadeAway runs.
		Vector actions = new Vector();
		actions.addElement(new WaitAction(0.065f));
		
		actions.addElement(new CallFunctionAction(new Runnable() {
			
			public void run() {
				setVisible(false);
				
			}
		}));
		actions.addElement(new WaitAction(0.065f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			
			public void run() {
				setVisible(true);
				
			}
		}));
		actions.addElement(new WaitAction(0.065f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			
			public void run() {
				setVisible(false);
				
			}
		}));
		actions.addElement(new WaitAction(0.065f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			
			public void run() {
				setVisible(true);
				
			}
		}));
		actions.addElement(new CallFunctionAction(new Runnable() {
			
			public void run() {
				fadeAway();
			}
		}));
		
		addAction(new SequenceAction(actions));
		WaterTool.flash();
		// The ant, hole and smoke effects wait for the next update call.
		firstTick = true; // do this at the next tick
	}
	
	@Override
	protected boolean needsUpdates() {
		return true;
	}
	
	public void setOffMines() {
		// A zero-size rect at blastPoint gets negative insets, which widen it into a small hit
		// box.
		Rect hitBox = Rect.makeRect(blastPoint.getXf(), blastPoint.getYf(), 0, 0);
		hitBox.inset(Insets.makeInsets(-5, -5, -5, -5));
		for (int i = 0; i < anthill.mines.size(); i++) {
			Mine mine = (Mine)anthill.mines.elementAt(i);
			if (mine.frame().doesIntersect(hitBox)) {
				mine.blowUp();
				// Only the first intersecting mine in list order is blown up.
				break;
			}
		}
	}
	
	public void setupBoltImage() {
		Point loc = blastPoint;
		Size.Int scrSize = Director.screenSize;
		Point center = Point.makePoint(scrSize.width / 2, scrSize.height / 2);
		Point offscreen = AntUtil.radialOffscreenPointForPoint(loc, center, scrSize);
		
		// This is the angle of the vector from the offscreen point to the blast point.
		float rotation = (float) MathUtilities.atan2(loc.getYf() - offscreen.getYf(), loc.getXf() - offscreen.getXf());
		
		float hypo = Util.hypot(loc.getXf() - offscreen.getXf(), loc.getYf() - offscreen.getYf());
		float bBwd = this.getWidthf();
		// The bolt length is the distance, with a floor of 30. The scale is that length divided by
		// the image width, so 300 over a width of 150 gives 2.
		float mutation = Math.max(hypo, 30f);
		float newBoltScale = mutation / bBwd;
		// The centre-anchored sprite sits at the midpoint, so it spans both ends.
		setPosition(Point.makePoint((loc.getXf() + offscreen.getXf()) / 2, (loc.getYf() + offscreen.getYf()) / 2));
		setRotation(rotation);
		setScale(newBoltScale);
	}
	
	private boolean firstTick;
	@Override
	public void update(float delta) {
		super.update(delta);
		if (firstTick) {
			firstTick = false;
			for (int i = 0; i < anthill.ants.size(); i++) {					
				Ant a = (Ant)anthill.ants.elementAt(i);
				// Only ants with a state below 16 are reset and sent to run 200 units from the
				// blast.
				if (a.state() < 16) {
					a.resetState();
					a.runFrom(blastPoint, (int)runDistance);
				}
			}
			Vector hills = anthill.hills;
			for (int i = 0; i < hills.size(); i++) {
				AntHole hole = (AntHole)hills.elementAt(i);
				Point pos = hole.cachedPosition;
				float dist = Util.hypot(pos.getXf() - blastPoint.getXf(), pos.getYf() - blastPoint.getYf());
				// The shrink amount falls linearly with distance. At 50 it is 10*(150/200)=7.5; at
				// 200 or more the hole is untouched.
				if (dist < 200) {
					hole.shrinkAndRestart(10 * ((200.0f - dist) / 200.0f));
				}
			}
			Smoke.makeSmokeAt(blastPoint, anthill);
			Smoke.makeSmokeAt(blastPoint, anthill);
			Smoke.makeSmokeAt(blastPoint, anthill);
			// Underwater, four extra smokes are made at triple scale: three get float directions
			// of π/2, π and 0, and one gets speed 0. Then the water is zapped.
			if (WaterTool.isPointUnderwater(blastPoint)) {
				Smoke a;
				a = Smoke.makeSmokeAt(blastPoint, anthill);
				a.setScale(3.0f);
				a.floatDirection = (float)Math.PI/2;
				a = Smoke.makeSmokeAt(blastPoint, anthill);
				a.setScale(3.0f);
				a.floatDirection = (float)Math.PI;
				a = Smoke.makeSmokeAt(blastPoint, anthill);
				a.setScale(3.0f);
				a.floatDirection = 0;
				a = Smoke.makeSmokeAt(blastPoint, anthill);
				a.setScale(3.0f);
				a.floatSpeed = 0;

				WaterTool.zapWater();
			} else {
				// The burn mark is made once and reused. It waits 1 s, fades over 1.5 s and is
				// then deleted.
				if (blastImg == null) {
					blastImg = new Item(groundHitImg);
				}
				blastImg.setAnchorPoint(0.5f, 0.5f);
				blastImg.setPosition(blastPoint);
				blastImg.setRotation(Util.frnd(0, (float)(Math.PI*2)));
				blastImg.zPosition = 6;
				Vector blastActions = new Vector();
				blastActions.addElement(new WaitAction(1));
				blastActions.addElement(new FadeToAction(1.5f, blastImg, 0));
				blastActions.addElement(new CallFunctionAction(new Runnable() {			
					public void run() {
						anthill.deleteItem(blastImg);					
					}
				}));
				blastImg.addAction(new SequenceAction(blastActions));
				anthill.addItem(blastImg);
			}
		}
	}
	
	public void zapAntClosestTo(Point p) {
		// Getting and killing the ant
		Ant ant = null;
		// Ants must be closer than 100. Because the comparison is strict, a tie keeps the ant that
		// comes first in the list.
		float antDist = 100;
		for (int i = 0; i < anthill.ants.size(); i++) {
			Ant a = (Ant)(anthill.ants.elementAt(i));
			if (a.state() >= 16) {
				continue;
			}
			Point pos = a.cachedPosition;
			float dist = Util.hypot(pos.getXf() - p.getXf(), pos.getYf() - p.getYf());
			if (dist < antDist) {
				ant = a;
				antDist = dist;
			}
		}
		if (ant != null) {
			// The blast snaps to the zapped ant's cached position.
			p = ant.cachedPosition;
			ant.zap();
		} else {
			// With no ant in range, the given point itself is shifted by up to 10 on each axis.
			p.offset(Util.frnd(-10, 10), Util.frnd(-10, 10));
		}
		// Setting where the real place is
		blastPoint = p;
	}
}
