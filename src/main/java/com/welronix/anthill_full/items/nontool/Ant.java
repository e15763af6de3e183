/*
 * Simulates one ant in the anthill. Each update tick runs the current AntAction: turning, walking,
 * waiting, eating, attacking, working a hill, swimming or dying. When the action's tick budget
 * runs out, pickState takes the next action from a queue or chooses one at random. queueAction
 * inserts at index 0 and gotoQueuedState takes the last element, so queued actions run in the
 * order they were added; walkFrom, runFrom and doDestinationAction fill the queue. After moving, a
 * living ant is checked for burns, rocks, enemy ants, lasers and water, and any of these can
 * replace its action or kill it. Ants and the nested follower sprites observe each other through
 * Notifier so they react when an ant dies.
 */
package com.welronix.anthill_full.items.nontool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.tool.AntHole;
import com.welronix.anthill_full.items.tool.Food;
import com.welronix.anthill_full.items.tool.Laser;
import com.welronix.anthill_full.items.tool.Rock;
import com.welronix.anthill_full.items.tool.WaterTool;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntAction;
import com.welronix.anthill_full.utility.AntActionLinkedList;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Notifier;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

/**
 * Listens for the died notification of each ant it attacks, so it can drop the attack once the
 * target is gone.
 */
public class Ant extends AtlasSprite implements Notifier.Listener {
   /**
    * Base for sprites that ride on an ant. setParentAnt copies the parent's position, scale and
    * rotation, update re-copies position and rotation every tick, and the follower removes itself
    * when the parent posts ANT_DIED_NOTIFICATION.
    */
   public static class AntFollow extends Item implements Notifier.Listener {
      protected Ant parentAnt;
      /**
       * Ants whose notifiers this follower subscribed to; remove walks it to unsubscribe from
       * each.
       */
      private java.util.Vector observee = new java.util.Vector();

      private void removeAntDiedListener(Ant a) {
         a.notifier.removeListener(this);
         observee.removeElement(a);
      }
      private void addAntDiedListener(Ant a) {
         a.notifier.addListener(ANT_DIED_NOTIFICATION, this);
         observee.addElement(a);
      }

      /**
       * Unsubscribes from every observed ant before the Item removal, so no later died
       * notification reaches a removed follower.
       */
      public void remove() {
         for(int i = 0; i < observee.size(); i++) {
            Ant a = (Ant)observee.elementAt(i);
            a.notifier.removeListener(this);
         }

         super.remove();
      }

      public void update(float dt) {
         super.update(dt);

         // Reads the parent's cachedPosition, which Ant's setPosition overloads keep in step with
         // the sprite position.
         setPosition(parentAnt.cachedPosition);
         setRotation(parentAnt.getRotation());
      }
      protected boolean needsUpdates() {
         return true;
      }

      public void eventOccurred(Object src, int obj, Object data) {
         if(obj == ANT_DIED_NOTIFICATION) {
            remove();
         }
      }

      public static void doPreloadImages() {}
      public AntFollow(Point loc, Anthill anthill) {
         super(loc, anthill);
      }
      /**
       * Moves the died subscription from any previous parent to p. p must not be null, because it
       * is subscribed to and read right away.
       */
      public void setParentAnt(Ant p) {
         if(parentAnt != null) {
            removeAntDiedListener(parentAnt);
         }

         parentAnt = p;
         addAntDiedListener(parentAnt);

         setPosition(parentAnt.cachedPosition);
         setScale(parentAnt.getScaleX(), parentAnt.getScaleY());
         setRotation(parentAnt.getRotation());
      }
      public Ant parentAnt() {
         return parentAnt;
      }

      /**
       * Unions the children's rects, starting from a zero rect at the origin. A negative x or y
       * origin is then added to the width or height; for example x = -10 with width 40 gives width
       * 30.
       */
      public void sizeToFit() {
         int cnt = getChildrenNodes().size();
         Rect r = new Rect.Int(0, 0, 0, 0);
         Vector chillun = getChildrenNodes();
         for(int i = 0; i < cnt; i++) {
            View curn = (View)chillun.elementAt(i);
            r.union(curn.getRect());
         }

         if(r.getX() < 0) {
            r.setWidth(r.getWidth() + r.getX());
         }
         if(r.getY() < 0) {
            r.setHeight(r.getHeight() + r.getY());
         }
         setSize(r.getWidth(), r.getHeight());
      }
   }

   /**
    * Overlay shown while the parent ant is in frozen state 15. It disappears as soon as the parent
    * leaves that state.
    */
   public static class AntFrozen extends AntFollow {
      /**
       * Enables the overlay and registers it with the anthill. Callers must attach it with
       * setParentAnt before its first update, because update reads parentAnt.
       */
      public static AntFrozen makeAntFrozenAt(Point loc, Anthill anthill) {
         AntFrozen a = new AntFrozen(loc, anthill);

         a.enabled = true;
         anthill.addItem(a);

         return a;
      }
      public AntFrozen(Point loc, Anthill anthill) {
         super(loc, anthill);
         setImageName(frozenImg);
         // Left null until setParentAnt runs; zPosition 8 is one above the value Ant uses.
         parentAnt = null;
         zPosition = 8;
      }
      protected boolean needsUpdates() {
         return true;
      }

      public void update(float dt) {
         super.update(dt);

         // super.update has already copied the parent's position. Any change of the parent's
         // action away from 15 (reset, killed or thawed) removes the overlay.
         if(parentAnt.currentAction.state != 15) {
            remove();
         } else {
            // Uses the frozen action's tick budget (200 from checkBurns) and the parent's
            // ticksInState. With 200 total and 100 elapsed, opacity is (200 - 100 / 1.25) / 200 =
            // 0.6.
            float totalTime = (float)parentAnt.currentAction.data.ticks;
            float elapsedTime = (float)parentAnt.ticksInState;

            // fades out as the frozen state runs down
            setOpacity((float)(totalTime - elapsedTime / 1.25) / totalTime);
         }
      }
   }

   /**
    * Burning animation on an ant. Each tick it subtracts burnAmt from the parent's hp; when the
    * burn frames finish, it removes itself and kills the parent if hp is zero or below.
    */
   public static class AntFlame extends AntFollow {
      private Sprite burnAnim;
      private int burnAmt;

      /**
       * Called by the CallFunctionAction at the end of the burn sequence. An ant with hp left
       * survives, and only the flame disappears.
       */
      public void finishBurn() {
         remove();
         if(parentAnt.hp <= 0) {
            parentAnt.burnToDeath();
         }
      }

      public static void doPreloadImages() {}
      public static AntFlame makeAntFlameAt(Point loc, Anthill anthill) {
         AntFlame a = new AntFlame(loc, anthill);
         a.enabled = true;
         anthill.addItem(a);

         return a;
      }

