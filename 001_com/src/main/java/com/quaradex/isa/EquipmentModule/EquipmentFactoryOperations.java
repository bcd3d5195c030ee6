/*
 * Adds a getter and setter pair for an array of Equipment references on top of the inherited
 * servant factory operations.
 */
package com.quaradex.isa.EquipmentModule;

import com.quaradex.isa.ServerModule.ServantFactoryOperations;

public interface EquipmentFactoryOperations 
  extends ServantFactoryOperations {
  Equipment[] theEquipment();
  void theEquipment( Equipment[] x );
} // interface EquipmentFactoryOperations
