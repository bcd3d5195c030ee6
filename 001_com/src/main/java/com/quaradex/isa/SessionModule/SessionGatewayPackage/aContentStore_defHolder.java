/*
 * Mutable container for a ContentStore array, for a CORBA out or inout parameter that must be
 * filled in. Its type, read and write methods all delegate to aContentStore_defHelper.
 */
package com.quaradex.isa.SessionModule.SessionGatewayPackage;

import com.quaradex.isa.ContentModule.ContentStore;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final
class aContentStore_defHolder
	implements Streamable
{
	public ContentStore value[] = null;
	public aContentStore_defHolder( )
	{
	}
	public aContentStore_defHolder( ContentStore[] initial )
	{
		value = initial;
	}
	public TypeCode _type( )
	{
		return aContentStore_defHelper.type( );
	}
	public void _read( InputStream in )
	{
		// Replaces the held reference with the array that read allocates.
		value = aContentStore_defHelper.read( in );
	}
	public void _write( OutputStream out )
	{
		aContentStore_defHelper.write( out, value );
	}
}
