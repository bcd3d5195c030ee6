/*
 * Holds a Metadata array for out and inout parameters, passing TypeCode lookup, reads and writes
 * straight to aMetadata_defHelper.
 */
package com.quaradex.isa.MetadataModule.MetadataListPackage;

import com.quaradex.isa.MetadataModule.Metadata;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class aMetadata_defHolder
	implements Streamable
{
   public Metadata value[] = null;

	public aMetadata_defHolder ()
	{
	}
	public aMetadata_defHolder (final Metadata[] initial)
	{
		value = initial;
	}
	public TypeCode _type ()
	{
		return aMetadata_defHelper.type ();
	}
	public void _read (final InputStream in)
	{
		// Replaces the held array with a newly read one instead of filling the old array in place.
		value = aMetadata_defHelper.read (in);
	}
	public void _write (final OutputStream out)
	{
		aMetadata_defHelper.write (out,value);
	}
}
