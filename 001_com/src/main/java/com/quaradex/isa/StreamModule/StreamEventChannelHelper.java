/*
 * Converts between generic CORBA object references and the StreamEventChannel interface. read,
 * extract and both servant classes' _this all go through narrow. narrow returns null for null and
 * returns the same object if it already implements the interface. Otherwise it checks the
 * repository id with _is_a before wrapping the reference in a stub. Unlike the value helpers,
 * type() builds a new interface TypeCode on each call.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class StreamEventChannelHelper
{
	public static void insert ( Any any, StreamEventChannel s )
	{
		any.insert_Object( s );
	} // insert

	public static StreamEventChannel extract ( Any any )
	{
		return narrow( any.extract_Object( ) );
	} // extract

	public static TypeCode type ()
	{
		return ORB.init().create_interface_tc( id(), "StreamEventChannel" );
	} // type

	public static String id()
	{
		return "IDL:isa.quaradex.com/StreamModule/StreamEventChannel:1.0";
	} // id

	public static StreamEventChannel read ( InputStream istream )
	{
		return narrow( istream.read_Object( ));
	} // read

	public static void write ( OutputStream ostream, StreamEventChannel value )
	{
		ostream.write_Object( value );
	} // write

	public static StreamEventChannel narrow( org.omg.CORBA.Object obj )
	{
		if ( obj == null )
			return null;
		else if ( obj instanceof StreamEventChannel )
			return (StreamEventChannel) obj;
		else if ( !obj._is_a( id()))
			throw new BAD_PARAM("Narrow failed");

		_StreamEventChannelStub stub = new _StreamEventChannelStub();

		((ObjectImpl)stub)._set_delegate(((ObjectImpl)obj)._get_delegate());

		return stub;
	} // narrow

} // class StreamEventChannelHelper
