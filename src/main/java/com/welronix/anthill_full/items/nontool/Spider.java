/*
 * Drives a spider that drops on its thread onto a point, grabs nearby ants and climbs back off the
 * top of the screen. It can be burned or frozen on the way. A spider starts one sprite height
 * above the screen and moves down to its destination, and its shadow fades in at the landing spot.
 * catchAnt then collects ants within 50 pixels, plays the spider frames and calls retreat, which
 * lifts the spider and the caught ants up and then calls remove. Each update before death checks
 * the anthill's burn rectangle. A hit switches the image and, unless the spider is already
 * retreating, cancels pending actions, kills the caught ants and schedules retreat. remove deletes
 * the shadow, unregisters the ant listeners and removes any ants still held.
 */
package com.welronix.anthill_full.items.nontool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntAction;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Notifier;
import com.welronix.anthill_full.utility.Util;
import com.welronix.system.ImageManager;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

public class Spider extends Item implements Notifier.Listener {
	private static final String spiderImages[] = {
		"spider1.png", "spider2.png", "spider3.png", "spider4.png", "spider5.png", "spider6.png",
	};
	private static final String flameImages[] = {
		"spiderflame1.png",
		"spiderflame2.png",
		"spiderflame3.png",
		"spiderflame4.png",
	};
	private static final String burnedSpiderStringImage = "spider_string_burned.png";
	private static final String burnedSpiderImage = "spider_burned.png";
	private static final String frozenSpiderImage = "spider_frozen.png";
	public static final String shadowImg = "shadow_oval.png";
	private static final String spiderStringImage = "spider_string.png";
	/**
	 * Taken from the first frame and used for all placement; loaded when the class is initialized.
	 */
	private static Size spiderSize = new Size.Int(ImageManager.getImage(spiderImages[0]).getWidth(), ImageManager.getImage(spiderImages[0]).getHeight());
	/**
	 * Shared by all spiders; cycled by increaseSpeed and read by getDelay.
	 */
	private static int speed = 0;
	
	/**
	 * Every ant this spider listens to, so remove can unregister from each one.
	 */
	private Vector observee = new Vector();
	/**
	 * Stays null until catchAnt runs and is set back to null after a burn or after remove.
	 */
	private Vector caughtAnts;
	private Point destination;
	public boolean splashSpider;
	private Item myShadow;
	private TileableSprite thread;
	private boolean dead;
	private boolean retreating;
	
	public static void doPreloadImages() {}

	public static float getDelay() {
		float delay;
		
		switch (speed) {
			case 0:
				// normal speed (once every 5-30 seconds)
				delay = Util.frnd(5.0f, 30.0f);
				break;
			case 1:
				// second speed (once every 1-5 seconds)
				delay = Util.frnd(1.0f, 5.0f);
				break;
			case 2:
				// warp speed!  (once per second)
				delay = 1.0f;
				break;
			default:
				// fallback (once every 10 seconds)
				delay = 10.0f;
				break;
		}
		
		return delay;
	}

	/**
	 * Steps speed through 0, 1 and 2 and wraps to 0. The achievement fires on reaching 2, and true
	 * is returned only on the wrap.
	 */
	public static boolean increaseSpeed() {
		speed++;
		if(speed == 2) {
			Achievements.spiderPheromones();
		}
		if(speed > 2) {
			speed = 0;
			return true;
		}
		return false;
	}

	public static Spider makeSpiderAt(Point pos, Anthill anthill) {
		Spider spider = new Spider(pos, anthill);
		spider.enabled = true;
		anthill.addItem(spider);
		return spider;
	}
	
	/**
	 * Starts at a random ant and walks the list in a circle exactly once; looped lets the loop
	 * begin even though cur equals start. The first ant in a state below 16 that lies more than 10
	 * pixels inside the screen is chosen.
	 */
	public static Point viableSpiderLocationForAnthill(Anthill anthill) {
		Point p;
		
		Vector ants = anthill.ants;
		Ant chosenAnt = null;
		
		if (ants.size() > 0) {
			int start = Util.rnd(0, ants.size() - 1), cur = start;
			boolean looped = true;
			
			while (looped || cur != start) {
				looped = false;
				Ant ant = (Ant) ants.elementAt(cur);
				int state = ant.state();
				
				if (state < 16) {
					p = ant.cachedPosition;
					if (p.getX() > 10 && p.getY() > 10 && p.getX() < Director.screenSize.width - 10 && p.getY() < Director.screenSize.height - 10) {
						chosenAnt = ant;
						break;
					}
				}
				
				cur = (cur + 1) % ants.size();
			}
		}
		
		// The state is checked again before using the ant. The spider is placed half its height
		// above the ant, otherwise at a random onscreen point with half the spider width as
		// margin.
		if (chosenAnt != null && chosenAnt.state() < 16) {
			p = Point.clone(chosenAnt.cachedPosition);
			p.setY(p.getY() - spiderSize.getHeight() / 2);
		} else {
			p = AntUtil.rndOnscreenPoint(spiderSize.getWidth() / 2);
		}
		
		return p;
	}
	
