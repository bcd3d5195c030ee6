/*
 * Reads and writes arrays of Resource references in the encoding of the aResource_def alias. Its
 * repository id places the alias inside the Session interface scope. The layout is a CORBA long
 * count followed by each element via ResourceHelper, in the same order in read and write. insert
 * and extract reuse it through an Any, and aResource_defHolder delegates to it.
 */
package com.quaradex.isa.SessionModule.SessionPackage;

import com.quaradex.isa.SessionModule.Resource;
import com.quaradex.isa.SessionModule.ResourceHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class aResource_defHelper
{
	/**
	 * Computed once. Bound 0 gives an unbounded sequence of Resource interface references.
	 */
	private static TypeCode _type = ORB.init( ).create_alias_tc( aResource_defHelper.id( ), "aResource_def", ORB.init( ).create_sequence_tc( 0, ORB.init( ).create_interface_tc( "IDL:isa.quaradex.com/SessionModule/Resource:1.0", "Resource" ) ) );

	public
	aResource_defHelper( )
	{}

	public static void insert( Any any, Resource[] aSessionClientInterfaceToResourcesHash  )
	{
	any.type( type( ) );
	write( any.create_output_stream( ), aSessionClientInterfaceToResourcesHash );
	}
	public static Resource[] extract( Any any )
	{
	return read( any.create_input_stream( ) );
	}
	public static TypeCode type( )
	{
		return _type;
	}
	public static String id( )
	{
		return "IDL:isa.quaradex.com/SessionModule/Session/aResource_def:1.0";
	}
	public static Resource[] read( InputStream in )
	{
		Resource aSessionClientInterfaceToResourcesHash[] = null;
		int _len0 = in.read_long( );
		// The array is sized by the count just read; a negative count throws
		// NegativeArraySizeException.
		aSessionClientInterfaceToResourcesHash = new Resource[_len0];

			for ( int i0=0; i0<aSessionClientInterfaceToResourcesHash.length; i0++ ) {
			aSessionClientInterfaceToResourcesHash[i0] = ResourceHelper.read(in);
				} // for
		return aSessionClientInterfaceToResourcesHash;
	}
	public static void write( OutputStream out, Resource[] aSessionClientInterfaceToResourcesHash )
	{
		// Throws NullPointerException for a null array before writing the count.
		out.write_long( aSessionClientInterfaceToResourcesHash.length );
		for ( int i0=0; i0<aSessionClientInterfaceToResourcesHash.length; i0++ ) {
			ResourceHelper.write( out, aSessionClientInterfaceToResourcesHash[i0] );
		}
	}
}
