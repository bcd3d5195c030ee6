/*
 * Combines the metadata list operations with the CORBA object, IDL entity and ServantBase
 * contracts into one reference type.
 */
package com.quaradex.isa.MetadataModule;

import com.quaradex.isa.ServerModule.ServantBase;

import org.omg.CORBA.portable.IDLEntity;

public interface MetadataList 
  extends MetadataListOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          ServantBase {
} // interface MetadataList