      protected boolean needsUpdates() {
         return true;
      }
      public void update(float dt) {
         super.update(dt);
         // burnAmt is assigned by checkBurns after construction and is 0 until then.
         parentAnt.hp -= burnAmt;
      }
      public AntFlame(Point loc, Anthill anthill) {
         super(loc, anthill);
         parentAnt = null;

         // Starts on the first burn frame, and sizeToFit sizes the follower around it before the
         // sequence begins.
         burnAnim = new Sprite(burnImages[0]);
         addChild(burnAnim);
         sizeToFit();

         // Plays every burnImages frame through makeAnimation with a 0.13 delay argument, then
         // calls finishBurn.
         Vector actions = new Vector();
         actions.addElement(AntUtil.makeAnimation(burnAnim, 0.13f, burnImages));
         actions.addElement(new CallFunctionAction(new Runnable() {
            public void run() {
               finishBurn();
            }
         }));
         addAction(new SequenceAction(actions));
         zPosition = 8;
      }
   }

   /**
    * Posted on notifier when the ant dies or leaves the screen. Followers and attacking ants
    * listen for it.
    */
   public static final int ANT_DIED_NOTIFICATION = 1;

   public final Notifier notifier = new Notifier();

   private boolean invincible;
   private boolean red;
   private boolean hugeAnt;
   private boolean running;
   /**
    * Ants this ant subscribed to while attacking them; remove unsubscribes from each.
    */
   private java.util.Vector observee = new java.util.Vector();

   private Rect tr = Rect.makeRect(0, 0, 0, 0);
   /**
    * Scratch insets for distanceToFood, set to 10 on every side before each use.
    */
   private Insets ti = Insets.makeInsets(0, 0, 0, 0);

   protected Anthill anthill;
   /**
    * Mirror of the sprite position kept by the setPosition overrides; distance checks and
    * followers read it. setPosition(Point) stores the caller's Point object itself.
    */
   public Point cachedPosition;
   public Rect cachedRect;
   /**
    * Ants use 7; the flame and frozen followers set their own zPosition to 8.
    */
   public int zPosition;
   /**
    * Last image index shown by animate, so setImage is only called when the index changes.
    */
   private int oldAnimationIdx;
   private int animationFrame;

   private static final String frozenImg = "ant_frozen_1.png";

   private static final String[] walkImages = new String[] {
         "ant1.png", "ant3.png", "ant2.png", "ant4.png"
   };

   private static final String[] redWalkImages = new String[] {
         "redant1.png", "redant3.png", "redant2.png", "redant4.png"
   };

   private static final String[] waitImages = new String[] {
         "ant1.png", "ant_headshake1.png", 
         "ant_headshake2.png", "ant_headshake1.png",
         "ant1.png", "ant_headshake3.png",
         "ant_headshake4.png", "ant_headshake3.png"
   };

   private static final String[] redWaitImages = new String[] {
         "redant1.png", "redant_headshake1.png", 
         "redant_headshake2.png", "redant_headshake1.png",
         "redant1.png", "redant_headshake3.png",
         "redant_headshake4.png", "redant_headshake3.png"
   };
   /**
    * Image counts of the walk and wait arrays, which animate uses for its modulo and countdown.
    */
   private static int walkAnimLen = 4;
   private static int waitAnimLen = 8;
   /**
    * Tick budget of one eating action started by munch.
    */
   private static final int EAT_LENGTH = 200;
   
   /**
    * Starts at ANT_HP. Food adds 6, capped at ANT_HP unless the ant is gigantic; each attack tick
    * removes 1, and a flame removes burnAmt per tick.
    */
   private int hp;
   /**
    * Target chosen by nextDestination or newDestination; null when no item has priority 1 or more.
    */
   private Item destination;
   /**
    * Set while heading for the destination or attacking. In this mode a new destination restarts
    * the approach immediately, and a running ant skips enemy checks.
    */
   private boolean walkingToDestination;

   /**
    * Per-tick rates. WALK_SPEED is position units moved and ROTATION_SPEED is radians turned;
    * running multiplies movement by RUN_FACTOR and turning by its square.
    */
   private static final float WALK_SPEED = 1.0f;
   private static final float RUN_FACTOR = 3.0f;
   
   private static final int ANT_HP = 60;
   private static final float ROTATION_SPEED = 0.05f;
   /**
    * Base rock-pushing speed in handleRocks. It is raised by aggressiveness and by being gigantic.
    */
   private static final float ROCK_SPEED = 0.125f;

   private static final String deathImg = "ghostant.png";
   private static final String zappedImg = "ant_shocked.png";
   /**
    * Ticks spent in currentAction; update adds one per tick and calls pickState when the action's
    * budget is reached. checkBurns adds to it to shorten a freeze.
    */
   public int ticksInState;
   /**
    * Action being run now. An action with negative ticks never times out and lasts until other
    * code replaces it.
    */
   public AntAction currentAction;
   protected boolean enabled;

   /**
    * Pending actions. queueAction inserts at index 0 and gotoQueuedState takes the last element,
    * so the oldest queued action runs first.
    */
   private AntActionLinkedList queue;

   public static final String burnImages[] = new String[] {
         "ant_burn1.png",
         "ant_burn2.png",
         "ant_burn3.png",
         "ant_burn4.png",
         "ant_burn5.png",
         "ant_burn6.png",
         "ant_burn7.png",
         "ant_burn8.png",
         "ant_burn2.png",
         "ant_burn1.png",
         "ant_burn9.png",
         "ant_burn10.png",
         "ant_burn11.png",
   };

   public static void doPreloadImages() {
   }

   /**
    * Starts with a random heading, a zero-tick wait, full hp and an empty queue, then searches for
    * a destination. resetState must run before nextDestination, because nextDestination reads
    * currentAction.state.
    */
   public Ant(Point loc, Anthill anthill, AtlasSpriteGroup group) {
      super("ant1.png", group);
      setAnchorPoint(0.5f, 0.5f);
      setPosition(loc);
      this.anthill = anthill;

      zPosition = 7;

      setRotation(Util.frand() * (float)Math.PI * 2);

      resetState();
      hp = ANT_HP;
      destination = null;
      walkingToDestination = false;
      hugeAnt = false;

      queue = new AntActionLinkedList();

      nextDestination();

      animationFrame = 0;
   }

   /**
    * Enables the ant and registers it with the anthill; the plain constructor does neither.
    */
   public static Ant makeAntAt(Point loc, Anthill anthill, AtlasSpriteGroup group) {
      Ant a = new Ant(loc, anthill, group);
      a.enabled = true;
      anthill.addAnt(a);

      return a;
   }

   private void addAntDiedListener(Ant a) {
      a.notifier.addListener(ANT_DIED_NOTIFICATION, this);
      observee.addElement(a);
   }
   private void removeAntDiedListener(Ant a) {
      a.notifier.removeListener(this);
      observee.removeElement(a);
   }

   /**
    * Runs when an ant this one attacked dies. It unsubscribes, and unless this ant is itself dead
    * (state 16 or above), it drops its queue and returns to a zero-tick wait so the next update
    * chooses afresh.
    */
   public void eventOccurred(Object src, int obj, Object data) {
      if(obj == ANT_DIED_NOTIFICATION) {
         removeAntDiedListener((Ant)src);

         if(currentAction.state < 16) {
            queue.removeAllElements();
            resetState();
         }
      }
   }

   protected boolean needsUpdates() {
      return true;
   }

