/*
 * Eight LscMode values in CORBA enum style. Each value has an int code from 0 to 7 and exactly one
 * shared instance, so values can be compared with ==. from_int maps a code back to its shared
 * instance and throws BAD_PARAM for any other code; LscModeHelper.read uses it for this reason.
 * readResolve swaps a Java-deserialized copy for the shared instance, so reference comparison
 * keeps working.
 */
package com.quaradex.isa.StreamModule;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final
class LscMode
	implements IDLEntity
{
	/**
	 * Set by the constructor, so each constant holds its own code.
	 */
	private        int __value = -1;

	public static final int _lscm_OMode    = 0;
	public static final LscMode lscm_OMode = new LscMode( _lscm_OMode );
	public static final int _lscm_PMode    = 1;
	public static final LscMode lscm_PMode = new LscMode( _lscm_PMode );
	public static final int _lscm_StMode    = 2;
	public static final LscMode lscm_StMode = new LscMode( _lscm_StMode );
	public static final int _lscm_TMode    = 3;
	public static final LscMode lscm_TMode = new LscMode( _lscm_TMode );
	public static final int _lscm_TPMode    = 4;
	public static final LscMode lscm_TPMode = new LscMode( _lscm_TPMode );
	public static final int _lscm_StpMode    = 5;
	public static final LscMode lscm_StpMode = new LscMode( _lscm_StpMode );
	public static final int _lscm_PstMode    = 6;
	public static final LscMode lscm_PstMode = new LscMode( _lscm_PstMode );
	public static final int _lscm_ModeEos    = 7;
	public static final LscMode lscm_ModeEos = new LscMode( _lscm_ModeEos );
	public int value( )
	{
		return __value;
	}
	public static LscMode from_int( int value )
	{
		switch ( value )
	{
			case _lscm_OMode:return lscm_OMode;
			case _lscm_PMode:return lscm_PMode;
			case _lscm_StMode:return lscm_StMode;
			case _lscm_TMode:return lscm_TMode;
			case _lscm_TPMode:return lscm_TPMode;
			case _lscm_StpMode:return lscm_StpMode;
			case _lscm_PstMode:return lscm_PstMode;
			case _lscm_ModeEos:return lscm_ModeEos;
			default:
				// For example, from_int(8) or from_int(-1) reaches this branch.
				throw new BAD_PARAM( );
		}
	}
	/**
	 * Protected, so code outside the package and its subclasses cannot create further instances.
	 */
	protected
	LscMode( int value )
	{
		__value = value;
	}
	Object readResolve( )
	throws ObjectStreamException
	{
		return from_int( value( ) );
	}

} // enum LscMode
