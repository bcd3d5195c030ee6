/*
 * A metadata event channel reference that is also a standard CosEventChannelAdmin EventChannel, a
 * CORBA object and an IDL entity.
 */
package com.quaradex.isa.MetadataModule;

import org.omg.CORBA.portable.IDLEntity;
import org.omg.CosEventChannelAdmin.EventChannel;

public interface MetadataEventChannel 
  extends MetadataEventChannelOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          EventChannel {
} // interface MetadataEventChannel
