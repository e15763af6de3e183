/*
 * Runs the main play scene of an ant-farm simulation: it builds a stack of draw layers and a
 * sliding HUD of tool buttons, turns touches into the selected tool's create, move and finish
 * cycle, and advances the world once per frame through update. Ants and items go into typed lists
 * (ants, hills, rocks, foods, mines and so on) at once, but they join the master items list and
 * the draw layers only on the next update, through pending add and delete queues. Red and black
 * ants are also kept in two AntArrays, which fighting, races and the ant ratio controls read.
 * Races and wars share curItem, redTeam, blackTeam, persistentToolWar and inKillingRace, and
 * raceOver resets them. Settings persist through Preferences in loadGame and saveGame.
 */
package com.welronix.anthill_full;

import android.os.Build;

import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.nontool.Leaf;
import com.welronix.anthill_full.items.nontool.Smoke;
import com.welronix.anthill_full.items.nontool.Spider;
import com.welronix.anthill_full.items.tool.AntHole;
import com.welronix.anthill_full.items.tool.Blower;
import com.welronix.anthill_full.items.tool.DrawnPath;
import com.welronix.anthill_full.items.tool.Firecracker;
import com.welronix.anthill_full.items.tool.Flamethrower;
import com.welronix.anthill_full.items.tool.Food;
import com.welronix.anthill_full.items.tool.Freezeray;
import com.welronix.anthill_full.items.tool.Laser;
import com.welronix.anthill_full.items.tool.Lightning;
import com.welronix.anthill_full.items.tool.Magnet;
import com.welronix.anthill_full.items.tool.Mine;
import com.welronix.anthill_full.items.tool.Rock;
import com.welronix.anthill_full.items.tool.Sunlight;
import com.welronix.anthill_full.items.tool.WaterTool;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.AntArray;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.anthill_full.utility.Sound;
import com.welronix.anthill_full.utility.Util;
import com.welronix.anthill_full.views.AnimateButton;
import com.welronix.anthill_full.views.Antometer;
import com.welronix.anthill_full.views.DragButton;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

/**
 * The scene owns every live ant and item, plus the tool state that touches drive. Other classes
 * reach back into it through public fields such as ants, hills, burnRect and the layer views, and
 * through callbacks such as addAnt, deleteItem and antDied.
 */
public class Anthill extends Scene {
	/**
	 * Indexed by the AnthillSound* constants below. playSound and stopSound look a sound up by the
	 * file name stored at that index, so the order here must match those constants.
	 */
	public static final String[] soundFiles = { "eating_strawberry.ogg",
										"building_hill.ogg",
										"button_click_mini.ogg",
										"glass_burning2.ogg",
										"burning_ant2.ogg",
										"burned_crushed1.ogg",
										"button_click.ogg",
										"move_rock.ogg",
										"rockdrop.ogg",
										"rock_groundhit.ogg",
										"strawberry_groundhit.ogg",
										"ant_killed_by_ant.ogg",
										"flame_whoosh2.ogg",
										"hill_complete2.ogg",
										"rock_hit_rock.ogg",
										"antometer.ogg",
										"explosion.ogg",
										"armmine.ogg",
										"beep.ogg",
										"warning.ogg",
										"fuse.ogg",
										"flamethrower.ogg",
										"laserstart.ogg",
										"laserloop.ogg",
										"laserdie.ogg",
										"zap.ogg",
										"freezeray.ogg",
										"freeze.ogg",
										"fan.ogg",
										"rain.ogg",
										"lightning.ogg",
										"fizzle.ogg",
										"antsgomarching.ogg"
									};
	/**
	 * Parallel to soundFiles, with 33 entries for 33 files. playSound applies the flag at the same
	 * index, so a sound marked true keeps repeating until stopSound is called for it.
	 */
	private static final boolean[] loops = { false, true, false, true, false, false, false, true, false, false, false, false, false, false, false, true, false, false, false, false, false, true, false, true, false, false, true, false, true, true, false, false, true};	
	
	
	public static final float FPS = 30;
	public static final float BASE_FPS = 1;
	
	/**
	 * Each constant is an index into both soundFiles and loops; AnthillSoundCount is the length of
	 * both tables.
	 */
	public static final int AnthillSoundEating = 0;
	public static final int AnthillSoundBuilding = 1;
	public static final int AnthillSoundClicked = 2;
	public static final int AnthillSoundBurning = 3;
	public static final int AnthillSoundAntScreaming = 4;
	public static final int AnthillSoundCrushingAnt = 5;
	public static final int AnthillSoundPop = 6;
	public static final int AnthillSoundRockMoving = 7;
	public static final int AnthillSoundRockFalling = 8;
	public static final int AnthillSoundHardImpact = 9;
	public static final int AnthillSoundSoftImpact = 10;
	public static final int AnthillSoundAntKilledByAnt = 11;
	public static final int AnthillSoundAntBurnt = 12;
	public static final int AnthillSoundHillFinished = 13;
	public static final int AnthillSoundRockHitRock = 14;
	public static final int AnthillSoundAntometer = 15;
	public static final int AnthillSoundExplosion = 16;
	public static final int AnthillSoundArmMine = 17;
	public static final int AnthillSoundMineBeep = 18;
	public static final int AnthillSoundMineWarning = 19;
	public static final int AnthillSoundFuse = 20;
	public static final int AnthillSoundFlamethrower = 21;
	public static final int AnthillSoundLaserStart = 22;
	public static final int AnthillSoundLaserLoop = 23;
	public static final int AnthillSoundLaserDie = 24;
	public static final int AnthillSoundAntZap = 25;
	public static final int AnthillSoundFreezeray = 26;
	public static final int AnthillSoundAntFreeze = 27;
	public static final int AnthillSoundFan = 28;
	public static final int AnthillSoundRain = 29;
	public static final int AnthillSoundThunder = 30;
	public static final int AnthillSoundFizzle = 31;
	public static final int AnthillSoundAntsGoMarching = 32;
	public static final int AnthillSoundCount = 33;
	
	/**
	 * Frame-rate cutoff used by profile. A measured rate below 36 marks the device slow, which
	 * caps getMaxAnts at 50 instead of 180.
	 */
	private static final int SLOW_DEVICE = 36;
	
	/**
	 * With threshold 1, shouldPlayAnnoyingSound allows two plays of a sound. Later calls are
	 * refused until the 15-second timer started by the first play resets the counter.
	 */
	private static final int threshold = 1;
	private static final float timelimit = 15;
	/**
	 * One counter per sound index, all 33 starting at zero. It is static, so the counts are shared
	 * by every Anthill instance.
	 */
	private static int[] isSoundAnnoying = {
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0
	};
	
	/**
	 * Run by the delayed action that shouldPlayAnnoyingSound schedules, which lets a throttled
	 * sound play again.
	 */
	public void resetSoundIsAnnoying(int snd) {
		isSoundAnnoying[snd] = 0;
	}
	
	/**
	 * Filled from layout keys leafPos0 through leafPos6 in setupControls and used only by
	 * splashScreen.
	 */
	private static Point[] leafPositions = new Point[7];
	/**
	 * One offset per tool id from 0 to 13, read by key dragOffset0 to dragOffset13.
	 * doCurrentActionAtPoint and moveCurrentActionToPoint add the offset for the current tool to
	 * the touch point before using it.
	 */
	private static Point[] dragOffsets = new Point[14];
	/**
	 * Indexed by tool id like dragOffsets. setCurrentAction reads it only for the six tools that
	 * can start a race.
	 */
	private static Point[] raceButtonOffsets = new Point[14];
	
	/**
	 * Read from the layout in setupControls and kept public and static so other classes can use
	 * them without an Anthill reference.
	 */
	public static float underwaterCoefficient0;
	public static float underwaterCoefficient1;
	public static float underwaterCoefficient2;
	public static float underwaterCoefficient3;
	
	/**
	 * Tool and button ids. They are stored in each button's tag and in currentAction, and they
	 * index dragOffsets and raceButtonOffsets, so tool ids must stay below AnthillToolCount.
	 */
	public static final int AnthillNone = 0;
	public static final int AnthillBurnAnts = 1;
	public static final int AnthillSquashAnts = 2;
	public static final int AnthillFeedAnts = 3;
	public static final int AnthillMoveHill = 4;
	public static final int AnthillSetPath = 5;
	public static final int AnthillPlaceMine = 6;
	public static final int AnthillAttractAnts = 7;
	public static final int AnthillThrowFirecracker = 8;
	public static final int AnthillUseFlamethrower = 9;
	public static final int AnthillShineLaser = 10;
	public static final int AnthillFreezeAnt = 11;
	public static final int AnthillFanAnts = 12;
	public static final int AnthillDrownAnts = 13;
	public static final int AnthillScrollRight = 15;
	public static final int AnthillScrollLeft = 16;
	public static final int AnthillSpider = 17;
	public static final int AnthillBlackHill = 18;
	public static final int AnthillRedHill = 19;
	public static final int AnthillRace = 20;
	public static final int AnthillAbout = 21;
	public static final int AnthillBuyNow = 22;
	public static final int AnthillExit = 23;
	
	/**
	 * Length of the per-tool offset arrays, which cover the ids AnthillNone (0) through
	 * AnthillDrownAnts (13).
	 */
	public static final int AnthillToolCount = 14;
	
	// Item type flags for getItemCount
	public static final int AnthillItemAnt = 1;
	public static final int AnthillItemFood = 2;
	public static final int AnthillItemRock = 4;
	public static final int AnthillItemHill = 8;
	public static final int AnthillItemLeaf = 16;
	public static final int AnthillItemMine = 32;
	public static final int AnthillItemLaser = 64;
	public static final int AnthillItemWater = 128;
	
	/**
	 * Lower bound applied by setMaxAnts, so the ant limit never drops below 1.
	 */
	public static final int MIN_ANTS = 1;
	
	private static final float H = 0;
	/**
	 * 360/8 is integer division giving 45, so DR is 45 degrees in radians, about 0.785.
	 */
	private static final float DR = (360/8) * (3.14159265359f/180);
		
	/**
	 * UR is 3π/4 (135 degrees), and V below is π/2 (90 degrees). Both are ant rotations in
	 * radians.
	 */
	private static final float UR = 3 * (3.14159265359f/4);
	private static final float V = 90 * (3.14159265359f/180);
	
	/**
	 * Caps on rocks, mines and food. cleanUpRocks enforces the rock cap, and finishCurrentAction
	 * and deleteItem hide or show the mine and feed buttons at the other two.
	 */
	public static final int MAX_ROCKS = 20;
	public static final int MAX_MINES = 10;
	public static final int MAX_STRAWBERRIES = 5;
	
	/**
	 * splashScreen creates 64 ants; index i is red when i is below 35.
	 */
	private static final int splashAntCount = 64;
	private static final int splashRedAntCount = 35;
	// The first splashRedAntCount entries belong to red ants.
	private static final float[] splashRotations = {
		V,
		DR * 1,
		V,
		UR,
		V,
		UR,
		0.00000f,
		DR * 1,
		V,
		V,
		DR * 1,
		0.00000f,
		UR,
		UR,
		0.00000f,
		DR * 1,
		V,
		DR * 1,
		0.00000f,
		UR,
		V,
		UR,
		V,
		V,
		DR * 1,
		UR,
		DR * 1,
		V,
		0.00000f,
		V,
		0.00000f,
		V,
		0.00000f,
		V,
		V,
		4.9741f,
		4.9741f,
		4.9741f,
		4.3633f,
		4.3633f,
		4.3633f,
		0.00000f,
		V,
		V,
		V,
		1.2217f,
		1.2217f,
		V,
		V,
		V,
		0.00000f,
		0.00000f,
		V,
		DR * 1,
		0.00000f,
		UR,
		V,
		DR * 1,
		0.00000f,
		DR * 1,
		V,
		UR,
		0.00000f,
		DR * 1,
	};
		