	public Spider(Point pos, Anthill anthill) {
		// Starts just above the top edge at the destination's x, so the drop is purely vertical.
		super(Point.makePoint(pos.getX(), -spiderSize.getHeight()), anthill);
		setImageName(spiderImages[0]);
		
		destination = pos;
		
		// The shadow sits a quarter of a spider height below the destination, starts invisible,
		// and is layered just under the spider's 21.
		Point shadowPos = new Point.Int(destination);
		shadowPos.offset(0, spiderSize.getHeightf() / 4);
		
		myShadow = new Item(shadowImg);
		myShadow.setAnchorPoint(0.5f, 0.5f);
		myShadow.setPosition(shadowPos);
		myShadow.zPosition = 19;
		myShadow.setOpacity(0);
		
		anthill.addItem(myShadow);
		
		// The thread is screen-height tall and hangs above the spider, centered on its width, so
		// it trails off the top while the spider moves.
		Size threadSize = new Size.Int(ImageManager.getImage(spiderStringImage).getWidth(), Director.screenSize.height);
		thread = new TileableSprite(spiderStringImage, threadSize);
		addChild(thread);
		
		thread.setPosition(Point.makePoint((getWidth() / 2) - (threadSize.getWidth() / 2), -threadSize.getHeight()));
		
		zPosition = 21;

		// Called from the constructor, so the drop begins as soon as the spider exists.
		onEnter();
	}
	
	private void addAntDiedListener(Ant ant) {
		ant.notifier.addListener(1, this);
		observee.addElement(ant);
	}
	
	public void onEnter() {
		float time = Util.frnd(1.0f, 1.5f);
		Vector actions = new Vector();
		actions.add(new MoveAction(time, this, destination));
		actions.add(new CallFunctionAction( new Runnable() { public void run() { catchAnt(); }}));
		addAction(new SequenceAction(actions));
		
		actions = new Vector();
		// The shadow waits half the drop time and fades in over the other half, so it is fully
		// shown as the spider lands.
		actions.add(new WaitAction(time / 2));
		actions.add(new FadeToAction(time / 2, myShadow, 150f / 255f));
		myShadow.addAction(new SequenceAction(actions));
	}
	
	public void catchAnt() {
		if(splashSpider) {
			anthill.finishSplashScreen();
		}
		Vector ants = anthill.ants;
		caughtAnts = new Vector();
		
		// The catch point is half a spider height below the spider's position; ants are pulled
		// toward a spot 40 pixels above it.
		Point p = Point.makePoint(getX(), getY());
		p.setY(p.getY() + spiderSize.getHeight() / 2);
		
		Point p2 = Point.makePoint(p.getX(), p.getY());
		p2.setY(p2.getY() - 40);
		float time = Util.frnd(0.5f, 0.75f);
		
		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant) ants.elementAt(i);
			
