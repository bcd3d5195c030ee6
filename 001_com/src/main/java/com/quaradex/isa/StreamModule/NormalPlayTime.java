/*
 * Struct wrapper around one 64-bit value, which the no-argument constructor leaves at 0.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.portable.IDLEntity;

final public
class NormalPlayTime
	implements IDLEntity
{
	public		long value;
	public		NormalPlayTime( )
	{
	}
	public		NormalPlayTime( long initialLong )
	{
		value = initialLong;
	}
}
