/*
 * Tracks game events in static state, both to count lasting statistics and to decide when one-shot
 * achievements unlock. Selector methods such as rockCrusher, mineExploder or flameThrowerOn first
 * record which tool is active. Later death events such as crushed, blowedUp or burned read that
 * choice to pick the achievement. Each achievement has a boolean gate that is set just before its
 * unlock and blocks repeats until clearFlags resets it. Nine counters are read from Preferences by
 * load and written by save, and startAppCheck uses the loaded total to catch overall kill
 * milestones.
 */
package com.welronix.anthill_full.utility;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.Firecracker;
import com.welronix.anthill_full.items.tool.Mine;
import com.welronix.system.Preferences;
import com.welronix.ui.action.SequenceAction;

import java.util.Vector;

/**
 * Every member used by the game hooks is static, so one shared state serves the whole app;
 * initStatics is the only instance method.
 */
public class Achievements{

	/**
	 * The event methods below pass these identifiers to unlockAchievementInternal, so each value
	 * must match what the receiving side expects.
	 */
	public final static String ANT_ESCAPE = "232014";
	public final static String THAT_BURNS = "231634";
	public final static String CRUSH_EM = "231644";
	public final static String LAND_MINE_SURPRISE = "231654";
	public final static String FOOD_CAN_KILL = "231674";
	public final static String FIRECRACKERS_HURT = "231684";
	public final static String I_M_ON_FIRE = "231694";
	public final static String HEAD_TOWARDS_THE_LIGHT = "231704";
	public final static String ROCK_STORM = "231714";
	public final static String FOOD_STORM = "231734";
	public final static String MINEFIELD = "231744";
	public final static String CELEBRATION = "231754";
	public final static String LIGHT_SHOW = "231764";
	public final static String ICY_HOT = "231774";
	public final static String FROSTBITE = "231724";
	public final static String CHOW_DOWN = "231784";
	public final static String ROCK_OUT = "231794";
	public final static String BLOW_OUT = "232034";
	public final static String RED_LIGHT = "231804";
	public final static String INTO_THE_FIRE = "231814";
	public final static String ICE_SMASH = "231884";
	public final static String OVER_POPULATION = "231874";
	public final static String NEW_KID_IN_TOWN = "231844";
	public final static String RED_ANTS_ARE_MEAN = "231864";
	public final static String ANT_BRAWL = "231854";
	public final static String MOVING_DAY = "231894";
	public final static String HIGH_FAN = "231914";
	public final static String EARTHQUAKE = "231934";
	public final static String BEAM_ME_UP = "231944";
	public final static String FROZEN_ANTS_I = "231994";
	public final static String FROZEN_ANTS_II = "232004";
	public final static String I_M_SEEING_RED = "232024";
	public final static String DEAD_ANT_WALKING = "232314";
	public final static String FOOD_CHALLENGE = "232304";
	public final static String HANDYMAN = "232324";
	public final static String ANTS_GO_MARCHING = "261344";
	public final static String LIFE_S_A_BEACH = "261434";
	public final static String LIGHTNING_BUG = "261444";
	public final static String BROKEN_SPIDEY_SENSE = "347154";
	public final static String FROSTY_BITER = "347164";
	public final static String KILLED_10000_ANTS_IN_1_SESSION = "217104";
	public final static String KILLED_2500_ANTS_IN_1_SESSION = "217084";
	public final static String KILLED_25000_ANTS_IN_1_SESSION = "217114";
	public final static String KILLED_100000_ANTS_OVERALL = "217134";
	public final static String KILLED_5000_ANTS_IN_1_SESSION = "217094";
	public final static String KILLED_50000_ANTS_OVERALL = "217124";
	public final static String KILLED_250000_ANTS_OVERALL = "217144";
	public final static String KILLED_500000_ANTS_OVERALL = "217154";
	private final static int CHALLENGE_KILL_COUNT = 200;

	public final static String POWER_UP_FREEZE_RAY = "584722";
	public final static String SPIDER_PHEROMONES = "584712";
	
	public final static String LB_TOTAL_ANTS_KILLED = "248543";
	public final static String LB_ANTS_KILLED_IN_ONE_SESSION = "248553";
	public final static String LB_STRAWBERRIES_PLACED = "248573";
	public final static String LB_ROCKS_THROWN = "248583";
	public final static String LB_LASERS_USED = "248593";
	public final static String LB_RACES_COMPLETED = "248603";
	public final static String LB_BURNED_ANTS = "248613";
	public final static String LB_EXPLOSIONS = "248623";
	public final static String LB_WHACK_A_HOLE = "248633";
	public final static String LB_ANTS_FROZEN = "248563";
	public final static String LB_ANTS_ZAPPED = "248833";
	
