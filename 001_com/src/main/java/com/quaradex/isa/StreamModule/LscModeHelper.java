/*
 * Marshals LscMode as a CORBA enum. write sends the value's int code as a long, and read turns the
 * received long back into the shared instance through LscMode.from_int. An out-of-range code
 * therefore raises BAD_PARAM. insert and extract apply the same encoding inside an Any typed with
 * the enum TypeCode.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class LscModeHelper
{
	/**
	 * Names are listed in code order, so the name at index n matches code n.
	 */
	private static TypeCode _type = ORB.init( ).create_enum_tc( LscModeHelper.id( ), "LscMode", new String[] { "lscm_OMode", "lscm_PMode", "lscm_StMode", "lscm_TMode", "lscm_TPMode", "lscm_StpMode", "lscm_PstMode", "lscm_ModeEos" } );

	public
	LscModeHelper( )
	{}


	public static void insert( Any any, LscMode that )
	{
		 any.type( type( ) );
		 write( any.create_output_stream( ), that );
	}

	public static LscMode extract( Any any )
	{
		 return read( any.create_input_stream( ) );
	}

	public static TypeCode type( )
	{
		return _type;
	}

	public static String id( )
	{
		return "IDL:isa.quaradex.com/StreamModule/LscMode:1.0";
	}

	public static LscMode read( InputStream in )
	{
		 return LscMode.from_int( in.read_long( ) );
	}

	public static void write( OutputStream out, LscMode that )
	{
		// A null value throws NullPointerException here.
		out.write_long( that.value( ) );
	}
}
