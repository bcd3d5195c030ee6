/*
 * Declares nothing of its own and inherits the equipment factory operations unchanged.
 */
package com.quaradex.isa.EquipmentModule;

public interface TerminalFactoryOperations 
  extends EquipmentFactoryOperations {

} // interface TerminalFactoryOperations
