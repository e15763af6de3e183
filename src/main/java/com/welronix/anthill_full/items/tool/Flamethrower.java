/*
 * Keeps one shared flamethrower item that, wherever it is placed, asks the anthill to burn a fixed
 * 200 by 40 area beside it. makeFlamethrowerAt builds it with a looping animation the first time,
 * and on later calls only re-adds and re-enables it. Each call moves it and reports the
 * achievement, and initStatics clears the shared instance so the next call builds a fresh one.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

public class Flamethrower extends Item {
    private static Flamethrower singleton = null;

    private static final String[] flamethrowerImages = { "flamethrower_1.png",
                                            "flamethrower_2.png",
                                            "flamethrower_3.png",
                                            "flamethrower_4.png",
                                            "flamethrower_5.png",
                                            "flamethrower_6.png",
                                            "flamethrower_7.png",  };

    public Flamethrower(Point where, Anthill parent) {
        super(where, parent);

        setImageName(flamethrowerImages[0]);
        zPosition = 17;
    }

    public static void doPreloadImages() {
        if (!AnthillApp.getAnthillApp().demoMode) {
        }
    }

    public static Flamethrower makeFlamethrowerAt(Point where, Anthill parent) {
        if (singleton == null) {
            singleton = new Flamethrower(where, parent);
            singleton.enabled = true;
            parent.addItem(singleton);
            // Frames step every 0.1 when fast is set, otherwise every 0.25; the loop is added only
            // once, because later calls reuse the item.
            singleton.addAction(new RepeatForeverAction(AntUtil.makeAnimation(singleton, singleton.fast ? .1f : .25f , flamethrowerImages)));
        }else{
            parent.addItem(singleton);
            singleton.enable();
        }
        // Every placement, new or reused, goes through moveToPoint and so also burns.
        singleton.moveToPoint(where);
        Achievements.flameThrowerOn();
        return singleton;
    }
    
    protected void initStatics () {
		singleton = null;
	}
    
    public void moveToPoint(Point where) {
        setPosition(where);
        Size w = getSize();
        int x = where.getX() - w.getWidth() / 2;
        // Example: width 100 at (300,200) gives x = 250, so the burned rect starts at (270,210)
        // and spans 200 by 40.
        anthill.burnArea(Rect.makeRect(x + 20,where.getY()+10,200,40));
    }

    public void remove() {
        // Calls burn with the zero point before the base removal.
        anthill.burn(Point.POINT_ZERO);
        super.remove();
    }
}