   /**
    * Dead ants ignore deletions. Losing the current destination triggers a new search.
    */
   public void itemDeleted(Item i) {
      if(currentAction.state >= 16) {
         return;
      }

      if(destination == i) {
         destination = null;
         nextDestination();
      }
   }

   /**
    * With food type 0 this is the centre distance from distanceToItem. Otherwise it is the
    * distance to the food rect shrunk by 10 per side, or 0 inside it. Example: rect x 100 to 200
    * and an ant at x 80 within the vertical range gives dx = 110 - 80 = 30, dy = 0, distance 30.
    */
   public float distanceToFood(Food f) {
      float d;
      if(Food.foodType() == 0) {
         d = distanceToItem(f);
      } else {
         Point p = cachedPosition;

         tr = f.getRect();
         ti.set(10, 10, 10, 10);
         tr.inset(ti);

         if(tr.contains(p)) {
            d = 0;
         } else {
            float dx = 0;
            float dy = 0;

            if(p.getX() < f.getRectX() + 10) {
               dx = f.getRectX() + 10 - p.getX();
            } else if(p.getX() > f.getRect().rightEdge() - 10) {
               dx = p.getX() - (f.getRect().rightEdge() - 10);
            }

            if(p.getY() < f.getRectY() + 10) {
               dy = f.getRectY() + 10 - p.getY();
            } else if(p.getY() > f.getRect().bottomEdge() - 10) {
               dy = p.getY() - (f.getRect().bottomEdge() - 10);
            }

            d = Util.hypot(dx, dy);
         }
      }

      return d;
   }

   /**
    * For Food of type 1, measures to the nearest point of the food rect pulled in by 10 per side,
    * so a point over its middle counts as 0. For other items, measures between this sprite's
    * position and the item's cachedPosition.
    */
   public float distanceToItem(Item item) {
      float d;

      if(item instanceof Food && Food.foodType() == 1) {
         Point p = cachedPosition;
         float dx = 0;
         float dy = 0;

         if(p.getX() < item.getRectX() + 10) {
            dx = item.getRectX() + 10 - p.getX();
         } else if(p.getX() > item.getRect().rightEdge() - 10) {
            dx = p.getX() - (item.getRect().rightEdge() - 10);
         }

         if(p.getY() < item.getRectY() + 10) {
            dy = item.getRectY() + 10 - p.getY();
         } else if(p.getY() > item.getRect().bottomEdge() - 10) {
            dy = p.getY() - (item.getRect().bottomEdge() - 10);
         }

         d = Util.hypot(dx, dy);
      } else {
         Point p = item.cachedPosition;
         d = Util.hypot(p.getX() - getX(), p.getY() - getY());
      }

      return d;
   }

   public float distanceToAnt(Ant ant) {
      Point p = ant.cachedPosition;
      float d = Util.hypot(p.getX() - getX(), p.getY() - getY());

      return d;
   }

   /**
    * Ticks needed to turn the given angle, truncated. Running divides by RUN_FACTOR squared to
    * match update's turn rate; pi/2 takes 1.5708 / 0.05 = 31 ticks walking and 1.5708 / 0.45 = 3
    * ticks running.
    */
   public int ticksForTurning(float rotation) {
      double mult = 1;

      if(running) {
         mult = RUN_FACTOR * RUN_FACTOR;
      }

      return (int)(rotation / (ROTATION_SPEED * mult));
   }

   /**
    * Example: 60 units take 60 ticks walking and 20 ticks running.
    */
   public int ticksForGoing(float dist) {
      float mult = 1;

      if(running) {
         mult = RUN_FACTOR;
      }

      return (int)(dist / (mult * WALK_SPEED));
   }

   /**
    * Runs on the first tick of a walk-to action (state 6). It aims at the stored point from the
    * ant's actual position, makes that turn the current action, and appends a walk at the queue's
    * end so it runs next. Example: a target 100 away with stop distance 20 gives an 80-tick walk.
    */
   public void endWalkTo() {
      int xPos = currentAction.data.position.xPos;
      int yPos = currentAction.data.position.yPos;
      int dist = currentAction.data.position.distance;

      float rot = radiansToFace(Point.makePoint(xPos, yPos), cachedPosition, getRotation());
      float d = Util.hypot(xPos - getXf(), yPos - getYf()) - dist;

      // An angle above pi is shorter as a right turn of 2pi minus the angle.
      if(rot > Math.PI) {
         turnRight((float)(Math.PI * 2) - rot);
      } else {
         turnLeft(rot);
      }

      insertAction(AntAction.make(5, (int)d), queue.count);
   }

   /**
    * Returns how far rot must be lowered, in [0, 2pi), to face p from start. Example: rot 0 and a
    * target along +y give bearing pi/2 and result 3pi/2, which callers turn into a right turn of
    * pi/2.
    */
   public float radiansToFace(Point p, Point start, float rot) {
      float dx = p.getX() - start.getX();
      float f = (float)((float)(MathUtilities.atan2((float)(p.getY() - start.getY()), dx) + Math.PI * 2) % (Math.PI * 2));

      f = (float)((rot - f + Math.PI * 2) % (Math.PI * 2));

      return f;
   }

   /**
    * Returns the absolute bearing from start to p in [0, 2pi); rot is unused.
    */
   public float radiansToFaceDest(Point p, Point start, float rot) {
      float dx = p.getX() - start.getX();
      float f = (float)((float)(MathUtilities.atan2((float)(p.getY() - start.getY()), dx) + Math.PI * 2) % (Math.PI * 2));

      return f;
   }

   /**
    * turnLeft (state 0) lowers the rotation each tick and turnRight (state 1) raises it. Both
    * replace the current action immediately instead of queueing.
    */
   public void turnLeft(float rads) {
      ticksInState = 0;
      currentAction = AntAction.make(0, ticksForTurning(rads));
   }

   public void turnRight(float rads) {
      ticksInState = 0;
      currentAction = AntAction.make(1, ticksForTurning(rads));
   }

   /**
    * States 2 and 3 move forward, then fall through into the turn code of states 0 and 1.
    */
   public void walkLeft(int ticks) {
      ticksInState = 0;
      currentAction = AntAction.make(2, ticks);
   }

   public void walkRight(int ticks) {
      ticksInState = 0;
      currentAction = AntAction.make(3, ticks);
   }

   /**
    * Also clears running. A zero-tick wait is how resetState makes the next update call pickState.
    */
   public void wait(int ticks) {
      ticksInState = 0;
      running = false;
      currentAction = AntAction.make(4, ticks);
   }

   public void walk(float dist) {
      running = false;

      ticksInState = 0;
      currentAction = AntAction.make(5, ticksForGoing(dist));
   }

   /**
    * Plans from the current position and heading; see walkFrom.
    */
   public float walkTo(Point p, int dist) {
      return walkFrom(cachedPosition, getRotation(), p, dist);
   }

