/*
 * Marshals the Scale struct as two CORBA longs, numerator first and denominator second. The struct
 * TypeCode lists the members in that same order. read and write must keep that order to stay
 * compatible. insert and extract carry this encoding through an Any.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class ScaleHelper
{
	/**
	 * TCKind code 3 is tk_long for both members.
	 */
	private static TypeCode _type = ORB.init( ).create_struct_tc( ScaleHelper.id( ), "Scale", new StructMember[] { new StructMember( "numerator", ORB.init( ).get_primitive_tc( TCKind.from_int( 3 /*tk_long*/ )), null), new StructMember( "denominator", ORB.init( ).get_primitive_tc( TCKind.from_int( 3 /*tk_long*/ )), null)}) ;

	public
	ScaleHelper( )
	{}


	public static void insert( Any any, Scale that )
	{
		 any.type( type( ) );
		 write( any.create_output_stream( ), that );
	}

	public static Scale extract( Any any )
	{
		 return read( any.create_input_stream( ) );
	}

	public static TypeCode type( )
	{
		return _type;
	}

	public static String id( )
	{
		return "IDL:isa.quaradex.com/StreamModule/Scale:1.0";
	}

	public static Scale read( InputStream in )
	{
		 // For example, the longs 1 and then 2 on the stream give numerator 1 and denominator 2.
		 Scale that = new Scale( );
		 that.numerator = in.read_long( );
		 that.denominator = in.read_long( );
		 return that;
	}

	public static void write( OutputStream out, Scale that )
	{
		out.write_long( that.numerator );
		out.write_long( that.denominator );
	}
}