	public final static String CH_WHACK_A_HOLE = "8054";
	public final static String CH_KILL_RACE = "8064";
	public final static String CH_HOLOCAUST = "8074";
	
	public final static String WRITE_A_REVIEW = "347244";
	public final static String VISIT_OUR_FORUM = "347284";
	public final static String GIVE_FEEDBACK = "347234";
	public final static String FOLLOW_US_ON_TWITTER = "347274";
	public final static String JOIN_US_ON_FACEBOOK = "347264";
	public final static String GET_OUR_NEWSLETTER = "347254";
	public final static String VIEW_ABOUT_US = "347224";
	public final static String VIEW_MORE_APPS = "347454";
	
	private static SequenceAction fiveMinuteTimer;

	/**
	 * Counts player kills since the last ant left the screen; antOverboardForHill zeroes it, and
	 * killAnt unlocks ANT_ESCAPE when it reaches 100.
	 */
	private static int antsKilledSinceOffScreen = 0;
	/**
	 * Counts deaths for this run only; save never writes it, so it restarts at zero with the
	 * statics.
	 */
	private static int sessionAntsDied = 0;
	private static int prevSessionAntsDied = 0;
	/**
	 * All-time death count, restored by load and written by save; killAnt and startAppCheck
	 * compare it against the overall milestones.
	 */
	private static int antsDied = 0;
	private static int prevAntsDied = 0; 
	private static int antsFrozen = 0; 
	private static int prevAntsFrozen = 0; 
	private static int strawberries = 0; 
	private static int prevStrawberries =0; 
	private static int rocks = 0; 
	private static int prevRocks = 0; 
	private static int lasers = 0; 
	private static int prevLasers = 0; 
	private static int races = 0; 
	private static int prevRaces = 0; 
	private static int antsBurned = 0; 
	private static int prevAntsBurned =0; 
	private static int explosions = 0; 
	private static int prevExplosions = 0; 
	private static int antsZapped = 0;
	private static int prevAntsZapped = 0;
	
	/**
	 * Tool flags come in exclusive groups: flameThrower/magnifyingGlass,
	 * mineExplosion/firecrackerExplosion and the four crush flags. Setting one flag through its
	 * method clears the others in its group, so the last tool chosen decides the achievement.
	 */
	private static boolean flameThrower = false;
	private static boolean magnifyingGlass = false;
	private static boolean crushFirecracker = false;
	private static boolean crushRock = false;
	private static boolean crushStrawberry = false;
	private static boolean crushMine = false;
	private static boolean mineExplosion = false;
	private static boolean firecrackerExplosion = false;
	private static boolean laserHit = false;
	private static boolean mediumAnts = false;
	private static boolean maximumAnts = false;
	private static boolean antOutOfBounds = false;
	/**
	 * The flag stays set between deaths, so every killAnt after a player kill counts toward the
	 * escape streak until murdered clears it.
	 */
	private static boolean antKilled = false;//set to true by crushed, burned, blowedUp and laserDeath, set to false by murdered
	private static boolean accelOn = false;
	//above bools for unlocking achievements, below will just lock them from unlocking.
	private static boolean thatBurns = false;
	/**
	 * Each gate turns true the first time its achievement unlocks and stays true until clearFlags
	 * or initStatics.
	 */
	private static boolean crushEm = false;
	private static boolean landMineSuprise = false;
	private static boolean foodCanKill = false;
	private static boolean firecrackersHurt = false;
	private static boolean imOnFire = false;
	private static boolean headTowardsTheLight = false;
	private static boolean rockStorm = false;
	private static boolean frostBite = false;
	private static boolean foodStorm = false;
	private static boolean mineField = false;
	private static boolean celebration = false;
	private static boolean lightShow = false;
	private static boolean icyHot = false;
	private static boolean chowDown = false;
	private static boolean rockOut = false;
	private static boolean blowOut  = false;
	private static boolean redLight = false;
	private static boolean intoTheFire = false;
	private static boolean newKidInTown = false;
	private static boolean antBrawl = false;
	private static boolean redAntsAreMean = false;
	private static boolean overPopulation = false;
	private static boolean iceSmash = false;
	private static boolean movingDay = false;
	private static boolean highFan = false;
	private static boolean earthquake = false;
	private static boolean beamMeUp = false;
	private static boolean frozenAntsI = false;
	private static boolean frozenAntsII = false;
	private static boolean antEscape = false;
	private static boolean imSeeingRed = false;
	private static boolean foodChallenge = false;
	private static boolean deadAntWalking = false;
	private static boolean handyMan = false; //indicator for full set of actions.
	private static boolean antsGoMarching = false;
	private static boolean lifesABeach = false; //indicator for partial underwater condition
	private static boolean lightningBug = false;
	private static boolean brokenSpideySense = false;
	private static boolean frostyBiter = false;
	
