/*
 * Wraps one PackageFactory reference for out and inout parameters, passing TypeCode, read and
 * write to PackageFactoryHelper.
 */
package com.quaradex.isa.PackageModule;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public class PackageFactoryHolder
	implements Streamable
{
   public PackageFactory value;

	public PackageFactoryHolder ()
	{
	}
	public PackageFactoryHolder (final PackageFactory initial)
	{
		value = initial;
	}
	public TypeCode _type ()
	{
		return PackageFactoryHelper.type ();
	}
	public void _read (final InputStream in)
	{
		// Replaces value with the narrowed reference read from the stream, which may be null.
		value = PackageFactoryHelper.read (in);
	}
	public void _write (final OutputStream out)
	{
		PackageFactoryHelper.write (out,value);
	}
}
