/*
 * Declares no operations beyond the standard event channel ones it extends.
 */
package com.quaradex.isa.MetadataModule;

import org.omg.CosEventChannelAdmin.EventChannelOperations;

public interface MetadataEventChannelOperations 
  extends EventChannelOperations {

} // interface MetadataEventChannelOperations