	/**
	 * One slot per action state 1 to 13, stored at index state-1; usedAction unlocks HANDYMAN once
	 * every slot is true.
	 */
	private static boolean[] actionArray = new boolean[13];
	private static int challengeAntCount = Integer.MIN_VALUE;
	/**
	 * Written by whackAHoleScore; initStatics leaves it unchanged.
	 */
	public static int whackScore =0;

	/**
	 * Returns every counter, tool flag, gate and the action array to its start value, unlike
	 * clearFlags, which resets only the gates.
	 */
	protected void initStatics()
	{
		antsKilledSinceOffScreen = 0;
		sessionAntsDied = 0;
		prevSessionAntsDied = 0;
		antsDied = 0;
		prevAntsDied = 0; 
		antsFrozen = 0; 
		prevAntsFrozen = 0; 
		strawberries = 0; 
		prevStrawberries =0; 
		rocks = 0; 
		prevRocks = 0; 
		lasers = 0; 
		prevLasers = 0; 
		races = 0; 
		prevRaces = 0; 
		antsBurned = 0; 
		prevAntsBurned =0; 
		explosions = 0; 
		prevExplosions = 0; 
		antsZapped = 0;
		prevAntsZapped = 0;
			
		flameThrower = false;
		magnifyingGlass = false;
		crushFirecracker = false;
		crushRock = false;
		crushStrawberry = false;
		crushMine = false;
		mineExplosion = false;
		firecrackerExplosion = false;
		laserHit = false;
		mediumAnts = false;
		maximumAnts = false;
		antOutOfBounds = false;
		antKilled = false;
		accelOn = false;
		//above bools for unlocking achievements, below will just lock them from unlocking.
		thatBurns = false;
		crushEm = false;
		landMineSuprise = false;
		foodCanKill = false;
		firecrackersHurt = false;
		imOnFire = false;
		headTowardsTheLight = false;
		rockStorm = false;
		frostBite = false;
		foodStorm = false;
		mineField = false;
		celebration = false;
		lightShow = false;
		icyHot = false;
		chowDown = false;
		rockOut = false;
		blowOut  = false;
		redLight = false;
		intoTheFire = false;
		newKidInTown = false;
		antBrawl = false;
		redAntsAreMean = false;
		overPopulation = false;
		iceSmash = false;
		movingDay = false;
		highFan = false;
		earthquake = false;
		beamMeUp = false;
		frozenAntsI = false;
		frozenAntsII = false;
		antEscape = false;
		imSeeingRed = false;
		foodChallenge = false;
		deadAntWalking = false;
		handyMan = false; //indicator for full set of actions.
		antsGoMarching = false;
		lifesABeach = false; //indicator for partial underwater condition
		lightningBug = false;
		brokenSpideySense = false;
		frostyBiter = false;
		
		actionArray = new boolean[13];
		challengeAntCount = Integer.MIN_VALUE;
	}
	
	//resets the flags that keep achievements from unlocking again
	public static void clearFlags()
	{
		// Only the gates are cleared: counters, tool flags and actionArray keep their values.
		// After a clear, the next usedAction with a nonzero state finds all slots still set and
		// unlocks HANDYMAN again.
		thatBurns = false;
		crushEm = false;
		landMineSuprise = false;
		foodCanKill = false;
		firecrackersHurt = false;
		imOnFire = false;
		headTowardsTheLight = false;
		rockStorm = false;
		frostBite = false;
		foodStorm = false;
		mineField = false;
		celebration = false;
		lightShow = false;
		icyHot = false;
		chowDown = false;
		rockOut = false;
		blowOut  = false;
		redLight = false;
		intoTheFire = false;
		newKidInTown = false;
		antBrawl = false;
		redAntsAreMean = false;
		overPopulation = false;
		iceSmash = false;
		movingDay = false;
		highFan = false;
		earthquake = false;
		beamMeUp = false;
		frozenAntsI = false;
		frozenAntsII = false;
		antEscape = false;
		imSeeingRed = false;
		foodChallenge = false;
		deadAntWalking = false;
		handyMan = false;
		antsGoMarching = false;
		lifesABeach = false;
		lightningBug = false;
		brokenSpideySense = false;
		frostyBiter = false;
	}
	
