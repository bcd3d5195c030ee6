/*
 * Converts arrays of ContentStore object references to and from the CORBA encoding of an unbounded
 * sequence alias. write sends the element count as a CORBA long and then each element through
 * ContentStoreHelper. read consumes that same layout in the same order, so the two methods must
 * change together. insert and extract apply this encoding inside an Any, and
 * aContentStore_defHolder delegates its Streamable methods here.
 */
package com.quaradex.isa.SessionModule.SessionGatewayPackage;

import com.quaradex.isa.ContentModule.ContentStore;
import com.quaradex.isa.ContentModule.ContentStoreHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class aContentStore_defHelper
{
	/**
	 * Built once when the class loads. Bound 0 makes the sequence unbounded, and the alias gives
	 * it the id returned by id().
	 */
	private static TypeCode _type = ORB.init( ).create_alias_tc( aContentStore_defHelper.id( ), "aContentStore_def", ORB.init( ).create_sequence_tc( 0, ORB.init( ).create_interface_tc( "IDL:isa.quaradex.com/ContentModule/ContentStore:1.0", "ContentStore" ) ) );

	public
	aContentStore_defHelper( )
	{}

	public static void insert( Any any, ContentStore[] aSessionGatewayClientInterfaceToContentStoresHash )
	{
	any.type( type( ) );
	write( any.create_output_stream( ), aSessionGatewayClientInterfaceToContentStoresHash );
	}
	public static ContentStore[] extract( Any any )
	{
	return read( any.create_input_stream( ) );
	}
	public static TypeCode type( )
	{
		return _type;
	}
	public static String id( )
	{
		return "IDL:isa.quaradex.com/SessionModule/SessionGateway/aContentStore_def:1.0";
	}
	public static ContentStore[] read( InputStream in )
	{
		ContentStore aSessionGatewayClientInterfaceToContentStoresHash[] = null;
		int _len0 = in.read_long( );
		// A count of 0 yields an empty array. A negative count read from the stream makes this
		// allocation throw NegativeArraySizeException.
		aSessionGatewayClientInterfaceToContentStoresHash = new ContentStore[_len0];

				for ( int i0=0; i0<aSessionGatewayClientInterfaceToContentStoresHash.length; i0++) {

			aSessionGatewayClientInterfaceToContentStoresHash[i0] = ContentStoreHelper.read(in);
		}
		return aSessionGatewayClientInterfaceToContentStoresHash;
	}
	public static void write( OutputStream out, ContentStore[] aSessionGatewayClientInterfaceToContentStoresHash )
	{
		// A null array fails here with NullPointerException before anything is written.
		out.write_long( aSessionGatewayClientInterfaceToContentStoresHash.length );
		for ( int i0=0; i0<aSessionGatewayClientInterfaceToContentStoresHash.length; i0++ ) {
			ContentStoreHelper.write( out, aSessionGatewayClientInterfaceToContentStoresHash[i0] );
		}
	}
}
