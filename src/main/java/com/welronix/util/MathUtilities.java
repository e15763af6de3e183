/*
 * Static integer and floating-point helpers: binomial coefficients and factorials from a fixed
 * table, an integer base-2 logarithm by binary search, rounding with clamping, and thin wrappers
 * around the matching java.lang.Math calls.
 */
package com.welronix.util;

public class MathUtilities
{
    public static double atan2( double y, double x ) 
    { 
        return Math.atan2(y, x);
    } 

    public static int binomial( int n, int k ) 
    { 
        // Multiplies only the top factors of n! and divides by the smaller factorial. For n=5,
        // k=2, num runs 4..5 giving 20, den is 2! = 2, and the result is 10. The running product
        // must fit in an int.
        int num, den; 
        if (k > n - k) 
        { 
            num = k + 1; 
            den = factorial(n - k); 
        } 
        else 
        { 
            num = n - k + 1; 
            den = factorial(k); 
        } 

        int result = 1; 
        while ( num <= n ) 
            result = result * num++; 
        
        return result / den; 
    } 

    /**
     * Holds 0! to 12!; 12! is the largest factorial that fits in an int.
     */
    private final static int factorials[]=
    {
        1,
        1,
        2,
        6,
        24,
        120,
        720,
        5040,
        40320,
        362880,
        3628800,
        39916800,
        479001600,
    };
	
    public static int factorial( int n ) 
    { 
    	// Any n outside 0..12 indexes past the table and throws ArrayIndexOutOfBoundsException.
    	return factorials[n];
    } 

    public static double log10( double value ) 
    { 
        return Math.log10(value); 
    } 

    // binary search for the highest set bit
    public static int log2( int value ) 
    { 
        int low = 0, high = 31; 
        while ( high > low ) 
        { 
            // Rounding mid up keeps the loop moving when low equals mid. For value 10 (binary
            // 1010), high narrows 31, 15, 7, 3, then low moves to 2 and 3, and the result is 3.
            // Values 0 and 1 both give 0, and negative values give 31.
            int mid = (high + low + 1) / 2; 
            if (value >>> mid==0) 
                high = mid - 1; 
            else 
                low = mid; 
        } 
        
        return high; 
    } 

    public static double pow( double base, double exponent ) 
    { 
        return Math.pow(base, exponent); 
    } 

    public static double pow( double base, int exponent ) 
    { 
        return Math.pow(base, exponent); 
    } 
    
    public static int round( float f )
    {
        if ( java.lang.Float.isNaN(f) )
 	       return 0;
        if ( f <= Integer.MIN_VALUE )
           return Integer.MIN_VALUE;
        if ( f >= Integer.MAX_VALUE )
           return Integer.MAX_VALUE;
        // Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
        if ( f > 0 )
           return (int)(f+0.5F);
        else
           return (int)(f-0.5F);
    }
}
