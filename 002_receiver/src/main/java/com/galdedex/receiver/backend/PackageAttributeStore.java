package com.galdedex.receiver.backend;

import java.util.Iterator;

// 
// Interface to maintain information about each 
// and every link object.
// This is created as an interface so that various implementations 
// like Flat file, Indexed file, Database tables can provide their 
// own implementation.
// //////////////////////////////////////////////////////////////////////
//////

public abstract interface PackageAttributeStore {

	/**
	 * Reports whether the store can be used. The database implementation always returns true
	 * because it connects in its constructor. getAttribute there returns null when no package
	 * matches.
	 */
	public abstract boolean open();

	// Can be used to finish all transactions and clean up
	public abstract void close();

	// Create the iterator class to go around the
	// Link objects one by one.
	public abstract Iterator iterator();

	// Get a reference to the link with a particular ID and version
	public abstract PackageAttribute getAttribute(String packageId, long version);

	// Replace an attribute for an object
	public abstract boolean replaceAttribute(PackageAttribute pattr);

	// Delete an attribute for an object
	// Deletes a link object from the objectstore
	public abstract boolean deleteAttribute(String packageId, long version);

}
