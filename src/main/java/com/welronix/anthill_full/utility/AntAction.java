/*
 * Describes one step in an ant's behaviour as an integer state code plus the data that step needs:
 * a tick count for its animation, a target position with a distance, and an optional other ant.
 * The state constants are consecutive codes from 0 to 24, and make builds a ready action in one
 * call.
 */
package com.welronix.anthill_full.utility;

import com.welronix.anthill_full.items.nontool.Ant;

/*
 *  An action queued for an ant: the state it describes and the data needed to perform it.
 */
public class AntAction {
	public static final int TurningLeft = 0;
	public static final int TurningRight = 1;
	public static final int WalkingLeft = 2;
	public static final int WalkingRight = 3;
	public static final int Stopped = 4;
	public static final int Walking = 5;
	public static final int FindWalkingDistance = 6;
	public static final int AttackingAnt = 7;
	public static final int Emerging = 8;
	public static final int DestinationAction = 9;
	public static final int Eating = 10;
	public static final int PushingRock = 11;
	public static final int AttackingHill = 12;
	public static final int Building = 13;
	public static final int TreadWater = 14;
	public static final int Frozen = 15;
	public static final int Dead = 16;
	public static final int Attacked = 17;
	public static final int Burnt = 18;
	public static final int Shaken = 19;
	public static final int Squashed = 20;
	public static final int BlownUp = 21;
	public static final int Drowned = 22;
	public static final int Zapped = 23;
	public static final int Caught = 24;
	
	/**
	 * Per-action payload; the constructor gives each AntAction its own instance, and the position
	 * object is created up front so callers can set coordinates without a null check.
	 */
	public static class AntData {
		public static class QueuePosition {
			public int xPos;
			public int yPos;
			public int distance;
		}
		public int ticks;
		public QueuePosition position = new QueuePosition();
		public Ant otherAnt;
	}
	
	public AntData data;
	public int state;
	
	public AntAction(){
		data = new AntData();
	}
	
	public static AntAction make(int state, int animationTicks) {
		AntAction action = new AntAction();
		action.state = state;
		action.data.ticks = animationTicks;
		return action;
	}
	
}
