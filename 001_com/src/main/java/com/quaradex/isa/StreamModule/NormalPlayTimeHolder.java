/*
 * Holder for a NormalPlayTime, used where a CORBA parameter returns one. It forwards type, read
 * and write to NormalPlayTimeHelper.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final
public class NormalPlayTimeHolder
	implements Streamable
{
	public NormalPlayTime value;

	public
	NormalPlayTimeHolder( )
	{}

	public
	NormalPlayTimeHolder( NormalPlayTime initial )
	{
		value = initial;
	}

	public TypeCode _type( )
	{

		return NormalPlayTimeHelper.type( );
	}

	public void _read( InputStream in )
	{
		// Replaces the held struct with a newly allocated one.
		value = NormalPlayTimeHelper.read( in );
	}

	public void _write( OutputStream out )
	{
		NormalPlayTimeHelper.write( out, value );
	}

}
