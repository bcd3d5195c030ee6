/*
 * Combines the content store operations with the CORBA object, IDL entity and ServantFactory
 * contracts, so one reference carries all four.
 */
package com.quaradex.isa.ContentModule;

import com.quaradex.isa.ServerModule.ServantFactory;

import org.omg.CORBA.portable.IDLEntity;

public interface ContentStore 
  extends ContentStoreOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          ServantFactory {
} // interface ContentStore