   /**
    * Queues a turn toward p, then a walk-to action (state 6) that stores p and dist; the walk
    * length is computed only when that action starts, in endWalkTo. If start equals p or is
    * already within dist, nothing is queued and currentRot is returned; otherwise the return value
    * is 0.
    */
   public float walkFrom(Point start, float currentRot, Point p, int dist) {
      float rot;

      running = false;

      if(start.equals(p)) {
         return currentRot;
      }

      if(Util.hypot(start.getX() - p.getX(), start.getY() - p.getY()) < dist) {
         return currentRot;
      }

      rot = radiansToFace(p, start, currentRot);

      if(rot > Math.PI) {
         // The queued turn is a walking turn (state 3 or 2), so the ant moves forward while
         // turning.
         queueAction(3, ticksForTurning((float)(Math.PI * 2) - rot));
      } else {
         queueAction(2, ticksForTurning(rot));
      }

      AntAction a = new AntAction();
      a.state = 6;
      a.data.position.xPos = p.getX();
      a.data.position.yPos = p.getY();
      a.data.position.distance = dist;

      queueAction(a);

      return 0;
   }

   /**
    * Discards queued actions and zeroes the current action's budget so it ends next tick. It then
    * queues a walk to the destination plus an arrival action: eat (10) for Food, a 10-tick push
    * (11) for a Rock, or a stay of Util.rnd(5, 30) ticks at an AntHole that grows a hill of the
    * ant's own colour (13) or shrinks the other colour's (12).
    */
   public void doDestinationAction() {
      walkingToDestination = true;

      queue.removeAllElements();
      currentAction.data.ticks = 0;

      // Food is tested before Rock because handleSquashers treats a Rock as possibly being Food.
      if(destination instanceof Food) {
         // Stop distance is half the item's scaled width plus half the ant's width.
         walkTo(destination.cachedPosition, (int)(((Food)destination).getScaledRect().getWidth() / 2 + getWidth() / 2f));
         queueAction(10, 0);
      } else if(destination instanceof Rock) {
         walkTo(destination.cachedPosition, (int)(((Rock)destination).getScaledRect().getWidth() / 2 + getWidth() / 2f));
         queueAction(11, 10);
      } else if(destination instanceof AntHole) {
         AntHole a = (AntHole)destination;
         // Integer math; a hill at MAX_ANTHOLE adds 130 to the stop distance.
         float i = a.size * 130 / AntHole.MAX_ANTHOLE;
         walkTo(destination.cachedPosition, (int)((getWidth() / 2f) + i));
         if(red == a.isRedHill()) {
            queueAction(13, Util.rnd(5, 30));
         } else {
            queueAction(12, Util.rnd(5, 30));
         }
      }
   }

   /**
    * Offers d as the destination. It is ignored when the ant is dead, when d is null or already
    * the destination, or when the current destination beats d under isDestination. With an
    * existing destination, the approach restarts now only if the ant is already heading somewhere
    * or in a state of 9 or above.
    */
   public void newDestination(Item d) {
      if(currentAction.state >= 16) {
         return;
      } else if(d == null || destination == d) {
         return;
      } else if(!(destination == null || isDestination(d, destination))) {
         return;
      }

      if(destination == null) {
         destination = d;
      } else {
         destination = d;

         if(walkingToDestination || currentAction.state >= 9) {            
            doDestinationAction();
         }
      }
   }

   /**
    * True when a beats b: it has higher priority, or equal priority and is nearer to this ant.
    */
   public boolean isDestination(Item a, Item b) {
      int apri = priorityForDestination(a);
      int bpri = priorityForDestination(b);
      float adist = distanceToItem(a);
      float bdist = distanceToItem(b);

      return apri > bpri || (apri == bpri && adist < bdist);
   }

   /**
    * Picks the best item from the anthill's destinations by priority and then distance. A winner
    * below priority 1 leaves no destination, and an ant working a hill (12 or 13) is reset.
    */
   public void nextDestination() {
      java.util.Vector vec = anthill.destinations();
      Item d = null;
      int pri = 0;
      float dist = Float.POSITIVE_INFINITY;

      for(int i = 0; i < vec.size(); i++) {
         Item t = (Item)vec.elementAt(i);

         if(!t.isDestination()) {
            continue;
         }

         int ownPri = priorityForDestination(t);
         float oDist = distanceToItem(t);

         if(ownPri > pri || (ownPri == pri && oDist < dist)) {
            pri = ownPri;
            dist = oDist;
            d = t;
         }
      }

      destination = d;

      if(pri < 1) {
         destination = null;
         if(currentAction.state == 12 || currentAction.state == 13) {
            resetState();
         }
      }

      if(walkingToDestination || currentAction.state >= 9) {
         doDestinationAction();
      }
   }

   /**
    * Food ranks 5 for a hurt ant and 1 otherwise, and rocks rank 1. An enemy hill ranks ten times
    * this colour's aggressiveness, truncated (0.35 gives 3). An own hill ranks (MAX_ANTHOLE -
    * size) * 20 / MAX_ANTHOLE, so an empty one gives 20 and a full one 0. Anything else ranks 0.
    */
   public int priorityForDestination(Item i) {
      int pri = 0;

      if(i instanceof Food) {
         if(hp < ANT_HP) {
            pri = 5;
         } else {
            pri = 1;
         }
      } else if(i instanceof Rock) {
         pri = 1;
      } else if(i instanceof AntHole) {
         AntHole a = (AntHole)i;

         pri = a.isRedHill() != red ? 1 : 0;

         if(pri != 0) {
            pri = (int)((red ? anthill.redAggressiveness : anthill.blackAggressiveness) * 10);
         } else {
            pri = ((AntHole.MAX_ANTHOLE - a.size) * 20) / AntHole.MAX_ANTHOLE;
         }
      }
      
      return pri;
   }

   /**
    * Skips ants that are attacking (7), raiding a hill (12), frozen (15) or running to a target. A
    * gigantic ant kills any touching enemy outright.
    */
   public void handleOtherAnts() {
      if(currentAction.state == 12 || currentAction.state == 7 || currentAction.state == 15) {
         return;
      } else if(walkingToDestination && running) {
         return;
      }

      Ant a = anthill.enemyAntTouchingAnt(this);

      if(a == null) {
         return;
      } else if(hugeAnt) {        
         Achievements.murdered();
         a.die();

         return;
      }

      float myha = red ? anthill.redAggressiveness : anthill.blackAggressiveness;
      float enema = red ? anthill.blackAggressiveness : anthill.redAggressiveness;
      
      // This ant attacks if its colour is more aggressive, or if the enemy's lead is below a
      // Util.frand draw. Example: 0.2 against 0.5 attacks when the draw exceeds 0.3; otherwise the
      // enemy attacks this ant.
      boolean meFear = myha > enema ? true : false;
      boolean meRun = enema - myha < Util.frand() ? true : false;
      
      if(meFear || meRun) {
         attackOtherAnt(a);
      } else {
         a.attackOtherAnt(this);
      }
   }

