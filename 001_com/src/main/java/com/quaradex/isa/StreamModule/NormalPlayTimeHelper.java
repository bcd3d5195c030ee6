/*
 * Encodes a NormalPlayTime struct as a single CORBA long long. The struct TypeCode, read and write
 * must all agree on this one 64-bit member. insert and extract apply the same encoding inside an
 * Any.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class NormalPlayTimeHelper
{
	/**
	 * TCKind code 23 is tk_longlong, which matches the read_longlong and write_longlong calls
	 * below.
	 */
	private static TypeCode _type = ORB.init( ).create_struct_tc( NormalPlayTimeHelper.id( ), "NormalPlayTime", new StructMember[] { new StructMember( "value", ORB.init( ).get_primitive_tc( TCKind.from_int( 23 /*tk_longlong*/ )), null)}) ;

	public
	NormalPlayTimeHelper( )
	{}


	public static void insert( Any any, NormalPlayTime that )
	{
		 any.type( type( ) );
		 write( any.create_output_stream( ), that );
	}

	public static NormalPlayTime extract( Any any )
	{
		 return read( any.create_input_stream( ) );
	}

	public static TypeCode type( )
	{
		return _type;
	}

	public static String id( )
	{
		return "IDL:isa.quaradex.com/StreamModule/NormalPlayTime:1.0";
	}

	public static NormalPlayTime read( InputStream in )
	{
		 // A fresh instance is created on every read, so callers never share the result.
		 NormalPlayTime that = new NormalPlayTime( );
		 that.value = in.read_longlong( );
		 return that;
	}

	public static void write( OutputStream out, NormalPlayTime that )
	{
		// A null struct throws NullPointerException here.
		out.write_longlong( that.value );
	}
}
