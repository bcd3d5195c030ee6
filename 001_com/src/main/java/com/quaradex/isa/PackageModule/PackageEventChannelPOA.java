/*
 * Server-side skeleton that turns incoming requests into calls on the abstract event channel
 * methods a subclass supplies. _invoke looks up the operation name in a static table to get a case
 * number, switches on it, calls the matching method and writes any returned admin reference into
 * the reply stream. _all_interfaces reports the repository ids this servant answers to. _this
 * narrows the activated object back to PackageEventChannel.
 */
package com.quaradex.isa.PackageModule;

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

//
// IDL:isa.quaradex.com/PackageModule/PackageEventChannel:1.0
//
public abstract class PackageEventChannelPOA 
  extends Servant
  implements InvokeHandler, PackageEventChannelOperations {
  /**
   * Maps each supported operation name to the case number _invoke switches on. The table is filled
   * once, when the class loads.
   */
  private static final Hashtable m_opsHash = new Hashtable();
  /**
   * The most-derived id comes first, followed by the inherited EventChannel id and the base Object
   * id.
   */
  private String[] ids = {"IDL:isa.quaradex.com/PackageModule/PackageEventChannel:1.0", "IDL:omg.org/CosEventChannelAdmin/EventChannel:1.0", "IDL:omg.org/CORBA/Object:1.0"};

  static {
    m_opsHash.put("for_consumers", new Integer(0));
    m_opsHash.put("destroy", new Integer(1));
    m_opsHash.put("for_suppliers", new Integer(2));
  }

  public PackageEventChannel _this() {
		return PackageEventChannelHelper.narrow(_this_object());
  } // _this

  public PackageEventChannel _this(ORB orb) {
		return PackageEventChannelHelper.narrow(_this_object(orb));
  } // _this

  public OutputStream _invoke(String opName, InputStream in, ResponseHandler rh) 
    throws SystemException {
    OutputStream out = null;
    Integer opIDInt = (Integer) m_opsHash.get(opName);

    // A name missing from the table, for example "push", is rejected before any reply stream is
    // created.
    if (null == opIDInt) {
      throw new BAD_OPERATION(opName + " not found");
    } // if
    int opID = opIDInt.intValue();
    switch (opID) {
    case 0: // for_consumers
    {
      out = rh.createReply();
      ConsumerAdminHelper.write(out, for_consumers());
      break;
    }

    case 1: // destroy
    {
      // The reply is created before destroy runs and carries no body, since destroy returns
      // nothing.
      out = rh.createReply();
      destroy();
      break;
    }

    case 2: // for_suppliers
    {
      out = rh.createReply();
      SupplierAdminHelper.write(out, for_suppliers());
      break;
    }

    } // endswitch
    return out;
  } // _invoke

  public String[] _all_interfaces(POA poa, byte[] objectID) {
    return ids;
  } // _all_interfaces

  //
  // IDL:omg.org/CosEventChannelAdmin/EventChannel/destroy:1.0
  //
  public abstract void destroy();

  //
  // IDL:omg.org/CosEventChannelAdmin/EventChannel/for_suppliers:1.0
  //
  public abstract SupplierAdmin for_suppliers();

  //
  // IDL:omg.org/CosEventChannelAdmin/EventChannel/for_consumers:1.0
  //
  public abstract ConsumerAdmin for_consumers();

} // class PackageEventChannelPOA
