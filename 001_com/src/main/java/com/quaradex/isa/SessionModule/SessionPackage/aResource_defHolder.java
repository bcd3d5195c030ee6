/*
 * Carries a Resource array through a CORBA out or inout parameter. It delegates typing and both
 * stream directions to aResource_defHelper.
 */
package com.quaradex.isa.SessionModule.SessionPackage;

import com.quaradex.isa.SessionModule.Resource;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final
class aResource_defHolder
	implements Streamable
{
	public Resource value[] = null;
	public aResource_defHolder( )
	{
	}
	public aResource_defHolder( Resource[] initial )
	{
		value = initial;
	}
	public TypeCode _type( )
	{
		return aResource_defHelper.type( );
	}
	public void _read( InputStream in )
	{
		// Replaces value with the newly decoded array.
		value = aResource_defHelper.read( in );
	}
	public void _write( OutputStream out )
	{
		aResource_defHelper.write( out, value );
	}
}
