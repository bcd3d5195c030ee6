package com.galdedex.receiver.backend;

//////
// Lock
//
// Interface that defines the basic lock unlock method
//
///////////////////////////////////////////////////////////////////////////
public interface Lock {

	///////
	// Lock method
	//
	// Locks the specific resource and returns true
	// On not being to be able to lock, returns false
	///////
	public boolean lock();

	///////
	// Unlock method
	//
	// Unlocks the specific resource previously locked and returns true
	// On not being to be able to unlock/release, returns false
	///////
	public boolean unlock();

}
