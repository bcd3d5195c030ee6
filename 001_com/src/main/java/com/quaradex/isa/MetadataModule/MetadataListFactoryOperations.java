/*
 * Declares nothing beyond the inherited servant factory operations, so it serves only to name this
 * factory type.
 */
package com.quaradex.isa.MetadataModule;

import com.quaradex.isa.ServerModule.ServantFactoryOperations;

public interface MetadataListFactoryOperations 
  extends ServantFactoryOperations {

} // interface MetadataListFactoryOperations
