/*
 * Marshals arrays of Terminal references as the aTerminal_def sequence alias. write emits the
 * count as a CORBA long and then each Terminal through TerminalHelper. read reverses this in the
 * same order, so the count always precedes the elements. insert and extract wrap the same encoding
 * in an Any typed with this alias, and aTerminal_defHolder forwards its Streamable calls here.
 */
package com.quaradex.isa.SessionModule.SessionGatewayPackage;

import com.quaradex.isa.EquipmentModule.Terminal;
import com.quaradex.isa.EquipmentModule.TerminalHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class aTerminal_defHelper
{
	/**
	 * Created once per class load. The unbounded sequence (bound 0) of Terminal interface
	 * references is wrapped in an alias carrying the id from id().
	 */
	private static TypeCode _type = ORB.init( ).create_alias_tc( aTerminal_defHelper.id( ), "aTerminal_def", ORB.init( ).create_sequence_tc( 0, ORB.init( ).create_interface_tc( "IDL:isa.quaradex.com/EquipmentModule/Terminal:1.0", "Terminal" ) ) );

	public
	aTerminal_defHelper( )
	{}

	public static void insert( Any any, Terminal[] aSessionGatewayClientInterfaceToTerminalHash )
	{
	any.type( type( ) );
	write( any.create_output_stream( ), aSessionGatewayClientInterfaceToTerminalHash );
	}
	public static Terminal[] extract( Any any )
	{
	return read( any.create_input_stream( ) );
	}
	public static TypeCode type( )
	{
		return _type;
	}
	public static String id( )
	{
		return "IDL:isa.quaradex.com/SessionModule/SessionGateway/aTerminal_def:1.0";
	}
	public static Terminal[] read( InputStream in )
	{
		Terminal aSessionGatewayClientInterfaceToTerminalHash[] = null;
		int _len0 = in.read_long( );
		// An empty sequence (count 0) gives a zero-length array. A negative count throws
		// NegativeArraySizeException.
		aSessionGatewayClientInterfaceToTerminalHash = new Terminal[_len0];

			for ( int i0=0; i0<aSessionGatewayClientInterfaceToTerminalHash.length; i0++ ) {
			aSessionGatewayClientInterfaceToTerminalHash[i0] = TerminalHelper.read(in);
				} // for
		return aSessionGatewayClientInterfaceToTerminalHash;
	}
	public static void write( OutputStream out, Terminal[] aSessionGatewayClientInterfaceToTerminalHash )
	{
		// Requires a non-null array; the length lookup throws NullPointerException otherwise.
		out.write_long( aSessionGatewayClientInterfaceToTerminalHash.length );
		for ( int i0=0; i0<aSessionGatewayClientInterfaceToTerminalHash.length; i0++ ) {
			TerminalHelper.write( out, aSessionGatewayClientInterfaceToTerminalHash[i0] );
		}
	}
}