	/**
	 * Depends on antsDied, so call it after load; the overall milestones are rechecked at start,
	 * and killAnt handles them during play.
	 */
	public static void startAppCheck()
	{
		// The checks use strict greater-than and are independent, so a loaded total of 120000
		// unlocks the 50000 and 100000 achievements.
		if (antsDied >50000)
		{
			unlockAchievementInternal(Achievements.KILLED_50000_ANTS_OVERALL);
		}if (antsDied >100000)
		{
			unlockAchievementInternal(Achievements.KILLED_100000_ANTS_OVERALL);
		}if (antsDied >250000)
		{
			unlockAchievementInternal(Achievements.KILLED_250000_ANTS_OVERALL);
		}if (antsDied >500000)
		{
			unlockAchievementInternal(Achievements.KILLED_500000_ANTS_OVERALL);
		}
	}
	/**
	 * Each chained assignment sets the live counter and its prev copy to the stored value, so both
	 * start equal after loading.
	 */
	public static void load()
	{
		// The keys read here must match the keys that save writes, or a counter restarts at the
		// stored default.
		prevAntsDied = antsDied = Preferences.getSharedPreferences().getInt("antsDied");
		prevAntsFrozen = antsFrozen = Preferences.getSharedPreferences().getInt("antsFrozen");
		prevStrawberries = strawberries = Preferences.getSharedPreferences().getInt("strawberries");
		prevRocks = rocks = Preferences.getSharedPreferences().getInt("rocks");
		prevLasers = lasers = Preferences.getSharedPreferences().getInt("lasers");
		prevRaces = races = Preferences.getSharedPreferences().getInt("races");
		prevAntsBurned = antsBurned = Preferences.getSharedPreferences().getInt("antsBurned");
		prevExplosions = explosions = Preferences.getSharedPreferences().getInt("explosions");
		prevAntsZapped = antsZapped = Preferences.getSharedPreferences().getInt("antsZapped");
	}
	/**
	 * Writes the nine lasting counters under the same keys load reads; the session death count and
	 * all flags are not stored.
	 */
	public static void save()
	{
		Preferences.getSharedPreferences().set("antsDied", antsDied);
		Preferences.getSharedPreferences().set("antsFrozen", antsFrozen);
		Preferences.getSharedPreferences().set("strawberries", strawberries);
		Preferences.getSharedPreferences().set("rocks", rocks);
		Preferences.getSharedPreferences().set("lasers", lasers);
		Preferences.getSharedPreferences().set("races", races);
		Preferences.getSharedPreferences().set("antsBurned", antsBurned);
		Preferences.getSharedPreferences().set("explosions", explosions);
		Preferences.getSharedPreferences().set("antsZapped", antsZapped);
		// Runs after every set so that one savePreferences call persists the whole batch.
		Preferences.getSharedPreferences().savePreferences();
	}
	
	public static void whackAHoleScore(int score)
	{
		whackScore = score;
	}
	public static void setAccelTo(boolean on)
	{
		accelOn = on;
	}
	public static void powerupFreezeRay()
	{
		unlockAchievementInternal(POWER_UP_FREEZE_RAY);
	}
	public static void spiderPheromones()
	{
		unlockAchievementInternal(SPIDER_PHEROMONES);
	}
	/**
	 * Any ant leaving the screen breaks the kill streak that killAnt counts toward ANT_ESCAPE.
	 */
	public static void antOverboardForHill(Anthill hill)
	{
		antOutOfBounds = true;
		antsKilledSinceOffScreen = 0;

		// Needs the accelerometer flag from setAccelTo, no black ants and at least one red ant
		// left; for example, 0 black and 3 red with accel on unlocks it once.
		if (accelOn && hill.blackAntCount() == 0 && hill.redAntCount() != 0)
		{
			if (!imSeeingRed)
			{
				imSeeingRed = true;
				unlockAchievementInternal(I_M_SEEING_RED);
			}
		}
	}
	