   /**
    * One tick of an attack. The victim flees 10 units unless it is attacking too, this ant runs
    * while farther away than its own width, and the victim loses 1 hp unless invincible.
    * Unsubscribing before die stops the died post from also resetting this ant through
    * eventOccurred.
    */
   public void damageOtherAnt(Ant a) {
      if(a.currentAction.state != 7) {
         a.runFrom(cachedPosition, 10);
      }

      if(distanceToAnt(a) > getWidth()) {
         running = true;
      } else {
         running = false;
      }

      if(a.invincible) {
         return;
      }

      a.hp--;

      if(a.hp == 0) {         
         if(anthill.shouldPlayAnnoyingSound(Anthill.AnthillSoundAntKilledByAnt)) {
            anthill.playSound(Anthill.AnthillSoundAntKilledByAnt);
         }

         running = false;
         a.notifier.removeListener(this);
         // Setting 17 before die keeps it, because setupDeadState takes the larger of the current
         // state and 16.
         a.currentAction.state = 17;
         Achievements.murdered();
         a.die();

         queue.removeAllElements();
         resetState();
      }
   }

   /**
    * Turns toward a at running rate, replaces the queue with an attack action (state 7) that holds
    * a, subscribes to a's death, and lands the first hit immediately. update never times out
    * states 6 and 7, so the attack lasts until something replaces it.
    */
   public void attackOtherAnt(Ant a) {
      walkingToDestination = true;
      float rot = radiansToFace(a.cachedPosition, cachedPosition, getRotation());
      running = true;

      if(rot > Math.PI) {
         turnRight((float)(Math.PI * 2) - rot);
      } else {
         turnLeft(rot);
      }

      AntAction act = new AntAction();
      act.state = 7;
      act.data.otherAnt = a;

      queue.removeAllElements();
      queueAction(act);
      addAntDiedListener(a);

      damageOtherAnt(a);
   }

   /**
    * Gigantic ants get 60 * 10 / 3 = 200 hp. They may eat above ANT_HP, push rocks faster, kill
    * enemies on contact and leave waits at once.
    */
   public void makeGigantic() {
      hp = ANT_HP * 10 / 3;
      hugeAnt = true;
   }

   /**
    * Ends the spawn invincibility set by emergeFromHill.
    */
   public void makeVincible() {
      invincible = false;
   }

   /**
    * Unsubscribes from every attacked ant, disables this ant and asks the anthill to delete it. It
    * posts nothing itself, so death reporting happens before it is called.
    */
   public void remove() {
      for(int i = 0; i < observee.size(); i++) {
         Ant a = (Ant)observee.elementAt(i);
         a.notifier.removeListener(this);
      }

      enabled = false;
      anthill.deleteAnt(this);
   }

   public void setHP(int hp) {
      this.hp = hp;
   }

   public int hp() {
      return hp;
   }

   public int state() {
      return currentAction.state;
   }

   /**
    * Needs a non-empty queue; it makes the oldest queued action current.
    */
   public void gotoQueuedState() {
      ticksInState = 0;
      currentAction = queue.lastElement();
      queue.removeLastElement();
   }

   /**
    * Queued actions come first. Otherwise: after a turn, wait Util.rnd(70, 170) or walk
    * Util.rnd(35, 85) at random; after eating, eat again while a destination remains; after hill
    * work, search again. After anything else, half the time it alternates wait and walk, and half
    * the time it goes to the destination or makes a walking turn.
    */
   public void pickState() {
      if(queue.count != 0) {
         gotoQueuedState();
      } else {
         running = false;

         switch(currentAction.state) {
            case 0:
            case 1:
            case 2:
            case 3:
               if(Util.rndBool()) {
                  wait(Util.rnd(70, 170));
               } else {
                  walk(Util.rnd(35, 85));
               }

               break;
            case 10:
               if(destination != null) {
                  munch();
               } else {
                  // The food is gone. The zero-tick wait sends the recursive call into the default
                  // branch, so it ends there.
                  resetState();
                  pickState();
               }
               break;
            case 12:
            case 13:
               nextDestination();
               break;
            default:
               if(Util.rndBool()) {
                  if(currentAction.state == 5) {
                     wait(Util.rnd(70, 170));
                  } else {
                     walk(Util.rnd(35, 85));
                  }
               } else {
                  if(destination != null) {
                     doDestinationAction();
                  } else {
                     if(Util.rndBool()) {
                        walkLeft(Util.rnd(35, 85));
                     } else {
                        walkRight(Util.rnd(35, 85));
                     }
                  }
               }
               break;
         }
      }
   }

   /**
    * Entering water clears the queue and starts an endless swim (14, ticks -1); leaving water
    * resets to a zero-tick wait.
    */
   public void checkWater() {
      if(!WaterTool.isPointUnderwater(getPosition())) {
         if(currentAction.state == 14) {
            resetState();
         }
         return;
      } else if(currentAction.state != 14) {
         queue.removeAllElements();
         resetState();

         currentAction = AntAction.make(14, -1);

         Achievements.antUnderwaterForHill(anthill);
      }
   }

   /**
    * Acts only while the burn rect has width, the ant has hp and overlaps it, and the ant is not
    * running. A frozen ant's timer is advanced by burnAmt * 10 ticks when burnAmt is positive, or
    * restarted otherwise. Other ants catch fire and flee Util.rnd(100, 150) units from the rect's
    * left-edge midpoint, or, when burnAmt is zero or less, freeze for 200 ticks.
    */
   public void checkBurns() {
      Rect anthillRect = anthill.burnRect;

      if(anthillRect.getWidth() == 0 || hp <= 0) {
         return;
      } else if(!anthillRect.doesIntersect(getRect())) {
         return;
      } else if(currentAction.state == 15) {
         if(anthill.burnAmt() > 0) {
            Achievements.melt();
            ticksInState += anthill.burnAmt() * 10;
         } else {
            ticksInState = 0;
         }
         return;
      } else if(running) {
         // runFrom sets running, so a fleeing burning ant is not set alight again on every tick.
         return;
      }
      resetState();

      queue.removeAllElements();

      if(anthill.burnAmt() > 0) {
         AntFlame af = AntFlame.makeAntFlameAt(cachedPosition, anthill);
         af.setParentAnt(this);
         af.burnAmt = anthill.burnAmt();
         runFrom(Point.makePoint(anthillRect.getX(), anthillRect.getY() + anthillRect.getHeight() / 2), Util.rnd(100, 150));
         anthill.playSound(Anthill.AnthillSoundAntScreaming);
      } else {
         currentAction = AntAction.make(15, 200);
         AntFrozen f = AntFrozen.makeAntFrozenAt(cachedPosition, anthill);
         f.setParentAnt(this);
         anthill.playSound(Anthill.AnthillSoundAntFreeze);

         anthill.antFroze();
      }
   }

   /**
    * Any overlapping laser kills the ant at once (state 18, kept by setupDeadState) and costs the
    * laser 15 power.
    */
   public void handleLasers() {
      Laser laser = anthill.laserOverlappingAnt(this);

      if(laser != null) {
         Smoke.makeSmokeAt(cachedPosition, anthill);
         currentAction.state = 18;

         Achievements.laserDeath();
         die();
         laser.losePower(15);
         anthill.playSound(Anthill.AnthillSoundAntZap);
      }
   }

   /**
    * An overlapping rock crushes the ant only when distanceToItem reports less than 10.
    */
   public void handleSquashers() {
      Rock rock = anthill.squasherOverlappingAnt(this);

      if(rock == null) {
         return;
      } else if(distanceToItem(rock) < 10) {
         if(rock instanceof Food) {
            Achievements.strawberryCrusher();
         } else {
            Achievements.rockCrusher();
         }

         squashToDeath();
      }
   }

