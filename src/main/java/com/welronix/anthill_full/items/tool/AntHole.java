/*
 * Models a growing ant hill built from seven stacked image children plus a flag. Its fractional
 * size fSize drives the child scales, ant spawning and removal. A main hill of a color grows
 * toward MAX_ANTHOLE while that color's ants are below their cap. A secondary hill shrinks every
 * update until it is removed. The static someRedHillExists and someBlackHillExists flags are
 * shared by all hills and steer ant counting, flag visibility and red-ant drops. A full main hill
 * bursts ants, and a drowned one respawns elsewhere through shrinkAndRestart.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Util;
import com.welronix.ui.View;
import com.welronix.ui.action.ScaleAction;
import com.welronix.util.Insets;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class AntHole extends Item {
	public static final float DEFAULT_SPEED_PER_ANT = 0.005f;

	public static final int MAX_ANTHOLE = 43;
	public static final int MIN_ANTHOLE_DISTANCE = 130;
	
	private static final String blackFlag = "blackflag.png";
	private static final String redFlag = "redflag.png";

	/**
	 * Growth per missing ant per update; grow also drops any step smaller than this.
	 */
	public float speedPerAnt;

    private static final String[] hillImgs = {
        "hill1.png",
        "hill2.png",
        "hill3.png",
        "hill4.png",
        "hill5.png",
        "hill6.png",
        "hill7.png",
    };

	public static boolean someRedHillExists() { return someRedHillExists; }
	public static boolean someBlackHillExists() { return someBlackHillExists; }
	
	private static boolean someRedHillExists = false;
	private static boolean someBlackHillExists = false;
	
	private Item flag; 
	private Item hole; // the top item that sits on the hill

	/**
	 * burstAnts makes update call burstAnt; burstingAnts also blocks the random single spawns, and
	 * the two are cleared together.
	 */
	private boolean burstAnts = false;
	
	public static void doPreloadImages() {
		
	}
	
	/**
	 * Finds the {@link Anthill#hills main hill} of opposing color, and moves
	 * the supplied <code>pos</code> out to {@link #MIN_ANTHOLE_DISTANCE} px away
	 * 
	 * @param red
	 *            The color of the hill you want to put down
	 * @param pos
	 *            The location you want to put the hill
	 * @param anthill
	 * @return <code>pos</code> if it's not within
	 *         {@link #MIN_ANTHOLE_DISTANCE} of a main hill of opposing color,
	 *         or the point on the circle of radius
	 *         {@link #MIN_ANTHOLE_DISTANCE} surrounding the main hill.
	 */
	public static Point nearestSuitableHillLocationForHillOfColor(boolean red, Point pos, Anthill anthill) {
		AntHole other = null;
		// Only the first opposing main hill in list order is used.
		for (int i = 0; i < anthill.hills.size(); i++) {
			AntHole h = (AntHole) anthill.hills.elementAt(i);
			if (h.isMainHill() && h.isRedHill() != red) {
				other = h;
				break;
			}
		}

		Point rv = pos;

		if (other == null) {
			return rv;
		}
		
		Point opos = other.cachedPosition;
		
		float yd = opos.getY() - pos.getY();
		float xd = opos.getX() - pos.getX();
		float hyp = Util.hypot(xd, yd);
		

		if ( hyp < MIN_ANTHOLE_DISTANCE) {
			// (xd, yd) points from pos to the other hill, so adding pi points from that hill back
			// to pos. Example: other at (100, 100) and pos at (150, 100) give xd -50, angle pi,
			// theta 2pi and the result (230, 100).
			float theta = (float)(MathUtilities.atan2(yd,xd) + Math.PI);
			float x = (float)(opos.getX() + Math.cos(theta) * (double)MIN_ANTHOLE_DISTANCE);
			float y = (float)(opos.getY() + Math.sin(theta) * (double)MIN_ANTHOLE_DISTANCE);
			rv = Point.makePoint(x,y);
		}
		
		return rv;
	}
	
	public void initContents() {
		// hill7 goes in first at index 0 and hill1 last at index 6, so index k holds hillImgs[6 -
		// k]; every child starts at scale 0.
		for(int i=6;i>=0;i--)  {
			Item item = new Item(hillImgs[i]);
			item.setAnchorPoint(0.5f, 0.5f);
			item.setScale(0);
			insertChild(item, 6-i);
		}
		// Read before the flag is inserted, so hole is hill1 at index 6, while updateSize scales
		// indexes 0 to 5 by growth.
		hole = (Item) getChildrenNodes().lastElement();

		flag = new Item(redHill ? redFlag : blackFlag);
		flag.setAnchorPoint(0.5f, 0.5f);
		insertChild(flag,7);

		// only show flags once a red hill exists
		flag.setVisible(someRedHillExists);

	}

	public static AntHole makeAntHoleAt(Point position, Anthill anthill) {
		AntHole h = new AntHole(position, anthill);
		h.enabled = true;
		anthill.addItem(h);
		return h;
	}
	
	public AntHole(Point pos, Anthill anthill) {
		super(pos, anthill);
		zPosition = 3;
        speedPerAnt = DEFAULT_SPEED_PER_ANT;

		initContents();
		sizeToFit();
	}

    @Override
    public boolean isDestination() {return false; }

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	private Rect tr = Rect.makeRect(0, 0, 0, 0);
	private Insets ti= Insets.makeInsets(0, 0, 0, 0);
	public int size = 0;
	private float fSize = 0;
	private boolean burstingAnts = false;
	private boolean mainHill = false;
	private boolean redHill = false;
	public boolean placing = false;
	
	public boolean isRedHill() {
		return redHill;
	}
	public void startBurstingAnts() {
		if(isMainHill() && size == MAX_ANTHOLE) {
			burstingAnts = true;
			burstAnts = true;
		}
	}
	
    @Override
    public void sizeToFit() {
		int bcnt = getChildrenNodes().size();
		Rect bnd = new Rect.Int(0,0,0,0);
		for(int i=0;i<bcnt;i++) 
			bnd.union( ((View)getChildrenNodes().elementAt(i)).getRect());
	
		// A negative origin is taken off the size: x -10 and width 50 give width 40.
		if(bnd.getX() < 0) bnd.setWidth(bnd.getWidth()+bnd.getX());
		if(bnd.getY() < 0) bnd.setHeight(bnd.getHeight()+bnd.getY());
	
    	super.setSize(bnd.getWidth(), bnd.getHeight());
    }
    
	@Override
	public void update(float dt) {
		super.update(dt);
		
		// Red hills always show their flag; black ones show it only once a red main hill has been
		// set.
		flag.visible = (redHill || someRedHillExists) ;
		if (flag.visible) {
			flag.setPosition(getWidth()/2-45, getHeight()/2-20);
		}
		// A hill being placed neither grows, shrinks nor spawns.
		if (placing) return;

		// burst more ants when big.
		int cnt;
		float maxcnt;
		
		if (someRedHillExists) {
			if (redHill) {
				cnt = anthill.redAntCount();
			} else {
				cnt = anthill.blackAntCount();
			}
		} else {
			cnt = anthill.antCount();
		}
		// One rarity step per four ants of the counted color, so 37 ants give 9. The random range
		// below widens and single spawns get rarer as the population grows.
		int antBurstRarity = (int)((cnt / 1f) / 4f);
		
		if (someRedHillExists) {
			if (redHill) {
				maxcnt = anthill.maxRedAnts();
			} else {
				maxcnt = anthill.maxBlackAnts();
			}
		} else {
			maxcnt = anthill.maxAnts();
		}

		// Always shrink if we're on water
		if (WaterTool.isRectInWater(hillRect())) {
			shrinkAndRestart(1);
			
			if (burstingAnts) {
				burstAnts = false;
				burstingAnts = false;
			}
			return;
		}

		
		if(size == MAX_ANTHOLE && !burstingAnts 
				&& cnt < maxcnt
				&& Util.rnd(-antBurstRarity, antBurstRarity) == 0 && !anthill.inKillingRace()
				) {
			makeAnt();
		}
		
		// Ant grow cycle...
		if (isMainHill()) {
			// Grow at a normal rate up to the required number of ants
			if (size < MAX_ANTHOLE) {
				// Growth scales with the shortfall: cap 50, count 30 and speedPerAnt 0.005 add 0.1
				// per update.
				int growBy = (int)maxcnt - cnt;
				if (growBy > 0) {
					grow(speedPerAnt * growBy);
				}
				
			}
		} else  {
			// Raising size off 0 keeps shrink from returning early, so a secondary hill whose
			// fSize is already near 0 still gets removed.
			if(size <= 0) size = 1;
			shrink(0.05f);
		}

		if(burstAnts) {
			burstAnt();
		}

	}
    
    public void makeAnt() {
    	boolean drop = false;
    	if (!someRedHillExists) {
    		// With no red main hill, a red ant is dropped in from off screen with probability
    		// percentMaxRedAnts and walks to this hill.
    		drop = Util.frnd(0, 1) <= anthill.percentMaxRedAnts();
    	}

    	Point pos;
    	if (drop) {
    		pos = AntUtil.rndOffscreenPoint(22, 22);
    	} else {
        	// A new point, so the offset leaves cachedPosition where it is.
        	pos = new Point.Float(cachedPosition);
    		pos.offset(-20,-10);
    	}
		Ant a = Ant.makeAntAt(pos, anthill, anthill.ant_layer);

		a.setRed(redHill);
		if (drop) {
    		a.setRed(true);
    		a.walkTo(cachedPosition, 50);
		} else {
    		a.emergeFromHill();
		}
    }
    
    
    /**
     * Adds one ant per call while this is a full main hill below its color's cap; otherwise it
     * ends the burst by clearing both flags.
     */
    public void burstAnt() {
		int maxcnt;
		int cnt;
		if (someRedHillExists) {
			maxcnt = redHill ? anthill.maxRedAnts() : anthill.maxBlackAnts();
			cnt = redHill ? anthill.redAntCount() : anthill.blackAntCount();
		} else {
			maxcnt = anthill.maxAnts();
			cnt = anthill.antCount();
		}
    	
    	if(isMainHill() && cnt < maxcnt && size >= MAX_ANTHOLE) {
    		makeAnt();
    	} else {
    		burstAnts = false;
    		burstingAnts = false;
    	}
    }
    
    
    public void updateSize()
	{
		Vector children = getChildrenNodes();
		int oldSize = this.size;

		// Snaps the fractional size: below speedPerAnt counts as empty, and within speedPerAnt of
		// 43 counts as full.
		if(fSize < speedPerAnt) { fSize = size = 0; } // no tiny nests
		else if (fSize > MAX_ANTHOLE-speedPerAnt) { fSize = size = MAX_ANTHOLE; }
		else this.size = (int) fSize;

		// A jump of more than one unit, as from setSize or a drowning shrink, animates the
		// children over 0.1; smaller steps set the scale directly.
		boolean sizeChanged = Math.abs(oldSize - this.size) > 1;
		
		boolean bursting = false;
		// A full hill is scaled as size 42 and set back to 43 before returning.
		if(this.size == MAX_ANTHOLE) {
			bursting = true;
			this.size = (MAX_ANTHOLE-1);
		}

		final int delta = 42 / 6;
		// Child i starts growing once fSize passes i * 7 and reaches scale 1 at 42. At fSize 21,
		// child 0 gets 21/42 = 0.5, child 2 gets 7/28 = 0.25, and child 3 stays at 0.001.
		float scaleSize = Math.min(this.fSize, MAX_ANTHOLE-1);
		for(int i=0;i<6;i++)
		{
			int personal_size = (i*delta);
			float scale = 0.001f;
			if(scaleSize > personal_size) {
				scale = (scaleSize-personal_size) / (float)((MAX_ANTHOLE-1) - personal_size);
			}
			Item item = (Item)children.elementAt(i);
			if (sizeChanged)
				addAction(new ScaleAction(item, 0.1f, item.getScaleX(), scale));
			else
				item.setScale(scale);
		}
        
		// The hole and flag pop in only while placing or when full, and drop to 0.01 otherwise;
		// removing their actions first stops an earlier scale animation from overriding the new
		// one.
		if (placing || bursting) {

			if (bursting) {
				size = MAX_ANTHOLE;
			}

			hole.removeAllActions();
			flag.removeAllActions();

	        addAction(new ScaleAction(hole, 0.1f, hole.getScaleX(), 1));
	        addAction(new ScaleAction(flag, 0.25f, flag.getScaleX(),1));

		} else {
			hole.removeAllActions();
			flag.removeAllActions();

	        hole.setScale(0.01f);
	        flag.setScale(0.01f);
		}
	}
    

	
    public Rect hillRect() {
    	// The hit area is centred on the position and is half the view's width and height when
    	// full; a 100 by 80 hill at fSize 43 gives 50 by 40.
    	float scale = fSize / (float)MAX_ANTHOLE / 2.0f;
    	float width = getWidth() * scale;
    	float height = getHeight() * scale;
    	float x = getX() - ((getWidth() / 2) * scale);
    	float y = getY() - ((getHeight() / 2) * scale);
    	return Rect.makeRect(x, y, width, height);
    }
	
	public float shrink(float f) {
		if (size == 0) return 0;
		
		f = Math.abs(f);
		
		fSize -= f;
		updateSize();

		// Removing a main hill clears its color's shared flag, which changes how every other hill
		// counts ants.
		if(size == 0) {
			remove();

			if (mainHill) {
				if (redHill) someRedHillExists = false;
				else someBlackHillExists = false;
			}
		}
		return f;
	}
	
	public float grow(float f) {
		if (size == MAX_ANTHOLE || !mainHill) {
			return 0;
		}
		
		f = Math.abs(f);
		
		if (f < speedPerAnt) {
			return 0;
		}
		
		fSize+=f;
        updateSize();
        
        Vector squashers = anthill.squashersOverlappingArea(hillRect());
        for (int i = 0; i < squashers.size(); i++) {
        	Rock squash = (Rock)squashers.elementAt(i);
            
            float dx = squash.getX() - getX();
            float dy = squash.getY() - getY();
            float dist = Util.hypot(dx, dy);
            
            // Each overlapping rock is pushed straight away from the hill centre by a vector of
            // length f, because (dx, dy) is scaled by f / dist.
            float vel = f / dist;
            
            squash.pushWithVectorX(dx * vel, dy * vel);
        }
        
		// Reaching full size restores the default growth speed and starts the ant burst.
		if (size == MAX_ANTHOLE) {
			speedPerAnt = DEFAULT_SPEED_PER_ANT;
			
			if (anthill.shouldPlayAnnoyingSound(Anthill.AnthillSoundHillFinished)) {
				anthill.playSound(Anthill.AnthillSoundHillFinished);
			}
			startBurstingAnts();
			
		}
		return f;
	}
	
    /* To allow the bottom spawners to replace themselves as needed. */
    public AntHole shrinkAndRestart(float amount) {
    	if (size > 0) {
    		shrink(amount);
    		
    		// A drowned main hill is replaced. Random on-screen points are tried until one, after
    		// being moved clear of the opposing main hill, is not underwater. setRedHill runs
    		// before setMainHill because setMainHill reads redHill to set the shared flag and
    		// demote hills of the same color.
    		if (size == 0 && mainHill) {
    			Point pt;
    			do {
    				Point upper = AntUtil.rndOnscreenPoint(10);
    				pt = nearestSuitableHillLocationForHillOfColor(redHill, upper, anthill);
    			} while(WaterTool.isPointUnderwater(new Point.Int(pt)));

    			AntHole anthole = makeAntHoleAt(pt, anthill);
    			anthole.setRedHill(redHill);
    			anthole.setMainHill(true);
				anthole.size = 0;
    			
    			anthill.broadcastNewDestination(anthole);

    			return anthole;
    		}
    	}
    	return null;
    }
    

    public boolean isMainHill() {
    	return mainHill;
    }

	
	public void setRedHill(boolean b) {
		redHill = b;
		flag.setImageName(redHill ? redFlag : blackFlag);
	}

	public void setMainHill(boolean b) {
		mainHill = b;

		if (mainHill) {
			// These flags are set only here; shrink and shake clear them.
			someRedHillExists |= redHill;
			someBlackHillExists |= !redHill;

			// demote all other hills of the same color
			for(int i=0; i<anthill.hills.size(); i++)
			{
				AntHole d = (AntHole) anthill.hills.elementAt(i);
				// Demotion writes mainHill directly rather than calling setMainHill, so the shared
				// flags are left as they are.
				if ((d == this) == false) {
					if (d.redHill == redHill) {
						d.mainHill = false;
					}
				}
			}
		}
	}

	/**
	 * Sets both the integer and the fractional size, then rescales; a change of more than one unit
	 * is animated.
	 */
	public void setSize(int s) {
		size = s;
		fSize = size;
		updateSize();
	}

	@Override
	public void shake() {
		// Shaking removes the hill whatever its size.
		remove();
		
		if (mainHill) {
			if(redHill) someRedHillExists = false;
			else someBlackHillExists = false;
		}
	}

}