	/**
	 * Tells touchMove whether dragging with a tool only moves the held item. For the magnet and
	 * path tools it returns false, so a drag with no held item starts a new one at the finger.
	 */
	public static boolean dragButton(int tool) {
		switch (tool) {
		case AnthillAttractAnts:
		case AnthillSetPath:
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * Filled from layout keys splashPos1 through splashPos64; key n goes into index n-1.
	 */
	private static Point[] splashPositions = new Point[64];
	
	
	// zPosition
	
	public View puddle_layer = new View();
	/**
	 * Each layer below matches one zPosition value in addItemToLayer. setupControls adds them to
	 * the scene in the same order.
	 */
	public View puddle_ripple_layer = new View();
	public View puddle_clip_layer = new View();
	public View ant_hole_layer = new View();
	public View low_leaves_layer = new View();

	public View mine_layer = new View();
	public View lightning_strike_layer = new View();

	/**
	 * Ants are created straight into this atlas group by Ant.makeAntAt, so addItemToLayer has no
	 * case for them.
	 */
	public AtlasSpriteGroup ant_layer = new AtlasSpriteGroup("ants.atlas"); 
	
	public View ant_flame_layer = new View();
	public View high_leaves_layer = new View();
	public View food_layer = new View();
	public View rock_layer = new View();
	public View floating_mine_layer = new View();
	public View laser_layer = new View();
	
	public View water_drops_layer = new View();
	public View lightning_layer = new View();
	public View dead_ant_layer = new View();
	public View flame_layer = new View();
	public View smoke_layer = new View();
	public View shadow_layer = new View();
	public View magnet_layer = new View();
	public View spider_layer = new View();
	public View falling_rock_layer = new View();
	public View cloud_layer = new View();
	public View path_layer = new View();
	
	/**
	 * Added to the scene after all the other layers in setupControls, with per-sprite colouring
	 * turned on.
	 */
	public AtlasSpriteGroup fallenDroplets = new AtlasSpriteGroup("raindrop.atlas");
	
	/**
	 * Routes an item to the layer for its zPosition, from 0 to 24. Value 7 and anything outside
	 * that range fall to the default branch and are attached nowhere.
	 */
	private void addItemToLayer(Item i) {
		switch (i.zPosition) {
		case 0:
			puddle_layer.addChild(i);
			break;
		case 1:
			puddle_ripple_layer.addChild(i);
			break;
		case 2:
			puddle_clip_layer.addChild(i);
			break;
		case 3:
			ant_hole_layer.addChild(i);
			break;
		case 4:
			low_leaves_layer.addChild(i);
			break;
		case 5:
			mine_layer.addChild(i);
			break;
		case 6:
			lightning_strike_layer.addChild(i);
			break;
		case 8:
			ant_flame_layer.addChild(i);
			break;
		case 9:
			high_leaves_layer.addChild(i);
			break;
		case 10:
			food_layer.addChild(i);
			break;
		case 11:
			rock_layer.addChild(i);
			break;
		case 12:
			floating_mine_layer.addChild(i);
			break;
		case 13:
			laser_layer.addChild(i);
			break;
		case 14:
			water_drops_layer.addChild(i);
			break;
		case 15:
			lightning_layer.addChild(i);
			break;
		case 16:
			dead_ant_layer.addChild(i);
			break;
		case 17:
			flame_layer.addChild(i);
			break;
		case 18:
			smoke_layer.addChild(i);
			break;
		case 19:
			shadow_layer.addChild(i);
			break;
		case 20:
			magnet_layer.addChild(i);
			break;
		case 21:
			spider_layer.addChild(i);
			break;
		case 22:
			falling_rock_layer.addChild(i);
			break;
		case 23:
			cloud_layer.addChild(i);
			break;
		case 24:
			path_layer.addChild(i);
			break;
		default:
			break;
		}

	}
	
	/**
	 * These untyped Vectors hold the element type noted in each comment. Items are cast on every
	 * read, so a wrong type fails only at that read.
	 */
	public Vector/*<Mine>*/ mines;
	public Vector/*<Laser>*/ lasers;
	public Vector/*<Ant>*/ ants;
	public Vector/*<AntHole>*/ hills;
	/**
	 * Holds both rocks and foods, since addItem files every Rock, Food included, here. Squash
	 * checks and destinations() read this list, while rocks holds only non-food rocks.
	 */
	public Vector/*<Rock>*/ squashers;
	public Vector/*<Leaf>*/ leaves;
	public Vector/*<Rock>*/ rocks;
	/**
	 * Master list of live items and ants. It changes only inside updateAnts and updateItems, so
	 * code that walks it during a frame does not see it change.
	 */
	public Vector/*<Item>*/ items;
	public Vector/*<Food>*/ foods;
	public Vector/*<DrawnPath>*/ drawnPaths;
	
	/**
	 * Every button gets defaultListener, which sends its tag to clickedMenuButton.
	 */
	private Button aboutButton;
	
	private DragButton burnButton;
	private DragButton flamethrowerButton;
	private DragButton rockButton;
	private DragButton mineButton;
	private DragButton feedButton;
	private DragButton feedTypeButton;
	private DragButton hillButton;
	private DragButton firecrackerButton;
	private DragButton laserButton;
	private DragButton freezeButton;
	private DragButton fanButton;
	private AnimateButton pathButton;
	private AnimateButton magnetButton;
	private AnimateButton stormButton;
	private Button scrollRightButton;
	private Button scrollLeftButton;
	private Button spiderButton;
	private Button raceButton;
	private Button buyNowButton;
	private Button exitButton;
	
	private DragButton blackAnthillButton;
	private DragButton redAnthillButton;
	
	private Sprite hud;
	private View hud_layer;
	/**
	 * Set to true on the first update and otherwise only reset in onEnter.
	 */
	private boolean started;
	/**
	 * Pending changes, applied at the start of the next frame by updateAnts and updateItems.
	 */
	private Vector/*<Ant>*/ deleteAnts;
	private Vector/*<Item>*/ deleteItems;
	private Vector/*<Ant>*/ addAnts;
	private Vector/*<Item>*/ addItems;
	private Point hudRightPos;
	private Point hudLeftPos;
	/**
	 * Id of the selected tool. It selects the branch in doCurrentActionAtPoint,
	 * moveCurrentActionToPoint and finishCurrentAction, and it indexes dragOffsets.
	 */
	private int currentAction;
	/**
	 * The item being dragged for the current tool. During a flamethrower or freeze war it is the
	 * war tool, which stays alive across touch releases.
	 */
	private Item curItem;
	/**
	 * Latest drag location. POINT_ZERO means no move is pending, so updateTouch applies at most
	 * one move per frame.
	 */
	private Point touchPoint;		
	/**
	 * Per-colour ant lists, kept ordered by updateArrays and by the binary-index inserts in addAnt
	 * and changeAntColor. The enemy search in enemyAntTouchingAnt depends on that order.
	 */
	public AntArray redAnts;
	public AntArray blackAnts;
	
	public int redAntCount() { return redAnts.size(); }
	public int blackAntCount() { return blackAnts.size(); }
	
	/**
	 * Current ant limit, always clamped by setMaxAnts to between MIN_ANTS and getMaxAnts().
	 */
	private int maxAnts;
	
	public int maxAnts() {
		return maxAnts;
	}
	/**
	 * Black gets whatever the red share leaves. For example, 25 ants at a 0.3 ratio give 7 red and
	 * 18 black.
	 */
	public int maxBlackAnts() {
		return maxAnts - this.maxRedAnts();
	}
	/**
	 * The cast truncates: 25 × 0.3 = 7.5 becomes 7.
	 */
	public int maxRedAnts() {
		return (int)(maxAnts * percentMaxRedAnts);
	}
	
	public Point center;
	
	/**
	 * False while the splash ants are shown. Touch actions and fighting wait until
	 * finishSplashScreen sets it.
	 */
	private boolean splashComplete;
	
	/**
	 * Scales the fighting range in enemyAntTouchingAnt to 45 pixels times the value. A value of 0
	 * means that colour never attacks.
	 */
	public float blackAggressiveness;
	public float redAggressiveness;
	/**
	 * Fraction of maxAnts given to red ants, taken from the ant ratio control by changeAntRatio.
	 */
	private float percentMaxRedAnts;
	/**
	 * Set when the first hill of a colour is placed; destroyCity measures the war length from it.
	 */
	private long warBegan;
	public Point aboutButtonPos;
	
	public Point antometerLeftPos;
	public Point antometerRightPos;
	public Point spiderPos1;
	public Point spiderPos2;
	public Point spiderPos3;
	private Antometer antometer;
	
	/**
	 * Chosen by setHillType; decides the colour of hills the move-hill tool places.
	 */
	private boolean placeRedAnthills;
	
	/**
	 * Tool id of a running flamethrower or freeze war, or 0. While it is set, finishCurrentAction
	 * keeps the war tool alive on touch release.
	 */
	private int persistentToolWar;
	/**
	 * Typed as Object because a race team can be a Rock (tug of war), a Food (eating contest), an
	 * Ant (mine battle) or a whole AntArray (freeze war). A null pair means no team race is on.
	 */
	private Object blackTeam;
	private Object redTeam;
	/**
	 * Set by the flamethrower and laser races, which end when a colour runs out. antDied then
	 * raises killingRaceOver, and the next updateRaces handles it.
	 */
	private boolean inKillingRace;
	private boolean killingRaceOver;
	private int redAntsBurnt;
	private int blackAntsBurnt;
	private boolean antFrozen;
	/**
	 * Whack-a-mole counters; -1 means no game is running. whackCount counts rocks placed and
	 * moleCount counts hills, as reported in whackAMoleOver.
	 */
	private int whackCount;
	private int moleCount;
	/**
	 * Start time in milliseconds of the current race or whack-a-mole game. race also uses it to
	 * ignore a second press within 2 seconds.
	 */
	private long gameBegan;
	/**
	 * The pending delayed action that spawns the next spider, or null when no spawn loop is
	 * running.
	 */
	private SequenceAction spiderTimer;
	DialogView showingAlertTip;
	
	/**
	 * Cached result of isNook, computed once per process.
	 */
	private static boolean isNook;
	private static boolean checkedForNook = false;
	/**
	 * Matches a 600 × 1024 screen on Android device name "zoom2". The result is cached after the
	 * first call, so a later change of screen size is ignored.
	 */
	public static boolean isNook() {
		if (!Anthill.checkedForNook) {
			Anthill.checkedForNook = true;
			Anthill.isNook = false;
			// Detected by screen resolution and device name
		if (Director.screenSize.width == 600 && Director.screenSize.height == 1024 && Build.DEVICE.equals("zoom2")) {
			
				Anthill.isNook = true;
			}
		}
		return Anthill.isNook;
	}
	
	/**
	 * Reads the isFastDevice flag that profile stores on first launch; until then it reads as
	 * false and the 50-ant cap applies.
	 */
	public static int getMaxAnts() {
		if (Preferences.getSharedPreferences().getBoolean("isFastDevice")) {
			return 180;
		} else {
			return 50;
		}
	}
	
	/**
	 * Builds the whole scene at once by calling onEnter here instead of waiting for a scene-entry
	 * callback.
	 */
	public Anthill()
	{
		super();
		
		this.onEnter();
		
	}
	
	
	/**
	 * The order matters: setupControls builds the antometer that setMaxAnts in loadGame drives,
	 * and splashScreen needs the splash positions that setupControls loads.
	 */
	private void onEnter()
	{				             				
		
		// Added first, so this full-scene touch catcher sits under every layer and button added
		// later.
		this.addChild(this.touch_layer);
				
		setupVariables();
		
		setupControls();
		
		loadGame();
		
		started = false;
		
		splashScreen();
			 
	}
	
	
	/**
	 * Catches touches that no child handled. It runs tool actions only after the splash, and it
	 * returns true so it claims every touch.
	 */
	View touch_layer = new View()
	{
		// A touch down both creates the tool's item and applies the drag offset through
		// doCurrentActionAtPoint.
		public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			if (!super.touchDown(touch, event) && splashComplete) {
				doCurrentActionAtPoint(touch.getLocation());
			}
			return true;
		}
		
		public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
			if (!super.touchMove(touch, event)) {
				
				// For the magnet and path tools, a drag with no held item starts a new action at
				// the finger, with a pop sound.
				if (splashComplete && curItem == null && !dragButton(currentAction)) {
					
					playSound(AnthillSoundPop);
					
					doCurrentActionAtPoint(touch.getLocation());
				}
				
				// Only stored here. updateTouch applies it on the next frame, so several moves in
				// one frame become one.
				touchPoint = touch.getLocation();
			}
			return true;
		}
		
		// Ends the tool action, for example dropping a rock or planting a hill, through
		// finishCurrentAction.
		public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
			if (!super.touchUp(touch, event) && splashComplete) {
				finishCurrentAction();
			}
			return true;
		}
	};
	
	/**
	 * Gives every collection and counter its empty state before any ants or items exist.
	 */
	private void setupVariables()
	{
		center = Point.makePoint(Director.screenSize.width/2, Director.screenSize.height/2);
		
		deleteItems = new Vector(8);
		addItems = new Vector(8);
		deleteAnts = new Vector(8);
		addAnts = new Vector(8);
		items = new Vector(128);
		ants = new Vector(64);
		blackAnts = new AntArray(32);
		redAnts = new AntArray(32);
		hills = new Vector(4);
		leaves = new Vector(8);
		squashers = new Vector(25);
		rocks = new Vector(25);
		foods = new Vector(MAX_STRAWBERRIES);
		mines = new Vector(MAX_MINES);
		lasers = new Vector(10);
		drawnPaths = new Vector();

		// -1 marks "no whack-a-mole game"; whackAMole starts one only when whackCount is below
		// zero.
		whackCount = -1;
		moleCount = -1;

		
		// -1 means no ant limit has been saved for a mine battle to restore later.
		oldMaxAnts = -1;
		maxAntsDirection = 0;

		touchPoint = Point.makePoint(0, 0);
		
		showingAlertTip = null;
		
		// No burning or freezing happens until a tool sets burnAmt and burnRect.
		burnAmt = 0;
		burnRect = Rect.RECT_ZERO;
	 
	}
	
	/**
	 * Reads all positions and offsets from the app.Anthill layout dictionary, stacks the layers,
	 * and builds every HUD button hidden. showHud reveals them after the splash.
	 */
	private void setupControls()
	{		
		// The layout keys read below must exist in this dictionary.
		LayoutDictionary controls = Layout.getDefaultProperties().getChildDictionary("app.Anthill", false);
		
		spiderPos1 = controls.getPoint("splashSpiderPos1");
		spiderPos2 = controls.getPoint("splashSpiderPos2");
		spiderPos3 = controls.getPoint("splashSpiderPos3");
		
		
		// Starts at 1 because the layout keys are numbered splashPos1 to splashPos64 while the
		// array starts at 0.
		for (int i = 1; i < splashPositions.length+1; i++) {
			splashPositions[i-1] = controls.getPoint("splashPos"+i);
		}
		for (int i=0; i<leafPositions.length; i++) {
			leafPositions[i] = controls.getPoint("leafPos"+i);
		}
		for (int i=0; i<dragOffsets.length; i++) {
			dragOffsets[i] = controls.getPoint("dragOffset"+i);
		}
		
		for (int i=0; i<raceButtonOffsets.length; i++) {
			raceButtonOffsets[i] = controls.getPoint("raceButtonOffset"+i);
		}
		
		underwaterCoefficient0 = controls.getFloat("underwaterCoefficient0");
		underwaterCoefficient1 = controls.getFloat("underwaterCoefficient1");
		underwaterCoefficient2 = controls.getFloat("underwaterCoefficient2");
		underwaterCoefficient3 = controls.getFloat("underwaterCoefficient3");

		
		// Layers are added in the same order as their zPosition numbers in addItemToLayer, and
		// none of them takes interaction.
		this.addChild(puddle_layer);
		puddle_layer.setInteractionEnabled(false);
		this.addChild(puddle_ripple_layer);
		puddle_ripple_layer.setInteractionEnabled(false);
		this.addChild(puddle_clip_layer);
		puddle_clip_layer.setInteractionEnabled(false);
		this.addChild(ant_hole_layer);
		ant_hole_layer.setInteractionEnabled(false);
		this.addChild(low_leaves_layer);
		low_leaves_layer.setInteractionEnabled(false);
		this.addChild(mine_layer);
		mine_layer.setInteractionEnabled(false);
		this.addChild(lightning_strike_layer);
		lightning_strike_layer.setInteractionEnabled(false);
		
		// Per-sprite colouring lets red and black ants share one atlas.
		this.addChild(ant_layer);
		ant_layer.setInteractionEnabled(false);
		ant_layer.setIndividuallyColored(true);
		
		this.addChild(ant_flame_layer);
		ant_flame_layer.setInteractionEnabled(false);
		this.addChild(high_leaves_layer);
		high_leaves_layer.setInteractionEnabled(false);
		this.addChild(food_layer);
		food_layer.setInteractionEnabled(false);
		this.addChild(rock_layer);
		rock_layer.setInteractionEnabled(false);
		
		this.addChild(floating_mine_layer);
		floating_mine_layer.setInteractionEnabled(false);
		this.addChild(laser_layer);
		laser_layer.setInteractionEnabled(false);
		this.addChild(water_drops_layer);
		water_drops_layer.setInteractionEnabled(false);
		this.addChild(lightning_layer);
		lightning_layer.setInteractionEnabled(false);
		this.addChild(dead_ant_layer);
		dead_ant_layer.setInteractionEnabled(false);
		this.addChild(flame_layer);
		flame_layer.setInteractionEnabled(false);
		this.addChild(smoke_layer);
		smoke_layer.setInteractionEnabled(false);
		
		this.addChild(shadow_layer);
		shadow_layer.setInteractionEnabled(false);
		this.addChild(magnet_layer);
		magnet_layer.setInteractionEnabled(false);
		this.addChild(spider_layer);
		spider_layer.setInteractionEnabled(false);
		this.addChild(falling_rock_layer);
		falling_rock_layer.setInteractionEnabled(false);
		this.addChild(cloud_layer);
		cloud_layer.setInteractionEnabled(false);
		this.addChild(path_layer);
		path_layer.setInteractionEnabled(false);
		
		
		this.addChild(fallenDroplets);
		fallenDroplets.setIndividuallyColored(true);
		fallenDroplets.setInteractionEnabled(false);
		
		
		// In demo mode the HUD and antometer are raised by yOffset, which is the buy-now button's
		// height when no ad is showing or the ad's height otherwise.
		int yOffset = 0;
		if (AnthillApp.getAnthillApp().demoMode) {
			if (AnthillApp.getAnthillApp().adView.getHeight() == 0) {
				if (AnthillApp.getAnthillApp().buyNowURL == null) {
					buyNowButton = new Button(null, "ui.Button.buynow");
				} else {
					buyNowButton = new Button(null, "ui.Button.buynowlink");
				}
				// The buy-now button is pinned to the bottom edge, and the HUD is moved above it
				// below.
				yOffset = buyNowButton.getHeight();
				buyNowButton.setPosition(0, Director.screenSize.height - yOffset);
				buyNowButton.addListener(defaultListener);
				buyNowButton.setVisible(false);
				buyNowButton.tag = AnthillBuyNow;
				this.addChild(buyNowButton);
			} else {
				yOffset = AnthillApp.getAnthillApp().adView.getHeight();
			}
		}
		
		
		
		hud_layer = new View();
		hudRightPos = controls.getPoint("hudRightPos");
		hudLeftPos = controls.getPoint("hudLeftPos");
		if (AnthillApp.getAnthillApp().demoMode) {
			hudRightPos.setY(hudRightPos.getY()-yOffset);
			hudLeftPos.setY(hudLeftPos.getY()-yOffset);
		}
		
		// Twice the screen width so the HUD can hold two pages of tools; scrollLeft and
		// scrollRight slide it between hudRightPos and hudLeftPos.
		hud_layer.setSize(new Size.Int(2*Director.screenSize.width, Director.screenSize.height-hudRightPos.getY()));
		hud_layer.setPosition(hudRightPos);
		this.addChild(hud_layer);
		
		hud = new Sprite("hud_stick.png");
		hud.setPosition(controls.getPoint("hudStickPos"));
		hud.setVisible(false);
		hud_layer.addChild(hud);
		
		burnButton = new DragButton();
		burnButton.setPosition(controls.getPoint("magnifyingGlassButtonPos"));
		burnButton.setAnimation("ma%@.png", 1);
		burnButton.tag = AnthillBurnAnts;
		burnButton.setVisible(false);
		burnButton.addListener(defaultListener);
		hud_layer.addChild(burnButton);
		
		flamethrowerButton = new DragButton();
		flamethrowerButton.setPosition(controls.getPoint("flamethrowerButtonPos"));
		flamethrowerButton.setAnimation("flamethrower_icon_%@.png", 7);
		flamethrowerButton.setVisible(false);
		flamethrowerButton.tag = AnthillUseFlamethrower;
		flamethrowerButton.addListener(defaultListener);
		hud_layer.addChild(flamethrowerButton);
		
		rockButton = new DragButton();
		rockButton.setPosition(controls.getPoint("rockButtonPos"));
		rockButton.setAnimation("ro%@.png", 1);
		rockButton.setVisible(false);
		rockButton.addListener(defaultListener);
		rockButton.tag = AnthillSquashAnts;
		hud_layer.addChild(rockButton);
		
		mineButton = new DragButton();
		mineButton.setPosition(controls.getPoint("mineButtonPos"));
		// Widens or narrows the mine button's tap area using insets from the layout.
		Insets insets = controls.getInsets("mineButtonInsets");
		mineButton.setClickAreaPadding(insets.getTop(), insets.getBottom(), insets.getLeft(), insets.getRight());
		mineButton.setAnimation("mine_leaf%@.png", 8);
		mineButton.setVisible(false);
		mineButton.addListener(defaultListener);
		mineButton.tag = AnthillPlaceMine;
		hud_layer.addChild(mineButton);
		
		feedButton = new DragButton();
		feedButton.setPosition(controls.getPoint("strawberryButtonPos"));
		feedButton.setAnimation("st%@.png", 9);
		feedButton.setVisible(false);
		feedButton.addListener(defaultListener);
		feedButton.tag = AnthillFeedAnts;
		hud_layer.addChild(feedButton);
	
		feedTypeButton = new DragButton();
		feedTypeButton.setPosition(controls.getPoint("watermelonButtonPos"));
		feedTypeButton.setAnimation("watermelon_icon%@.png", 1);
		feedTypeButton.setVisible(false);
		feedTypeButton.addListener(defaultListener);
		// Shares the feed tag with feedButton. setCurrentAction tells the two apart by button
		// identity to pick the food type.
		feedTypeButton.tag = AnthillFeedAnts;
		hud_layer.addChild(feedTypeButton);
	 
		hillButton = new DragButton();
		hillButton.setPosition(controls.getPoint("hillButtonPos"));
		hillButton.setAnimation("mh%@.png", 9);
		hillButton.setVisible(false);
		hillButton.addListener(defaultListener);
		hillButton.tag = AnthillMoveHill;
		hud_layer.addChild(hillButton);
		
		blackAnthillButton = new DragButton();
		blackAnthillButton.setPosition(controls.getPoint("blackHillButtonPos"));
		blackAnthillButton.setAnimation("mhb%@.png", 11);
		blackAnthillButton.setVisible(false);
		blackAnthillButton.addListener(defaultListener);
		blackAnthillButton.tag = AnthillBlackHill;
		hud_layer.addChild(blackAnthillButton);
		
		redAnthillButton = new DragButton();
		redAnthillButton.setPosition(controls.getPoint("redHillButtonPos"));
		redAnthillButton.setAnimation("mhr%@.png", 11);
		redAnthillButton.setVisible(false);
		redAnthillButton.addListener(defaultListener);
		redAnthillButton.tag = AnthillRedHill;
		hud_layer.addChild(redAnthillButton);
		
		firecrackerButton = new DragButton();
		firecrackerButton.setPosition(controls.getPoint("firecrackerButtonPos"));
		firecrackerButton.setAnimation("firecracker_leaf_frame%@.png", 5);
		firecrackerButton.setVisible(false);
		firecrackerButton.addListener(defaultListener);
		firecrackerButton.tag = AnthillThrowFirecracker;
		hud_layer.addChild(firecrackerButton);
		
		laserButton = new DragButton();
		laserButton.setPosition(controls.getPoint("laserButtonPos"));
		laserButton.setAnimation("laser_tool%@.png", 4);
		laserButton.setVisible(false);
		laserButton.addListener(defaultListener);
		laserButton.tag = AnthillShineLaser;
		hud_layer.addChild(laserButton);
		
		freezeButton = new DragButton();
		freezeButton.setPosition(controls.getPoint("freezeRayButtonPos"));
		freezeButton.setAnimation("freezeray_icon%@.png", 7);
		freezeButton.setVisible(false);
		freezeButton.addListener(defaultListener);
		freezeButton.tag = AnthillFreezeAnt;
		hud_layer.addChild(freezeButton);
		
		fanButton = new DragButton();
		fanButton.setPosition(controls.getPoint("fanButtonPos"));
		fanButton.setAnimation("fanbutton%@.png", 8);
		fanButton.setVisible(false);
		fanButton.addListener(defaultListener);
		fanButton.tag = AnthillFanAnts;
		hud_layer.addChild(fanButton);
		
		// Path, magnet and storm use AnimateButton; the others are DragButtons. DragButtons also
		// pass through setHillType and setCurrentAction, which take AnimateButton.
		pathButton = new AnimateButton();
		pathButton.setPosition(controls.getPoint("pathButtonPos"));
		pathButton.setAnimation("p%@.png", 9);
		pathButton.setVisible(false);
		pathButton.addListener(defaultListener);
		pathButton.tag = AnthillSetPath;
		hud_layer.addChild(pathButton);
		
		magnetButton = new AnimateButton();
		magnetButton.setPosition(controls.getPoint("magnetButtonPos"));
		magnetButton.setAnimation("magnet_frame%@.png", 11);
		magnetButton.setVisible(false);
		magnetButton.addListener(defaultListener);
		magnetButton.tag = AnthillAttractAnts;
		hud_layer.addChild(magnetButton);

		stormButton = new AnimateButton();
		stormButton.setPosition(controls.getPoint("stormCloudButtonPos"));
		stormButton.setAnimation("stormcloud%@.png", 4);
		stormButton.setVisible(false);
		stormButton.addListener(defaultListener);
		stormButton.tag = AnthillDrownAnts;
		hud_layer.addChild(stormButton);
		
		scrollRightButton = new Button(null, "ui.Button.moreRight");
		scrollRightButton.setPosition(controls.getPoint("scrollRightButtonPos"));
		scrollRightButton.setVisible(false);
		scrollRightButton.addListener(defaultListener);
		scrollRightButton.tag = AnthillScrollRight;
		hud_layer.addChild(scrollRightButton);
		
		scrollLeftButton = new Button(null, "ui.Button.moreLeft");
		scrollLeftButton.setPosition(controls.getPoint("scrollLeftButtonPos"));
		scrollLeftButton.setVisible(false);
		scrollLeftButton.addListener(defaultListener);
		scrollLeftButton.tag = AnthillScrollLeft;
		hud_layer.addChild(scrollLeftButton);
		
		spiderButton = new Button(null, "ui.Button.spider");
		spiderButton.setPosition(controls.getPoint("spiderButtonPos"));
		spiderButton.setVisible(false);
		spiderButton.addListener(defaultListener);
		spiderButton.tag = AnthillSpider;
		hud_layer.addChild(spiderButton);
		
		// Gets no position here; setCurrentAction places it at raceButtonOffsets for the selected
		// tool.
		raceButton = new Button(null, "ui.Button.race");
		raceButton.setVisible(false);
		raceButton.addListener(defaultListener);
		raceButton.tag = AnthillRace;
		hud_layer.addChild(raceButton);
		
		aboutButton = new Button(null, "ui.Button.info");
		aboutButtonPos = controls.getPoint("infoHudPos");
		aboutButton.setPosition(aboutButtonPos);
		aboutButton.setVisible(false);
		aboutButton.addListener(defaultListener);
		aboutButton.tag = AnthillAbout;
		aboutButton.setClickAreaPadding(aboutButton.getWidth(), aboutButton.getWidth(), aboutButton.getWidth(), aboutButton.getWidth()); // Make about easier to tap.
		this.addChild(aboutButton);
		
		// Only Nook devices get an on-screen Exit button, which pops the scene.
		if (Anthill.isNook()) {
			exitButton = new Button("Exit", "ui.Button.Dialog");
			exitButton.setPosition(aboutButton.getX() + aboutButton.getWidth() * 2, aboutButton.getY());
			this.addChild(exitButton);
			exitButton.setVisible(false);
			exitButton.addListener(defaultListener);
			exitButton.tag = AnthillExit;
		}
		
		// The antometer starts at antometerLeftPos and slides to antometerRightPos in
		// openAntOMeter.
		antometerRightPos = controls.getPoint("antometerRightPos");
		antometerLeftPos = controls.getPoint("antometerLeftPos");
		if (AnthillApp.getAnthillApp().demoMode) {
			antometerRightPos.setY(antometerRightPos.getY()-yOffset);
			antometerLeftPos.setY(antometerLeftPos.getY()-yOffset);
		}
		antometer = new Antometer(this, antometerLeftPos);
		antometer.setVisible(false);
		this.addChild(antometer);
		
		// Keeps the buy-now button above the antometer and about button added after it.
		if (AnthillApp.getAnthillApp().demoMode && AnthillApp.getAnthillApp().adView.getHeight() == 0) {
			this.bringChildToFront(buyNowButton);
		}
		
		// Black is the default hill colour.
		setHillType(blackAnthillButton);
		
		spiderButton.setSelected(false);
	}
	
	/**
	 * Handles every button tag. Scroll, spider, race, hill colour, about, buy-now and exit have
	 * their own actions. Any other tag is a tool: it drops a half-drawn path and, for
	 * AnimateButtons, switches the current tool.
	 */
	protected void clickedMenuButton(int action, Button button) {
		switch (action) {
	        case AnthillScrollLeft:
	             this.scrollLeft();
	             break;
	        case AnthillScrollRight:
	             this.scrollRight();
	             break;
	        case AnthillSpider:
	             this.toggleSpider(button);
	             break;
	        case AnthillRace:
	             this.race();
	             break;
	        case AnthillBlackHill:
	        case AnthillRedHill:
	             setHillType((AnimateButton)button);
	             break;
	        case AnthillAbout:
	        	 AnthillApp.getAnthillApp().gotoAbout();
	        	 break;
	        case AnthillBuyNow:
	        	 if (AnthillApp.getAnthillApp().buyNowURL != null) {
	        		 AnthillApp.getAnthillApp().gotoBuyNow();
	        	 }
	        	 break;
	        case AnthillExit:
	        	Director.popScene();
	        	break;
	        default:
	        	     // Drops the reference to an unfinished drawn path before the tool changes.
	        	     if (curItem instanceof DrawnPath) {
	        	    	 curItem = null;
	        	     }
	        	     if (button instanceof AnimateButton) {
	        	    	 setCurrentAction((AnimateButton)button);
	        	     }
	             break;
		}

	}
	
	/**
	 * Shared by every button, so each button's tag decides what clickedMenuButton does.
	 */
	private Button.Listener defaultListener = new Button.Listener()
	{
		public void buttonClicked(Button b) {
			clickedMenuButton(b.tag, b);
		}
	};
	
	private int burnAmt; // Positive for burning tools, negative for the freeze ray.
	/**
	 * Zero when the ant limit is not being changed. Otherwise its sign is the direction and its
	 * size grows each frame in updateAntCount.
	 */
	private int maxAntsDirection;
	/**
	 * Area that burning or freezing acts on this frame, set by burn or burnArea.
	 */
	public Rect burnRect;
	/**
	 * A zero point gives an empty rect at the origin. Otherwise the zero-size rect at pos is grown
	 * by 10 on each side, giving a 20 × 20 square centred on pos.
	 */
	public void burn(Point pos) {
		burnRect = new Rect.Int(Rect.RECT_ZERO);
		if (!pos.equals(Point.POINT_ZERO)) {
			burnRect.setPosition(pos);
			burnRect.inset(Insets.makeInsets(-10, -10, -10, -10));
		}
	}
	/**
	 * Unlike burn, uses the caller's rect as given, with no padding.
	 */
	public void burnArea(Rect rect) {
		burnRect = rect;
	}
	/**
	 * Ant limit saved by mineBattle so raceOver or lineUpAnts can restore it; -1 means none is
	 * saved.
	 */
	private int oldMaxAnts;
	
	/**
	 * Allows drawn paths 10 ants above maxAnts. addAnt hides the path button at maxAnts + 10 ants
	 * and deleteAnt shows it again below that.
	 */
	private static final int extraPathAnts = 10;
	public int burnAmt() {
		return burnAmt;
	}
	public void scatterAnts() { // For flamethrower and freezeray
		// Raises the limit to at least 2 so both teams get at least one ant.
		maxAnts = Math.max(2, maxAnts);
		// Runs maxAnts/2 times and makes one black ant and one red ant each time. For example, a
		// limit of 25 makes 12 pairs, 24 ants.
		for (int i=maxAnts/2-1; i>=0; i--) {
			// Black ants start in the top third of the screen and red ants in the bottom third,
			// facing opposite ways (V and 3V, each with up to 1 radian of jitter).
			Point pos = Point.makePoint((float)Util.rnd(0, Director.screenSize.width), (float)Util.rnd(0, Director.screenSize.height/3));
			Point pos2 = Point.makePoint((float)Util.rnd(0, Director.screenSize.width), (float)Util.rnd(Director.screenSize.height/3*2, Director.screenSize.height));
			Ant a = Ant.makeAntAt(pos, this, ant_layer);
			a.setRotation(Anthill.V+Util.frnd(-1, 1));
			a.setRed(false);
			a.emergeFromHill();
			a.walk(1000.0f);
			Ant a2 = Ant.makeAntAt(pos2, this, ant_layer);
			a2.setRotation(Anthill.V*3+Util.frnd(-1, 1));
			a2.setRed(true);
			a2.emergeFromHill();
			a2.walk(1000.0f);
		}
	}
	
	/**
	 * Set by endChangeAntCount when a press barely changed the limit.
	 */
	boolean shouldShowAntometerTip = false;

	/**
	 * Runs once per frame. Pending touch move, ant ordering, queued ant and item changes, freeze
	 * check, race end and gradual limit change are handled in that order.
	 */
	public void update(float dt) {
		super.update(dt);

		if (started == false) {
			started = true;
		}
		
		// Applies the stored drag first, so any item it creates or moves joins this frame's
		// updates.
		updateTouch();
		updateArrays(false);
		updateAnts();
		updateItems();
		if (antFrozen) {
			Achievements.updateFreezeForHill(this);
		}
		updateRaces();
		updateAntCount();
	
	}
	
	// Gently adjust the number of ants.
	int antometerChanged = 0;
	/**
	 * Remembers the limit at the start of the press so endChangeAntCount can tell how much it
	 * changed.
	 */
	public void beginChangeAntCount(int d) {
		antometerChanged = maxAnts;
		maxAntsDirection = d;
	}
	/**
	 * Called when the change control is released; after this, updateAntCount leaves the limit
	 * alone.
	 */
	public void endChangeAntCount() {
		// Stop adjusting the number of ants.
	 maxAntsDirection = 0;
	 // For example, a press that took the limit from 10 to 12 differs by 2, which is under 4, so
	 // the tip flag is set.
	 if (Math.abs(antometerChanged - maxAnts) < 4) {
		 shouldShowAntometerTip = true;
	 }
	}
	/**
	 * While a change control is held, the step grows by one every frame. From direction 1 and a
	 * limit of 10, the next frames set 12, then 15, then 19. setMaxAnts clamps each result.
	 */
	public void updateAntCount() {
		// The limit stays fixed during killing races and the mine battle, which both rely on a set
		// number of ants.
		if (maxAntsDirection == 0 || inKillingRace || redTeam instanceof Ant) {
			return; // not currently changing the number of ants
		} else {
			
			if(maxAntsDirection >= 1) {
				maxAntsDirection++;
			} else if(maxAntsDirection <= -1) {
				maxAntsDirection--;
			}
			int oldMaxAnts = maxAnts;
			// setMaxAnts may clamp the value, so the comparison below uses maxAnts as stored
			// afterwards.
			setMaxAnts(maxAnts + maxAntsDirection);
			if (oldMaxAnts != maxAnts) {
				// Shakes the earliest ants in the list, one for each ant over the new limit,
				// skipping dead ones (state 16 and above). With 30 ants and a limit of 25, indices
				// 4 down to 0 are shaken.
				for(int i = (antCount()-maxAnts-1); i >=0; --i) {
					if (((Ant)ants.elementAt(i)).state() >= 16) {
						continue;
					}
					((Ant)ants.elementAt(i)).shake();
				}
				// Below the limit, every main hill starts releasing ants. At or above it, the path
				// tool is dropped, because path ants are capped at the limit plus extraPathAnts.
				if(ants.size() < maxAnts) {
					for(int i = 0; i < hills.size(); ++i) {
						AntHole hill = (AntHole)hills.elementAt(i);
						if(hill.isMainHill()) {
							hill.startBurstingAnts();
						}
					}
				} else if(currentAction == Anthill.AnthillSetPath) {
					currentAction = Anthill.AnthillNone;
				}
				// Called on every real change of the limit.
				Achievements.checkAntometer(maxAnts);
			}
		}
	}
	/**
	 * Applies the ant changes queued since the last frame. Removed ants leave items and the ant
	 * layer; new ants join items, since makeAntAt already placed them in the ant layer.
	 */
	public void updateAnts() {
        for (int i=0;i<deleteAnts.size();i++) {
                Ant a = (Ant)deleteAnts.elementAt(i);
                items.removeElement(a);
                ant_layer.removeChild(a);
        }
        // The queues are emptied after each pass, so each queued ant is processed once.
        deleteAnts.removeAllElements();
        
        for (int i=0;i<addAnts.size();i++) {
                Ant a = (Ant)addAnts.elementAt(i);
                items.addElement(a);
        }
        addAnts.removeAllElements();
	}
	/**
	 * Handles races that end between frames. A killing race flagged by antDied ends here. The
	 * freeze war ends in a frame where some ant froze and every ant of one colour is frozen or
	 * dead.
	 */
	public void updateRaces() {
		// Cleared before raceOver runs, so the race ends only once.
		if (killingRaceOver) {
			killingRaceOver = false;
			this.raceOver(curItem);
		} else if (persistentToolWar == AnthillFreezeAnt && antFrozen) {
			// An ant in state 15 or above counts as out. Both flags are cleared as soon as one ant
			// of each colour is still active.
			boolean redDead = true;
			boolean blackDead = true;
			for(int i=0; i< ants.size(); ++i)
			{
				Ant a = (Ant)ants.elementAt(i);
				if (a.state() >= 15) {
					continue;
				}
                if (a.red()) {
                	redDead = false;
                } else {
                	blackDead = false;
                }
                if (!redDead && !blackDead) {
                	break;
                }
			}
			// The team array of the surviving side is passed as the winner, and raceOver compares
			// it with redTeam. If red is out, blackAnts wins.
			if (redDead || blackDead) {
				this.raceOver(redDead ? blackAnts : redAnts);
			}// don't reset if everyone is still alive
		}
		// antFroze sets this during the frame; clearing it here means the check above runs only in
		// frames where some ant froze.
		antFrozen = false;
	}
	/**
	 * Keeps the two colour arrays ordered each frame. The usual path is an insertion sort, which
	 * is cheap when ants have moved only a little; force uses the full sort.
	 */
	public void updateArrays(boolean force) {
		// No reordering while the magnet is on. addAnt then appends unsorted, and finishing the
		// magnet forces a full sort.
		if (Magnet.isOn()) return;
		if (force) {
			redAnts.sort();
			blackAnts.sort();
		} else {
			redAnts.insertionSort();
			blackAnts.insertionSort();
		}
	}
	/**
	 * Deletions are applied before additions, and deleteItem also cancels a pending add, so an
	 * item added and removed in one frame never shows.
	 */
	public void updateItems() {
        for (int i=0;i<deleteItems.size();i++) {
                Item a = (Item)deleteItems.elementAt(i);
                items.removeElement(a);
                a.removeFromParent();
        }
        deleteItems.removeAllElements();
        
        // This is where queued items finally get a draw layer, from their zPosition.
        for (int i=0;i<addItems.size();i++) {
                Item r = (Item)addItems.elementAt(i);
                items.addElement(r);
                addItemToLayer(r);
        }
        addItems.removeAllElements();
	}
	/**
	 * Applies the latest drag location once, then clears it. A drag landing exactly on (0,0) is
	 * indistinguishable from no drag.
	 */
	public void updateTouch() {
		if (!touchPoint.equals(Point.POINT_ZERO)) {
			moveCurrentActionToPoint(touchPoint);
			touchPoint = Point.POINT_ZERO;
		}
	}
	
	/**
	 * deleteItem compares each deleted mine with this one and, on a match, ends the splash screen.
	 */
	private static Mine splashMine = null;
	
	/**
	 * Turns the splash into the game. Living splash ants run from the centre, a fast main hill
	 * appears at the centre, the HUD is shown, and the device is profiled on first launch.
	 */
	public void finishSplashScreen() {
		splashComplete = true;
		
		for(int i=0; i<ants.size(); ++i) {
			Ant a = (Ant)ants.elementAt(i);
			// Ants in state 16 or above are skipped, as in the other ant loops.
			if (a.state() >= 16) {
				continue;
			}
			a.resetState();
			a.runFrom(center, 1000);
			
		}
		// Its speedPerAnt is multiplied by 4, so the first hill grows faster than later ones.
		final AntHole firstHill = AntHole.makeAntHoleAt(center, this);
		firstHill.speedPerAnt *= 4;
		firstHill.setMainHill(true);
		this.showHud();
		this.profile();
	}

	/**
	 * Lays out the title scene: 64 ants at fixed positions and rotations, leaves shifted one
	 * screen width to the right, and three spiders. Touch actions stay off until
	 * finishSplashScreen.
	 */
	public void splashScreen() {

		splashComplete = false;
		// The same index i picks position, rotation and colour, so the three tables must stay
		// aligned.
		for(int i=0; i<splashAntCount; i++) {
			Ant a = Ant.makeAntAt(splashPositions[i], this, ant_layer);
			a.setRotation(splashRotations[i]);
			// Indices 0 to 34 are red and 35 to 63 are black.
			a.setRed(i < splashRedAntCount);
			a.setOpacity(1);
			a.wait(-1);
		}
		
		// The shift changes the stored points in leafPositions themselves before each leaf is
		// made.
		for(int i=0; i<leafPositions.length; i++) {
			Point splashPosition = leafPositions[i];
			splashPosition.setX(splashPosition.getX() + Director.screenSize.width);
			Leaf.makeLeafAt(splashPosition, this);

		}
		
		// Spiders
		Spider s2 = Spider.makeSpiderAt(spiderPos2, this);
		// Only the middle spider is flagged as the splash spider.
		s2.splashSpider = true;
		
		Spider.makeSpiderAt(spiderPos1, this);
		Spider.makeSpiderAt(spiderPos3, this);
		
		
	}
	
	/**
	 * Sets the loop flag on each play, because the Sound object is looked up by name and may be
	 * shared by every play of that file.
	 */
	public void playSound(int num) {
		final Sound snd = Sound.getSoundNamed(soundFiles[num]);
		snd.setLoops(loops[num]);
		snd.play();
	}
	
	/**
	 * Stops the sound looked up by that index's file name, whether or not it loops.
	 */
	public void stopSound(int num) {
		final Sound snd = Sound.getSoundNamed(soundFiles[num]);
		snd.stop();
	}
	
	public int antCount() {
		return ants.size();
	}
	
	/**
	 * Throttles a sound. The first call starts a 15-second timer that resets the counter, and each
	 * allowed call adds one. Calls 1 and 2 return true; call 3 and later return false until the
	 * reset.
	 */
	public boolean shouldPlayAnnoyingSound(final int snd) {
		// With threshold 1, a counter of 2 or more blocks the sound.
		if (isSoundAnnoying[snd] > threshold) {
			return false;
		}
		final Anthill anthill = this;
		// Only the first call in a window schedules the reset, so the window is 15 seconds from
		// that first play.
		if (isSoundAnnoying[snd] == 0) {
			Vector actions = new Vector();
			actions.addElement(new WaitAction(timelimit));
			actions.addElement(new CallFunctionAction(new Runnable() {
				public void run() {
					anthill.resetSoundIsAnnoying(snd);
				}
			}));
			this.addAction(new SequenceAction(actions));
		}
		// A refused call leaves the counter unchanged.
		isSoundAnnoying[snd] += 1;
		return true;
	}
	
	 /**
	  * Registers a new ant. It joins ants and its colour array at once, and the master items list
	  * next frame. It may also end a whack-a-mole game or shut off the path tool at the path-ant
	  * cap.
	  */
	 public void addAnt(Ant a) {
         // Queued for the items list; ants and the colour arrays change immediately, so counts are
         // current at once.
         addAnts.addElement(a);
         ants.addElement(a);
         if ( a.red()) {
	                 // Appended unsorted while the magnet is on; finishing the magnet forces a
	                 // full sort. Otherwise the ant is inserted at its binary-search position to
	                 // keep the array ordered.
	                 if(Magnet.isOn())
	                 {redAnts.addElement(a);}
	                 else {
	                         int index = redAnts.binaryIndexOfEntry(a);
	                         redAnts.insertElementAt(index, a);
	                 }
         } else {
                 if(Magnet.isOn())
                 {blackAnts.addElement(a);}
                 else {
                         int index = blackAnts.binaryIndexOfEntry(a);
                         blackAnts.insertElementAt(index, a);
                 }
         }
         
         // Any ant appearing during a whack-a-mole game ends the game.
         if (moleCount > 0) {
        	this.whackAMoleOver(a);
         }
         // At maxAnts + 10 ants, path drawing stops: the button hides, a half-drawn path is
         // finished, and the tool resets to none.
         if (ants.size() >= maxAnts + extraPathAnts) {
        	 pathButton.goAway();

        	 if (currentAction == Anthill.AnthillSetPath) {
        		 if (curItem != null) {
        		 this.finishCurrentAction();
        		 }
        		 currentAction = Anthill.AnthillNone;
        	 }
         }
 }
	
	 
	 /**
	  * Collects living ants (state below 16) whose rect overlaps the mine's frame, returning a new
	  * Vector that may be empty.
	  */
	 public Vector antsOverlappingMine(Mine ex) {
		 final Vector touches = new Vector();
		 Rect mineFrame = ex.frame();
		 for(int i=0; i<ants.size(); ++i) {
			 final Ant a = (Ant)ants.elementAt(i);
			 if(a.state() >= 16) continue;
			 final Rect aRect = a.getRect();

			 if (aRect.doesIntersect(mineFrame)) {
				 touches.addElement(a);
			 }
		 }
		 return touches;
	 }
	 
	 /**
	  * Re-files an item after its zPosition changes; it is removed from its current parent first
	  * so it is never in two layers.
	  */
	 public void moveToLayer(Item i) {
		 i.removeFromParent();
		 addItemToLayer(i);
	 }
	 
	 /**
	  * Registers an item in its typed list at once and queues it for items and a draw layer next
	  * frame. A Food goes into squashers and foods; any other Rock goes into squashers and rocks.
	  */
	 public void  addItem(Item r) {
		 addItems.addElement(r);
		 // The instanceof order matters: Food is checked inside the Rock branch, so food never
		 // reaches the rock list or the rock cap.
		 if (r instanceof AntHole) {
			 hills.addElement(r);
		 } else if (r instanceof Rock) {
			 squashers.addElement(r);
			 if (r instanceof Food) {
				 foods.addElement(r);
			 } else {
				 rocks.addElement(r);
				 // Each rock placed during a whack-a-mole game counts toward the score.
				 if (this.moleCount > 0) {
					 whackCount += 1;
				 }
				 // Enforces MAX_ROCKS each time a rock is added.
				 cleanUpRocks();
			 }
		 } else if (r instanceof Leaf) {
			 leaves.addElement(r);
		 } else if (r instanceof Mine) {
			 mines.addElement(r);
		 } else if (r instanceof DrawnPath) {
			 drawnPaths.addElement(r);
		 }
	 }
	 
	 /**
	  * When rocks exceed MAX_ROCKS, shakes the earliest extra rocks in list order, skipping any
	  * rock that is a race team. With 22 rocks and no team rocks, indices 0 and 1 are shaken.
	  */
	 public void cleanUpRocks() {
		 if (rocks.size() > MAX_ROCKS) {
			 Achievements.maxRocks();
			 // shake the oldest rocks, sparing the race rocks
			 int extra = rocks.size() - MAX_ROCKS;
			 int removed = 0;
			 int i = 0;
			 // Counts only shaken rocks, so a skipped team rock moves the search one index
			 // further.
			 while (removed < extra) {
				 Rock r = (Rock)rocks.elementAt(i);
				 // Race rocks are skipped so a tug of war keeps both of its rocks.
				 if (r != redTeam && r != blackTeam) {
					 r.shake();
					 removed++;
				 }
				 i++;
			 }
		 }
	 }
	
	  /**
	   * Takes a dying ant out of its colour array. In a killing race, an emptied array flags the
	   * race as over, and deaths in state 18 are counted as burnt for the result message.
	   */
	  public void antDied(Ant a) {
	          if (a.red()) {
	                  redAnts.removeElement(a);
	                  if (this.inKillingRace) {
	                	  // Only flagged here; updateRaces ends the race on the next frame.
	                	  if (redAnts.size() == 0) killingRaceOver = true;
		                  if(a.state() == 18) redAntsBurnt++;
	                  }
	          } else {
	                  blackAnts.removeElement(a);
	                  if (this.inKillingRace) {
	                	  if (blackAnts.size() == 0) killingRaceOver = true;
		                  if(a.state() == 18) blackAntsBurnt++;
	                  }
	          }
	          
	  }
	  
	  /**
	   * Called when an ant freezes; the flag makes the next update check freeze achievements and
	   * the freeze war.
	   */
	  public void antFroze() {
		  antFrozen = true;
		  Achievements.freeze();
	  }

		/**
		 * Applies a new red-to-black ratio. The colour over its share loses a random selection of
		 * ants, and the main hill releases more ants if its colour is short. For example, with a
		 * limit of 50 and ratio 0.3, red may have 15 and black 35, so 20 red and 28 black means 5
		 * red ants go and the black main hill bursts.
		 */
		public void changeAntRatio() {
			percentMaxRedAnts = antometer.getAntRatio();
			
			// Limits come from the new ratio, counts from the current arrays; the local names
			// shadow the fields.
			int maxRed = maxRedAnts();
			int maxBlack = maxBlackAnts();
			int blackAnts = blackAntCount();
			int redAnts = redAntCount();
			int blackExtra = blackAnts - maxBlack;
			int redExtra = redAnts - maxRed;
			// A negative extra means that colour is below its share and needs more ants.
			boolean needRedAnthills = (redExtra < 0);
			boolean needBlackAnthills = (blackExtra < 0);
			
			// With no red hill, red ants have nowhere to come from, so only a black burst is asked
			// for.
			if (!AntHole.someRedHillExists()) {
				needBlackAnthills = true;
				needRedAnthills = false;
			}
			
			// The index array is shuffled by swapping each position with a random earlier one, and
			// the first blackExtra shuffled ants are shaken. An extra of exactly 0 shakes none.
			if (blackExtra >= 0) {
				// too many black ants
				int[] index = new int[blackAnts];
				for(int i=0; i<blackAnts; i++) {
					index[i] = i;
				}
				
				// Runs backward from the last index, pairing each slot with a random index from 0
				// to i.
				for(int i=blackAnts-1; i>0; i--) {
					int temp = index[i];
					int ranI = Util.rnd(0, i);
					index[i] = index[ranI];
					index[ranI] = temp;
				}
				
				// The shaken ants stay in the array until their removal runs, so the indices stay
				// valid during this loop.
				for(int i=0; i<blackExtra; i++) {
					Ant k = (Ant)this.blackAnts.elementAt(index[i]);
					k.shake();// aka remove ant
					
				}
				
			}
				
			if (redExtra >= 0) {
				// too many red ants
				int[] index = new int[redAnts];
				for(int i=0; i<redAnts; i++) {
					index[i] = i;
				}
				
				for(int i=redAnts-1; i>0; i--) {
					int temp = index[i];
					int ranI = Util.rnd(0, i);
					index[i] = index[ranI];
					index[ranI] = temp;
				}
				
				for(int i=0; i<redExtra; i++) {
					Ant k = (Ant)this.redAnts.elementAt(index[i]);
					k.shake();// aka remove ant
				}
				
			}
			
			
			// Only the first main hill in the list is considered. It bursts if its colour is
			// short, and the loop stops there either way.
			if (needBlackAnthills || needRedAnthills) {
				for(int i=0; i<hills.size(); i++) {
					AntHole hole = (AntHole)hills.elementAt(i);
					if (hole.isMainHill()) {
						if ((needBlackAnthills && !hole.isRedHill()) || (needRedAnthills && hole.isRedHill())) {
							hole.startBurstingAnts();
						}
						break;
					}
				}
			}
			
		}
	  
	  /**
	   * Call after an ant's colour flips. It goes into its new colour's array at the binary-search
	   * position and out of the old one.
	   */
	  public void changeAntColor(Ant ant) {
		  // make sure antArrays are up to date
		  
		  if (ant.red()) {
			  int index = redAnts.binaryIndexOfEntry(ant);
			  redAnts.insertElementAt(index, ant);
			  blackAnts.removeElement(ant);
		  } else {
			  int index = blackAnts.binaryIndexOfEntry(ant);
			  blackAnts.insertElementAt(index, ant);
			  redAnts.removeElement(ant);
		  }
	 }
	 
	  /**
	   * Tells every ant, living or not, about an item only when the item reports itself as a
	   * destination.
	   */
	  public void broadcastNewDestination(Item i) {
		  if (i.isDestination()) {
			  for(int j=0; j<ants.size(); ++j) {
				  Ant curAnt = ((Ant)ants.elementAt(j));
				  curAnt.newDestination(i);
			  }
		  }
	 }
	  
	  
	  /**
	   * Removes an ant from ants at once and queues its removal from items and the ant layer. It
	   * also ends a mine battle when the ant is a team and re-enables path drawing below the
	   * path-ant cap.
	   */
	  public void deleteAnt(Ant ant) {
	       deleteAnts.addElement(ant);
	       // Cancels a pending add so an ant made and removed in one frame never joins items.
	       addAnts.removeElement(ant);
	       // In the mine battle the teams are single ants, so losing one ends the race with that
	       // ant as the winner argument.
	       if (ant == this.redTeam || ant == this.blackTeam) {
	    	   raceOver(ant);
	       }
	       ants.removeElement(ant);
	       // Below maxAnts + 10 ants, the path button returns after the splash, and an idle tool
	       // (0) becomes the path tool.
	       if (ants.size() < maxAnts + extraPathAnts) {
	    	   if (splashComplete) {
		    	   pathButton.showUp();
	    	   }
	    	   if (currentAction == 0) {
	    		   currentAction = Anthill.AnthillSetPath;
	    	   }
	       }
	 }
	 
	  /**
	   * Removes an item from its typed list at once and queues its removal from items and its
	   * layer. Along the way it ends races, brings back capped buttons, stops loop sounds, clears
	   * curItem and tells ants the item is gone.
	   */
	  public void deleteItem(Item item) {
	       deleteItems.addElement(item);
	       // Cancels a pending add, as in deleteAnt.
	       addItems.removeElement(item);
	       // A race ends when either team item goes, or when the war tool goes during a
	       // flamethrower or freeze war.
	       if (item == this.redTeam || item == this.blackTeam || (persistentToolWar != 0 && item == curItem)) {
	    	   raceOver(item);
	       }
	       
	       if (item instanceof AntHole) {
	            hills.removeElement(item);
	       } else if (item instanceof Rock) {
	            squashers.removeElement(item);
	            if (item instanceof Food) {
	                 foods.removeElement(item);
	                 // Below the food cap again, the feed button returns.
	                 if (foods.size() < MAX_STRAWBERRIES) {
	                	 feedButton.showUp();
	                 }
	            } else {
	                 rocks.removeElement(item);
	            }
	       } else if (item instanceof Leaf) {
	            leaves.removeElement(item);
	       } else if (item instanceof Mine) {
	            // Deleting the splash mine ends the splash screen.
	            if (item == splashMine) {
	                 splashMine = null;
	                 finishSplashScreen();
	            }
	            mines.removeElement(item);
	            // Mines and firecrackers share the mines list and its cap, so both buttons come
	            // back together.
	            if (mines.size() < MAX_MINES) {
		            mineButton.showUp();
		            firecrackerButton.showUp();
	            }
	       }  else if (item instanceof Laser) {
	            lasers.removeElement(item);
	            // In a laser race, losing one of the moving lasers (non-zero perTickOffset) ends
	            // the race.
	            if (inKillingRace && !((Laser)item).perTickOffset.equals(Size.SIZE_ZERO)) {
	                 raceOver(item);
	            }
	            // The shared laser loop sound stops only when the last laser is gone.
	            if (lasers.size() == 0) {
	                 stopSound(AnthillSoundLaserLoop);
	            }
	       } else if (item instanceof DrawnPath) {
	            drawnPaths.removeElement(item);
	            // The marching sound stops when the last drawn path is gone.
	            if (drawnPaths.size() == 0) {
	                 stopSound(AnthillSoundAntsGoMarching);
	            }
	       }
	 
	       // Clears the held-item reference so later tool calls do not act on a removed item.
	       if (curItem == item) {
	            curItem = null;
	       }
	       // Every ant is told, so ants heading to this item can pick a new target.
	       if (item.isDestination()) {
	    	   for (int i=0; i<ants.size(); i++) 	{
	    		   ((Ant)ants.elementAt(i)).itemDeleted(item);
	    	   }
	       }
	 }
	  
	  /**
	   * Rocks and foods are what ants may head toward; the shared squashers list is returned
	   * itself, not a copy.
	   */
	  public Vector destinations() {
		  return squashers;
	 }
	 
	  /**
	   * Shows the war result when a hill is destroyed while any hill remains. The winner is the
	   * colour of the destroyed hill's opponent, and the length is measured from warBegan.
	   */
	  public void destroyCity(AntHole hill) {
		  if (AntHole.someRedHillExists() || AntHole.someBlackHillExists()) {
			  // Losing a black hill means red won, and the other way round.
			  boolean redWon = !hill.isRedHill();
			  float warTime = (System.currentTimeMillis() - warBegan) / 1000f;
			  String timeString = null;
			  
			  
			  // Splits seconds into whole minutes and leftover seconds: 125.7 s gives 2 minutes
			  // and 5 seconds.
			  int minutes = (int)(warTime / 60);
			  int seconds = (int)(warTime - minutes * 60);
			  
			  if (minutes != 0) {
				  timeString = StringUtil.replace("%a minutes and %b seconds", "%a", String.valueOf(minutes));
				  timeString = StringUtil.replace(timeString, "%b", String.valueOf(seconds));
			  } else {
				  timeString = StringUtil.replace("%i seconds", "%i", String.valueOf(seconds));
			  }
			  
			  String message = "The war is over!  The %a army has won the day!"+"\n\n"+" The war lasted %b";
			  message = StringUtil.replace(message, "%a", (redWon ? "Red" : "Black"));
			  message = StringUtil.replace(message, "%b", timeString);
			  
			   DialogView.alert(null, message, "OK");
		  }
	 }
	 
	  /**
	   * Starts the current tool at a touch point. Most tools create their item as curItem. Storm
	   * instead calls lightning directly, and the flamethrower and freeze ray are made only when
	   * none is held.
	   */
	  public void doCurrentActionAtPoint(Point pos) {
		Achievements.usedAction(currentAction);
		// Shifts the caller's Point object itself by the tool's drag offset, and every later use
		// of pos sees the shifted value.
		pos.offset(dragOffsets[currentAction]);
         switch (currentAction) {
         case AnthillBurnAnts:
             curItem = Sunlight.makeSunlightAt(pos, this);
             ((Sunlight)curItem).moveToPoint(pos);
             // 1 marks sunlight burning; the flamethrower uses 50 and the freeze ray -1.
             burnAmt = 1;
             playSound(AnthillSoundBurning);
        	 break;
         case AnthillSquashAnts: {
             curItem = Rock.makeRockAt(pos, this);
             // Placing a rock brings the feed button back when there is room for more food.
             if (foods.size() < MAX_STRAWBERRIES) {
            	 feedButton.showUp();
             }
        	 break;
         }
         case AnthillFeedAnts: {
        	 curItem = Food.makeFoodAt(pos, this);
        	 break;
         }
         case AnthillMoveHill: {
        	 // Placing the first hill of a colour starts a war, so its start time is recorded.
        	 boolean redWarStarting = placeRedAnthills && !AntHole.someRedHillExists();
        	 boolean blackWarStarting = !placeRedAnthills && !AntHole.someBlackHillExists();
        	 if (redWarStarting || blackWarStarting) {
        		 warBegan = System.currentTimeMillis();
        	 }
             // The hill snaps to the nearest spot suitable for its colour and starts at size 0
             // while it is being placed.
             final AntHole h = AntHole.makeAntHoleAt(AntHole.nearestSuitableHillLocationForHillOfColor(placeRedAnthills, pos, this), this);
             curItem = h;

        	 h.setRedHill(placeRedAnthills);
        	 h.placing = true;
        	 h.size = 0;
        	 if (redWarStarting) {
        		 // A red war cannot start at a 0 red share, so the ratio is set to 0.1 and the
        		 // ants are rebalanced first.
        		 if (percentMaxRedAnts == 0) {
        			 antometer.setAntRatio(0.1f);
        			 this.changeAntRatio();
        		 }
        		 // The red hill's speed is multiplied by 4 × 0.9 / share. A share of 0.1 gives ×36
        		 // and 0.3 gives ×12, so a small red share still builds quickly.
        		 float antMultFactor = 0.9f/percentMaxRedAnts;
        		 h.speedPerAnt *= (4 * antMultFactor);
        	 }
        	 break;
         }
         case AnthillSetPath: {
        	 final DrawnPath d = DrawnPath.makeDrawnPathAt(Point.makePoint(0, 0), this);
        	 curItem = d;
        	 // The path starts at the nearest point just off screen, so path ants walk in from the
        	 // edge.
        	 Point closestEdge = AntUtil.nearestOffscreenPoint(pos, 0, 0);
        	 d.startLine(closestEdge);
        	 d.addPoint(pos);
    		 break;
         }
         case AnthillPlaceMine: {
        	 curItem = Mine.makeMineAt(pos, this);
    		 break;
         }
         
         case AnthillAttractAnts: {
        	 curItem = Magnet.makeMagnetAt(pos, this);
    		 break;
         }
         	
         case AnthillThrowFirecracker: {
        	 curItem = Firecracker.makeFirecrackerAt(pos, this);
    		 break;
         }
         case AnthillUseFlamethrower: {
        	 // A war tool may already be held; a new one is made only when nothing is held.
        	 if (curItem == null) {
        		 burnAmt = 50;
        		 // Created at the scene centre, 10 pixels down, then moved to the touch point.
        		 curItem = Flamethrower.makeFlamethrowerAt(Point.makePoint(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2+10), this);
        		 ((Flamethrower) curItem).moveToPoint(pos);
        		 playSound(AnthillSoundFlamethrower);
        	 }
    		 break;
         }
         case AnthillShineLaser: {
        	 curItem = Laser.makeLaserAt(pos, this);
    		 break;
         }
         case AnthillFreezeAnt: {
        	 if (curItem == null) {
        		 burnAmt = -1;
        		 curItem = Freezeray.makeFreezeRayAt(Point.makePoint(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2+10), this);
        		 ((Freezeray) curItem).moveToPoint(pos);
        		 playSound(AnthillSoundFreezeray);
        	 }
    		 break;
         }
         case AnthillFanAnts: {
        	 curItem = Blower.makeBlowerAt(pos, this);
        	 playSound(AnthillSoundFan);
    		 break;
         }
         case AnthillDrownAnts: {
        	// Thunder plays only when lightning was actually made, and shouldPlayAnnoyingSound
        	// lets it play at most twice per 15 seconds.
        	if (Lightning.makeLightningAt(pos, this) != null) {
        		if (shouldPlayAnnoyingSound(AnthillSoundThunder)) {
        			playSound(AnthillSoundThunder);
        		}
        	}
    		 break;
         }
         }
	 }
	 
	  /**
	   * Moves the held item to a drag point after adding the tool's drag offset. Nothing happens
	   * when no item is held, and the storm tool has no move step.
	   */
	  public void moveCurrentActionToPoint(Point pos) {
		// Like doCurrentActionAtPoint, this shifts the passed Point itself.
		pos.offset(dragOffsets[currentAction]);
		if (curItem != null) {
         switch (currentAction) 	{
         case AnthillBurnAnts:
	          ((Sunlight)curItem).moveToPoint(pos);
	          break;

         case AnthillSquashAnts:
             ((Rock)curItem).setDestination(pos);
             break;
        case AnthillFeedAnts:
        	curItem.setPosition(pos);
        	 break;
         case AnthillMoveHill:
        	 // While being placed, a hill keeps snapping to the nearest suitable spot for its
        	 // colour.
        	 curItem.setPosition(AntHole.nearestSuitableHillLocationForHillOfColor(placeRedAnthills, pos, this));
        	 break;
         case AnthillSetPath: {
        	((DrawnPath)curItem).addPoint(pos);
        	break;
         }
         case AnthillPlaceMine: {
        	 curItem.setPosition(pos);
        	 break;
         }
         case AnthillAttractAnts: {
        	 ((Magnet)curItem).moveToPoint(pos);
        	 break;
         }
         case AnthillThrowFirecracker: {
        	 curItem.setPosition(pos);
        	 break;
         }
         case AnthillUseFlamethrower: {
        	 ((Flamethrower)curItem).moveToPoint(pos);
        	 break;
         }
         case AnthillShineLaser: {
        	 ((Laser)curItem).moveToPoint(pos);
        	 break;
         }
         case AnthillFreezeAnt: {
        	 ((Freezeray)curItem).moveToPoint(pos);
        	 break;
         }
         case AnthillFanAnts: {
        	 ((Blower)curItem).moveToPoint(pos);
        	 break;
         }
         }
		}
	 }
	 
	  /**
	   * Ends the current tool's action on touch release. Most tools let go of or remove the held
	   * item and clear curItem; paths, mines and lasers hand their item over to run on its own.
	   */
	  public void finishCurrentAction() {
         switch (currentAction) {
         case AnthillBurnAnts:
        	 if (curItem != null) {
		          this.stopSound(AnthillSoundBurning);
		          curItem.remove();
		          curItem = null;
        	 }
        	 break;
         case AnthillSquashAnts:
        	 if (curItem != null) {
	             Achievements.rock();

        		 ((Rock) curItem).letGo();
        		 curItem = null;
        	 }
             break;
         case AnthillFeedAnts: {
        	 if (curItem != null) {
                  ((Food)curItem).letGo();
                  Achievements.strawberry();

                  curItem = null;
                  // At the food cap the tool switches to rocks and the feed button hides;
                  // deleteItem brings it back.
                  if (foods.size() >= MAX_STRAWBERRIES) {
                	  Achievements.maxFood(this);
                	  setCurrentAction(rockButton);
                	  feedButton.goAway();
                  }
        	 }
             break;
         }
         case AnthillMoveHill: {
        	 if (curItem != null) {
                     final AntHole newHole = (AntHole)curItem;
                     if ((AntHole.someRedHillExists() && newHole.isRedHill()) || (AntHole.someBlackHillExists() && !newHole.isRedHill())) {
                    	 Achievements.moveHill();
                     }
                     if (newHole.isRedHill()) {
                    	 Achievements.newRedHill();
                     }
                     // A hill is kept only if its position is inside the scene. Then it becomes a
                     // main hill and every ant learns of it; otherwise it is removed.
                     final Point pos = newHole.cachedPosition;
                     final Rect r = this.getRect();

                     if (r.contains(pos))  {
                    	 newHole.placing = false;
                    	 newHole.setMainHill(true);
                    	 this.broadcastNewDestination(newHole);
                     } else {
                    	 newHole.remove();
                     }
                     curItem = null;
                     
        	 }
                 break;
         }
         case AnthillSetPath: {
        	if (curItem != null) {
        		final DrawnPath d = (DrawnPath)curItem;
        		d.disappear();
        		// Path colour is chosen at random, red with probability percentMaxRedAnts; a share
        		// of 0.3 gives red about 30 percent of the time.
        		d.red = Util.frnd(0, 1) <= percentMaxRedAnts;
        		// A repeating one-second timer on the path spawns path ants; createPathAnt removes
        		// the path once the ant cap is reached.
        		Vector actions = new Vector();
        		actions.addElement(new WaitAction(1));
        		actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
        			createPathAnt(d);
        		}}));
        		SequenceAction s = new SequenceAction(actions);
        		d.addAction(new RepeatForeverAction(s));
        		// The first ant is made now rather than after the first one-second wait.
        		createPathAnt(d);
        	}
        	break;
         }
         case AnthillPlaceMine:
         case AnthillThrowFirecracker: {
        	if (curItem != null) {
        		((Mine)curItem).dropMine();
				curItem = null;
        		// Mines and firecrackers both count against MAX_MINES. At the cap the tool
        		// switches to rocks and both buttons hide.
        		if (mines.size() >= MAX_MINES) {
        			Achievements.maxExplosivesForHill(this);
        			setCurrentAction(rockButton);
              	  mineButton.goAway();
              	  firecrackerButton.goAway();
        		}
        	}
        	break;
         }
         case AnthillAttractAnts: {
        	 Magnet.retract();
        	 // Full sort, because while the magnet was on the colour arrays were neither sorted
        	 // nor kept in order on insert.
        	 updateArrays(true);
        	 curItem = null;
        	 break;
         }
         case AnthillUseFlamethrower: {
        	 // During its own war the tool stays alive on release; otherwise its sound stops and
        	 // it is removed.
        	 if (curItem != null && persistentToolWar != AnthillUseFlamethrower) {
        		 stopSound(AnthillSoundFlamethrower);
        		 
        		 curItem.remove();
				 curItem = null;
        	 }
        	 break;
         }
         case AnthillShineLaser: {
        	 if (curItem != null) {
        		 ((Laser)curItem).activate();
        		 
        		 // The loop sound starts only with the first laser and is shared by all of them.
        		 if(lasers.size() == 0) {
        			 this.playSound(AnthillSoundLaserLoop);
        		 }
        		 lasers.addElement(curItem);
				 curItem = null;
				 Achievements.laserCounter(lasers.size());
        	 }
        	 break;
         }
         case AnthillFreezeAnt: {
        	 if (curItem != null && persistentToolWar != AnthillFreezeAnt) {
        		 stopSound(AnthillSoundFreezeray);
        		 
        		 curItem.remove();
				 curItem = null;
        	 }
        	 break;
         }
         case AnthillFanAnts: {
        	 if (curItem != null) {
        		 stopSound(AnthillSoundFan);
        		 
        		 curItem.remove();
				 curItem = null;
        	 }
        	 break;
         }
         
         }
	}

	/**
	 * Finds an enemy ant close enough for ant a to fight, or null. There is no fighting during the
	 * splash, while the magnet is on, during races, when a's colour has zero aggressiveness, or
	 * when no enemies exist.
	 */
	public Ant enemyAntTouchingAnt(Ant a) {
		if (!splashComplete || Magnet.isOn()) {
			return null;
		}
		// Any team or killing race turns fighting off.
		if (redTeam != null || blackTeam != null || inKillingRace) {
			return null; // no fighting during races
		}
		AntArray enemies;
		if (a.red()) {
			if (redAggressiveness == 0 || blackAntCount() == 0) {
				return null;
			}
			enemies = blackAnts;
		} else {
			if (blackAggressiveness == 0 || redAntCount() == 0) {
				return null;
			}
			enemies = redAnts;
		}
		// Reach grows with aggressiveness: 1/3 gives 15 pixels around the ant's rect, 1 gives 45.
		final float range = 45 * (a.red() ? redAggressiveness : blackAggressiveness);
		Rect aRect = a.getRect();
		// Negative insets grow the rect by range on every side.
		aRect.inset(Insets.makeInsets(-range, -range, -range, -range));
		// First pass: any enemy whose position point lies inside the grown rect.
		for (int i=0; i<enemies.size(); i++) {
			Ant e = enemies.elementAt(i);
			if (aRect.contains(e.cachedPosition)) {
				return e;
			}
		}
		// walk outwards in both directions from the ant's index in the enemy array
		final int y = a.getY();
		// Second pass: starts at a's binary-search position in the enemy array and scans both
		// ways. Each direction stops at the array end or once the y gap exceeds range, which
		// relies on the array being in y order.
		final int index = enemies.binaryIndexOfEntry(a);
		boolean searchUp = true;
		boolean searchDown = true;
		int up = 0;
		int down = -1;
		while (searchUp || searchDown) {
			if (searchUp) {
				int j = index + up;
				if (j >= enemies.size()) {
					searchUp = false;
				} else {
					Ant e = enemies.elementAt(j);
					// Entries beyond this index are farther away in y, so this direction stops.
					if (y - e.getY() > range) {
						searchUp = false;
					} else {
						Rect eRect = e.getRect();
						// Only enemies below state 15 whose rect overlaps the grown rect count.
						if (e.currentAction.state < 15 && eRect.doesIntersect(aRect)) {
							return e;
						}
					}
				}
				up++;
			}
			if (searchDown) {
				int j = index + down;
				if (j < 0) {
					searchDown = false;
				} else {
					Ant e = enemies.elementAt(j);
					// Mirror of the check above for the other direction.
					if (e.getY() - y > range) {
						searchDown = false;
					} else {
						Rect eRect = e.getRect();
						if (e.currentAction.state < 15 && eRect.doesIntersect(aRect)) {
							return e;
						}
					}
				}
				down--;
			}
		}
		return null;
	}


	   /**
	    * Lines up both teams, then drops one rock 40 pixels above the centre for black and one 40
	    * below for red; deleting either team rock ends the race.
	    */
	   public void tugOWar() {
		   	this.lineUpAnts();
		   	blackTeam = Rock.makeRockAt(Point.makePoint(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2 - 40), this);
		   	((Rock)blackTeam).letGo();
			redTeam = Rock.makeRockAt(Point.makePoint(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2 + 40), this);
			((Rock)redTeam).letGo();
	  }
	  /**
	   * Same set-up as the tug of war, with foods at 70 pixels above and 10 below the centre.
	   */
	  public void eatingContest() {
		  this.lineUpAnts();
		  blackTeam = Food.makeFoodAt(Point.makePoint(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2 - 70), this);
		  ((Food)blackTeam).letGo();
		  redTeam = Food.makeFoodAt(Point.makePoint(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2 + 10), this);
		  ((Food)redTeam).letGo();
	  }
	  /**
	   * Places two rows of ants facing each other across the screen, one per team per slot, sized
	   * from the current limit.
	   */
	  public void lineUpAnts() {
			// Restores a limit saved by a mine battle first, so the teams are sized from the
			// normal limit.
			if (oldMaxAnts > -1) {
				this.setMaxAnts(oldMaxAnts);
				oldMaxAnts = -1;
			}

		  this.setMaxAnts(Math.max(2, maxAnts));
		  // An odd limit drops one ant: 25 gives 12 per team.
		  final int antsPerTeam = maxAnts / 2;
	
		  // The rows sit at one tenth and nine tenths of the screen height; the division is done
		  // on integers first.
		  final float topAntLine = Director.screenSize.height / 10;
		  final float bottomAntLine = Director.screenSize.height / 10 * 9;
		  
		  for (int i=antsPerTeam - 1; i>=0; i--) {
			  // Odd slots go left of the centre and even slots right.
			  final float xStart = i%2 != 0 ? -1 : 1;  
                   // Offsets spread to about 100 pixels either side: with 10 per team, slot 9 sits
                   // at -90, slot 8 at +80 and slot 0 at the centre.
                   final float xPos = (float)(this.getX() + this.getWidth()/2 + xStart * i*50/(antsPerTeam/2.0));
                   final Point redAnt = Point.makePoint(xPos,topAntLine);
                   final Point blackAnt = Point.makePoint(xPos, bottomAntLine);
                   
                   final Ant u1 = Ant.makeAntAt(redAnt, this, ant_layer);
                   u1.setRotation(Anthill.V);
                   u1.setRed(false);
                   
                   // Walk ticks plus queued ticks add up to 65 when ticks is 65 or less; for
                   // example, 20 walking ticks leave 45.
                   final int ticks = u1.ticksForGoing(50);
                   // Clamped at 0 for ants so slow that walking alone takes longer.
                   int ticksAhead = 60 - ticks + 5;
                   if (ticksAhead < 0) ticksAhead = 0;
                   
                   u1.walk(ticks);
                   u1.queueAction(4, ticksAhead);
                   
                   final Ant u2 = Ant.makeAntAt(blackAnt, this, ant_layer);
                   u2.setRotation(Anthill.V * 3);
                   u2.setRed(true);
                   
                   u2.walk(ticks);
                   u2.queueAction(4, ticksAhead);
                 
		  }
		  
	  }
	  
	  /**
	   * Starts a flamethrower killing race. The tool is placed 60 right of and 30 above the
	   * centre, the burnt counts are reset, and ants are scattered in two opposing groups.
	   */
	  public void flamethrowerBattle() {
		  burnAmt = 50;
		  redAntsBurnt = 0;
		  blackAntsBurnt = 0;
		  Point pos = Point.makePoint(this.getX() + this.getWidth()/2+60, this.getY() + this.getHeight()/2-30);
		  if (curItem instanceof Flamethrower) {
			  ((Flamethrower) curItem).moveToPoint(pos);
		  } else {
			  curItem = Flamethrower.makeFlamethrowerAt(pos, this);
		  }
		  // Keeps the flamethrower alive on touch release until the race ends.
		  persistentToolWar = AnthillUseFlamethrower;
		  // The race ends when a colour runs out of ants, through antDied and updateRaces.
		  inKillingRace = true;
		  killingRaceOver = false;
		  this.scatterAnts();
	  }
	  
	  /**
	   * Starts a freeze war. The ray is placed 60 left of and 40 below the centre, and the whole
	   * colour arrays become the teams, so updateRaces can tell when one colour is fully frozen.
	   */
	  public void freezeBattle() {
		  burnAmt = -1;
		  antFrozen = false;
		  Point pos = Point.makePoint(this.getX() + this.getWidth()/2-60, this.getY() + this.getHeight()/2+40);
		  if (curItem instanceof Freezeray) {
			  ((Freezeray) curItem).moveToPoint(pos);
		  } else {
			  curItem = Freezeray.makeFreezeRayAt(pos, this);
		  }
		  persistentToolWar = AnthillFreezeAnt;
		  // Using the arrays as teams also blocks fighting, since enemyAntTouchingAnt returns null
		  // while any team is set.
		  redTeam = redAnts;
		  blackTeam = blackAnts;
		  this.scatterAnts();
	  }
	  
	  /**
	   * Starts a mine battle. Two team ants wait 40 pixels above and below the centre, the ant
	   * limit drops to 2, and a ring of mines is dropped around them.
	   */
	  public void mineBattle() {
		  blackTeam = Ant.makeAntAt(Point.makePoint(this.getXf() + this.getWidthf()/2, this.getYf() + this.getHeightf()/2-40), this, ant_layer);
		  redTeam = Ant.makeAntAt(Point.makePoint(this.getXf() + this.getWidthf()/2, this.getYf() + this.getHeightf()/2+40), this, ant_layer);


		  ((Ant)blackTeam).setRed(true);
		  ((Ant)blackTeam).setRotation(Anthill.V * 3);
		  ((Ant)redTeam).setRotation(Anthill.V);
					
		  ((Ant)blackTeam).wait(120);
		  ((Ant)redTeam).wait(120);
		  // Saves the normal limit for raceOver to restore, unless it is already 2.
		  if(maxAnts != 2 && oldMaxAnts < getMaxAnts()) {
			  oldMaxAnts = maxAnts;
			  this.setMaxAnts(2);
		  }
		  // ring of mines around the center
		  for (float th = 0; th < Math.PI * 2; th += 0.7903981633974483) {
			  // Eight mines, radius 100 around the centre, at angle steps of about 0.79 radians
			  // (0, 0.79, … 5.53).
			  final int ox = (int)(Math.cos(th)*100 + (this.getXf()+this.getWidthf()/2));
			  final int oy = (int)(Math.sin(th)*100 + (this.getYf()+this.getHeightf()/2));
			  final Mine e = Mine.makeMineAt(Point.makePoint(ox, oy), this);
			  // Shifts the mine by its image offset so its image centres on the ring point.
			  e.setPosition(ox-e.imageOffset.getX(), oy-e.imageOffset.getY());
			  
				Vector actions = new Vector();
				// Each mine drops after angle × 0.08 seconds, so they land in order around the
				// ring, the last after about 0.44 s.
				actions.addElement(new WaitAction(th * 0.08f));
				actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
					e.dropMine();
				}}));
				e.addAction(new SequenceAction(actions));
		  }
	  }
	  
	  /**
	   * Starts a laser killing race. An even number of ants is scattered at least 100 pixels from
	   * the edges, and four lasers sweep in from the four edges.
	   */
	  public void laserRace() {
		  
			this.killingRaceOver = false;
			this.inKillingRace = true;
			this.redAntsBurnt = 0;
			this.blackAntsBurnt = 0;
			this.setMaxAnts(Math.max(2, maxAnts));
			// maxAnts/2*2 rounds down to even: 25 makes 24 ants.
			for(int i=maxAnts/2*2-1; i >= 0; i--) {
				Ant a = Ant.makeAntAt(Point.makePoint((float)Util.rnd(100, Director.screenSize.width-100), (float)Util.rnd(100, Director.screenSize.height-100)), this, ant_layer);
				// Odd indices are red, so the two colours are equal in number.
				a.setRed(i % 2 == 1);
				a.emergeFromHill();
			}
		Laser l1, l2, l3, l4;
		
		  // Horizontal speed scales with the aspect ratio: 800 × 480 gives 800/480 × 0.4 ≈ 0.67
		  // pixels per tick, against 0.4 for the vertical lasers.
		  float scaleCoef = (float)Director.screenSize.width/(float)Director.screenSize.height * 0.4f;
		  
		l1 = Laser.makeLaserAt(Point.makePoint(10, Director.screenSize.height/2), this);
		l1.activate();
		// A non-zero perTickOffset marks a moving race laser; raceOver removes those, and
		// deleteItem ends the race if one is deleted.
		l1.perTickOffset = new Size.Float(scaleCoef, 0);
		lasers.addElement(l1);
		
		l2 = Laser.makeLaserAt(Point.makePoint(Director.screenSize.width-10, Director.screenSize.height/2), this);
		l2.activate();
		l2.perTickOffset = new Size.Float(-scaleCoef, 0);
		lasers.addElement(l2);
		
		// The top and bottom lasers are moved toward the right edge after creation.
		l3 = Laser.makeLaserAt(Point.makePoint(Director.screenSize.width/2, 10), this);
		l3.moveToPoint(Point.makePoint(Director.screenSize.width, 10));
		l3.activate();
		l3.perTickOffset = new Size.Float(0, 0.4f);
		lasers.addElement(l3);
		
		l4 = Laser.makeLaserAt(Point.makePoint(Director.screenSize.width/2, Director.screenSize.height-10), this);
		l4.moveToPoint(Point.makePoint(Director.screenSize.width, Director.screenSize.height-10));
		l4.activate();
		l4.perTickOffset = new Size.Float(0, -0.4f);
		lasers.addElement(l4);
		
			playSound(AnthillSoundLaserLoop);
	  }
	  
	  
	  
	  /**
	   * Starts the race for the current tool. It is ignored during a war, during a laser race, or
	   * within 2 seconds of the last start. Otherwise it clears the board and runs the tool's
	   * race.
	   */
	  public void race() {
			// A running war, or a laser race while the laser tool is selected, blocks a new race.
			if (persistentToolWar  != 0 || (inKillingRace && currentAction == AnthillShineLaser)) {
				return;
			}
			// Presses less than 2000 ms after the last start are ignored.
			if (gameBegan > System.currentTimeMillis() - 2000) {
				return;
			}
			persistentToolWar = 0;
			inKillingRace = false;
			raceButton.setSelected(true);
			whackCount = 0;
			moleCount = 0;
			// Everything is cleared before the race begins, and the start time is taken after the
			// clear.
			clear();
			gameBegan = System.currentTimeMillis();
			
			// Only six tools have races; the race button is shown only for them.
			switch (currentAction) {
				case AnthillSquashAnts:
					Achievements.rockRace();
					tugOWar();
					break;
				case AnthillFeedAnts:
					Achievements.foodRace();
					eatingContest();
					break;
				case AnthillPlaceMine:
					Achievements.mineRace();
					mineBattle();
					break;
				case AnthillShineLaser:
					Achievements.laserRace();
					laserRace();
					break;
				case AnthillFreezeAnt:
					freezeBattle();
					break;
				case AnthillUseFlamethrower:
					Achievements.flamethrowerRace();
					flamethrowerBattle();
					break;
				// Other tools start nothing, although the board was already cleared above.
				default:
					return;			
			}
	  }
	  
	  
		/**
		 * Starts a whack-a-mole game when none is running and no race is on, then counts one hill.
		 */
		public void whackAMole() {
			// whackCount below 0 means no game, so a running game keeps its start time and rock
			// count.
			if (!inKillingRace && redTeam == null && blackTeam == null && whackCount < 0) {
				moleCount = 0;
				whackCount = 0;
				gameBegan = System.currentTimeMillis();
			}
			// Counts even when no new game started.
			moleCount += 1;
		}
		
		/**
		 * Ends whack-a-mole. A result dialog with hills, rocks and time appears only when more
		 * than one hill was counted. The counters are always reset to -1.
		 */
		public void whackAMoleOver(Ant a) { // Called when an ant spawns
			// A single hill gives no result dialog.
			if (moleCount > 1) {
	            float silly = System.currentTimeMillis() - gameBegan;

				StringBuffer result = new StringBuffer();
				// Time is formatted as mm:ss.t with each part padded to two digits: 83,450 ms
				// gives "01:23.04". Whole hours are dropped by the modulo.
				formatInt((int)(((silly%(3600000))/60000)),result, 2);
				result.append(":");
				formatInt((int)(((((silly%(3600000))%60000)/1000))),result, 2);
				result.append(".");
				formatInt((int)(((((((silly%(3600000))%60000)%1000)/100)))),result, 2);
				String strTime = result.toString();

				
				String msg = "You destroyed %a hills with %b rocks.\n\nTime: %c";
				msg = StringUtil.replace(msg, "%a", String.valueOf(moleCount));
				msg = StringUtil.replace(msg, "%b", String.valueOf(whackCount));
				msg = StringUtil.replace(msg, "%c", String.valueOf(strTime));
				DialogView.alert(null, msg, "OK");

				Achievements.whackAHoleScore(moleCount);
			}
			// -1 puts both counters back into the no-game state.
			moleCount = -1;
			whackCount = -1;
	 }
	  
		/**
		 * Clears the board for a race. Teams are reset, a war tool is removed, and every rock,
		 * food, ant, mine and laser is shaken.
		 */
		public void clear() {
	        blackTeam = null;
	        redTeam = null;
	        // A war tool is removed directly because it is not in the lists shaken below.
	        if (persistentToolWar != 0) {
	                 curItem.remove();
	        }
	        // Walks backward over squashers in case shaking removes entries from it during the
	        // loop.
	        for (int i=squashers.size()-1;i>=0;i--) {
	                ((Rock)squashers.elementAt(i)).shake();
	        }
	        for (int i=0;i<ants.size();i++) {
	                Ant a = (Ant)ants.elementAt(i);
	                a.shake();
	        }
	        for (int i=0;i<mines.size();i++) {
	                Mine m = (Mine)mines.elementAt(i);
	                m.shake();
	        }
	        for (int i=0;i<lasers.size();i++) {
	                Laser l = (Laser)lasers.elementAt(i);
	                l.shake();
	        }
	}
	 
	  /**
	   * Ends any race. It restores the ant limit after a mine battle, works out the winner and
	   * time (or burn counts), shows the result, removes moving race lasers and the held tool, and
	   * resets all race state.
	   */
	  public void raceOver(Object winner) {
			 // Only the mine battle uses ants as teams and also lowered the limit.
			 if (winner instanceof Ant) {
		          this.setMaxAnts(oldMaxAnts);
		          oldMaxAnts = -1;
		     }
			 
			String balloonTitle = "The %2$@ Team Wins!\n\nTime: %1$@";
			// Elapsed milliseconds since the race started, formatted like whackAMoleOver's time.
			float silly = System.currentTimeMillis() - gameBegan;

			StringBuffer result = new StringBuffer();
			formatInt((int)(((silly%(3600000))/60000)),result, 2);
			result.append(":");
			formatInt((int)(((((silly%(3600000))%60000)/1000))),result, 2);
			result.append(".");
			formatInt((int)(((((((silly%(3600000))%60000)%1000)/100)))),result, 2);
			String timeString = result.toString();

			boolean redWon;
			// Killing races are won by the colour with more ants left, and the message shows burnt
			// counts in place of the time.
			if (inKillingRace) {
				inKillingRace = false;
				// Red wins only with strictly more ants; equal counts are a tie.
				redWon = redAnts.size() > blackAnts.size();
				boolean tie = redAnts.size() == blackAnts.size();
				String scores = "%a black and %b red ants" ;
				timeString = StringUtil.replace(scores, "%a", String.valueOf(blackAntsBurnt));
				timeString = StringUtil.replace(timeString, "%b", String.valueOf(redAntsBurnt));
				// A tie with no red ants left means both colours died out.
				balloonTitle = (tie) ? "It's a Tie!\n\nYou got %1$@" : "The %2$@ Team Wins!\n\nYou got %1$@";
				if (tie && redAnts.size() == 0) {
					balloonTitle = "They're Dead!  They're all dead!  You killed all %1$@!";
				}
				inKillingRace = false;
				
			    // Only moving race lasers go; lasers placed by hand (zero offset) stay.
			    for (int i=lasers.size()-1;i>=0;i--) {
					Laser l = (Laser)lasers.elementAt(i);
					Size s = l.perTickOffset;
					if (s.getWidthf() != 0 || s.getHeightf() != 0) {
			                l.remove();
			        }
			    }
			    
			} else {
				// For team races the winner is red exactly when the winning object is the red
				// team.
				redWon = (winner == this.redTeam);
			}
			String msg = StringUtil.replace(balloonTitle, "%1$@", timeString);
			msg  = StringUtil.replace(msg, "%2$@", redWon ? "Red" : "Black");
	         DialogView.alert(null, msg, "OK");

			// Reset together so enemyAntTouchingAnt allows fighting again and race can start a new
			// one.
			persistentToolWar = 0;
			redTeam = null;
			blackTeam = null;
			
			raceButton.setSelected(false);
			if(curItem != null) curItem.remove();
			Achievements.raceOver();
	}


	  /**
	   * Slides the HUD to hudRightPos over 0.25 s, then swaps in the left-page buttons.
	   */
	  public void scrollLeft() {
			Vector actions = new Vector();
			actions.addElement(new MoveAction(0.25f, hud_layer, hudRightPos));
			actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
				showLeft();
			}}));
			this.addAction(new SequenceAction(actions));
	}
	  



	  /**
	   * Slides the HUD to hudLeftPos over 0.25 s, then swaps in the right-page buttons.
	   */
	  public void scrollRight() {
			Vector actions = new Vector();
			actions.addElement(new MoveAction(0.25f, hud_layer, hudLeftPos));
			actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
				showRight();
			}}));
			this.addAction(new SequenceAction(actions));
	}
	  
	  /**
	   * Slides the antometer back to its closed position; its buttons hide and its tab flips only
	   * after the slide.
	   */
	  public void closeAntOMeter() {
			Vector actions = new Vector();
			actions.addElement(new MoveAction(0.25f, antometer, antometerLeftPos));
			actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
				antometer.hideButtons();
			}}));
			actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
				antometer.setTabRight();
			}}));
			this.addAction(new SequenceAction(actions));
	  }
	  
	  /**
	   * Shows the antometer buttons before it slides open, then flips its tab when the slide ends.
	   */
	  public void openAntOMeter() {
			antometer.showButtons();
			Vector actions = new Vector();
			actions.addElement(new MoveAction(0.25f, antometer, antometerRightPos));
			actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
				antometer.setTabLeft();
			}}));
			this.addAction(new SequenceAction(actions));
	  }
	  
	  
	/**
	 * Appends num left-padded with zeros to desiredWidth digits: 7 at width 2 gives "07", and 123
	 * at width 2 stays "123".
	 */
	private void formatInt(int num, StringBuffer buff, int desiredWidth) {
		int oldLength = buff.length();
		buff.append(num);
		// Measures the digit count by appending num and then cutting the buffer back to its old
		// length.
		int curWidth = buff.length() - oldLength;
		buff.setLength(oldLength);
		// No padding is added when the number is already at least as wide.
		for (int i=0; i<(desiredWidth - curWidth); i++) {
			buff.append("0");
		}
		buff.append(num);
	}

	/**
	 * Switches tool from a button. Pressing the current tool again steps up the freeze ray or fan.
	 * While an item is held, a different tool is ignored unless it ends a running flamethrower or
	 * freeze war. Otherwise the old tool's effects stop, images are preloaded, and the button,
	 * race button, hill-colour buttons and food type are updated.
	 */
	public void setCurrentAction(AnimateButton button) { // called from button indirectly
	    int tag = button.tag;
		boolean pressed = false;
		// pressed means the button is the tool already in use.
		if (tag == currentAction) {
			pressed = true;
		}
		// A held item blocks switching to another tool; only the war ending below can happen.
		if (curItem != null && !pressed) {
			// Leaving the war tool during its war ends the war at once.
			if (persistentToolWar == AnthillUseFlamethrower && curItem instanceof Flamethrower || persistentToolWar == AnthillFreezeAnt && curItem instanceof Freezeray) {
				Object loser = null;
				if (persistentToolWar == AnthillFreezeAnt) {
					int redFlats = 0;
					int blackFlats = 0;
					for(int i=0; i<ants.size(); ++i) {
						final Ant a = (Ant)ants.elementAt(i);
						
						// Counts ants in state 15 per colour.
						if (a.state() == 15) {
							if (a.red()) {
								redFlats = redFlats + 1;
							} else {
								blackFlats = blackFlats + 1;
							}
						}
					}
					// The colour with the larger frozen share loses, and the other side's array is
					// passed on. With 10 of 20 red and 5 of 20 black frozen, blackAnts is passed
					// and black wins.
					if (((float)redFlats / redAnts.size()) > ((float)blackFlats / blackAnts.size())) {
						loser = blackAnts;
					} else {
						loser = redAnts;
					}
				} else {
					// In the flamethrower war inKillingRace is set, so raceOver decides by
					// remaining ant counts whatever object is passed.
					loser = curItem;// this is the flamethrower
				}
				this.raceOver(loser);
			}
		} else {
			// Pressing the current tool again raises its power; choosing it fresh resets the
			// power.
			switch (tag) {
			case AnthillFreezeAnt:
				if (pressed) {
					Freezeray.increasePower();
				} else {
					Freezeray.resetPower();
				}
				break;
			case AnthillFanAnts:
				if (pressed) {
					Blower.increaseSpeed();
				} else {
					Blower.resetSpeed();
				}
				break;
			}
			// Leaving the magnet retracts it, and leaving the storm stops the water and the
			// marching sound.
			if (currentAction == AnthillAttractAnts && tag != AnthillAttractAnts) {
				Magnet.retract();
			} else if (currentAction == AnthillDrownAnts && tag != AnthillDrownAnts) {
				WaterTool.stop();
				stopSound(AnthillSoundAntsGoMarching);
			} else if (currentAction == AnthillDrownAnts) {
				// Pressing the storm tool again does nothing more.
				return;
			}
			currentAction = tag;
			
			// Every tool button is deselected, then only the chosen one is selected below.
			burnButton.setSelected(false);
			flamethrowerButton.setSelected(false);
			mineButton.setSelected(false);
			rockButton.setSelected(false);
			feedButton.setSelected(false);
			feedTypeButton.setSelected(false);
			hillButton.setSelected(false);
			pathButton.setSelected(false);
			magnetButton.setSelected(false);
			laserButton.setSelected(false);
			firecrackerButton.setSelected(false);
			freezeButton.setSelected(false);
			fanButton.setSelected(false);
			stormButton.setSelected(false);
			switch (currentAction) { // load image resources based on current action
			case AnthillBurnAnts:
				Sunlight.doPreloadImages();
				break;
			case AnthillSquashAnts:
				Rock.doPreloadImages();
				Smoke.doPreloadImages();
				break;
			case AnthillFeedAnts:
				Food.doPreloadImages();
				break;
			case AnthillMoveHill:
				AntHole.doPreloadImages();
				break;
			case AnthillSetPath:
				DrawnPath.doPreloadImages();
				break;
			case AnthillPlaceMine:
				Mine.doPreloadImages();
				break;
			case AnthillAttractAnts:
				Magnet.doPreloadImages();
				break;
			case AnthillThrowFirecracker:
				Firecracker.doPreloadImages();
				break;
			case AnthillUseFlamethrower:
				Flamethrower.doPreloadImages();
				break;
			case AnthillShineLaser:
				Laser.doPreloadImages();
				break;
			case AnthillFreezeAnt:
				Freezeray.doPreloadImages();
				break;
			case AnthillFanAnts:
				Blower.doPreloadImages();
				break;
			case AnthillDrownAnts:
				WaterTool.doPreloadImages();
				Lightning.doPreloadImages();
				break;
			}
		
			// For the move-hill tool, the hill button is highlighted instead of the button passed
			// in.
			if (this.currentAction == hillButton.tag) {
				hillButton.setSelected(true);
			} else {
				button.setSelected(true);
			}

			// Only the six race-capable tools show the race button, each at its own offset.
			switch (currentAction) {
			case AnthillSquashAnts:
			case AnthillFeedAnts:
			case AnthillPlaceMine:
			case AnthillUseFlamethrower:
			case AnthillShineLaser:
			case AnthillFreezeAnt:
			    raceButton.setPosition(raceButtonOffsets[currentAction]);
			    raceButton.setVisible(true);
			    break;
			default:
	              raceButton.setVisible(false);

			}
			
			// Entering move-hill shows the black then the red hill button 0.25 s apart; leaving
			// hides them in reverse order.
			if (this.currentAction == Anthill.AnthillMoveHill) {
				blackAnthillButton.showUp();
				Vector actions = new Vector();
				actions.addElement(new WaitAction(0.25f));
				actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
					redAnthillButton.showUp();
				}}));
				this.addAction(new SequenceAction(actions));
			} else {
				redAnthillButton.goAway();
				Vector actions = new Vector();
				actions.addElement(new WaitAction(0.25f));
				actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
					blackAnthillButton.goAway();
				}}));
				this.addAction(new SequenceAction(actions));
			}
			if (currentAction == Anthill.AnthillFeedAnts) {
				Food.setFoodType(button == feedButton ? 0 : 1); // strawberry or watermelon button
				feedTypeButton.showUp();
			} else {
				feedTypeButton.goAway();
			}
			// Choosing the storm starts the water effect, and marching music plays if any drawn
			// path exists.
			if (this.currentAction == Anthill.AnthillDrownAnts) {
				WaterTool.startForHill(this);
				if (drawnPaths.size() > 0) {
					Achievements.antsGoMarching();
					playSound(AnthillSoundAntsGoMarching);
				}
			}

			this.playSound(AnthillSoundClicked);

		}
		
	}

	/**
	 * Clamps the limit to between 1 and getMaxAnts() and points the gauge to match.
	 */
	public void setMaxAnts(int count) {
		maxAnts = Math.max(Math.min(count, getMaxAnts()), MIN_ANTS);
		// The gauge turns from +0.6356 at 1 ant to -0.6356 at the device maximum, in a straight
		// line. A limit of 25 on a 50-ant device gives about 0.013.
		antometer.setAntGaugeRot(0.6355932f + -1.2711864f * (maxAnts - 1) / (getMaxAnts() - 1));
	}
	
	/**
	 * Clears the whole board. Teams are reset, a war tool is removed, every item is shaken, and a
	 * new main hill of size 1 appears at a random point on screen.
	 */
	public void shake() {
		Achievements.shaken();
		blackTeam = null;
		redTeam = null;
		if (persistentToolWar != 0) {
			curItem.remove();
		}
		for (int i=0; i<items.size(); i++) {
			((Item)items.elementAt(i)).shake();
		}
		// A fresh main hill is made at once so ants have somewhere to come from after the shake.
		AntHole hole = AntHole.makeAntHoleAt(AntUtil.rndOnscreenPoint(10), this);
		hole.size = 1;
		hole.setMainHill(true);
	}

	/**
	 * Each ant decides for itself whether rock r squashes it.
	 */
	public void squashAt(Rock r) {
		for(int i=0; i<ants.size(); ++i) {
			final Ant a = ((Ant)ants.elementAt(i));
			a.squash(r);
		}
	}
	
	/**
	 * Looks for hills overlapping the ant.
	 */
	public float heightOfAnt(Ant a) {
		
		Rect aRect = a.getRect();
		final int length = hills.size();
		for(int i = length -1; i >= 0; --i) {
			AntHole h = (AntHole)hills.elementAt(i);
			Rect hRect = h.getRect();
			if (aRect.doesIntersect(hRect)) {
				final float originX = a.cachedPosition.getX();
				final float originY = a.cachedPosition.getY();
				final float x = originX - hRect.getX();
				final float y = originY - hRect.getY();
			}
		}
		// Always returns 1.0, the smaller of 1.0 and 1.5.
		return Math.min(1.0f, 1.5f);
	}
	
	
	/**
	 * Returns every hill whose hill rect overlaps the rock's core, a new Vector that may be empty.
	 */
	public Vector hillsUnderRock(Rock r) {
	  Vector hills = new Vector();
	   Rect rCache = r.getRect();
	   // Positive insets shrink the rock's rect by 10 on each side, so a 60 × 60 rock tests only
	   // its middle 40 × 40.
	   rCache.inset(Insets.makeInsets(10,10,10,10));
       for (int i=0;i<this.hills.size();i++) {
             AntHole h = (AntHole)this.hills.elementAt(i);
                 
             Rect hFrame = h.hillRect();
             if (hFrame.doesIntersect(rCache)) {
                      hills.addElement(h);
             }
     }
	  return hills;
	}
	 
	public boolean inKillingRace()
	{
		return inKillingRace;
	}

	
	
	/**
	 * Returns the first resting rock or food whose scaled rect, shrunk by 10 on each side,
	 * overlaps the ant; a falling or carried one does not count.
	 */
	public Rock squasherOverlappingAnt(Ant a) {
		if (squashers.size() == 0) return null;
		 
		Rect aRect = a.getRect();
		Rock s;
		
        for (int i=0;i<squashers.size();i++) {
                s = (Rock)squashers.elementAt(i);
                Rect sRect = s.getScaledRect();
                // Shrinking means an ant must be well under a squasher, not just touching its
                // edge.
                sRect.inset(Insets.makeInsets(10, 10, 10, 10));
                if (s.atRest && sRect.doesIntersect(aRect)) {
                	return s;
                }
        }
        return null;
	}
	
	
	
	/**
	 * Returns every resting rock or food whose full scaled rect overlaps the area, with no
	 * shrinking, unlike squasherOverlappingAnt.
	 */
	public Vector squashersOverlappingArea(Rect rect) {
		Vector hits = new Vector(rocks.size());
		Rock r;

		
        for (int i=0;i<squashers.size();i++) {
                r = (Rock)squashers.elementAt(i);
                Rect rRect = r.getScaledRect();
                if (r.atRest && rRect.doesIntersect(rect)) {
                        hits.addElement(r);
                }
        }
		
		return hits;
	}
	
	
	
	/**
	 * Counts items of the flagged kinds overlapping r. Flags combine, so AnthillItemAnt |
	 * AnthillItemRock (5) counts ants and rocks together.
	 */
	public int getItemCount(int type, Rect r) {
		
		// type is a mask of the AnthillItem* flags
		
		int ret = 0;
		if ((type & AnthillItemAnt) != 0) {
			for (int i=0; i<ants.size(); ++i) {
				final Ant a = (Ant)ants.elementAt(i);
				Rect itemRect = a.getRect();
				// Dead ants (state 16 and above) are not counted.
				if (a.state() < 16 && r.doesIntersect(itemRect)) {
					++ret;
				}
			}
		}
		if ((type & AnthillItemFood) != 0) {
			for (int i=0; i<foods.size(); ++i) {
				final Item f = (Item)foods.elementAt(i);
				Rect itemRect = f.getRect();
				// Held food is skipped, so only placed food counts.
				if (f != curItem && r.doesIntersect(itemRect)) {
					++ret;
				}
			}
		}
		if ((type & AnthillItemRock) != 0) {
			for (int i=0; i<rocks.size(); ++i) {
				final Rock rock = (Rock)rocks.elementAt(i);
				Rect itemRect = rock.getRect();
				// Rocks are shrunk by 5 on each side and must be resting.
				itemRect.inset(Insets.makeInsets(5, 5, 5, 5));
				if (rock.atRest && r.doesIntersect(itemRect)) {
					++ret;
				}
			}
		}
		if ((type & AnthillItemHill) != 0) {
			for (int i=0; i<hills.size(); ++i) {
				if (r.doesIntersect(((Item)hills.elementAt(i)).getRect())) {
					++ret;
				}
			}
		}
		if ((type & AnthillItemLeaf) != 0) {
			for (int i=0; i<leaves.size(); ++i) {
				if (r.doesIntersect(((Item)leaves.elementAt(i)).getRect())) {
					++ret;
				}
			}
		}
		if ((type & AnthillItemMine) != 0) {
			for (int i=0; i<mines.size(); ++i) {
				final Mine m = (Mine)mines.elementAt(i);
				Rect itemRect = m.frame();
				// Mines in state 2 and the mine being held are left out.
				if (m.state() != 2 && m != curItem && r.doesIntersect(itemRect)) {
					++ret;
				}
			}
		}
		// With the storm tool active, water adds one whatever the rect; otherwise this flag adds
		// nothing.
		if ((type & AnthillItemWater) != 0 && currentAction == Anthill.AnthillDrownAnts) {
			++ret;
		}
		return ret;
	}
	
	/**
	 * Shows the game HUD after the splash. Demo promotion, antometer, handle, tool buttons for the
	 * screen width, scroll, about and exit appear, and the burn tool is selected.
	 */
	private void showHud() {
		
		// Demo builds show the buy-now button when no ad is showing, or make the ad visible on
		// Android's UI thread, which view changes require.
		if (AnthillApp.getAnthillApp().demoMode && AnthillApp.getAnthillApp().adView.getHeight() == 0) {
			buyNowButton.setVisible(true);
		} else if (AnthillApp.getAnthillApp().demoMode) {
			// The ad view is an Android view, so its visibility is changed through runOnUiThread.
			AnthillApp.getAnthillApp().runOnUiThread(new Runnable() { public void run() {
				AnthillApp.getAnthillApp().adView.setVisibility(android.view.View.VISIBLE);
			}});
		}
		
        antometer.setVisible(true);
        hud.setVisible(true);
        burnButton.showUp();
        feedButton.showUp();
        mineButton.showUp();
        pathButton.showUp();
        rockButton.showUp();
        hillButton.showUp();
        stormButton.showUp();
		if (Director.screenSize.width >= 480) { // Don't make buttons which are just going to have to go away.
	        magnetButton.showUp();
	        firecrackerButton.showUp();
	        if (Director.screenSize.width == 600) {
		        laserButton.showUp();
		        freezeButton.showUp();
		        fanButton.showUp();
		        flamethrowerButton.showUp();
	        }
		}
        scrollRightButton.setVisible(true);
        aboutButton.setVisible(true);
        if (exitButton != null) {
        	exitButton.setVisible(true);
        }
        // The magnifying-glass burn tool is the starting tool.
        this.setCurrentAction(burnButton);
	}
	
	/**
	 * Runs after the HUD slides to the left page. On screens narrower than 600 the right-page
	 * tools hide and the left ones return; under 480, magnet and firecracker also swap with storm
	 * and path.
	 */
	private void showLeft() {

		scrollLeftButton.setVisible(false);
        scrollRightButton.setVisible(true);
        raceButton.setVisible(false);
        if (Director.screenSize.width < 600) { // Don't make tools which don't fit in to begin with
	        laserButton.goAway();
	        freezeButton.goAway();
	        fanButton.goAway();
	        flamethrowerButton.goAway();
	        feedButton.showUp();
	        mineButton.showUp();
	        rockButton.showUp();
	        hillButton.showUp();
	        if (Director.screenSize.width < 480) { // Don't make buttons which are going to go away.
		        magnetButton.goAway();
		        firecrackerButton.goAway();
		        stormButton.showUp();
		        pathButton.showUp();
	        }
        }
        spiderButton.setVisible(false);
        burnButton.showUp();
       
	}
	
	/**
	 * Runs after the HUD slides to the right page, the mirror of showLeft. Narrow screens swap in
	 * laser, freeze, fan and flamethrower, and the spider button appears.
	 */
	private void showRight() {

        scrollRightButton.setVisible(false);
        scrollLeftButton.setVisible(true);
        raceButton.setVisible(false);
        if (Director.screenSize.width < 600) { // Don't make tools which don't fit in to begin with
	        laserButton.showUp();
	        freezeButton.showUp();
	        fanButton.showUp();
	        flamethrowerButton.showUp();
	        feedButton.goAway();
	        mineButton.goAway();
	        rockButton.goAway();
	        hillButton.goAway();
	        blackAnthillButton.goAway();
	        redAnthillButton.goAway();
	        if (Director.screenSize.width < 480) { // Don't make buttons which are going to go away.
		        magnetButton.showUp();
		        firecrackerButton.showUp();
		        pathButton.goAway();
		        stormButton.goAway();
	        }
        }
        burnButton.goAway();
        spiderButton.setVisible(true);
	}

	
	/**
	 * Spawn loop for spiders. Any pending timer is cancelled. While the spider button is selected,
	 * a spider appears at a spot chosen by Spider, and the next call is scheduled after
	 * Spider.getDelay().
	 */
	public void createSpider() {
		// Cancelling first means a restart never leaves two loops running.
		if (this.spiderTimer != null) {
			this.removeAction(spiderTimer);
		}
		// A deselected button ends the loop here and clears spiderTimer.
		if (this.spiderButton.isSelected()) {
		final Point pos = Spider.viableSpiderLocationForAnthill(this);
        Spider.makeSpiderAt(pos, this);

		// Each spawn schedules the next one, so spiders keep coming until the button is
		// deselected.
		Vector actions = new Vector();
		actions.addElement(new WaitAction(Spider.getDelay()));
		actions.addElement(new CallFunctionAction(new Runnable() { public void run() {
			createSpider();
		}}));
		spiderTimer = new SequenceAction(actions);
		this.addAction(spiderTimer);
		} else {
			spiderTimer = null;
		}
	}
	
	/**
	 * A tap on the selected spider button raises spider speed. If increaseSpeed returns true the
	 * button deselects, and the loop stops at its next run; otherwise spawning restarts at once. A
	 * tap while deselected selects it and starts spawning if no timer is pending.
	 */
	public void toggleSpider(Button b) { // change spider speed
		if (b.isSelected()) {
		   if(Spider.increaseSpeed()) {
		       b.setSelected(false);
			} else {
				this.createSpider(); // This checks if spider is active also.
			}
		} else {
			// Only reached when the button is not selected, so this always selects it.
			b.setSelected(!b.isSelected());
			if (b.isSelected() && this.spiderTimer == null) {
				this.createSpider();
			}
		}
	}
	
	
	/**
	 * Returns the first laser touching the ant's position, or null.
	 */
	public Laser laserOverlappingAnt(Ant a) {
        for (int i=0;i<lasers.size();i++) {
           Laser l = (Laser)lasers.elementAt(i);
           
           if(l.isTouching(a.getPosition())) {
        	   return l;
           }
        }
		return null;
	}
	
	
	/**
	 * Adds one ant to a drawn path, in the path's colour; once ants reach maxAnts + 10 the path is
	 * removed instead.
	 */
	public void createPathAnt(DrawnPath d) {
		// The same cap at which addAnt turns off the path tool.
		if (ants.size() >= maxAnts + extraPathAnts) {
			d.remove();
			return;
		}
		boolean isrRed = d.red;
        
	   // Made at the origin; following the path then moves it along the drawn points.
	   Ant a = Ant.makeAntAt(Point.POINT_ZERO, this, ant_layer);
       a.setRed(isrRed);
       
		a.followPath(d.path);
		
	}


	public float percentMaxRedAnts() {
		return percentMaxRedAnts;
	}

	/**
	 * Restores the ant limit, ratio and both aggressiveness values, then achievements. This must
	 * run after setupControls because the antometer is updated here.
	 */
	public void loadGame() {
		int maxAntsSaved = Preferences.getSharedPreferences().getInt("maxAnts");
		// A stored 0 means nothing was saved yet, so 10 ants is the default.
		setMaxAnts(maxAntsSaved == 0 ? 10 : maxAntsSaved);
		
		percentMaxRedAnts = (float)Preferences.getSharedPreferences().getDouble("percentMaxRedAntsPref");
		antometer.setAntRatio(percentMaxRedAnts);
		final float redagg = (float)Preferences.getSharedPreferences().getDouble("redAggressiveness");
		redAggressiveness = redagg;
		// Red defaults to 1/3 when nothing is saved.
		if (redAggressiveness == 0) {
			redAggressiveness = 1f/3;
		}

		antometer.setRedAgg(redAggressiveness);
		// Black has no default, so an unsaved black value stays 0 and black ants never start
		// fights.
		float blackagg = (float)Preferences.getSharedPreferences().getDouble("blackAggressiveness");
		blackAggressiveness = blackagg;
		antometer.setBlackAgg(blackAggressiveness);
		
		Achievements.load();
        
	}

	     /**
	      * Stores the same four values loadGame reads, under the same keys, then saves
	      * achievements.
	      */
	     public void saveGame() {    
	             Preferences.getSharedPreferences().set("maxAnts", maxAnts);
	             Preferences.getSharedPreferences().set("percentMaxRedAntsPref", percentMaxRedAnts);
	             Preferences.getSharedPreferences().set("redAggressiveness", redAggressiveness);
	             Preferences.getSharedPreferences().set("blackAggressiveness", blackAggressiveness);
	    	     Preferences.getSharedPreferences().savePreferences();
	     Achievements.save();
	     }
	
	/**
	 * Chain reaction: each unexploded mine (state below 2) within 200 pixels of the mine explodes
	 * after distance/250 seconds, so a mine 100 pixels away goes off 0.4 s later.
	 */
	public void blowUpAllMinesNear(Mine mine) {
		float speed =  250;
		
		Point mineHitPoint = mine.cachedPosition;
		
		for(int i=0; i<mines.size(); i++) {
			final Mine m = (Mine)mines.elementAt(i);
			// Mines in state 2 or above are skipped so they are not set off twice.
			if (m.state() >= 2) continue;
			Point mPoint = m.cachedPosition;
			final float dist = Util.hypot(mineHitPoint.getX() - mPoint.getX(), mineHitPoint.getY() - mPoint.getY()  );
			final float maxRange = 200;
			if (dist < maxRange) {
				// The delay grows with distance, so the blast seems to spread outward.
				final float delay = dist / speed;
				Vector action = new Vector();
				action.addElement(new WaitAction(delay));
				action.addElement(new CallFunctionAction(new Runnable() { public void run() {
					m.blowUp();}}));
				SequenceAction s = new SequenceAction(action);
				m.addAction(s);
			}
		}
	}
	
	/**
	 * Selects exactly one hill-colour button; any button other than the red one picks black.
	 */
	public void setHillType(AnimateButton button) {
		boolean redHill = (button == redAnthillButton);
		redAnthillButton.setSelected(redHill);
		blackAnthillButton.setSelected(! redHill);
		placeRedAnthills = redHill;
	}
	
	// On first launch, measures the frame rate to choose how many ants the device may have.
	private void profile() {
		// Runs the frame-rate test only while firstLaunch reads false; afterwards the stored
		// isFastDevice flag decides the ant cap.
		Preferences userData = Preferences.getSharedPreferences();
		boolean firstRun = userData.getBoolean("firstLaunch");
		if (!firstRun) {
			System.out.println("Checking performance...");
			// return value is really the framerate
			float metric = Director.profile(20);
			System.out.println("Estimated framerate: "+metric);
			// Below 36 frames per second the device is marked slow, which caps getMaxAnts at 50.
			if (metric < SLOW_DEVICE) {
				System.out.println("Selecting default options for SLOW devices");
				userData.set("isFastDevice", false);
			} else {
				System.out.println("Selecting default options for FAST devices");
				userData.set("isFastDevice", true);
			}
			// firstLaunch set to true means the profiling has been done, so later launches skip
			// it.
			userData.set("firstLaunch", true);
			userData.savePreferences();
		}
	}
	
}