   /**
    * A finished action (ticksInState reached a non-negative budget) is replaced first, except
    * walk-to (6) and attack (7). Then the state's behaviour runs, hazards are checked for ants
    * below 16, off-screen exit is handled, and the tick counter advances. States 16 to 18, 20 to
    * 22 and 24 return early.
    */
   public void update(float dt) {
      super.update(dt);

      if(currentAction.state != 6 && currentAction.state != 7
            && ticksInState >= currentAction.data.ticks && currentAction.data.ticks >= 0) {
         pickState();
      }

      // walking turns fall through into the matching turn
      switch(currentAction.state) {
         case 3:
            moveAtSpeed(WALK_SPEED * (running ? RUN_FACTOR : 1f));
         case 1:
         {
            // Turn rate matches ticksForTurning, and the angle is wrapped into [0, 2pi).
            float delta = ROTATION_SPEED * (running ? RUN_FACTOR * RUN_FACTOR : 1);
            float ang = getRotation();

            ang += delta;
            ang = (float)((ang + Math.PI * 2) % (Math.PI * 2));

            setRotation(ang);

            break;
         }
         case 2:
            moveAtSpeed(WALK_SPEED * (running ? RUN_FACTOR : 1f));
         case 0:
         {
            float delta = -(ROTATION_SPEED * (running ? RUN_FACTOR * RUN_FACTOR : 1));
            float ang = getRotation();

            ang += delta;
            ang = (float)((ang + Math.PI * 2) % (Math.PI * 2));

            setRotation(ang);

            break;
         }
         case 4:
         {
            // Gigantic ants never wait; pickState replaces the action immediately.
            if(hugeAnt) {
               pickState();
            }

            // Restarts the head-shake animation on the first tick of each wait.
            if(ticksInState == 0) {
               oldAnimationIdx = 0;
               animationFrame = 0;
            }
            animate(0);
            break;
         }
         case 6:
         {
            // endWalkTo replaces state 6 with a turn, so it runs once per walk-to.
            endWalkTo();
            break;
         }
         case 7:
         {
            // Hits on every tick. damageOtherAnt can reset this ant when the target dies, hence
            // the state 7 recheck before facing the target directly.
            Ant a = currentAction.data.otherAnt;

            damageOtherAnt(a);

            if(currentAction.state == 7 && distanceToAnt(a) > 3) {
               float r = radiansToFaceDest(a.cachedPosition, cachedPosition, getRotation());
               setRotation(r);
            }
         }
         // Attack and rock pushing fall through to the forward move; the rock itself is pushed
         // inside moveAtSpeed by handleRocks.
         case 11:
         {
            walkingToDestination = false;
         }
         case 5:
         {
            // The state can be 4 here after an attack killed its target and reset the ant; the ant
            // then stays put this tick.
            if(currentAction.state != 4) {
               moveAtSpeed(WALK_SPEED * (running ? RUN_FACTOR : 1f));
            }
            break;
         }
         case 10:
         {
            // Eating is checked only on the first tick. Within the food's width, the ant gains 6
            // hp (capped at ANT_HP unless gigantic) and eats; otherwise it restarts the approach.
            if(ticksInState == 0) {
               int foodSize = ((Food)destination).getWidth();                 

               if(distanceToItem(destination) < foodSize) {
                  hp += 6;
                  if(hp > ANT_HP) {
                     if(!hugeAnt) {
                        hp = ANT_HP;
                     }
                  }

                  if(destination instanceof Food) {
                     ((Food)destination).eat();
                  } else {
                     resetState();
                  }
               } else {
                  doDestinationAction();
               }
            }

            break;
         }
         case 12:
         {
            walkingToDestination = false;
            AntHole a = (AntHole)destination;

            // A hill already at size 0 ends the raid. Otherwise it shrinks by a quarter of this
            // colour's aggressiveness per tick, and the tick that empties it destroys the city.
            if(a.size == 0) {
               resetState();
            } else {
               a.shrink((float)((red ? anthill.redAggressiveness : anthill.blackAggressiveness) / 4.0));
               if(a.size == 0) {
                  anthill.destroyCity(a);
                  resetState();
               }
            }

            break;
         }
         case 13:
         {
            walkingToDestination = false;
            AntHole a = (AntHole)destination;

            // Grows the own hill by 0.5 per tick for the stay.
            a.grow(0.5f);
            break;
         }

         case 14:
         {
            // Swims at half walking speed with a random wobble of a quarter ROTATION_SPEED either
            // way until it is out of the water.
            moveAtSpeed(WALK_SPEED * 0.5f);
            animate(1.0f);
            setRotation((float)((getRotation() + ROTATION_SPEED * (Util.rndBool() ? 0.25 : -0.25) + Math.PI * 2) % (Math.PI * 2)));
            if(!WaterTool.isPointUnderwater(cachedPosition)) {
               resetState();
            }
            break;
         }

         case 16:
         case 17:
         case 18:
         case 20:
         case 21:
         case 22:
            return;
         case 19:
            // Shaken ants slide at twenty times walking speed with no hazard checks until
            // removeOnExit takes them. Their budget of -1 never times out.
            setLocationWithSpeed(WALK_SPEED * 20);
            break;
         case 23:
            // Zapped ants jitter their heading until the delayed animateDeath runs.
            setRotation(getRotation() + Util.frnd(-0.5f, 0.5f));
            break;
         case 24:
            // Caught ants animate and jitter, but return before removeOnExit and the tick counter.
            animate(2.0f);
            setRotation(getRotation() + Util.frnd(-0.5f, 0.5f));
            return;
         default:
            break;
      }

      // The inner check repeats because any of the four handlers can kill the ant.
      if(currentAction.state < 16) {
         checkBurns();
         handleSquashers();
         handleOtherAnts();
         handleLasers();

         if(currentAction.state < 16) {
            checkWater();
         }
      }

      removeOnExit();

      ticksInState++;
   }

   /**
    * Moves speed units along the heading; rotation 0 points along +x.
    */
   public void setLocationWithSpeed(float speed) {
      float x = (float)Math.cos(getRotation()) * speed;
      float y = (float)Math.sin(getRotation()) * speed;

      pushWithVectorX(x, y);
   }

   public void pushWithVectorX(float xVal, float yVal) {
      setPosition(getXf() + xVal, getYf() + yVal);
   }

   /**
    * Both numeric overloads update the existing Point in place after the first call.
    */
   public void setPosition(float xPos, float yPos) {
      if(cachedPosition == null) {
         cachedPosition = Point.makePoint(xPos, yPos);
      } else {
         cachedPosition.set(xPos, yPos);
      }

      super.setPosition(xPos, yPos);
   }

   public void setPosition(int xPos, int yPos) {
      if(cachedPosition == null) {
         cachedPosition = Point.makePoint(xPos, yPos);
      } else {
         cachedPosition.set(xPos, yPos);
      }

      super.setPosition(xPos, yPos);
   }

