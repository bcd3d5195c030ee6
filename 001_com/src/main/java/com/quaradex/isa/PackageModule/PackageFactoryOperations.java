/*
 * Adds a getter and setter pair for an array of Package references on top of the inherited asset
 * factory operations.
 */
package com.quaradex.isa.PackageModule;

import com.quaradex.isa.AssetModule.AssetFactoryOperations;

public interface PackageFactoryOperations 
  extends AssetFactoryOperations {
  Package[] aPackage();
  void aPackage( Package[] x );
} // interface PackageFactoryOperations
