/*
 * Constant 2147483647, the largest int value, stored as a long.
 */
package com.quaradex.isa.StreamModule;

public interface NptEnd
{
	final public static long value = 2147483647;
}