	/**
	 * LIFE_S_A_BEACH needs at least 60 ants at once whose state() is 14.
	 */
	public static void antUnderwaterForHill(Anthill hill)
	{
		if (!lifesABeach)//if they didn't already get this achievement
		{
			Vector ants = hill.ants;
			// Skips the scan when fewer than 60 ants exist, since the count could not reach 60.
			if (ants.size() >=60)
			{
				int swimCount = 0;
				for(int i =0; i < ants.size(); i++)
				{
					Ant ant = (Ant)ants.elementAt(i);//anyone underwater?
					if (ant.state() == 14)//if so 
					{
						swimCount++;//increment the counter
						// The loop stops as soon as the 60th match is found, so the rest of the
						// vector is not scanned.
						if (swimCount >= 60)//if enough ants are swimming around
						{
							lifesABeach = true;//change flag to prevent repeated unlocks.
							unlockAchievementInternal(LIFE_S_A_BEACH);//unlock achievement, and we are done with this part of the function
							break;
						}
					}
				}
			}
		}
	}
	public static void openedFacebook()
	{
		unlockAchievementInternal(JOIN_US_ON_FACEBOOK);
	}
	public static void openedTwitter()
	{
		unlockAchievementInternal(FOLLOW_US_ON_TWITTER);
	}
	public static void openedForum()
	{
		unlockAchievementInternal(VISIT_OUR_FORUM);
	}
	public static void openedMoreApps()
	{
		unlockAchievementInternal(VIEW_MORE_APPS);
	}
	public static void openedAboutUs()
	{
		unlockAchievementInternal(VIEW_ABOUT_US);
	}
	public static void openedFeedback()
	{
		unlockAchievementInternal(GIVE_FEEDBACK);
	}
	public static void openedReview()
	{
		unlockAchievementInternal(WRITE_A_REVIEW);
	}
	public static void openedNewsletter()
	{
		unlockAchievementInternal(GET_OUR_NEWSLETTER);
	}
	public static void pathIntoExplosion()
	{
		//ant chose highlighted explosive, dead ant walking
		if (!deadAntWalking)
		{
			deadAntWalking = true;
			unlockAchievementInternal(DEAD_ANT_WALKING);
		}
	}
	
	/**
	 * Uses exact double equality, so only the values 1 and 0 trigger anything; with the first
	 * argument 1, a second argument of 1 unlocks ANT_BRAWL and 0 unlocks RED_ANTS_ARE_MEAN.
	 */
	public static void checkAggression( double isAggressionLevelRed, double levelToCompare)
	{
		if( isAggressionLevelRed == 1)
		{
			if (levelToCompare == 1)
			{
				if (!antBrawl)
				{
					antBrawl = true;
					unlockAchievementInternal(ANT_BRAWL);
				}
			}
			if (levelToCompare == 0)
			{
				if (!redAntsAreMean)
				{
					redAntsAreMean = true;
					unlockAchievementInternal(RED_ANTS_ARE_MEAN);
				}
			}
		}
	}  
	/**
	 * Each race hook unlocks its achievement on the first call and does nothing afterwards until
	 * clearFlags runs.
	 */
	public static void flamethrowerRace()
	{
		if (!intoTheFire)
		{
			intoTheFire = true;
			unlockAchievementInternal(INTO_THE_FIRE);
		}
	}
	public static void mineRace()
	{
		if (!blowOut)
		{
			blowOut = true;
			unlockAchievementInternal(BLOW_OUT);
		}
	}
	public static void laserRace()
	{
		if (!redLight)
		{
			redLight = true;
			unlockAchievementInternal(RED_LIGHT);
		}
	}
	public static void foodRace()
	{
		if (!chowDown)
		{
			chowDown = true;
			unlockAchievementInternal(CHOW_DOWN);
		}
	}
	public static void rockRace()
	{
		if (!rockOut)
		{
			rockOut = true;
			unlockAchievementInternal(ROCK_OUT);
		}
	}
	
