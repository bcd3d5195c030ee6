/*
 * Constant zero, stored as a long like NormalPlayTime.value.
 */
package com.quaradex.isa.StreamModule;

public interface NptStart
{
	final public static long value = 0;
}
