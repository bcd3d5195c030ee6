/*
 * Joins the content store factory operations with the CORBA object, IDL entity and ServantFactory
 * contracts, so one reference type carries all of them.
 */
package com.quaradex.isa.ContentModule;

import com.quaradex.isa.ServerModule.ServantFactory;

import org.omg.CORBA.portable.IDLEntity;

public interface ContentStoreFactory 
  extends ContentStoreFactoryOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          ServantFactory {
} // interface ContentStoreFactory
