/*
 * A falling rock. It starts offscreen at ten times normal scale with a random image and spin, and
 * a small shadow waits at its landing point. letGo animates the move, shrink and spin together
 * with the shadow's growth, and then calls rockFell. On landing the rock squashes what is under
 * it, restarts ant holes it covers, and either vanishes (if it was shaken in flight) or rests as a
 * destination. Once at rest, update turns pushes and rock-to-rock overlaps stored in dx/dy into
 * movement. That motion decays, leaves a smoke trail and ends in removal offscreen.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Smoke;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteRotationAction;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class Rock extends Item {

	public static final int maxDist = 36;
	/**
	 * Set by driftAway; while true the halving of dx and dy in update is skipped, so the rock
	 * keeps moving until it leaves the screen and removes itself.
	 */
	private boolean drifting;
	/**
	 * Becomes true only in rockFell for a rock that was not shaken; it gates the physics in
	 * update, setDestination and shake, and isDestination reports it.
	 */
	public boolean atRest;
	protected float pushDirection;
	public float pushSpeed;
	private boolean shakeRock; // indicates that when the rock lands, it should be removed immediately.
	private Item myShadow; 

	private Point dest;
	public final static float normalScale = 0.5f, maxScale = 10f;
	public final static float ANIM_LENGTH = 2f;
	
	public final static String[] rockImgs={"rock1.png", "rock2.png", "rock3.png", "rock4.png", "rock5.png"};
	/**
	 * Pixels moved per update once at rest; pushes and overlaps add to these and update decays
	 * them.
	 */
	protected float dx, dy;
	/**
	 * Moving updates since the last trail puff.
	 */
	private int ticks;
	public final static String shadowImg = "shadow_circle.png";
	

	public Rock() {
	}

	public Rock(Point dest, Anthill anthill){
		super(dest, anthill);
		final int index = Util.rnd(0,rockImgs.length-1);
		setImageName(rockImgs[index]);
		this.dest = dest;
		setScale(maxScale,maxScale);
		setRotation(Util.frnd(0, 6.2831855f));
		// Radius is width times maxScale times √2, for example 40 × 10 × 1.414 ≈ 566 for a 40-wide
		// image.
		final float offscreenRadius=getWidth()*maxScale*(float)Math.sqrt(2);
		setPosition(AntUtil.rndOffscreenPoint(offscreenRadius,offscreenRadius));
		// The falling rock draws above its shadow at 19; it drops to 11 on landing.
		zPosition=22;

		myShadow = new Item(shadowImg);
		myShadow.setAnchorPoint(.5f, .5f);
		myShadow.setPosition(this.dest);
		myShadow.zPosition=19;
		myShadow.setScale(0.1f);
		myShadow.setOpacity(.75f);
		this.anthill.addItem(myShadow);
		atRest = false;
		pushDirection=0;
		dx=dy=0;
		drifting=false;
		ticks=0;
	}
	
	@Override
	protected boolean needsUpdates() {
		return true;
	}

	public static void doPreloadImages(){
	}

	public static Rock makeRockAt(Point dest, Anthill anthill){
		Rock result=new Rock(dest, anthill);		
		result.enabled = true;
		anthill.addItem(result);
		return result;
	}
	
	//makes itself look like a smoke piff, and disappears
	public void disappear(){
		Smoke smo = Smoke.makeSmokeAt(cachedPosition,anthill);
		smo.setScale(2);
		smo = Smoke.makeSmokeAt(cachedPosition,anthill);
		smo.setScale(2);
		remove();
	}

	public void driftAway(){
		// Without this guard a second call would add another unit vector and speed the drift up.
		if (drifting) return;
		
		float w = getXf() - Director.screenSize.width / 2f;
		float h = getYf() - Director.screenSize.height / 2f;
		// The angle runs from the screen centre to the rock, so a rock right of centre at the same
		// height gets dx += 1.
		float driftDirection = (float)MathUtilities.atan2(h,w);
		dx += Math.cos(driftDirection);
		dy += Math.sin(driftDirection);
		drifting=true;
	}
	
	public float getPushDirection(){
		return pushDirection;
	}
	
	public Rect getScaledRect() {
		//return scaled-down bounding rect
		float scale = .5f;
		return Rect.makeRect(getXf()-scale*getWidthf()/2, getYf()-scale*getHeightf()/2, scale*getWidthf(), scale*getHeightf());
	}
	
	public void handleOtherRocks(){
		// Own bounds widened by 2 pixels on each side, so rocks just touching still count.
		Rect r = Rect.makeRect(getX()-getWidth()/2-2,getY()-getHeight()/2-2,2*(getWidth()/2+2),2*(getHeight()/2+2));
		
		Vector overlappers=anthill.squashersOverlappingArea(r);
		if (overlappers.size()==0) return;
		for(int i=0;i<overlappers.size();i++){
			Rock other = (Rock)overlappers.elementAt(i);
			if (other==this) continue;
			float xdiff = getX()-other.getX();
			float ydiff = getY() -other.getY();
			final int rockMinDist=36;
			final int rockDivisor=4;
			// For rocks 20 apart, (36 − 20) / 4 = 4, a strong push with a sound; at 32 apart it is
			// exactly 1, a push with no sound; at 36 or more it is negative and skipped.
			float howClose = rockMinDist-Util.hypot(xdiff,ydiff);
			howClose/=rockDivisor;
			if (howClose<0) continue;
			if (howClose>1) {
				if ((this instanceof Food)||(other instanceof Food))
					anthill.playSound(Anthill.AnthillSoundSoftImpact);
				else
					anthill.playSound(Anthill.AnthillSoundRockHitRock);
				
			}
			// Angle from the other rock toward this one, so this rock is pushed away and the other
			// gets the equal opposite push.
			float dir = (float)((MathUtilities.atan2(ydiff,xdiff)+2*Math.PI)%(2*Math.PI)); //%TWO_PI gives me numbers between 0 and TWO_PI
			float rockPushX=(float)Math.cos(dir)*howClose;
			float rockPushY=(float)Math.sin(dir)*howClose;
			dx += rockPushX;
			dy += rockPushY;
			other.dx -= rockPushX;
			other.dy -= rockPushY;
		}

	}

	@Override
	public boolean isDestination(){
		return atRest;
	}

	public Rock letGo(){
		// A total turn of 0.785 to 18.85 radians, given a random sign below.
		final float randOrient=Util.frnd(0.7853982f, 18.849556f);
		float randRot = randOrient*(Util.rndBool()?-1:1);
		Vector al = new Vector();
		al.addElement(new MoveAction(ANIM_LENGTH,this,dest));
		al.addElement(new CallFunctionAction(new Runnable(){ 
			public void run(){rockFell();	} 
			}));
		// The move runs first and rockFell follows it; scale and spin run alongside for the same
		// ANIM_LENGTH.
		addAction(new SequenceAction(al));
		addAction(new ScaleAction(this,ANIM_LENGTH,getScaleX(),normalScale));
		addAction(new SpriteRotationAction(ANIM_LENGTH,this,randRot,null));
		makeShadowFall();
		anthill.playSound(Anthill.AnthillSoundRockFalling);
		return this;
	}
	
	public void makeShadowFall(){
		// The shadow starts large and faint, then shrinks to 0.1 and fades up to 0.75 while the
		// rock falls, ending as the constructor set it.
		myShadow.setOpacity(.05f);
		myShadow.setScale(maxScale);
		Vector al = new Vector();		 //this is a composite action
		al.addElement(new ScaleAction(myShadow,ANIM_LENGTH,0.1f));
		al.addElement(new FadeToAction(ANIM_LENGTH,myShadow,.75f));
		myShadow.addAction(new CompositeAction(al));
	}

	
	public void pushInDirection(float direction,float force){
		dx += Math.cos(direction)*force;
		dy += Math.sin(direction)*force;

	}
	
	@Override
	public void pushWithVectorX(float dx, float dy){
		this.dx += dx;
		this.dy += dy;
	}
	
	public void rockFell(){ 
		squashNearby();
		Smoke.makeSmokeAt(dest,anthill);
		Smoke.makeSmokeAt(dest,anthill);
		Smoke.makeSmokeAt(dest,anthill);
		Smoke.makeSmokeAt(dest,anthill);
		Smoke.makeSmokeAt(dest,anthill);
		Smoke.makeSmokeAt(dest,anthill);
		
		// The shadow is dropped before landing is decided; a shaken rock still vanishes in smoke
		// afterwards.
		anthill.deleteItem(myShadow);
		anthill.playSound(Anthill.AnthillSoundHardImpact);
		final Vector h = anthill.hillsUnderRock(this);
		for(int i=0;i<h.size();i++){
			AntHole ah = (AntHole)h.elementAt(i);
			// Empty holes are skipped. A hole squashed away restarts elsewhere; that counts as a
			// whack, and the new hole grows 10% faster, for example 2.0 becomes 2.2.
			if (ah.size==0) continue;
			float speed = ah.speedPerAnt;
			//Squash the hole
			final float removalTime = 5;
			AntHole newAh=ah.shrinkAndRestart(removalTime);
			if (newAh != null) {
				anthill.whackAMole();
				final float speedMultiplier = 1.1f;
				newAh.speedPerAnt=speed*speedMultiplier;
			}
		}
		// A shake during the fall is held until now, because the rock only turns into smoke once
		// it has landed.
		if (shakeRock){
			disappear();
		} else {
			atRest = true;
			zPosition=11;
			anthill.moveToLayer(this);
			anthill.broadcastNewDestination(this);
		}
	}
	
	/**
	 * Only takes effect before landing; it also moves the shadow and where the landing smoke
	 * appears.
	 */
	public void setDestination(Point newDest){
		if (!atRest) {
			dest=newDest;
			myShadow.setPosition(dest);
		}
	}

	@Override
	public void shake(){
		if (!atRest)
			shakeRock = true;
		else 
			disappear();
	}
	
	public void squashNearby(){
		anthill.squashAt(this);
	}
	
	@Override
	public void update(float elapsedTime) {	
		super.update(elapsedTime);
		// While falling, only the actions started in letGo run.
		if (!atRest) return;
		handleOtherRocks();
		if (dx==0&&dy==0){
			// NaN marks "not moving", which a valid 0..2π direction could not express.
			pushDirection=Float.NaN;
			pushSpeed=0;
		} else {
			ticks++;
			// Over an ant hole the speed is cut to 85% before moving.
			if (anthill.hillsUnderRock(this).size()!=0) {
				final double slowDown=0.85;
				dx*=slowDown;
				dy*=slowDown;
			}
			setPosition(getXf()+dx,getYf()+dy);
			//direction of travel, normalized to 0..TWO_PI
			pushDirection = (float)(MathUtilities.atan2(dy,dx)+2*Math.PI); 
			pushDirection = (float)(pushDirection%(2*Math.PI)); 
			pushSpeed = Util.hypot(dx,dy);
			final int slowsDown=5;

			// A dim puff pointing backward every sixth moving update while speed is above 0.15;
			// Food leaves none.
			if (ticks>slowsDown&&Util.hypot(dx, dy)>0.15){
				ticks=0;
				if (!(this instanceof Food)){
					Smoke jj = Smoke.makeSmokeAt(cachedPosition,anthill);
					jj.zPosition=zPosition-1;
					final float oppositeDir=pushDirection+3.1415927f;
					jj.floatDirection=oppositeDir;
					jj.setOpacity(jj.getOpacity()/3);
					jj.removeAllActions();
					jj.initSettings();
				}
			}
			if (!drifting){
				final float decelleration=.5f;
				dx*=decelleration;
				dy*=decelleration;
				// With dx = 3 and no hill: 1.5, then 0.75, which snaps to 0, so a rock stops after
				// two updates.
				if (Math.abs(dx)<1) dx=0;
				if (Math.abs(dy)<1) dy=0;
			}

			//remove itself if it's offscreen.
			Rect screenRect = Rect.makeRect(0, 0, Director.screenSize.width, Director.screenSize.height);
			// The half-size rect from getScaledRect must leave the screen entirely before removal.
			if (!getScaledRect().doesIntersect(screenRect))
				remove();
		}
	}
	
	
	

}
