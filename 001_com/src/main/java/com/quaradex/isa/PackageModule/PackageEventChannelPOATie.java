/*
 * A tie servant that forwards each event channel request to a separate implementation object, so
 * that object need not extend the skeleton. The delegate is given at construction and can be
 * replaced later through the one-argument _delegate method. Each forwarded call casts the delegate
 * to EventChannelOperations before invoking it.
 */
package com.quaradex.isa.PackageModule;

import org.omg.CORBA.ORB;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannelOperations;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.PortableServer.POA;

//
// IDL:isa.quaradex.com/PackageModule/PackageEventChannel:1.0
//
public class PackageEventChannelPOATie 
  extends PackageEventChannelPOA {
  //
  // Private reference to implementation object.
  //
  private PackageEventChannelOperations _delegate;
  private POA _poa;

  //
  // Constructor.
  //
  public PackageEventChannelPOATie(PackageEventChannelOperations delegate) {
    // The one-argument form leaves the POA field null.
    this._delegate = delegate;
  } // constructor

  public PackageEventChannelPOATie(PackageEventChannelOperations delegate, POA poa) {
    this._delegate = delegate;
    this._poa = poa;
  } // constructor

  public PackageEventChannel _this() {
    return PackageEventChannelHelper.narrow(_this_object());
  } // _this

  public PackageEventChannel _this(ORB orb) {
    return PackageEventChannelHelper.narrow(_this_object(orb));
  } // _this

  //
  // Get the delegate
  //
  public PackageEventChannelOperations _delegate() {
    return this._delegate;
  } // delegate

  //
  // Set the delegate
  //
  public void _delegate(PackageEventChannelOperations delegate) {
    // Calls made after this point go to the new delegate. If null is passed, every later forwarded
    // call throws a NullPointerException.
    this._delegate = delegate;
  } // delegate

  //
  // IDL:omg.org/CosEventChannelAdmin/EventChannel/destroy:1.0
  //
  public void destroy() {
    ((EventChannelOperations) this._delegate).destroy();
  } // destroy

  //
  // IDL:omg.org/CosEventChannelAdmin/EventChannel/for_suppliers:1.0
  //
  public SupplierAdmin for_suppliers() {
    return ((EventChannelOperations) this._delegate).for_suppliers();
  } // for_suppliers

  //
  // IDL:omg.org/CosEventChannelAdmin/EventChannel/for_consumers:1.0
  //
  public ConsumerAdmin for_consumers() {
    return ((EventChannelOperations) this._delegate).for_consumers();
  } // for_consumers

} // class PackageEventChannelPOATie
