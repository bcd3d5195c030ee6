/*
 * Wraps one PackageEventChannel reference for out and inout parameters, delegating TypeCode, read
 * and write to PackageEventChannelHelper.
 */
package com.quaradex.isa.PackageModule;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public class PackageEventChannelHolder
	implements Streamable
{
   public PackageEventChannel value;

	public PackageEventChannelHolder ()
	{
	}
	public PackageEventChannelHolder (final PackageEventChannel initial)
	{
		value = initial;
	}
	public TypeCode _type ()
	{
		return PackageEventChannelHelper.type ();
	}
	public void _read (final InputStream in)
	{
		// Overwrites value with the narrowed reference from the stream, which is null when the
		// stream carries a null object.
		value = PackageEventChannelHelper.read (in);
	}
	public void _write (final OutputStream out)
	{
		PackageEventChannelHelper.write (out,value);
	}
}
