/*
 * Adds a getter and setter pair for an array of ContentStore references on top of the inherited
 * servant factory operations.
 */
package com.quaradex.isa.ContentModule;

import com.quaradex.isa.ServerModule.ServantFactoryOperations;

public interface ContentStoreFactoryOperations 
  extends ServantFactoryOperations {
  ContentStore[] aContentStore();
  void aContentStore( ContentStore[] x );
} // interface ContentStoreFactoryOperations
