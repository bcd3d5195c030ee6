/*
 * Encodes and decodes arrays of Session references as an unbounded sequence alias. The wire layout
 * is the element count as a CORBA long, followed by each element marshalled by SessionHelper. read
 * and write follow this layout in the same order. insert and extract pass the same bytes through
 * an Any stamped with the alias TypeCode, and aSession_defHolder relies on these methods.
 */
package com.quaradex.isa.SessionModule.SessionGatewayPackage;

import com.quaradex.isa.SessionModule.Session;
import com.quaradex.isa.SessionModule.SessionHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class aSession_defHelper
{
	/**
	 * Shared by type(), insert and the holder, and created once during class initialisation.
	 * Sequence bound 0 means no length limit.
	 */
	private static TypeCode _type = ORB.init( ).create_alias_tc( aSession_defHelper.id( ), "aSession_def", ORB.init( ).create_sequence_tc( 0, ORB.init( ).create_interface_tc( "IDL:isa.quaradex.com/SessionModule/Session:1.0", "Session" ) ) );

	public
	aSession_defHelper( )
	{}

	public static void insert( Any any, Session[] aSessionGatewayClientInterfaceToSessionsHash )
	{
	any.type( type( ) );
	write( any.create_output_stream( ), aSessionGatewayClientInterfaceToSessionsHash );
	}
	public static Session[] extract( Any any )
	{
	return read( any.create_input_stream( ) );
	}
	public static TypeCode type( )
	{
		return _type;
	}
	public static String id( )
	{
		return "IDL:isa.quaradex.com/SessionModule/SessionGateway/aSession_def:1.0";
	}
	public static Session[] read( InputStream in )
	{
		Session aSessionGatewayClientInterfaceToSessionsHash[] = null;
		// The length prefix sets the array size exactly; for example, a prefix of 3 causes three
		// SessionHelper.read calls.
		int _len0 = in.read_long( );
		aSessionGatewayClientInterfaceToSessionsHash = new Session[_len0];

		for ( int i0=0; i0<aSessionGatewayClientInterfaceToSessionsHash.length; i0++ ) 
		{
			aSessionGatewayClientInterfaceToSessionsHash[i0] = SessionHelper.read( in );
		}
		return aSessionGatewayClientInterfaceToSessionsHash;
	}

	public static void write( OutputStream out, Session[] aSessionGatewayClientInterfaceToSessionsHash )
	{
		// The count is taken from the array length, so a null array throws NullPointerException
		// here.
		out.write_long( aSessionGatewayClientInterfaceToSessionsHash.length );
		for ( int i0=0; i0<aSessionGatewayClientInterfaceToSessionsHash.length; i0++ )
		{
			SessionHelper.write( out, aSessionGatewayClientInterfaceToSessionsHash[i0] );
		}
	}
}
