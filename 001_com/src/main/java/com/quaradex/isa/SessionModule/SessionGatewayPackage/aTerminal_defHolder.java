/*
 * Streamable wrapper around a Terminal array, used for CORBA out and inout parameters. It passes
 * type, read and write straight to aTerminal_defHelper.
 */
package com.quaradex.isa.SessionModule.SessionGatewayPackage;

import com.quaradex.isa.EquipmentModule.Terminal;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final
class aTerminal_defHolder
	implements Streamable
{
	public Terminal value[] = null;
	public aTerminal_defHolder( )
	{
	}
	public aTerminal_defHolder( Terminal[] initial )
	{
		value = initial;
	}
	public TypeCode _type( )
	{
		return aTerminal_defHelper.type( );
	}
	public void _read( InputStream in )
	{
		// The previous array is dropped and replaced by the one just read.
		value = aTerminal_defHelper.read( in );
	}
	public void _write( OutputStream out )
	{
		aTerminal_defHelper.write( out, value );
	}
}
