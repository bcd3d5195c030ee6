/*
 * Tie servant that serves StreamEventChannel by forwarding each operation to a held delegate
 * instead of requiring a subclass of StreamEventChannelPOA. The delegate can be swapped at any
 * time through _delegate(d). Each forwarding method casts the delegate to EventChannelOperations,
 * so a delegate that does not implement it fails with ClassCastException.
 */
package com.quaradex.isa.StreamModule;

import org.omg.CORBA.ORB;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannelOperations;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.PortableServer.POA;

public
class StreamEventChannelPOATie extends StreamEventChannelPOA
{
	/** The tie which wraps the servant ( delegate ) */
	private StreamEventChannelOperations _delegate;
	private POA __poa;
	public
	StreamEventChannelPOATie( StreamEventChannelOperations d )
	{
		_delegate = d;
	}
	public
	StreamEventChannelPOATie( StreamEventChannelOperations d, POA poa )
	{
		_delegate = d;
		__poa = poa;
	}
	public
	StreamEventChannel _this( )
	{
		return StreamEventChannelHelper.narrow( super._this_object( ) );
	}
	public
	StreamEventChannel _this( ORB orb )
	{
		return StreamEventChannelHelper.narrow( super._this_object( orb ) );
	}

	public
	StreamEventChannelOperations _delegate( )
	{
		return _delegate;
	}

	public
	void _delegate( StreamEventChannelOperations delegate )
	{
		_delegate = delegate;
	}


	// Operations

	public
	ConsumerAdmin for_consumers( )
	{
		// The result is returned unchanged; StreamEventChannelPOA._invoke writes it into the
		// reply.
		return ( (EventChannelOperations)_delegate ).for_consumers( );
	}

	public
	void destroy( )
	{
		( (EventChannelOperations)_delegate ).destroy( );
	}

	public
	SupplierAdmin for_suppliers( )
	{
		return ( (EventChannelOperations)_delegate ).for_suppliers( );
	}

}