	public static int sessionAntsKilled(){
		return sessionAntsDied;
	}
	public static int totalAntsKilled(){
		return antsDied;
	}
	public static void submitHighScores()
	{
		if (!AnthillApp.getAnthillApp().demoMode)//if not demo
		{
		}
	}
	/**
	 * Every unlock in this class goes through here with one of the identifier constants, after the
	 * caller has already set its gate.
	 */
	public static void unlockAchievementInternal(String identifier)
	{
		if (!AnthillApp.getAnthillApp().demoMode)
		{
		}
	}
	
	
	public static void newRedHill()
	{
		if (!newKidInTown)
		{
			newKidInTown = true;
			unlockAchievementInternal(NEW_KID_IN_TOWN);
		}
	}  
	public static void moveHill()
	{
		if (!movingDay)
		{
			movingDay = true;
			unlockAchievementInternal(MOVING_DAY);
		}
	}
	public static void highFan()
	{
		if (!highFan)
		{
			highFan = true;
			unlockAchievementInternal(HIGH_FAN);
		}
	}
	public static void shaken()
	{
		if (!earthquake)
		{
			earthquake = true;
			unlockAchievementInternal(EARTHQUAKE);
		}
	}	
	/**
	 * Call once per ant death; the kind of death should be reported first through crushed, burned,
	 * blowedUp, laserDeath or murdered, because antKilled decides whether the death counts toward
	 * the escape streak.
	 */
	public static void killAnt()
	{
		sessionAntsDied++;//count
		antsDied++;//count all time
		if (antKilled)//if the ant was killed by the player
		{
			antsKilledSinceOffScreen++;//increment counter
			// Equality rather than greater-or-equal means the check fires only on the exact 100th
			// kill of a streak.
			if (antsKilledSinceOffScreen == 100)
			{
				if (!antEscape)
				{
					antEscape = true;//prevent future unlockings
					unlockAchievementInternal(ANT_ESCAPE);
				}
			}
		}
		
		// The counter rises by one per call, so each exact value is passed once per session and
		// each milestone is tried once.
		if (sessionAntsDied == 2500)
		{
			unlockAchievementInternal(KILLED_2500_ANTS_IN_1_SESSION);
		}if (sessionAntsDied == 5000)
		{
			unlockAchievementInternal(KILLED_5000_ANTS_IN_1_SESSION);
		}if (sessionAntsDied == 10000)
		{
			unlockAchievementInternal(KILLED_10000_ANTS_IN_1_SESSION);
		}if (sessionAntsDied == 25000)
		{
			unlockAchievementInternal(KILLED_25000_ANTS_IN_1_SESSION);
		}
	
		
		// Exact equality catches a milestone crossed during play; startAppCheck covers totals that
		// were already past it when loaded.
		if (antsDied == 50000)
		{
			unlockAchievementInternal(KILLED_50000_ANTS_OVERALL);
		}if (antsDied == 100000)
		{
			unlockAchievementInternal(KILLED_100000_ANTS_OVERALL);
		}if (antsDied == 250000)
		{
			unlockAchievementInternal(KILLED_250000_ANTS_OVERALL);
		}if (antsDied == 500000)
		{
			unlockAchievementInternal(KILLED_500000_ANTS_OVERALL);
		}	
	}  
	/**
	 * Every call adds to the lasting frozen count, but FROSTBITE unlocks only on the first.
	 */
	public static void freeze()
	{
		antsFrozen++;//count
		if (!frostBite)
		{
			frostBite = true;
			unlockAchievementInternal(FROSTBITE);
		}
	}  	
	public static void freezeSpider()
	{
		if (!frostyBiter)
		{
			frostyBiter = true;
			unlockAchievementInternal(FROSTY_BITER);
		}
	}  
	public static void burnSpider()
	{
		if (!brokenSpideySense)
		{
			brokenSpideySense = true;
			unlockAchievementInternal(BROKEN_SPIDEY_SENSE);
		}
	} 
	/**
	 * Sets the mediumAnts and maximumAnts flags that updateFreezeForHill reads, so call it
	 * whenever the ant count changes.
	 */
	public static void checkAntometer(int ants)
	{
		if (ants == Anthill.getMaxAnts())//if maximum ants
		{
			mediumAnts = false;
			maximumAnts = true;
			if (!overPopulation)//prevent future unlockings
			{
				overPopulation = true;//prevent future unlockings
				unlockAchievementInternal(OVER_POPULATION);
			}
		}else{
			// Integer division decides the boundary: with a maximum of 101, half is 50, so 51 ants
			// count as medium and 50 count as neither. A count above the maximum also lands in the
			// medium branch.
			if (ants > (Anthill.getMaxAnts()/2))//if over 50 percent
			{
				maximumAnts = false;
				mediumAnts = true;
			}else{
				maximumAnts = false;
				mediumAnts = false;
			}
		}  
		
		
	}  
	/**
	 * Selecting mines clears the firecracker flag, so blowedUp attributes the next blast to the
	 * mine achievement.
	 */
	public static void mineExploder()
	{
		mineExplosion = true;//locking of this lock other signals is intended
		firecrackerExplosion = false;
	}  
	/**
	 * Crush selectors keep exactly one of the four crush flags true, so crushed sees only the last
	 * item chosen.
	 */
	public static void mineCrusher()
	{
		crushMine = true;//locking of this lock other signals is intended
		crushFirecracker = false;
		crushRock = false;
		crushStrawberry = false;
	} 
	public static void rockCrusher()
	{
		crushRock = true;//locking of this lock other signals is intended
		crushFirecracker = false;
		crushStrawberry = false;
		crushMine = false;
	}  
	public static void strawberryCrusher()
	{
		crushStrawberry = true;//locking of this lock other signals is intended
		crushFirecracker = false;
		crushRock = false;
		crushMine = false;
	}  
	public static void firecrackerExploder()
	{
		firecrackerExplosion = true;//locking of this lock other signals is intended
		mineExplosion = false;
	}  
	public static void fireCrackerCrusher()
	{
		crushFirecracker = true;//locking of this lock other signals is intended
		crushRock = false;
		crushStrawberry = false;
		crushMine = false;
	}  
	public static void maxRocks()
	{
		if (!rockStorm)
		{
			rockStorm = true;
			unlockAchievementInternal(ROCK_STORM);
		}
	}  
	public static void maxFood(Anthill hill)
	{
		if (!foodStorm)//prevent future unlockings
		{
			foodStorm = true;
			unlockAchievementInternal(FOOD_STORM);
		}
	}  
	/**
	 * Sorts the hill's current explosives by type; MINEFIELD needs no firecrackers present and
	 * CELEBRATION needs nothing but firecrackers.
	 */
	public static void maxExplosivesForHill(Anthill hill)
	{
		boolean noFirecrackers = true;
		boolean noOtherMines = true;
		// Every element is cast to Mine, so the vector must hold only Mine instances, with
		// Firecracker among them.
		for (int i = 0; i < hill.mines.size(); i++)
		{
			Mine m = (Mine)hill.mines.elementAt(i);
			if (m instanceof Firecracker){
				noFirecrackers = false;
			}else{
				noOtherMines = false;
			}
		} 

		// An empty mines vector leaves both flags true, so both achievements unlock on that call.
		if (noFirecrackers)
		{
			if (!mineField)//prevent future unlockings
			{
				mineField = true;
				unlockAchievementInternal(MINEFIELD);
			}
		}
		if (noOtherMines)
		{
			if (!celebration)//prevent future unlockings
			{
				celebration = true;
				unlockAchievementInternal(CELEBRATION);
			}
		}
	}  
	/**
	 * Every call adds to the lasting laser count; counter is the caller's sequence number for the
	 * current firing.
	 */
	public static void laserCounter(int counter)
	{
		lasers++;
		// Hit number 1 clears laserHit, so a laserDeath between hits 1 and 2 blocks BEAM_ME_UP.
		if (counter == 1)//if this is first laser hit
		{
			laserHit = false;//reset accounting for shooting at ants
		}if (counter == 2)//if this is second laser hit
		{
			// For example, if hit 1 and hit 2 arrive with no laserDeath in between, laserHit is
			// still false and BEAM_ME_UP unlocks.
			if (!laserHit && !beamMeUp)//if no one killed yet
			{
				beamMeUp = true;//prevent future unlockings
				unlockAchievementInternal(BEAM_ME_UP);
			}
		}
		// LIGHT_SHOW needs the counter to reach exactly 25 in one sequence.
		if (counter == 25)
		{
			if (!lightShow)
			{
				lightShow = true;
				unlockAchievementInternal(LIGHT_SHOW);
			}
		}
	}  
	/**
	 * Marks the death as a player kill for killAnt and records a hit so that laserCounter's check
	 * at hit 2 fails.
	 */
	public static void laserDeath()
	{
		antKilled = true;
		laserHit = true;
		if (!headTowardsTheLight)//prevent future unlockings
		{
			headTowardsTheLight = true;
			unlockAchievementInternal(HEAD_TOWARDS_THE_LIGHT);
		}
	}  
	public static void flameThrowerOn()
	{
		flameThrower = true;//locking of this lock other signals is intended
		magnifyingGlass = false;
	}  
	/**
	 * A state of 0 is ignored; any other value must be in the range 1 to 13, or the array access
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void usedAction(int state)
	{
		if (state != 0)//if not unused
		{
			if (!handyMan)//if they haven't accomplished this
			{
				// The slot is written before the scan, so the state passed in this call already
				// counts toward completion.
				actionArray[state-1] = true;//set flag for state
				for(int i =0;i<13;i++)//declared array size of 13, one for each state
				{
					if (!actionArray[i])//if one of these not set
					{
						return;//can return
					}
				}
				// Reached only when no slot was false, for example after states 1 to 12 have been
				// seen and this call brings 13.
				handyMan = true;//will only get here if all the bools are true
				unlockAchievementInternal(HANDYMAN);
			}
		}
	}
	public static void antsGoMarching()
	{
		if (!antsGoMarching)
		{
			antsGoMarching = true;
			unlockAchievementInternal(ANTS_GO_MARCHING);
		}
	}
	/**
	 * Which achievement fires depends on the last exploder selector; the two selectors clear each
	 * other, so only one branch normally runs.
	 */
	public static void blowedUp()
	{
		antKilled = true;
		if (mineExplosion)
		{
			if (!landMineSuprise)//prevent future unlockings
			{
				landMineSuprise = true;
				unlockAchievementInternal(LAND_MINE_SURPRISE);
			}
		}if (firecrackerExplosion)
		{
			if (!firecrackersHurt)//prevent future unlockings
			{
				firecrackersHurt = true;
				unlockAchievementInternal(FIRECRACKERS_HURT);
			}
		}
	}  
	public static void raceOver()
	{
		races++;
	}  
	/**
	 * Counts as a player kill; CRUSH_EM or FOOD_CAN_KILL fires according to the crush selector set
	 * most recently.
	 */
	public static void crushed()
	{
		antKilled = true;
		if (crushFirecracker)
		{
		}
		if (crushRock && !crushEm)
		{
			crushEm = true;//prevent future unlockings
			unlockAchievementInternal(CRUSH_EM);
		}
		if (crushStrawberry && !foodCanKill)
		{
			foodCanKill = true;
			unlockAchievementInternal(FOOD_CAN_KILL);
		}
		if (crushMine)
		{
		}
	}  
	
