/*
 * Joins the metadata list factory operations with the CORBA object, IDL entity and ServantFactory
 * contracts, so one reference type carries all of them.
 */
package com.quaradex.isa.MetadataModule;

import com.quaradex.isa.ServerModule.ServantFactory;

import org.omg.CORBA.portable.IDLEntity;

public interface MetadataListFactory 
  extends MetadataListFactoryOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          ServantFactory {
} // interface MetadataListFactory
