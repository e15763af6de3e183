/*
 * Runs rain as one shared tool instance. startForHill creates or re-enables it and arms firstTick,
 * so the next update builds the weather: a dimming view, clouds in fast mode and, 2 s later, water
 * layers and a wave that rise from below the screen. Each update then drops raindrops that fizzle
 * on lasers, shrink holes, hurt ants or splash where they land. Static queries test points against
 * a cubic waterline, shifted while the wave is still rising. stop fades every piece out and
 * deletes it through action callbacks, and zapWater flashes the water and zaps ants below the
 * line.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.nontool.Smoke;
import com.welronix.anthill_full.items.nontool.WaterLayer;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.BackgroundColorAction;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

public class WaterTool extends Item 
{
	/**
	 * The one shared instance read by every static helper; initStatics clears it so the next
	 * startForHill builds a new one.
	 */
	private static WaterTool singleton=null;
	
	private Item clip;
	private View darkLayer;
	private Item cloud1,cloud2;
	private static String cloudLeft = "leftcloud.png";
	private static String cloudRight = "rightcloud.png";
	private WaterLayer water0,water1,water2;
	private Wave waterTop;
	/**
	 * Set by remove and cleared at the end of setupWeather. removeDarkLayer only detaches the dim
	 * view while it is true, so a restart during the 6 s fade-out keeps the view.
	 */
	private static boolean shouldRemoveLayer=false;
	/**
	 * In slow mode, counts updates so that a droplet is made on every third one.
	 */
	private int dropDelay = 0;
    /**
     * Set by initSettings and consumed by the next update, which calls setupWeather once.
     */
    private boolean firstTick;
    
    /**
     * The white background and 0.78 opacity apply at once. The sequence then fades the tool to
     * 0.375 over 0.25 s, and after that returns the view to the same blue tint setupWeather uses
     * over another 0.25 s.
     */
    public static void flash ()
    {
    	if (singleton == null || singleton.darkLayer == null)
    		return;

    	singleton.darkLayer.setBackgroundColor(new RGBAColor(1.0f, 1.0f, 1.0f, 1.0f));
    	singleton.setOpacity(0.78f);
    	Vector vec = new Vector();
    	vec.addElement(new FadeToAction(0.25f, singleton, 0.375f));
    	vec.addElement(BackgroundColorAction.backgroundColorActionForView(singleton.darkLayer, new RGBAColor(0.125f, 0.125f, 0.375f, 1.0f), 0.25f));
    	singleton.addAction(new SequenceAction(vec));
    }
    
    /**
     * True when the point's y is greater than the curve's y at its x; e.g. with coefficients 0, 0,
     * 0, 300, a point at y 320 counts as underwater and one at y 280 does not.
     */
    private static boolean compareUnderWaterY(Point pt)
	{
		// cubic in x with the hill's underwater coefficients
		float x = pt.getXf();
		float y = (Anthill.underwaterCoefficient3 * (x*x*x))
				+ (Anthill.underwaterCoefficient2 * (x*x))
				+ (Anthill.underwaterCoefficient1 * x)
				+ Anthill.underwaterCoefficient0;
		
		return (pt.getYf() > y);
	}
    
    public static void doPreloadImages()
	{
    	if (!AnthillApp.getAnthillApp().demoMode)
    	{
    	}
	}
    
    /**
     * Returns false until the base layer exists. Otherwise it shifts pt in place by the wave
     * offset before the test, so the caller's point is changed.
     */
    public static boolean isPointUnderwater(Point pt)
    {
    	if (singleton == null || singleton.water0 == null)
    		return false;
    	
    	offsetPointForWater(pt);    	
    	return compareUnderWaterY(pt);
    }
    
    /**
     * Tests the point found by moving the rect's position down by its height, after the wave
     * offset is applied to the position.
     */
    public static boolean isRectInWater(Rect r)
    {
    	if (singleton == null || singleton.water0 == null)
    		return false;
    	
    	offsetPointForWater(r.getPosition());
    	Point bottomRight = r.getPosition();
    	bottomRight.setY(bottomRight.getY()+r.getHeight());
    	if (bottomRight.getX() < 1) // keep x at least 1
    		bottomRight.setX(1);
    	
    	return compareUnderWaterY(bottomRight);
    }
    
    /**
     * Callers must ensure the singleton exists. While the wave exists, its top edge (centre y
     * minus half height) is compared with where the base layer's top ends (screen height minus
     * layer0.height). If the wave is still lower, the point is raised by the gap; e.g. wave top
     * 900 and final top 600 turn a y of 800 into 500. Once removeWaterTop nulls the wave, no
     * offset applies.
     */
    public static void offsetPointForWater(Point pt)
    {
    	Wave topLayer = singleton.waterTop;
    	if (topLayer != null)
    	{
    		WaterLayer layer0 = singleton.water0;
    		
			float topOfWaterLayer = (topLayer.getY() - topLayer.getHeight()/2);
			float topOfOriginalLayer = Director.screenSize.height - layer0.height;
    		
    		if	(topOfWaterLayer > topOfOriginalLayer)
    		{
    			pt.setY( pt.getY() - (topOfWaterLayer - topOfOriginalLayer));
    		}
    	}
    }
    
    /**
     * An enabled singleton is returned untouched, with no sound and no re-arming. Otherwise the
     * tool is created at the origin or re-added and re-enabled, the rain sound starts and
     * firstTick is armed. A re-enabled tool may still hold layers from a fading remove, which
     * setupWeather reuses.
     */
    public static WaterTool startForHill(Anthill hill)
	{
    	WaterTool tool = null;
    	if (singleton != null && singleton.enabled)
    	{
    		tool = singleton;
    	}
    	else
    	{
    		if (singleton == null)
    		{
                singleton = new WaterTool(Point.makePoint(0, 0),hill);
                singleton.enabled = true;
                hill.addItem(singleton);
    		} 
    		else 
    		{
                hill.addItem(singleton);
                singleton.enable();
    		}
	    	hill.playSound(Anthill.AnthillSoundRain);
	    	singleton.initSettings();
	    	tool = singleton;
    	}
    	
    	return tool;
	}
    
    /**
     * remove clears enabled, so repeated calls do nothing until the tool is started again.
     */
    public static void stop()
    {
    	if (null!=singleton && singleton.enabled)
    	{
    		singleton.remove();
    		singleton.anthill.stopSound(Anthill.AnthillSoundRain);
    	}
    }
    
    /**
     * Needs an existing singleton whose base layer exists, because zapWaterInternal colours water0
     * directly.
     */
    public static void zapWater()
    {
    	singleton.zapWaterInternal();
    }

    public WaterTool(Point pos, Anthill hill)
	{
		super(pos,hill);
        this.zPosition = 23;
	}
    
    protected boolean needsUpdates ()
    {
        return true;
    }
    
    /**
     * Off-screen rest points at mid height: index 0 is half a cloud width left of the screen, and
     * any other index is half a width right of it. They are used both as the fly-in start and the
     * fly-out target.
     */
    public Point cloudPosition (int idx)
    {
    	if(idx == 0)
    		return Point.makePoint(-cloud1.getWidth()/2,Director.screenSize.height/2);
    	else
    		return Point.makePoint(Director.screenSize.width+cloud2.getWidth()/2,Director.screenSize.height/2);
    }
    
    /**
     * Every water piece rises by the same delta over 15 s. E.g. screen height 1000 and wave height
     * 100 give originalHeight 740, water0.height 730 and a delta y of -(100+740-10) = -830, so
     * water0 goes from 1100 to 270, which is exactly 1000 - 730.
     */
    public void createPuddle()
    {
    	clip = WaterClip.makeWaterClipAt(Point.makePoint(0, 0), anthill);
    	clip.setOpacity(0.0f);
    	clip.addAction(new FadeToAction(1.0f,clip,1.0f));
    	
    	waterTop = Wave.makeWaveAt(Point.makePoint(0,0), anthill);
    	waterTop.setPosition(Point.makePoint(Director.screenSize.width/2, Director.screenSize.height+(waterTop.getHeight()/2)));
    	Point pt = Point.makePoint(0, Director.screenSize.height+waterTop.getHeight()-10);
    	if(fast)
    	{
    		water1 = WaterLayer.makeWaterLayerAt(pt, anthill,false);
	    	water1.offsetSpeed = Point.makePoint(0.0f,-4.5f);
	    	water2 = WaterLayer.makeWaterLayerAt(pt, anthill,false);
	    	water2.offsetSpeed = Point.makePoint(-3,3);
    	}
    	pt.setY(pt.getY()+10);
    	water0 = WaterLayer.makeWaterLayerAt(pt, anthill,true);
    	this.bringChildToFront(this.waterTop);
    	
    	float originalHeight = Director.screenSize.height*0.74f;
    	Point delta = Point.makePoint(0.0f, -(waterTop.getHeight()+originalHeight-10));
    	water0.height = originalHeight-10;
    	if(fast){
    		water2.height = water1.height = originalHeight;
    	}
    	
    	water0.addAction(new MoveAction(15.0f, water0, Point.makePoint(water0.getXf()+delta.getXf(), water0.getYf()+delta.getYf())));
    	if(fast)
    	{
	    	water1.addAction(new MoveAction(15.0f, water1, Point.makePoint(water1.getXf()+delta.getXf(), water1.getYf()+delta.getYf())));
	    	water2.addAction(new MoveAction(15.0f, water2, Point.makePoint(water2.getXf()+delta.getXf(), water2.getYf()+delta.getYf())));
    	}
    	
    	// When its rise ends, the wave removes itself, which ends the offset applied by
    	// offsetPointForWater.
    	Vector vec = new Vector();
    	vec.addElement(new MoveAction(15.0f, waterTop, Point.makePoint(waterTop.getXf()+delta.getXf(), waterTop.getYf()+delta.getYf())));
    	vec.addElement(new CallFunctionAction(new Runnable() {
			public void run()
			{
				removeWaterTop();
			}	
    	}));
    	waterTop.addAction(new SequenceAction(vec));
    }
    
    /**
     * Nulling the field switches off offsetPointForWater and makes remove and zapWaterInternal
     * skip the wave.
     */
    public void removeWaterTop()
    {
    	waterTop.remove();
    	waterTop = null;
    }
    
    /**
     * Scales t by |c-b| / |a-b|; e.g. a at 100 from b, c at 50 from b and t = 2 give 1. If a
     * equals b, d1 is 0 and the float division yields infinity or NaN.
     */
    public float durationOfMove(Point a, Point b, Point c, float t)
    {
    	float d1 = Util.hypot(a.getX()-b.getX(), a.getY()-b.getY());
    	float d2 = Util.hypot(c.getX()-b.getX(), c.getY()-b.getY());
    	t = t * (d2/d1);
    	return t;
    }
    
    public void initSettings()
    {
    	firstTick = true;
    }
    
    protected void initStatics ()
    {
    	singleton = null;
    	shouldRemoveLayer = false;
    }
    
    /**
     * Droplets belong to anthill.fallenDroplets, from which removeDroplet detaches them. The
     * landing point is random on screen, and the start is pushed radially off screen away from the
     * centre. The scale grows with distance: base 0.5, dist 480 and maxSide 960 give 0.5 +
     * 4·480/960 = 2.5. The drop shrinks back to the base scale while it flies in over 0.75 s.
     */
    public void makeDroplet()
    {
    	final AtlasSprite droplet = new AtlasSprite("raindrop.png",anthill.fallenDroplets);
    	droplet.setOpacity(0.5f);
    	
    	Point start = AntUtil.rndOnscreenPoint(0);
    	Point finish = AntUtil.radialOffscreenPointForPoint(start, Point.makePoint(Director.screenSize.width/2,Director.screenSize.height/2), Director.screenSize);
    	float dist = Util.hypot(finish.getX()-start.getX(),finish.getY()-start.getY());
    	float maxSide = Math.max(Director.screenSize.width,Director.screenSize.height);
    	float baseScale = Util.frnd(0.4f, 0.6f);
    	float scale = baseScale + 4.0f * dist / maxSide;
    	droplet.setScale(scale);
    	// Uses the scaled size so the whole enlarged sprite starts out of view.
    	droplet.setPosition(AntUtil.nearestOffscreenPoint(finish, droplet.getWidth()*scale, droplet.getHeight()*scale));
    	
    	Vector vec = new Vector();
    	vec.addElement(new MoveAction(0.75f,droplet,start));
    	vec.addElement(new ScaleAction(droplet,0.75f,scale,baseScale));
    	
    	Vector vec2 = new Vector();
    	vec2.addElement(new CompositeAction(vec));
    	vec2.addElement(new CallFunctionAction(new Runnable() {
			public void run()
			{
				dropletFell(droplet);
			}
    	}));

    	droplet.addAction(new SequenceAction(vec2));    	
    }
    
    /**
     * Effects apply in order. A laser touch removes the drop with smoke and sound and stops there.
     * Every non-empty hole whose rect contains the point shrinks. Ants are hit next, then a drop
     * landing underwater just vanishes, and any other drop splashes.
     */
    public void  dropletFell(final AtlasSprite droplet)
    {
    	Point pt = droplet.getPosition();
    	
    	for (int i=0; i<anthill.lasers.size(); i++)
    	{
    		Laser l = (Laser)anthill.lasers.elementAt(i);
    		if (l.isTouching(pt))
    		{
    			this.removeDroplet(droplet);
    			Smoke.makeSmokeAt(pt, anthill);
    			anthill.playSound(Anthill.AnthillSoundFizzle);
    			return;
    		}
    	}
    	
    	Vector holes = anthill.hills;
    	for (int i=0; i<holes.size(); i++) {
    		AntHole hole = (AntHole)holes.elementAt(i);
    		Rect r = hole.hillRect();
    		if (hole.size > 0 && r.contains(pt))
    		{
    			hole.shrinkAndRestart(0.25f);
    		}
    	}
    	
    	// Insetting a zero-size rect by -5 on each side gives a 10×10 hit box centred on the
    	// landing point.
    	Rect rpt = Rect.makeRect(pt.getX(), pt.getY(), 0, 0);
    	rpt.inset(Insets.makeInsets(-5, -5, -5, -5));
    	for (int i=0; i<anthill.ants.size(); i++)
    	{
    		Ant a = (Ant)anthill.ants.elementAt(i);
    		boolean hit = false;
    		if (a.state() < 16 && a.getRect().doesIntersect(rpt))
    		{
    			// Each hit costs 5 HP and makes the ant run from the point with the value 15.
    			a.setHP(a.hp()-5);
    			hit = true;
    			a.runFrom(pt, 15);
    		}
    		// Only an ant hit by this droplet drowns, so an ant already below zero that the drop
    		// missed is left alone.
    		if (a.hp() < 0)
    			if (hit)
    				a.drown();
    	}
    	
    	if(isPointUnderwater(pt))
    	{
    		this.removeDroplet(droplet);
    		return;
    	}
    	
    	// This colour change runs alongside the sequence below. The drop darkens over 0.125 s
    	// while it doubles in scale, shifts up-left by half its size and fades out over 1.5 s, and
    	// then it is removed.
    	droplet.addAction(new ColorAction(droplet, 0.125f, new RGBAColor(0.0f, 0.0f, 0.0f, 1.0f)));

    	Vector vec = new Vector();
    	vec.addElement(new ScaleAction(droplet,1.5f,droplet.getScaleX(),droplet.getScaleX()*2.0f));
    	vec.addElement(new MoveAction(1.5f,droplet,Point.makePoint(droplet.getXf()-droplet.getWidth()/2.0f,droplet.getYf()-droplet.getHeight()/2.0f)).setIntegerPointsOnly(false));
    	vec.addElement(new FadeToAction(1.5f,droplet,0.0f));
    	
    	Vector vec2 = new Vector();
    	vec2.addElement(new CompositeAction(vec));
    	vec2.addElement(new CallFunctionAction(new Runnable() {
			public void run() 
			{
				removeDroplet(droplet);
			}
    	}));

    	droplet.addAction(new SequenceAction(vec2));
    }
    
    public void removeDroplet(AtlasSprite droplet)
    {
    	anthill.fallenDroplets.removeChild(droplet);
    }
    
    /**
     * enabled is cleared at once, but the pieces leave over time. The dim view fades for 6 s, the
     * clouds fly out in 4 s and 3 s, and the water fades for 4 s. Each callback nulls its field
     * only if it still holds the same object, so layers rebuilt by a restart survive the old
     * callbacks.
     */
    public void remove()
    {
    	this.removeAllActions();
    	darkLayer.removeAllActions();
    	Vector vec = new Vector();
    	vec.addElement(new FadeToAction(6.0f,darkLayer,0.0f));
    	vec.addElement(new CallFunctionAction(new Runnable() {
			public void run()
			{
				removeDarkLayer();
			}
    		
    	}));
    	darkLayer.addAction(new SequenceAction(vec));
    	
    	if(fast)
    	{
    		Point pt1 = this.cloudPosition(0);
    		Point pt2 = this.cloudPosition(1);
    		vec = new Vector();
    		vec.addElement(new MoveAction(4.0f,cloud1,pt1));
    		vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					removeCloud(cloud1);
				}
    			
    		}));
    		cloud1.addAction(new SequenceAction(vec));
    		vec = new Vector();
    		vec.addElement(new MoveAction(3.0f,cloud2,pt2));
    		vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					removeCloud(cloud2);
				}
    			
    		}));
    		cloud2.addAction(new SequenceAction(vec));
    	}
    	
    	if(this.water0!=null)
    	{
	    	final WaterLayer wl1 = water0;
	    	this.water0.removeAllActions();
	    	vec = new Vector();
	    	vec.addElement(new FadeToAction(4.0f,water0,0.0f));
	    	vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					anthill.deleteItem(wl1);
					if(water0 == wl1)
						water0 = null;
				}
	    	}));
	    	water0.addAction(new SequenceAction(vec));
    	}
    	
    	if(this.water1 != null)
    	{
    		final WaterLayer wl2 = water1;
    		this.water1.removeAllActions();
    		vec = new Vector();
    		vec.addElement(new FadeToAction(4.0f,water1,0.0f));
    		vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					anthill.deleteItem(wl2);
					if(water1 == wl2)
						water1 = null;
				}
    			
    		}));
    		water1.addAction(new SequenceAction(vec));
    	}
    	
    	if(this.water2 != null)
    	{
    		final WaterLayer wl3 = water2;
    		this.water2.removeAllActions();
    		vec = new Vector();
    		vec.addElement(new FadeToAction(4.0f,water2,0.0f));
    		vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					anthill.deleteItem(wl3);
					if(water2 == wl3)
						water2 = null;
				}
    			
    		}));
    		water2.addAction(new SequenceAction(vec));
    	}
    	
    	if(this.waterTop!=null)
    	{
    		final Wave wave = waterTop;
    		this.waterTop.removeAllActions();
    		vec = new Vector();
    		vec.addElement(new FadeToAction(4.0f,waterTop,0.0f));
    		vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					anthill.deleteItem(wave);
					if(waterTop == wave)
						waterTop = null;
				}
    			
    		}));
    		waterTop.addAction(new SequenceAction(vec));
    		((Sprite)waterTop.getChildrenNodes().lastElement()).addAction(new FadeToAction(3.0f,(Sprite)waterTop.getChildrenNodes().lastElement(),0.0f));
    	}
    	
    	// Set before the 6 s fade ends, so removeDarkLayer will detach the view unless
    	// setupWeather clears this first.
    	shouldRemoveLayer = true;
    	vec = new Vector();
    	vec.addElement(new WaitAction(4.0f));
    	// Whether the clip step is queued depends on clip when remove runs, but the callback reads
    	// the field when it fires.
    	if(this.clip!=null)
    	{
    		vec.addElement(new CallFunctionAction(new Runnable() {
				public void run()
				{
					// If setupWeather runs before this 4 s wait ends, it cancels these tool
					// actions, so the tool and clip are not deleted.
					anthill.deleteItem(clip);
					clip = null;
				}
    		}));
    	}
    	vec.addElement(new CallFunctionAction(new Runnable() {
			public void run()
			{
				anthill.deleteItem(singleton);
			}
    		
    	}));
    	singleton.addAction(new SequenceAction(vec));
    	
    	enabled = false;
    }
    
    /**
     * Any sprite other than cloud1 clears cloud2.
     */
    public void removeCloud(Sprite cloud)
    {
    	cloud.getParentNode().removeChild(cloud);
    	if(cloud == this.cloud1)
    		cloud1 = null;
    	else
    		cloud2 = null;
    }
    
    public void removeDarkLayer()
    {
    	if(shouldRemoveLayer)
    	{
    		anthill.cloud_layer.removeChild(this.darkLayer);
    		darkLayer = null;
    	}
    }
    
    /**
     * The 0.375 opacity reached here is also the value flash fades the tool back to.
     */
    public void setupWeather()
    {
    	anthill.fallenDroplets.removeAllActions();
	    if (darkLayer == null)
	    {
	    	// create a layer to dim the screen
			{
				darkLayer = new View();
				darkLayer.setInteractionEnabled(false);
				darkLayer.setBackgroundColor(new RGBAColor(0.125f, 0.125f, 0.375f, 1.0f));
				darkLayer.setOpacity(0.0f);
				anthill.cloud_layer.addChild(darkLayer);
				darkLayer.addAction(new FadeToAction(6.0f, darkLayer, 0.375f));
			}
	    } 
	    else 
	    {
	    	// A dim view that still exists means a restart during fade-out, so this cancels the
	    	// tool's pending deletion of the clip and itself.
	    	this.removeAllActions();
	    }
	    
	    if(fast)
	    {
	    	Point pt1;
		    if(cloud1 == null)
		    {
		    	cloud1 = new Item(cloudLeft);
		    	cloud1.setAnchorPoint(0.5f, 0.5f);
		    	pt1 = this.cloudPosition(0);
		    	cloud1.setPosition(pt1);
		    	cloud1.zPosition = 23;
		    	cloud1.setOpacity(0.68f);
		    	this.anthill.addItem(cloud1);
		    }
		    else
		    {
		    	pt1 = this.cloudPosition(0);
		    	cloud1.removeAllActions();
		    }
		    // pt1 and pt2 are reused: pt2 is first the left cloud's on-screen target and then the
		    // right cloud's rest point, and pt1 becomes the right cloud's on-screen target.
		    Point pt2 = Point.makePoint(cloud1.getWidth()/2, Director.screenSize.height/2);
		    cloud1.addAction(new MoveAction(7.0f,cloud1,pt1,pt2,pt2));
		    if(cloud2 == null)
		    {
		    	cloud2 = new Item(cloudRight);
		    	cloud2.setAnchorPoint(0.5f, 0.5f);
		    	pt2 = this.cloudPosition(1);
		    	cloud2.setPosition(pt2);
		    	cloud2.zPosition = 23;
		    	cloud2.setOpacity(0.68f);
		    	this.anthill.addItem(cloud2);
		    }
		    else
		    {
		    	pt2 = this.cloudPosition(1);
		    	cloud2.removeAllActions();
		    }
		    pt1 = Point.makePoint(Director.screenSize.width-cloud2.getWidth()/2, Director.screenSize.height/2);
		    cloud2.addAction(new MoveAction(8.0f,cloud2,pt2,pt1,pt1));
	    }
    	// The water starts rising 2 s after the weather starts.
    	Vector vec = new Vector();
    	vec.addElement(new WaitAction(2.0f));
    	vec.addElement(new CallFunctionAction(new Runnable() {
			public void run()
			{
				createPuddle();
			}
    		
    	}));
    	this.addAction(new SequenceAction(vec));
    	// Clearing the flag stops a dim-view fade-out that is still running from detaching the
    	// reused view.
    	shouldRemoveLayer = false;
    }

   	public void update(float dt)
	{
		super.update(dt);
		
		// setupWeather runs once per start, on the first update after initSettings.
		if (firstTick)
		{
			firstTick = false;
			this.setupWeather();
		}
		if(fast)
			makeDroplet();
		else
		{
			dropDelay++;
			// dropDelay goes 1, 2, 3, and at 3 it resets and a droplet is made, so one drop falls
			// per three updates.
			if(dropDelay > 2)
			{
				dropDelay = 0;
				makeDroplet();
			}
		}
	}

	public void zapWaterInternal()
  	{
    	Vector vec = new Vector();
    
    	// Colour steps with zero duration switch at once, so each 0.125 s wait holds yellow or
    	// white: yellow, white, yellow, white.
    	vec.addElement(new ColorAction(water0, 0.0f, new RGBAColor(1.0f, 1.0f, 0.0f, 1.0f)));
    	vec.addElement(new WaitAction(0.125f));
    
    	vec.addElement(new ColorAction(water0, 0.0f, new RGBAColor(1.0f, 1.0f, 1.0f, 1.0f)));
    	vec.addElement(new WaitAction(0.125f));
    
    	vec.addElement(new ColorAction(water0, 0.0f, new RGBAColor(1.0f, 1.0f, 0.0f, 1.0f)));
    	vec.addElement(new WaitAction(0.125f));
    
    	vec.addElement(new ColorAction(water0, 0.0f, new RGBAColor(1.0f, 1.0f, 1.0f, 1.0f)));
    
    	water0.addAction(new SequenceAction(vec));
    	
		if (this.waterTop != null)
		{
			Vector vec2 = new Vector();
    
	    	vec2.addElement(new ColorAction(waterTop, 0.0f, new RGBAColor(1.0f, 1.0f, 0.0f, 1.0f)));
	    	vec2.addElement(new WaitAction(0.125f));
	    
	    	vec2.addElement(new ColorAction(waterTop, 0.0f, new RGBAColor(1.0f, 1.0f, 1.0f, 1.0f)));
	    	vec2.addElement(new WaitAction(0.125f));
	    
	    	vec2.addElement(new ColorAction(waterTop, 0.0f, new RGBAColor(1.0f, 1.0f, 0.0f, 1.0f)));
	    	vec2.addElement(new WaitAction(0.125f));
	    
	    	vec2.addElement(new ColorAction(waterTop, 0.0f, new RGBAColor(1.0f, 1.0f, 1.0f, 1.0f)));
	    
	    	waterTop.addAction(new SequenceAction(vec2));
		}

    	int count = 0;
    	for (int i=0; i<anthill.ants.size(); i++)
		{
			Ant a = (Ant)anthill.ants.elementAt(i);
			// Ants in a state of 16 or higher are skipped. Each ant's cachedPosition goes through
			// isPointUnderwater, which shifts it by the wave offset.
			if (a.state() < 16 && isPointUnderwater(a.cachedPosition))
			{
				count++;
				a.zap();
			}
		}
		
		// Needs 51 or more zapped ants; exactly 50 does not count.
		if (count > 50)
			Achievements.uberZap();
    }
	
	/**
	 * A water-top image at z 0 with a foam child sprite. In fast mode the foam loops through the
	 * four frames at 0.25 s each, and otherwise it shows only the first frame.
	 */
	private static class Wave extends Item
    {
    	private final static String waterTopImg = "water_top.png";
    	private final static String[] waveAnim = new String[] { "foam1.png", "foam2.png",  "foam3.png", "foam4.png" };
    	public Wave (Point pos,Anthill hill)
    	{
    		super(pos,hill);
    		this.setImageName(waterTopImg);
    		this.zPosition = 0;
    		Sprite sp = new Sprite();
    		if(fast)
    			sp.addAction(new RepeatForeverAction(AntUtil.makeAnimation(sp, 0.25f, waveAnim)));
    		else
    			sp.setImageName(waveAnim[0]);
    		addChild(sp);
    	}
    	
    	public static void doPreloadImages()
    	{
    		if (!AnthillApp.getAnthillApp().demoMode)
    		{
    		}
    	}

    	/**
    	 * The wave is enabled and added to the hill before it is returned.
    	 */
    	public static Wave makeWaveAt(Point pos,Anthill hill)
    	{
    		Wave wave = new Wave(pos,hill);
    		wave.enabled = true;
    		hill.addItem(wave);
    		return wave;
    	}
    }

	/**
	 * The image is anchored top-left and pinned to the origin at z 2, so the pos given is
	 * overridden.
	 */
	private static class WaterClip extends Item
    {
    	private final static String waterClip = "watercrop4.png";
    	public WaterClip (Point pos,Anthill hill)
    	{
    		super(pos,hill);
    		this.setImageName(waterClip);
    		this.setAnchorPoint(0.0f, 0.0f);
    		this.setPosition(0, 0);
    		this.zPosition = 2;
    	}
    	public static void doPreloadImages()
    	{
    		if (!AnthillApp.getAnthillApp().demoMode)
    		{
    		}
    	}

    	public static WaterClip makeWaterClipAt(Point pos,Anthill hill)
    	{
    		WaterClip waterClip = new WaterClip(pos,hill);
    		waterClip.enabled = true;
    		hill.addItem(waterClip);
    		return waterClip;
    	}

    }
}
