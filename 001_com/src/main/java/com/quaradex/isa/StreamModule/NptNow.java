/*
 * Constant -2147483648, the smallest int value, stored as a long.
 */
package com.quaradex.isa.StreamModule;

public interface NptNow
{
	final public static long value =  -2147483648;
}
