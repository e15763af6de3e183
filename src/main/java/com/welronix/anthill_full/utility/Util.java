/*
 * Random helpers sharing one Random, seeded from the current time on the first call to frand or
 * rnd; initStatics clears it so the next call reseeds.
 */
package com.welronix.anthill_full.utility;

public class Util {
	public static float frand()
	{
		if (!seed) {
			seed = true;
			rand = new java.util.Random(System.currentTimeMillis());
		}
		return rand.nextFloat();
	}
	public static float frnd(float low, float high)
	{
		return frand() * (high - low) + low;
	}
	public static float hypot(float dx, float dy)
	{
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	public static int rnd(int low, int high)
	{
		if (!seed) {
			seed = true;
			rand = new java.util.Random(System.currentTimeMillis());
		}
		
		// Both ends are included: rnd(2,5) gives range 4, nextInt yields 0..3, so the result is
		// 2..5.
		int range = high-low+1;
		return rand.nextInt(range) + low;
	}
	public static boolean rndBool()
	{
		return rnd(0,1) != 0;
	}
	public static int rnd_dist(int low, int high)
	{
         // The upper bound is excluded: rnd_dist(2,5) truncates 3*frand() in [0,3) to 0..2, giving
         // 2..4.
         return (int)((high - low) * frand()) + low;
	}
	protected void initStatics() // resets the shared random generator
	{
		seed = false;
		rand = null;
	}
	public static boolean seed = false;
	public static java.util.Random rand;

}
