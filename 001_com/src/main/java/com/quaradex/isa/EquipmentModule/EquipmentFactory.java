/*
 * Joins the equipment factory operations with the CORBA object, IDL entity and ServantFactory
 * contracts, so one reference type carries all of them.
 */
package com.quaradex.isa.EquipmentModule;

import com.quaradex.isa.ServerModule.ServantFactory;

import org.omg.CORBA.portable.IDLEntity;

public interface EquipmentFactory 
  extends EquipmentFactoryOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          ServantFactory {
} // interface EquipmentFactory
