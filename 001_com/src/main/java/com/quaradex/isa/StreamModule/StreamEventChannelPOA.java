/*
 * Server-side skeleton for StreamEventChannel. The ORB calls _invoke with an operation name, and
 * m_opsHash maps that name to a case. Each case creates the reply, calls the abstract operation
 * implemented by a subclass, and writes any result with the CosEventChannelAdmin helpers.
 * _all_interfaces reports the repository ids the servant answers to, and _this narrows the
 * activated reference to the typed interface.
 */
package com.quaradex.isa.StreamModule;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.ConsumerAdminHelper;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventChannelAdmin.SupplierAdminHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public
abstract class StreamEventChannelPOA extends Servant implements InvokeHandler, StreamEventChannelOperations
{

	/**
	 * Static and shared by all instances; it is filled once by the static block below and only
	 * read afterwards.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static
	{
		m_opsHash.put ("for_consumers", new Integer (0));
		m_opsHash.put ("destroy", new Integer (1));
		m_opsHash.put ("for_suppliers", new Integer (2));
	}

	/**
	 * The most derived id comes first, then the inherited EventChannel and the base Object.
	 */
	private String[] ids = {"IDL:isa.quaradex.com/StreamModule/StreamEventChannel:1.0", "IDL:omg.org/CosEventChannelAdmin/EventChannel:1.0", "IDL:omg.org/CORBA/Object:1.0"};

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
	OutputStream _invoke( String method, InputStream in, ResponseHandler rh )
	throws SystemException
	{
		OutputStream out = null;
		// Names missing from the table return null and raise BAD_OPERATION. For example, "destroy"
		// maps to 1, while "push" maps to null.
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method);
		if ( null == opsIndex )
			throw new BAD_OPERATION(method + " not found");
		switch ( opsIndex.intValue() ) {

			case 0: // for_consumers
			{
				out = rh.createReply();
				ConsumerAdminHelper.write (out,for_consumers());
				break;
			}

			case 1: // destroy
			{
				// destroy returns nothing, so the reply is created with no body written to it.
				out = rh.createReply();
				destroy();
				break;
			}

			case 2: // for_suppliers
			{
				out = rh.createReply();
				SupplierAdminHelper.write (out,for_suppliers());
				break;
			}


		}
		return out;
	}

	public
	String[] _all_interfaces( POA poa, byte[] objectId )
	{
		return ids;
	}

	public abstract
	void destroy( );

	public abstract
	SupplierAdmin for_suppliers( );

	public abstract
	ConsumerAdmin for_consumers( );
}
