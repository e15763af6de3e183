/*
 * Provides one fan item that pushes ants and rocks away from its position on every update, with a
 * strength read from the static speed. makeBlowerAt creates the fan and its looping three-frame
 * animation on the first call. Later calls only move, re-add and re-enable the same instance, and
 * initStatics clears it. speed() reports the strength relative to 200.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.util.Point;

import java.util.Vector;

public class Blower extends Item {
	
	public static void doPreloadImages() {
		if (!AnthillApp.getAnthillApp().demoMode) {
			
		}
	}
	
	private static final String [] fanImages = new String[] {"fan1.png", "fan2.png", "fan3.png" };
    private static Blower singleton = null;
    
    protected void initStatics() {
        singleton = null;
	    speed = 200;
    }

    public static Blower makeBlowerAt(Point p, Anthill h) {
    	if (singleton == null) {
    		singleton = new Blower(p, h);
    		singleton.enabled = true;
    		h.addItem(singleton);
    		
            singleton.addAction(new RepeatForeverAction(AntUtil.makeAnimation(singleton, 0.1f, fanImages)));
    	} else {
    		singleton.setPosition(p);
    		h.addItem(singleton);
    		singleton.enable();
    	}

    	// speed() is 4 only when speed is 800, the last step before the reset.
    	if (Blower.speed() == 4) Achievements.highFan();
    	
        return singleton;
    }

    public Blower(Point position,Anthill anthill) {
        super(position,anthill);
        setImageName(fanImages[0]);
        
        zPosition = 17;
    }
    

	// blower strength; adjust this to nerf the blower
	private static float speed = 200;
	public static float speed() {
		return speed / 200;
	}
	public static void resetSpeed() {
		speed = 200;
	}
	/**
	 * Doubling from 200 gives 400, 800 and then 1600, which is over 1000 and resets to 200.
	 */
	public static void increaseSpeed() {
		speed = speed * 2;
		if (speed > 1000) resetSpeed();
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	public void moveToPoint(Point p) {
		// Removing the previous move keeps moves from stacking; the duration is the distance
		// divided by 4000, so 400 px takes 0.1.
		if (moveAction != null) {
			removeAction(moveAction);
		}
		
		Point pos = cachedPosition;
		
		float hyp = Util.hypot(pos.getX() - p.getX(), pos.getY() - p.getY());

		moveAction = new MoveAction(hyp / (1000 * 4), this, p);
		addAction(moveAction);
	}

	private MoveAction moveAction;
	
	public void pushObjects() {
		Vector ants = anthill.ants; 
		
		float maxSpeed = speed;
		float maxVelPush = maxSpeed * 1.5f;
		
		Point pos = cachedPosition;
		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant)ants.elementAt(i);
			
			// Ants with state 16 or above are not pushed.
			if (ant.state() >= 16) continue;
			
			Point antpos = ant.cachedPosition;
			// Doubling dx makes the push reach less far sideways. distance is the squared length,
			// squared again for objects below the fan, so the push fades fast there. Example:
			// speed 200 and an ant 10 px to the right give dx 20, distance 400, vel 0.5 and a push
			// of (10, 0).
			float dx = 2 * (antpos.getX() - pos.getX());
			float dy = antpos.getY() - pos.getY();
			
			float distance = dx * dx + dy * dy;
			
			if (antpos.getY() > pos.getY()) {
				distance = distance * distance;
			}
			
			float vel = maxSpeed / distance;
			
			// The cap also covers an object at the fan's own position: 200 / 0 is infinite and min
			// returns 300, while dx and dy of 0 give no push.
			vel = Math.min(vel, maxVelPush);
			
			ant.pushWithVectorX(dx * vel, dy * vel);
		}

		// Rocks get a third of the ant strength with the same falloff.
		float rockSpeed = speed / 3f;

		float maxRockVelPush = rockSpeed * 1.5f;

		Vector rocks = anthill.squashers;
		for (int i = 0; i < rocks.size(); i++) {
			Rock rock = (Rock)rocks.elementAt(i);
			
			Point antpos = rock.cachedPosition;
			float dx = 2 * (antpos.getX() - pos.getX());
			float dy = antpos.getY() - pos.getY();
			
			float distance = dx * dx + dy * dy;
			
			if (antpos.getY() > pos.getY()) {
				distance = distance * distance;
			}
			
			float vel = rockSpeed / distance;
			
			vel = Math.min(vel, maxRockVelPush);
			
			rock.pushWithVectorX(dx * vel, dy * vel);			
		}
	}

    @Override
    public void update(float dt) {
        super.update(dt);
        
        pushObjects();
    }
	
	
}
