/*
 * Streamable holder for one LscMode, used for CORBA out and inout parameters. Its type, read and
 * write methods delegate to LscModeHelper.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final
class LscModeHolder
	implements Streamable
{
	public LscMode value;

	public
	LscModeHolder( )
	{}

	public
	LscModeHolder( LscMode initial )
	{
		value = initial;
	}

	public TypeCode _type( )
	{
		return LscModeHelper.type( );
	}

	public void _read( InputStream in )
	{
		// The decoded value is one of the shared LscMode constants.
		value = LscModeHelper.read( in );
	}

	public void _write( OutputStream out )
	{
		LscModeHelper.write( out, value );
	}

}
