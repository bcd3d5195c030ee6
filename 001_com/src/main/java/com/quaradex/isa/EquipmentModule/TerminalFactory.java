/*
 * A TerminalFactory reference is an EquipmentFactory that also carries the terminal factory
 * operations.
 */
package com.quaradex.isa.EquipmentModule;

import org.omg.CORBA.portable.IDLEntity;

public interface TerminalFactory 
  extends TerminalFactoryOperations, 
          org.omg.CORBA.Object,
          IDLEntity, 
          EquipmentFactory {
} // interface TerminalFactory
