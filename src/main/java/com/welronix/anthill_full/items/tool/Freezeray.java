/*
 * Keeps one shared freeze-ray item that, at each placement, asks the anthill to burn a square
 * around a point near it, whose size grows with a shared power level. power steps 0, 1, 2 and back
 * to 0 through increasePower, with an achievement on reaching 2; resetPower and initstatics set it
 * back to 0. makeFreezeRayAt builds the item with a looping animation once, and later re-adds and
 * re-enables it.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

public class Freezeray extends Item {
    private static Freezeray singleton = null;
    private static final String[] freezerayImages = { "freezeray1.png", "freezeray2.png", "freezeray3.png", "freezeray4.png", "freezeray5.png", "freezeray6.png", };
    private static int power = 0;

    private Rect tr = Rect.makeRect(0,0,0,0);
    private Insets ti = Insets.makeInsets(0,0,0,0);

    public Freezeray(Point where, Anthill parent) {
        super(where, parent);

        setImageName(freezerayImages[0]);
        zPosition = 17;
    }

    public static void doPreloadImages() {
        if (!AnthillApp.getAnthillApp().demoMode) {
        }
    }
    
    public static void increasePower(){
    	power++;
    	// The cycle is 0 to 1 to 2 (achievement) to 3, which wraps straight to 0, so power stays
    	// within 0..2 between calls.
    	if (power == 2) {
    		Achievements.powerupFreezeRay();
    	}else if(power > 2){
    		power = 0;
    	}
    }

    public static Freezeray makeFreezeRayAt(Point where, Anthill parent) {
        if (singleton == null) {
            singleton = new Freezeray(where, parent);
            singleton.enabled = true;
            parent.addItem(singleton);
            // The frame delay is 0.1 when fast, else 0.25, and it is added only on first creation.
            singleton.addAction(new RepeatForeverAction(AntUtil.makeAnimation(singleton, singleton.fast ? .1f : .25f , freezerayImages)));
        }else{
            parent.addItem(singleton);
            singleton.enable();
        }
        singleton.moveToPoint(where);
        return singleton;
    }
    
    public static void resetPower() {
    	power = 0;
    }
    
    protected void initstatics () {
    	singleton = null;
        power = 0;
	}
    
    public void moveToPoint(Point where) {
        setPosition(where);
        int x = where.getX() + getWidth()/2 - 25;
        int y = where.getY() - getWidth()/2;
        // freeze radius doubles with each power level
        int a = (10 << power);
        tr.set(x, y, 0, 0);
        ti.set(-a, -a, -a, -a);
        // Negative insets grow the zero-size rect at (x,y) by a on each side. Example: where
        // (100,100), width 60 and power 1 give x = 105, y = 70 and a 40 by 40 area.
        tr.inset(ti);
        anthill.burnArea(tr);
    }


    public void remove() {
        // Calls burn with the zero point before the base removal.
        anthill.burn(Point.POINT_ZERO);
        super.remove();
    }

}
