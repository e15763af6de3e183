/*
 * A mine moves through waiting, active, blowing-up or shaken states, held in state. After dropMine
 * lowers the floating mine and squashes the ants under it, beginWaitingState blinks the mine three
 * times, and then armMine plays the arming animation and calls beginActiveState. update cools or
 * heats the mine and decays magnet strength while the magnet is off. It also pushes rocks away
 * while the mine waits, and triggers blowUp once an active mine is overheated, magnetized or
 * crowded. blowUp sets off nearby mines, kills overlapping ants, makes ants flee and calls
 * pushAnts every 0.1 s until the fade-out removes the mine.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class Mine extends Item {
	/**
	 * shake compares state < MineBlowingUp, so this numeric order matters.
	 */
	public static final int MineWaiting = 0, MineActive = 1, MineBlowingUp = 2, MineShaken = 3;
	/**
	 * heatIndex is clamped to plus or minus this value, and reaching the upper bound blows up an
	 * active mine.
	 */
	public static final int MAX_HEAT_INDEX = 60;
	private static final String inactiveImage = "mine_inactive.png";
	private static final String mineShadowImage = "mine_shadow.png";
	
	private static final String[] waitingImages = {"mine_inactive_red.png", inactiveImage};
	private static final String[] armingImages = {"mine_arming_frame1.png", "mine_arming_frame2.png", "mine_arming_frame3.png"};
	private static final String[] mineExplosionImages = {"explosion_frame1.png", "explosion_frame2.png", "explosion_frame3.png", "explosion_frame4.png",
		"explosion_frame5.png"};
	
	/**
	 * Number of blast pushes that carry force; pushAnts returns early once blowUpAmount passes
	 * this count.
	 */
	private float blowUpDuration = 10f;
	private float blowUpAmount;
	
	private SpriteAnimation waitingAnim = null;
	private SpriteAnimation armingAnim = null;
	private SpriteAnimation mineExplosionAnim = null;
	
	/**
	 * Side length in pixels of the square that frame() returns.
	 */
	private int sensitiveRange = 50; 
	public Point imageOffset = Point.makePoint(13, 22);
	
	/**
	 * Set only in dropMine; pushAnts and magnetPullFromPoint measure from it.
	 */
	private Point center;
	
	protected int state;
	protected Sprite floatingMine;
	/**
	 * Read by playAnthillSound when it runs, not when its action is queued, so the latest value
	 * set decides which sound plays.
	 */
	protected int currentSoundId;
	/**
	 * Sets both the blast force and the damage radius in pushAnts.
	 */
	public int baseSpeed;
	protected int heatIndex;
	/**
	 * Grows through magnetPullFromPoint and is halved each update while the magnet is off;
	 * reaching 15 sets off an active mine.
	 */
	protected float magnetStrength;
	protected float blowUpPitch;
	
	public static void doPreloadImages(){
	}

	public Mine() {
		
	}
	
	
	/**
	 * The mine's own image is the shadow, and the floating mine is a child offset by (-1,-7) until
	 * dropMine lowers it.
	 */
	public Mine(Point position, Anthill hill) {
		super(position, hill);
		
		setImageName(mineShadowImage);
		
		state = MineWaiting;
		zPosition = 12;
		floatingMine = new Sprite(inactiveImage);
		floatingMine.setPosition(Point.makePoint(-1, -7));
		currentSoundId = -1;
		baseSpeed = 100;
		heatIndex = 0;
		magnetStrength = 0;
		blowUpPitch = 0.8f;
		addChild(floatingMine);
		setupAnimations();
		sizeToFit();
	}
	
	public static Mine makeMineAt(Point place, Anthill hill){
		Mine m = new Mine(place, hill);
		m.enabled = true;
		hill.addItem(m);
		return m;
	}
		
	/**
	 * Arms {@link Mine}; begin arming animation
	 */
	public void armMine() {
		// The delayed sound and the arming animation are two separate actions, so they run side by
		// side.
		state = MineActive;
		armingAnim.rewind();
		setImageName("mine_arming_frame1.png");
		currentSoundId = 17;
		Vector<Action> actions = new Vector<Action>();
		actions.addElement(new WaitAction(.1f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				playAnthillSound();
			}
		}));
		addAction(new SequenceAction(actions));
		
		Vector<Action> armingActions = new Vector<Action>();
		armingActions.addElement(armingAnim);
		armingActions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				beginActiveState();
			}
		}));
		addAction(new SequenceAction(armingActions));
	}
	
	/**
	 * Begins active state for {@link Mine}.
	 */
	public void beginActiveState() {
		// Plays the active sound every 3 seconds until blowUp clears all actions.
		currentSoundId = 18;
		Vector<Action> actions = new Vector<Action>();
		actions.addElement(new WaitAction(3));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				playAnthillSound();
			}
		}));
		addAction(new RepeatForeverAction(new SequenceAction(actions)));
	}
	
	/**
	 * Only the image changes here; state stays MineWaiting, which lets the magnet drag the mine.
	 */
	public void beginWaitingState() {
		waitingAnim.rewind();
		setImageName("mine_inactive_red.png");
		removeChild(floatingMine);
		currentSoundId = 19;
		Vector<Action> actions = new Vector<Action>();
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				playAnthillSound();
			}
		}));
		actions.addElement(new WaitAction(0.25f));
		actions.addElement(waitingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				// Rewinding between runs makes each of the three blinks start from its first
				// frame.
				waitingAnim.rewind();
			}
		}));
		actions.addElement(new WaitAction(0.25f));
		actions.addElement(waitingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				waitingAnim.rewind();
			}
		}));
		actions.addElement(new WaitAction(0.25f));
		actions.addElement(waitingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				armMine();
			}
		}));
		addAction(new SequenceAction(actions));
	}
	
	public void blowUp() {
		if (state == MineActive) {
			Achievements.explosion();
			// State changes before blowUpAllMinesNear, so if that reaches this mine again the
			// MineActive check stops a second explosion.
			state = MineBlowingUp;
			anthill.blowUpAllMinesNear(this);
			// Cancels the repeating active sound and any arming actions still queued.
			removeAllActions();
						
			blowUpAnimation();
			
			blowUpAmount = 0.f;
			anthill.playSound(Anthill.AnthillSoundExplosion);
			//push ants away repeatedly while the blast fades
			Vector<Action> actions = new Vector<Action>();
			actions.addElement(new WaitAction(0.1f));
			actions.addElement(new CallFunctionAction(new Runnable() {
				public void run() {
					blowUpAmount++;
					pushAnts();
				}
			}));
			addAction(new RepeatForeverAction(new SequenceAction(actions)));
									
			// Ants overlapping the mine die at once; the ones further out are pushed and damaged
			// by pushAnts.
			Vector<Ant> affected = anthill.antsOverlappingMine(this);
			
			for (int i = 0; i < affected.size(); i++) {
				Ant ant = affected.elementAt(i);
				
				if (this instanceof Firecracker) {
					Achievements.firecrackerExploder();
				} else {
					Achievements.mineExploder();
				}
				
				ant.blowUp();
			}
		
			
			Vector<Ant> ants = anthill.ants;
			//ants running from blown up mine
			Point explodePoint = this.cachedPosition;
			for (int i = 0; i < ants.size(); i++) {
				Ant ant = (Ant)ants.elementAt(i);
				if (ant.state() < 16) {
					ant.runFrom(explodePoint, 0);
				}
			}
			//blow up the holes
			Vector<AntHole> hills = anthill.hills;
			for (int i = 0; i < hills.size(); i++) {
				AntHole hole = (AntHole)hills.elementAt(i);
				if (hole.size != 0) {
					hole.shrinkAndRestart(5f);
				}
			}			
		}
	}
	
	public void blowUpAnimation() {
		mineExplosionAnim.rewind();
		setImageName("explosion_frame1.png");
		Vector<Action> actions = new Vector<Action>();
		actions.addElement(mineExplosionAnim);
		// After the explosion frames, the mine fades out over 2 seconds and is then removed.
		actions.addElement(new FadeToAction(2, this, 0));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				remove();
			}
		}));
		addAction(new SequenceAction(actions));
	}
	
	/**
	 * Starts drop mine animation
	 * @return {@link Mine}
	 */
	public Mine dropMine() {
		// Stores the blast and magnet reference point.
		center = cachedPosition;
		currentSoundId = 9;
		
		Vector<Action> actions = new Vector<Action>();
		Point p = floatingMine.getPosition();
		// The floating mine starts at (-1,-7), so this offset brings it down to (0,0).
		p.offset(1,7);
		actions.addElement(new MoveAction(.2f, floatingMine, p));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				playAnthillSound();
			}
		}));
		//mine bounces up
		p.offset(0,-4);
		actions.addElement(new MoveAction(.05f, floatingMine, p));
		p.offset(0,4);
		actions.addElement(new MoveAction(.05f, floatingMine, p));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				playAnthillSound();
			}
		}));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				beginWaitingState();
			}
		}));
		addAction(new SequenceAction(actions));
		
		//Squash the ants under the mine.
		Vector<Ant> affected = anthill.antsOverlappingMine(this);
		for (int i = 0; i < affected.size(); i++) {
			Ant ant = affected.elementAt(i);
			
			if (this instanceof Firecracker) {
				Achievements.fireCrackerCrusher();
			} else {
				Achievements.mineCrusher();
			}
			
			ant.squashToDeath();
		}	
		
		return this;
	}

	
	public Rect frame() {
		// A sensitiveRange square centred on position plus imageOffset. At position (100,200) it
		// spans x 88 to 138 and y 197 to 247.
		return Rect.makeRect(getX() + imageOffset.getX() - sensitiveRange/2,
				getY() + imageOffset.getY() - sensitiveRange/2, sensitiveRange, sensitiveRange);
	}
	
	/**
	 * This adds to the magnet strength - it isn't a direct result, but accumulates over many turns. 
	 * @param magnet the position of the magnet
	 */
	public void magnetPullFromPoint(Point magnet) {
		// Adds (50 - d)/(10d) per call within 50 pixels. At d = 10 that adds 0.4 and at d = 25
		// only 0.1, so a close magnet reaches 15 far sooner.
		float distance = Util.hypot(magnet.getX() - center.getX(), magnet.getY() - center.getY());
		if (distance < 50) {
			magnetStrength += (float)((50 - distance)/(10.0 * distance));
		}
	}
	
	protected boolean needsUpdates() {
		return true;
	}	
	
	public void playAnthillSound() {
		anthill.playSound(currentSoundId);
	}
	
	public void pushAnts() {
		Vector<Ant> ants = anthill.ants;
		Point pushCenter = center;
		// The force shrinks as the blast goes on: with baseSpeed 100, the first push uses 900 and
		// the tenth uses 0.
		float pushAmount = (blowUpDuration - blowUpAmount) * baseSpeed;
		if (pushAmount < 0) {
			return;
		}
		
		// With baseSpeed 100, ants within 100 pixels (squared 10000) lose Util.rnd(0,5) HP on
		// every push.
		float cannotMoveDist = baseSpeed * baseSpeed; //squared distance within which ants take damage
		float freakDist2 = cannotMoveDist;
		
		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant)ants.elementAt(i);
			
			if (ant.state() < 16) {
				Point antLoc = ant.cachedPosition;
				float deltaX = antLoc.getX() - pushCenter.getX();
				float deltaY = antLoc.getY() - pushCenter.getY();
				
				float objectDist2 = (deltaX * deltaX) + (deltaY * deltaY);
				
				// The force falls with the squared distance. Against 900, an ant 30 away gets
				// factor 1 and moves 30 pixels outward, while one 3 away is capped at 200.
				float moveDist = Math.min(pushAmount/objectDist2, 200.0f); //  Capped at 200.0
				
				float vectorX = deltaX * moveDist;
				float vectorY = deltaY * moveDist;
				
				ant.pushWithVectorX(vectorX, vectorY);
								
				if (objectDist2 < freakDist2) {
					// The HP loss repeats on each push, so an ant that stays close can die a few
					// pushes later.
					ant.setHP(ant.hp() - Util.rnd(0,5));
					if (ant.hp() <= 0) {
						if (this instanceof Firecracker) {
							Achievements.firecrackerExploder();
						} else {
							Achievements.mineExploder();
						}
						ant.blowUp();
					}
				}
			}
		}
		
		// Rocks get the same outward push but take no damage.
		Vector<Rock> squashers = anthill.squashers;
		
		for (int i = 0; i < squashers.size(); i++) {
			Rock rock = (Rock)squashers.elementAt(i);

			Point rockPt = rock.cachedPosition;
			float deltaX = rockPt.getX() - pushCenter.getX();
			float deltaY = rockPt.getY() - pushCenter.getY();
			
			float objectDist2 = (deltaX * deltaX) + (deltaY * deltaY);
			
			float moveDist = Math.min(pushAmount/objectDist2, 200.0f); //  Capped at 200.0
			
			float vectorX = deltaX * moveDist;
			float vectorY = deltaY * moveDist;
			
			rock.pushWithVectorX(vectorX, vectorY);
		}
	}
	
	public void pushWithVectorX(float vx, float vy){
		setPosition(getXf() + vx, getYf() + vy);
		Rect screen = Rect.makeRect(0,0,Director.screenSize.width, Director.screenSize.height);
		// A mine pushed entirely off the screen is shaken and then removed.
		if(!frame().doesIntersect(screen)){
			shake();
		}
	}
	
	public void setupAnimations() {
		waitingAnim = AntUtil.makeAnimation(this, 0.5f, waitingImages);
		armingAnim = AntUtil.makeAnimation(this, 0.2f, armingImages);
		mineExplosionAnim = AntUtil.makeAnimation(this, 0.1f, mineExplosionImages);
	}
	
	public void shake() {
		// Only waiting or active mines react. Setting MineShaken stops repeat calls and stops
		// update's per-state logic.
		if(state < MineBlowingUp){
			state=MineShaken;
			
			Vector<Action> actions = new Vector<Action>();
			actions.addElement(new ScaleAction(this, .5f, getScaleX(), 0.1f));
			actions.addElement(new CallFunctionAction(new Runnable() {
				public void run() {
					// Removes the mine after the half-second scale action ends.
					remove();
				}
			}));
			addAction(new SequenceAction(actions));

		}

	}
		
	public int state() {
		return state;
	}
	
	public void update(float time) {
		super.update(time);
		//firecrackers and exploding mines are skipped
		if(this instanceof Firecracker || this.state == MineBlowingUp) {
			return;
		}
		if (!Magnet.isOn()) {
			// Strength from magnetPullFromPoint only builds up while the magnet stays on.
			magnetStrength /= 2.f;
		}	
		
		if (anthill.burnRect.getWidth() != 0 && frame().doesIntersect(anthill.burnRect)) {
			// Inside the burn area heat grows by twice burnAmt() each update: at 3 it gains 6, so
			// it reaches the cap of 60 in ten updates. Outside, it moves back toward 0 by one per
			// update.
			heatIndex += 2 * (anthill.burnAmt());
			if (heatIndex >= MAX_HEAT_INDEX) {
				heatIndex = MAX_HEAT_INDEX;
			} else if (heatIndex <= -MAX_HEAT_INDEX) {
				heatIndex = -MAX_HEAT_INDEX;
			}
		} else if (heatIndex > 0) {
			heatIndex--;
		} else if (heatIndex < 0) {
			heatIndex++;
		}
		
		switch(state){
		
			case MineWaiting:
			{
				//stop rocks from messing with the mine
				Point mineCenter = center;
				// Rocks overlapping a waiting mine are pushed outward. At distance 10 the factor
				// 100/100 = 1 doubles the rock's distance, while a rock at distance 1 is capped at
				// 200.
				Vector<Rock> squashersOverlappingMine = anthill.squashersOverlappingArea(frame());
				for (int i = 0; i < squashersOverlappingMine.size(); i++) {
					Rock rock = squashersOverlappingMine.elementAt(i);
	
					Point rockPt = rock.cachedPosition;
					if(mineCenter == null)
						mineCenter = this.getPosition(); 
					if(rockPt == null)
						rockPt = rock.getPosition();
					
					float deltaX = rockPt.getX() - mineCenter.getX();
					float deltaY = rockPt.getY() - mineCenter.getY();
					
					float objectDist2 = (deltaX * deltaX) + (deltaY * deltaY);
					float moveDist = Math.min(100/objectDist2, 200.0f); //  Capped at 200.0			
					
					float vectorX = deltaX * moveDist;
					float vectorY = deltaY * moveDist;
					
					rock.pushWithVectorX(vectorX, vectorY);
				}	
				break;
			}
			case MineActive:
			{
				// The wobble grows with magnetStrength, so the mine visibly shakes harder as it
				// nears 15.
				setRotation((float)Math.sin(magnetStrength * magnetStrength) * magnetStrength);
				// Blows up if frame() holds more than one item of kind 39, or if heat or strength
				// reaches its limit; both values reset before blowUp runs.
				if ( anthill.getItemCount(39, frame()) > 1 || heatIndex >= MAX_HEAT_INDEX || magnetStrength >= 15.f) {
					heatIndex = 0;
					magnetStrength = 0.f;
					blowUp();
				} 
				break;
			}
			default:
				break;

		}
		
	}
}