			int state = ant.state();
			if (state < 16) {
				Point ap = ant.cachedPosition;
				if (Util.hypot(ap.getX() - p.getX(), ap.getY() - p.getY()) < 50) {
					caughtAnts.addElement(ant);
					ant.getCaught();
					
					// The move runs on the spider but targets the ant, so removeAllActions in
					// checkBurns also stops it.
					addAction(new MoveAction(time, ant, p2));
					
					addAntDiedListener(ant);
				}
			}
		}
		
		// With nothing caught the spider leaves at once; otherwise the six frames play at 0.1
		// seconds each, about 0.6 seconds, before retreat.
		if (caughtAnts.size() == 0) {
			retreat();
		} else {
			Vector moveActions = new Vector();
			moveActions.add(AntUtil.makeAnimation(this, 0.1f, spiderImages));
			moveActions.add(new CallFunctionAction(new Runnable() { public void run() { retreat(); }}));
			addAction(new SequenceAction(moveActions));
		}
	}

	public void eventOccurred(Object sender, int eventType, Object eventArgument) {

		// Event type 1 is the one registered in addAntDiedListener; it drops that ant so it is not
		// carried or removed later.
		if (eventType == 1) {
			caughtAnts.removeElement(sender);
		}
	}
	
	public void checkBurns() {
		Rect rect = anthill.burnRect;
		
		// A zero width marks no active burn area. dead is set first so update calls this only
		// until one hit.
		if (rect.getWidth() != 0 && rect.doesIntersect(getRect())) {
			dead = true;
			
			// A positive burnAmt chars the spider and plays a flame animation that removes itself;
			// otherwise the spider is frozen.
			if(anthill.burnAmt() > 0) {
				setImageName(burnedSpiderImage);
				thread.setImageName(burnedSpiderStringImage);
				thread.setX(thread.getXf() - 10);
				anthill.playSound(Anthill.AnthillSoundAntBurnt);
				Achievements.burnSpider();
				
				final Sprite flame = new Sprite(flameImages[0]);
				flame.setAnchorPoint(0.5f, 0.5f);
				flame.setPosition(spiderSize.getWidthf() / 2, 0);
				addChild(flame);
				
				Vector actions = new Vector();
				actions.add(AntUtil.makeAnimation(flame, 0.1f, flameImages));
				actions.add(new CallFunctionAction( new Runnable() { public void run() { removeChild(flame); }}));
				flame.addAction(new SequenceAction(actions));
				
			} else {
				setImageName(frozenSpiderImage);
				anthill.playSound(Anthill.AnthillSoundAntFreeze);
				Achievements.freezeSpider();
			}
			
			if(!retreating) {
				if(splashSpider) {
					anthill.finishSplashScreen();
				}
	
				// Cancels the pending catch or drop sequence on both spider and shadow before
				// scheduling a retreat after half a second.
				removeAllActions();
				myShadow.removeAllActions();
				
				if (caughtAnts != null) {
					for (int i = 0; i < caughtAnts.size(); i++) {
						Ant ant = (Ant) caughtAnts.elementAt(i);
						ant.currentAction = AntAction.make(18, -1);
						ant.animateDeath();
					}
					
					// The list is cleared and nulled after the ants are killed, so retreat will
					// not lift them and remove will not delete them.
					caughtAnts.removeAllElements();
					caughtAnts = null;
				}
				
				Vector moveActions = new Vector();
				moveActions.add(new WaitAction(1.0f / 2));
				moveActions.add(new CallFunctionAction( new Runnable() { public void run() { retreat(); }}));
				addAction(new SequenceAction(moveActions));
			}
		}
	}
	
	public void retreat() {
		retreating = true;
		float time = Util.frnd(1.5f, 2.0f);
		Vector actions = new Vector();
		actions.add(new MoveAction(time, this, Point.makePoint(getX(), -spiderSize.getHeight())));
		actions.add(new CallFunctionAction(new Runnable() { public void run() { remove(); }}));
		addAction(new SequenceAction(actions));

		myShadow.addAction(new FadeToAction(time / 2, myShadow, 0.0f));

		if (caughtAnts != null) {
			for (int i = 0; i < caughtAnts.size(); i++) {
				Ant ant = (Ant) caughtAnts.elementAt(i);
				// Only caught ants still in state 24 are lifted along with the spider.
				if (ant.state() == 24) {
					addAction(new MoveAction(time, ant, Point.makePoint(getX(), -spiderSize.getHeight())));
				}
			}
		}
	}
	
	public void update(float timeElapsed) {
		super.update(timeElapsed);
		
		if(!dead) {
			checkBurns();
		}
	}
	
	public void remove() {
		anthill.deleteItem(myShadow);
		
		for (int i = 0; i < observee.size(); i++) {
			((Ant) observee.elementAt(i)).notifier.removeListener(this);
		}
		
		if (caughtAnts != null) {
			for (int i = 0; i < caughtAnts.size(); i++) {
				((Ant) caughtAnts.elementAt(i)).remove();
			}
			
			caughtAnts.removeAllElements();
			caughtAnts = null;
		}
		super.remove();
	}
}
