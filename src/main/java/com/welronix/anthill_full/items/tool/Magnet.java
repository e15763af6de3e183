/*
 * A single Magnet instance, kept in singleton, is reused. makeMagnetAt creates or re-enables it,
 * adds it and its oval shadow to the hill, and flies it down from above the screen so it hangs
 * heightOffGround above the given point. When that move finishes, setExtended marks it extended
 * and switches it on. From then on each update pulls nearby ants and waiting mines toward the
 * ground point under it and feeds strength into active mines. retract switches it off, flies it
 * back off screen and then removes it together with its shadow.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.nontool.TileableSprite;
import com.welronix.anthill_full.utility.Util;
import com.welronix.system.ImageManager;
import com.welronix.ui.Director;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.util.Vector;

/**
 * A magnet on a chain that flies down to a point in the anthill.
 * While it is extended and on, nearby ants and mines get pulled towards it.
 */
public class Magnet extends Item{
	
	public static final String shadowImg = "shadow_oval.png";
	private static final String magnetImage = "magnet_magnet.png";
	private static final String chainImage = "magnet_chain.png";
	/**
	 * Pulling happens in update only while this and extended are both true.
	 */
	private boolean magnetOn;
	private Item myShadow;
	/**
	 * Becomes true only when the drop move finishes and false as soon as retractMag starts; it
	 * also gates shadow-following in setPosition and any moveToPoint call.
	 */
	private boolean extended;
	
	/**
	 * Set by the first makeMagnetAt and never cleared here, so later calls re-enable and reuse the
	 * same object.
	 */
	private static Magnet singleton = null;
	/**
	 * Vertical gap in pixels between the magnet and its shadow; update also pulls toward the point
	 * this far below the magnet.
	 */
	private static final int heightOffGround = 75;
	
	private static final float animTime = .5f;
	
	public Magnet(Point position, Anthill hill) {
		super(position, hill);
		
		setImageName(magnetImage);
		//Off the screen
		setPosition((Director.screenSize.width + getWidth())/2 , -getHeight()/2);
		
		extended = false;
		
		// The chain is as tall as the screen and sits wholly above the magnet, so it always
		// reaches past the top edge.
		Size chainSize = new Size.Int(ImageManager.getImage(chainImage).getWidth(), Director.screenSize.height);
		TileableSprite chain = new TileableSprite(chainImage, chainSize);
	
		addChild(chain);
		
		//The chain is in the middle of the magnet image
		chain.setPosition(Point.makePoint(getWidth()/2 - chainSize.getWidth()/2, -chainSize.getHeight()));
		
		zPosition = 20;
		
		position.setY(hill.getY());
		
		// The shadow is a separate Item that makeMagnetAt adds to the hill itself. It starts fully
		// transparent until extend fades it in, and its z is one below the magnet's.
		myShadow = new Item(shadowImg);
		myShadow.setAnchorPoint(.5f,.5f);
		myShadow.zPosition = 19;
		myShadow.setOpacity(0.f);
	}

	public static void doPreloadImages(){
		if (!AnthillApp.getAnthillApp().demoMode){
		}
	}
	
	public static boolean isOn() {
		// Returns false before any magnet has been made.
		return singleton != null && singleton.magnetOn;
	}
	
	public static Magnet makeMagnetAt(Point place, Anthill hill){
		
		// The first call builds and adds the magnet. A later call re-adds it only if it was
		// disabled, and an enabled magnet is just moved.
		if(singleton == null){
			singleton = new Magnet(Point.clone(place), hill);
			singleton.enabled = true;
			hill.addItem(singleton);
			hill.addItem(singleton.myShadow);
		}else if(!singleton.enabled){
			singleton.enable();
			hill.addItem(singleton);
			hill.addItem(singleton.myShadow);
		}
		
		// The shadow is placed first because extend reads its position. For place (200,300) the
		// shadow goes to (200,375) and the magnet flies to (200,300).
		Point myPos = Point.makePoint(place.getX(), place.getY() + heightOffGround);
		singleton.myShadow.setPosition(myPos);

		
		singleton.extend();
		return singleton;
		
	}
	

	public static void retract() {
		if (singleton != null) {
			singleton.retractMag();
		}
	}


	private void retractMag() {
		turnOff();
		// extended is cleared first so the setPosition overrides stop dragging the shadow along
		// while the magnet flies away.
		extended = false;
		
		// Cancels an unfinished drop, so its setExtended call cannot run later and switch the
		// magnet back on.
		removeAllActions();
		Vector<Action> actions = new Vector<Action>();
		actions.addElement(new MoveAction(animTime, this, Point.makePoint((Director.screenSize.width + getWidth())/2, -getHeight() / 2)));
		actions.addElement(new CallFunctionAction(new Runnable(){
			public void run() {
				remove();
			}
		}));
		addAction(new SequenceAction(actions));
		
		Vector<Action> shadAction = new Vector<Action>();
		// Over the same half second the shadow grows to twice its size and fades out; remove() at
		// the end of the move deletes it.
		shadAction.addElement(new ScaleAction(myShadow, animTime, 2.0f));
		shadAction.addElement(new FadeToAction(animTime, myShadow, 0.0f));
		myShadow.addAction(new CompositeAction(shadAction));
	}
	
	/**
	 * Acts on singleton, so makeMagnetAt must have run first.
	 */
	public static Magnet turnOn() {
		singleton.turnOnMag();
		return singleton;
	}
	
	private void turnOnMag() {
		magnetOn = true;
		
	}
	
	public void enable() {
		super.enable();
		myShadow.enable();
	}
	