   /**
    * Keeps p itself as cachedPosition, so later in-place updates by the numeric overloads change p
    * too.
    */
   public void setPosition(Point p) {
      cachedPosition = p;
      super.setPosition(p);
   }

   public Rect getRect() {
      // reuses a single rect instead of allocating one per call
      if(cachedRect == null) {
         // Scaled sprite box offset by the anchor: with anchor 0.5, width 20, scale 1 and x 100,
         // it spans 90 to 110.
         cachedRect = Rect.makeRect(x - ax * width * scaleX, y - ay * height * scaleY, width * scaleX, height * scaleY);
      } else {
         cachedRect.set(x - ax * width * scaleX, y - ay * height * scaleY, width * scaleX, height * scaleY);
      }

      return cachedRect;
   }

   /**
    * Steps along the heading and lets handleRocks push or back off from an overlapping rock. The
    * walk frames advance only when handleRocks returns true.
    */
   public void moveAtSpeed(float speed) {
      // Position before the step; handleRocks moves back to it before pushing.
      Point oldPosition = getPosition();      
      
      setLocationWithSpeed(speed);
      boolean continueRendering = handleRocks(speed, oldPosition);

      if(!continueRendering) {
         return;
      }

      animate(speed);
   }

   /**
    * Pushes only rocks within a quarter turn of the heading. If the rock has a push direction (not
    * NaN) that differs from the heading by more than pi, the ant backs off with a negative speed
    * and skips the animation. Otherwise the ant and the rock move together at ROCK_SPEED, plus
    * half the aggressiveness when a red hill exists (0.5 gives 0.375) and 2 more for a gigantic
    * ant.
    */
   public boolean handleRocks(final float speed, Point oldPos) {
      Rock r = anthill.squasherOverlappingAnt(this);

      if(r == null) {
         return true;
      }

      Point pos = r.cachedPosition;
      // Measured from the position after the step.
      Point oldPosition = cachedPosition;
      
      float rot = getRotation();
      
      float f = radiansToFace(pos, oldPosition, rot);
      float rotDelta = f > Math.PI ? (float)(Math.PI * 2) - f : f;

      // only push rocks that lie ahead of the ant
      if(rotDelta < Math.PI / 2) {
         float rotateDir = r.getPushDirection();

         if(!Float.isNaN(rotateDir) && Math.abs(rot - rotateDir) > Math.PI) {            
            moveAtSpeed(-Math.abs(speed));

            return false;
         }

         setPosition(oldPos);

         float r2 = ROCK_SPEED;

         if(AntHole.someRedHillExists()) {
            r2 += (red ? anthill.redAggressiveness : anthill.blackAggressiveness) / 2.0;
         }
         if(hugeAnt) {
            r2 += 2f;
         }
         setLocationWithSpeed(r2);
         r.pushInDirection(getRotation(), r2);
      }
 
      return true;
   }

   public void animate(float speed) {
      if(currentAction.state == 4) {
         if(animationFrame >= waitAnimLen * 5) {
            animationFrame = 0;
         }
         
         int idx = 0;
         
         // Each image is held 5 ticks while animationFrame counts down. A shake started at 39
         // shows indexes 7, 6, 5 and is reset to 0 when the countdown reaches index 4; one started
         // at 19 shows 3, 2, 1, then 0.
         if(animationFrame / 5 == waitAnimLen / 2) {
            animationFrame = 0;
         }

         // occasionally start a head shake, then play it back frame by frame
         if(animationFrame == 0) {
            if(Util.rnd(-15, 15) == 0) {
               if(Util.rndBool()) {
                  animationFrame = waitAnimLen * 5 - 1;
               } else {
                  animationFrame = (waitAnimLen * 5) / 2 - 1;
               }
            }
         } else {
            idx = animationFrame-- / 5;
         }

         if(oldAnimationIdx != idx) {
            oldAnimationIdx = idx;
            setImage(red ? redWaitImages[idx] : waitImages[idx]);
         }
      } else {
         animationFrame++;
         // The frame changes every third tick, and speed scales the step: at speed 1 the index
         // goes 0, 1, 2, 3; at 3 it goes 0, 3, 2, 1; at 0.5 each index is held six ticks.
         int idx = (int)((animationFrame / 3) * Math.abs(speed)) % walkAnimLen;
         if(oldAnimationIdx != idx) {
            oldAnimationIdx = idx;
            setImage(red ? redWalkImages[idx] : walkImages[idx]);
         }
      }
   }

   /**
    * Shows the colour's first walk image, tells the anthill, and searches again because hill
    * priorities depend on colour.
    */
   public void setRed(boolean red) {
      if(this.red != red) {
         this.red = red;

         if(this.red) {
            setImage("redant1.png");
         } else {
            setImage("ant1.png");
         }

         anthill.changeAntColor(this);         

         nextDestination();
      }
   }

   public boolean red() {
      return red;
   }

   /**
    * True from followPath until resetState; blowUp reads it for an achievement.
    */
   private boolean followingPath;

   /**
    * Queues the whole path, then an endless walk (ticks -1) so the ant keeps going after the last
    * waypoint.
    */
   public void followPath(Vector path) {
      createPathInQueue(path);
      queueAction(5, -1);

      followingPath = true;
   }

   /**
    * Later waypoints closer than 5 to the previous kept one are skipped. Each other waypoint gets
    * a plain turn (only when above 0.001 rad) and a timed walk. rot carries the planned heading
    * from waypoint to waypoint, and these actions run after the first walk-to because all of them
    * are queued at index 0.
    */
   public void createPathInQueue(Vector path) {
      Point lastP = Point.POINT_ZERO;
      float rot = 0;

      System.out.println("Size of path: " + path.size());
      //Moves the ant to the first waypoint, offscreen, and then has it walk to first waypoint
      //onscreen
      for(int i = 0; i < path.size(); i++) {
         Point p = (Point)path.elementAt(i);

         if(i == 0) {
            setPosition(AntUtil.nearestOffscreenPoint(p, 22.0f, 22.0f));
            rot = radiansToFaceDest(p, cachedPosition, getRotation());
            setRotation(rot);
            walkTo(p, 0);
            lastP = p;
         } else {
            float dist = Util.hypot(p.getXf() - lastP.getXf(), p.getY() - lastP.getYf());
            
            if(dist < 5) {
               continue;
            }
            float delta = radiansToFace(p, lastP, rot);
            rot = radiansToFaceDest(p, lastP, rot);
            
            if(delta > 0.001) {
               
               if(delta > Math.PI) {
                  queueAction(1, ticksForTurning((float)(Math.PI * 2) - delta));
               } else {
                  queueAction(0, ticksForTurning(delta));
               }
            }
            queueAction(5, ticksForGoing(dist));
            lastP = p;
         }
      }
   }

   /**
    * Once the ant is more than 15 outside any screen edge, it posts the died notification and
    * tells the anthill itself before remove, which posts nothing.
    */
   public void removeOnExit() {
      Point p = cachedPosition;
      int x = p.getX();
      int y = p.getY();

      int w = Director.screenSize.width;
      int h = Director.screenSize.height;

      if(x < -15 || y < -15 || x > w + 15 || y > h + 15) {
         notifier.post(this, ANT_DIED_NOTIFICATION, null);
         anthill.antDied(this);

         remove();

         Achievements.antOverboardForHill(anthill);
      }
   }

