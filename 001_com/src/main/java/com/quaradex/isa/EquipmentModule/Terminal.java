/*
 * A Terminal reference is an Equipment that also carries its own Terminal operations.
 */
package com.quaradex.isa.EquipmentModule;

import org.omg.CORBA.portable.IDLEntity;

public interface Terminal 
  extends TerminalOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          Equipment {
} // interface Terminal
