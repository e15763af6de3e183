/*
 * Base sprite for objects on the anthill board. It centers its anchor, keeps the owning Anthill,
 * mirrors its position in cachedPosition and tracks whether it is still alive. makeItemAt creates,
 * enables and registers an item, while remove clears the flag and deregisters it. The empty hooks
 * give subclasses neutral defaults.
 */
package com.welronix.anthill_full.items;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.system.Preferences;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class Item extends Sprite {

	protected Anthill anthill;
	
	protected boolean enabled; // is the item still alive?

		
	
	// These are the z-position of sprites in the game
	public static final int PUDDLE_Z = 0, PUDDLE_RIPPLE_Z = 1, PUDDLE_CLIP_Z = 2, ANT_HOLE_Z = 3, LOW_LEAVES_Z = 4, MINE_Z = 5, LIGHTNING_STRIKE_Z = 6, ANT_Z = 7, ANT_FLAME_Z = 8, HIGH_LEAVES_Z = 9, FOOD_Z = 10, ROCK_Z = 11, FLOATING_MINE_Z = 12, LASER_Z = 13, WATER_DROPS_Z = 14, LIGHTNING_Z = 15, DEAD_ANT_Z = 16, FLAME_Z = 17, SMOKE_Z = 18, SHADOW_Z = 19, MAGNET_Z = 20, SPIDER_Z = 21, FALLING_ROCK_Z = 22, CLOUD_Z = 23, PATH_Z = 24;
	public int zPosition;
	
	/**
	 * Null until the first setPosition call. The Point overload stores the caller's object itself,
	 * so later changes to that Point show up here.
	 */
	public Point cachedPosition;
	
	/**
	 * Read from the isFastDevice preference only in the position constructor; the other
	 * constructors leave it false.
	 */
	protected boolean fast;
	
	public boolean isDestination() { return false; }

	public static void doPreloadImages() {
	}

	public static void initialize() {
	}

	public static Item makeItemAt(Point p, Anthill anthill) {
		Item item = new Item(p, anthill);
		item.enabled = true;
		anthill.addItem(item);
		return item;
	}

	public void enable() {
		this.enabled = true;
	}
	
	public float heightAtX(float x, float y) {return 0;}

	public void initSettings() {}

	/**
	 * Moves by an offset; for example, an item at (10, 5) pushed by (3, -2) ends at (13, 3).
	 */
	public void pushWithVectorX(float x, float y) {
		setPosition(getXf() + x, getYf() + y);
	}
	
	public void remove() {
		enabled = false;
		anthill.deleteItem(this);
	}
	
	public Item() { super(); }

	public Item(Point position, Anthill anthill) {
		super();
		setAnchorPoint(0.5f, 0.5f);
		this.setPosition(position);
		this.anthill = anthill;
		fast = Preferences.getSharedPreferences().getBoolean(AnthillApp.isFastDevice);
	}
	
	public Item(String imageName) {
		super(imageName);
	}
	
	/**
	 * Allocates the cache once, then updates it in place.
	 */
	public void setPosition(float x, float y) {
		if (cachedPosition == null) {
			cachedPosition = Point.makePoint(x, y);
		} else {
			cachedPosition.set(x, y);
		}
		super.setPosition(x, y);
	}
	
	public void setPosition(int x, int y) {
		if (cachedPosition == null) {
			cachedPosition = Point.makePoint(x, y);
		} else {
			cachedPosition.set(x, y);
		}
		super.setPosition(x, y);
	}
	public void setPosition(Point p) {
		cachedPosition = p;
		super.setPosition(p);
	}
	
	public void shake() {
		//Override me
	}

}