	/**
	 * Unlocks a freeze achievement only when every ant on the hill is frozen at the same moment,
	 * graded by the size flags from checkAntometer.
	 */
	public static void updateFreezeForHill(Anthill hill)
	{
		// The scan is skipped once both freeze achievements have unlocked.
		if (!frozenAntsI || !frozenAntsII)//if either freezing achievement is still locked
		{
			for (int i = 0; i < hill.ants.size(); i++)
			{
				Ant a = (Ant)hill.ants.elementAt(i);//see if all ants are frozen right now
				// The first ant whose state() is not 15 ends the check. An empty ant vector passes
				// the loop, leaving the result to the size flags.
				if (a.state() != 15)//if not all frozen
				{
					return;
				}
			}
			
			// The two size flags are exclusive, so at most one of the two achievements can unlock
			// on a single call.
			if (mediumAnts)//if they froze more than half the maximum
			{
				if (!frozenAntsI)
				{
					frozenAntsI = true;
					unlockAchievementInternal(FROZEN_ANTS_I);
				}
			}
			if (maximumAnts)//if they froze the maximum
			{
				if (!frozenAntsII)
				{
					frozenAntsII = true;
					unlockAchievementInternal(FROZEN_ANTS_II);
				}
			}
		}
	}
	/**
	 * Clears the player-kill mark so that the following killAnt calls leave the escape streak
	 * alone.
	 */
	public static void murdered()
	{
		antKilled = false;
	}
	/**
	 * Adds to the lasting burned count, then picks the achievement from the heat tool chosen last
	 * through flameThrowerOn or magnifyingGlassOn.
	 */
	public static void burned()
	{	
		antsBurned++;
		antKilled = true;
		if (flameThrower)
		{
			if (!imOnFire)//prevent future unlockings
			{
				imOnFire = true;
				unlockAchievementInternal(I_M_ON_FIRE);
			}
		}
		if (magnifyingGlass)
		{
			if (!thatBurns)//prevent future unlockings
			{
				thatBurns = true;
				unlockAchievementInternal(THAT_BURNS);
			}
		}
	}  
	public static void shatter()
	{
		if (!iceSmash)//prevent future unlockings
		{
			iceSmash = true;
			unlockAchievementInternal(ICE_SMASH);
		}
	} 
	public static void melt()
	{
		if (!icyHot)//prevent future unlockings
		{
			icyHot = true;
			unlockAchievementInternal(ICY_HOT);
		}
	}
	/**
	 * This and the other plain counters only add one; the totals become lasting when save runs.
	 */
	public static void rock()
	{
		rocks++;
	}  
	public static void strawberry()
	{
		strawberries++;
	}  
	/**
	 * Clears flameThrower, so burned credits THAT_BURNS instead of I_M_ON_FIRE.
	 */
	public static void magnifyingGlassOn()
	{
		magnifyingGlass = true;
		flameThrower = false;
	}  
	public static void explosion()
	{
		explosions++;
	}  
	/**
	 * Unlocks LIGHTNING_BUG on its first call; unlike zap, it changes no counter.
	 */
	public static void uberZap()
	{
		if (!lightningBug)//prevent future unlockings
		{
			lightningBug = true;
			unlockAchievementInternal(LIGHTNING_BUG);
		}
	}
	public static void zap()
	{
		antsZapped++;
	}   
	
	
}
