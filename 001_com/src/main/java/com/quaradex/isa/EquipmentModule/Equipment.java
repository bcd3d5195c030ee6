/*
 * Combines the Equipment operations with the CORBA object, IDL entity and ServantBase contracts,
 * so one reference carries all four.
 */
package com.quaradex.isa.EquipmentModule;

import com.quaradex.isa.ServerModule.ServantBase;

import org.omg.CORBA.portable.IDLEntity;

public interface Equipment 
  extends EquipmentOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          ServantBase {
} // interface Equipment