   /**
    * Leaves path mode; the zero-tick wait makes the next update pick a new action.
    */
   public void resetState() {
      followingPath = false;
      wait(0);
   }

   /**
    * Replaces the queue with a walking turn away from runPos and a run of runDist; running 10
    * units takes 3 ticks. If runPos shares an x or y with the ant, the turn is skipped.
    */
   public void runFrom(Point runPos, int runDist) {
      running = true;

      queue.removeAllElements();

      float dx = runPos.getXf() - getXf();
      float dy = runPos.getYf() - getYf();

      if(dx != 0 && dy != 0) {
         float rads = (float)(MathUtilities.atan2(dy, dx) + Math.PI);

         float rotDelta = (float)((getRotation() - rads + Math.PI * 2) % (Math.PI * 2));

         if(rotDelta > Math.PI) {
            queueAction(3, ticksForTurning((float)(Math.PI * 2) - rotDelta));
         } else {
            queueAction(2, ticksForTurning(rotDelta));
         }
      }

      queueAction(5, ticksForGoing(runDist));
   }

   /**
    * Index 0 makes an action run last; index queue.count makes it run next.
    */
   public void insertAction(AntAction action, int i) {
      queue.insertElement(action, i);
   }

   public void queueAction(int action, int ticks) {
      AntAction a = new AntAction();
      a.state = action;
      a.data.ticks = ticks;

      queueAction(a);
   }

   public void queueAction(AntAction action) {      
      insertAction(action, 0);
   }

   /**
    * Flings a living ant: clears the queue, sets a random heading and starts the endless state 19.
    */
   public void shake() {
      if(currentAction.state < 16) {
         queue.removeAllElements();
         ticksInState = 0;

         currentAction = AntAction.make(19, -1);

         setRotation(Util.frnd(0, (float)(Math.PI * 2)));
      }
   }

   /**
    * setupDeadState keeps state 23 and kills the ant immediately. The colour then flashes yellow
    * and back with waits of 0.125 forever, and after a 0.75 wait the usual death animation runs.
    */
   public void zap() {
      currentAction.state = 23;
      setupDeadState();
      Achievements.zap();
      setImage(zappedImg);

      final Vector c = new Vector();
      c.addElement(new WaitAction(0.125f));
      c.addElement(new ColorAction(this, 0, new RGBAColor(1, 1, 0, 1)));
      c.addElement(new WaitAction(0.125f));
      c.addElement(new ColorAction(this, 0, new RGBAColor(1, 1, 1, 1)));

      SequenceAction b = new SequenceAction(c);

      RepeatForeverAction a = new RepeatForeverAction(b);
      addAction(a);

      final Vector c2 = new Vector();
      c2.addElement(new WaitAction(0.75f));
      c2.addElement(new CallFunctionAction(new Runnable() {
         public void run() {
            animateDeath();
         }
      }));
      addAction(new SequenceAction(c2));
   }

   /**
    * State 21 is set before die so it remains the death state.
    */
   public void blowUp() {
      currentAction.state = 21;

      if(followingPath) {
         Achievements.pathIntoExplosion();
      }
      Achievements.blowedUp();

      die();
   }

   /**
    * A rock landing crushes an ant under it, leaves a frozen ant in place, and makes any other
    * living ant within 50 flee Util.rnd(100, 150) units.
    */
   public void squash(Rock r) {
      if(currentAction.state >= 16) {
         return;
      }

      if(r.getScaledRect().doesIntersect(getRect())) {
         Achievements.rockCrusher();
         squashToDeath();
      } else if(currentAction.state == 15) {
         return;
      } else if(distanceToItem(r) < 50) {
         resetState();
         runFrom(r.cachedPosition, Util.rnd(100, 150));
      }
   }

   /**
    * Invincible ants survive; crushing a frozen ant also records a shatter.
    */
   public void squashToDeath() {
      if(invincible) {
         return;
      } else if(currentAction.state == 15) {
         Achievements.shatter();
      }

      currentAction.state = 20;
      Achievements.crushed();

      die();
      anthill.playSound(Anthill.AnthillSoundCrushingAnt);
   }

   public void burnToDeath() {
      currentAction.state = 18;
      Achievements.burned();

      die();
      anthill.playSound(Anthill.AnthillSoundAntBurnt);
   }

   public void drown() {
      currentAction.state = 22;

      die();
   }   

   /**
    * Dies through setupDeadState with state 24 but without animateDeath; update keeps animating
    * it.
    */
   public void getCaught() {
      queue.removeAllElements();
      resetState();

      currentAction.state = 24;
      setupDeadState();

      if(anthill.shouldPlayAnnoyingSound(Anthill.AnthillSoundAntKilledByAnt)) {
         anthill.playSound(Anthill.AnthillSoundAntKilledByAnt);
      }
   }

   /**
    * Each death path sets its own state first, and setupDeadState keeps any state of 16 or above.
    */
   public void die() {
      setupDeadState();

      animateDeath();
   }

   /**
    * Clears the queue, stops running and sets an open-ended state of at least 16. The guards in
    * update, newDestination, itemDeleted, eventOccurred and shake test for that state. It then
    * notifies listeners and the anthill.
    */
   public void setupDeadState() {
      Achievements.killAnt();
      queue.removeAllElements();
      ticksInState = 0;
      running = false;
      currentAction = AntAction.make(Math.max(currentAction.state, 16), -1);

      notifier.post(this, ANT_DIED_NOTIFICATION, null);
      anthill.antDied(this);
   }

   /**
    * Shows the ghost image at a random angle, fades out while spinning one full turn (duration
    * argument 4), then removes the ant.
    */
   public void animateDeath() {
      setImage(deathImg);
      setRotation(Util.frnd(0, (float)(Math.PI * 2)));

      final Vector a = new Vector();
      final Vector c = new Vector();
      c.addElement(new FadeToAction(4, this, 0));
      c.addElement(new RotationAction(this, (float)(Math.PI * 2), 4));

      a.addElement(new CompositeAction(c));
      a.addElement(new CallFunctionAction(new Runnable() {
         public void run() {
            remove();
         }
      }));
      addAction(new SequenceAction(a));
   }

   /**
    * Starts invisible and invincible, fades in with duration argument 1, then becomes vulnerable.
    */
   public void emergeFromHill() {
      setOpacity(0.0f);
      invincible = true;

      Vector actions = new Vector();
      actions.addElement(new FadeToAction(1.0f, this, 1.0f));
      actions.addElement(new CallFunctionAction(new Runnable() {
         public void run() {
            makeVincible();
         }
      }));

      addAction(new SequenceAction(actions));
   }

   /**
    * Starts a 200-tick eating action if the ant is within the food's width, otherwise walks back
    * to the food. update eats only on that action's first tick, so each munch gives one bite.
    */
   public void munch() {
      if(distanceToItem(destination) > ((Food)destination).getWidth()) {
         doDestinationAction();
      } else {
         walkingToDestination = false;
         ticksInState = 0;
         currentAction = AntAction.make(10, EAT_LENGTH);
      }
   }
}
