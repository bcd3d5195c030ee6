/*
 * Holds a Session array so a CORBA call can return one through a parameter. Typing, reading and
 * writing all go through aSession_defHelper.
 */
package com.quaradex.isa.SessionModule.SessionGatewayPackage;

import com.quaradex.isa.SessionModule.Session;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final
class aSession_defHolder
	implements Streamable
{
	public Session value[] = null;
	public aSession_defHolder( )
	{
	}
	public aSession_defHolder( Session[] initial )
	{
		value = initial;
	}
	public TypeCode _type( )
	{
		return aSession_defHelper.type( );
	}
	public void _read( InputStream in )
	{
		// Overwrites value with the freshly decoded array.
		value = aSession_defHelper.read( in );
	}
	public void _write( OutputStream out )
	{
		aSession_defHelper.write( out, value );
	}
}
