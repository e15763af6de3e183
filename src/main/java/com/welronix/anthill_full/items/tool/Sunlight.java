/*
 * A magnifying glass tool shared as a single instance. makeSunlightAt creates it on the first call
 * and on later calls moves it, adds it again and re-enables it. moveToPoint moves it and burns the
 * spot one glass-height below the point, where the smoke sprite is attached. Removing it calls
 * burn at the zero point first. When fast is set, update cycles the smoke frames.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class Sunlight extends Item { 

	/*
	 * Instead of making a new one every time, it is made once and positioned everywhere.  
	 */
	public static Sunlight singleton=null;
	private final static String glassImg = "magnifying_glass.png";
	
	private int tick;
	private final static String[] smokeImages={"smoke1.png", "smoke2.png", "smoke3.png", "smoke4.png", "smoke5.png", "smoke6.png", "smoke7.png", "smoke8.png", "smoke9.png"};
	private Sprite smokeLayer;
	/**
	 * Nine frames, each shown for three updates, give a 27-update cycle.
	 */
	int numFrames=smokeImages.length;

	public Sunlight(Point pos, Anthill hill) {
		super(pos, hill);	
		setAnchorPoint(0,0);
		setImageName(glassImg);
		sizeToFit();
		zPosition=17;
		tick=0;
		// When fast is false, update never changes the image, so frame 3 stays as a still picture.
		smokeLayer=fast
		?new Sprite(smokeImages[0])
		:new Sprite(smokeImages[3]);
		smokeLayer.setAnchorPoint(.5f, .5f);
		// The glass is anchored at its top-left, so this child sits at the burn point used by
		// moveToPoint.
		smokeLayer.setPosition(Point.makePoint(0,getHeight()));
		addChild(smokeLayer);
		
	}
	
	public static void doPreloadImages(){
	}

	public static Sunlight makeSunlightAt(Point t, Anthill h) {
		if (singleton==null){
			singleton=new Sunlight(t,h);
			singleton.enabled = true;
			h.addItem(singleton);
		} else {
			singleton.setPosition(t);
			h.addItem(singleton);
			singleton.enable();
		}
		
		Achievements.magnifyingGlassOn();
		return singleton;
	}
	
	public void moveToPoint(Point t) {
		
		setPosition(t);
		anthill.burn(Point.makePoint(t.getX(),t.getY()+getHeight()));
		
	}
	@Override
	protected boolean needsUpdates() {
		return true;
	}
	@Override
	public void remove() { 
		anthill.burn(Point.POINT_ZERO);
		super.remove(); 
	}
	
	@Override
	public void update(float elapsedTime) {
		super.update(elapsedTime);
		if (!fast) return;
		tick=(tick+1)%(numFrames*3);
		// For example, tick 14 shows frame 4; tick wraps from 26 back to 0.
		int curFrame=tick/3;
 	  	smokeLayer.setImageName(smokeImages[curFrame]);   
	}

}