	public void extend() {
		// Does nothing while already extended, so repeated makeMagnetAt calls for an extended
		// magnet do not restart the drop.
		if (!extended) {
			removeAllActions();

			Point x = Point.makePoint(myShadow.getX(), myShadow.getY() - heightOffGround);
			Vector<Action> actions = new Vector<Action>();
			actions.addElement(new MoveAction(animTime, this, x));
			actions.addElement(new CallFunctionAction(new Runnable(){
				public void run(){
					setExtended();
				}
			}));
			addAction(new SequenceAction(actions));
						
			
			// Moves the target back down by heightOffGround so the shadow stays on the ground
			// point while the magnet descends to it.
			x.setY(x.getY() + heightOffGround);
			myShadow.setPosition(x);
			
			Vector<Action> shadActs = new Vector<Action>();
			shadActs.addElement(new ScaleAction(myShadow, animTime, 1.0f));
			shadActs.addElement(new FadeToAction(animTime, myShadow, .75f));
			myShadow.addAction(new CompositeAction(shadActs));
		}
	}
	
	/**
	 * Ignored until the drop has finished. The move runs at 1000 pixels per second: from (0,0) to
	 * (300,400) the distance is 500, so it takes 0.5 s.
	 */
	public void moveToPoint(Point p) {
		if (extended) {
			removeAllActions();
			Point myPos = cachedPosition;
			float distance = Util.hypot(myPos.getX() - p.getX(), myPos.getY() - p.getY());
			float time = distance / 1000.f;
			addAction(new MoveAction(time, this, p));
		}
	}
	
	protected boolean needsUpdates() {
		return true;
	}	
	
	
	/**
	 * Pushes the ant straight toward magnetLoc. distance > 0 avoids dividing by zero when the ant
	 * is already on the point.
	 */
	public void pullAnt(Ant ant, Point magnetLoc, float maxDist) {
		Point magnetCenter = magnetLoc;
		Point antLoc = ant.cachedPosition;
		
		float deltaX = magnetCenter.getX() - antLoc.getX();
		float deltaY = magnetCenter.getY() - antLoc.getY();
		float distance = Util.hypot(deltaX, deltaY);
		
		if (distance > 0 && distance < maxDist) {
			//the pull falls off linearly to 0 at maxDist distance
			float pushAmount = (maxDist - distance)/10;
			//We don't want to go too fast
			if (pushAmount > distance) {
				// Stops a close ant from overshooting: at distance 5 the raw push is 19.5, which
				// becomes 2.5.
				pushAmount = distance/2;
			}
			
			// deltaX/distance and deltaY/distance form the unit direction, so the push length
			// equals pushAmount.
			float vectorX = deltaX * (pushAmount/distance);
			float vectorY = deltaY * (pushAmount/distance);
						
			ant.pushWithVectorX(vectorX, vectorY);
			
		}
		
	}
	
	/**
	 * Uses the same falloff as pullAnt; update calls it for waiting mines with a 100 pixel reach.
	 */
	public void pullItem(Item it, Point magnetLoc, float maxDist) {
		Point magnetCenter = magnetLoc;
		Point itLoc = it.cachedPosition;
		
		float deltaX = magnetCenter.getX() - itLoc.getX();
		float deltaY = magnetCenter.getY() - itLoc.getY();
		float distance = Util.hypot(deltaX, deltaY);
		
		if (distance > 0 && distance < maxDist) {
			float pushAmount = (maxDist - distance)/10;
			//We don't want to go too fast
			if (pushAmount > distance) {
				pushAmount = distance/2;
			}
			
			float vectorX = deltaX * (pushAmount/distance);
			float vectorY = deltaY * (pushAmount/distance);
						
			it.pushWithVectorX(vectorX, vectorY);
			
		}
		
	}
	
	public void remove() {
		anthill.deleteItem(myShadow);
		super.remove();
	}
	
	/**
	 * Runs when the drop move ends and switches the magnet on through the static turnOn.
	 */
	public void setExtended() {
		extended = true;
		turnOn();
	}
	
	public void setPosition(int x, int y) {
		super.setPosition(x,y);
		if (extended) {
			// The shadow follows only while extended; during the drop and the retract it is placed
			// or animated on its own.
			myShadow.setPosition(x,y + heightOffGround);
		}
	}	
	
	public void setPosition(Point p) {
		super.setPosition(p);
		if (extended) {
			// Shifts p itself, so the caller's Point ends up heightOffGround lower after the call.
			p.setY(p.getY() + heightOffGround);
			myShadow.setPosition(p);
		}
	}
	
	public void turnOff() {
		magnetOn = false;
	}
	
	public void update(float time) {
		super.update(time);
		if(magnetOn && extended){
			// Cloned so the offset does not change cachedPosition; the pull acts on the shadow's
			// spot rather than on the magnet image.
			Point magnetCenter = Point.clone(this.cachedPosition);
			magnetCenter.offset(0,heightOffGround);
			
			for (int i = 0; i < anthill.ants.size(); i++) {
				Ant ant = (Ant)anthill.ants.elementAt(i);
				// Only ants with state() below 16 are pulled; Mine uses the same cut-off for its
				// blast.
				if (ant.state() < 16) {
					pullAnt(ant, magnetCenter, 200);
				}
			}
			
			for (int i = 0; i < anthill.mines.size(); i++) {
				Mine mine = (Mine)anthill.mines.elementAt(i);
				// Waiting mines slide toward the magnet, while active ones instead build up
				// magnetStrength until they explode.
				if (mine.state == Mine.MineWaiting) {
					pullItem(mine, magnetCenter, 100);
				} else if (mine.state == Mine.MineActive) {
					mine.magnetPullFromPoint(magnetCenter);
				}
			}
		}
		
	}
	
}
