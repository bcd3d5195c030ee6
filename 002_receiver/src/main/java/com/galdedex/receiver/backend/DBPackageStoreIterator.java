package com.galdedex.receiver.backend;

import java.util.ArrayList;
import java.util.Iterator;

///
/// DBPackageStoreIterator
///
/// The iterator class defined to iterate over a list of package attributes
///
/// @see com.galdedex.receiver.backend.PackageAttribute
///
/////////////////////////////////////////////////////////////////////
public class DBPackageStoreIterator implements Iterator {

	// Store the handle to the ArrayList
	private ArrayList m_packageAttributeList = null;

	/**
	 * Index of the element next() will return; hasNext() is true while it is below the list size.
	 */
	int m_index;

	// Public methods

	/////
	// Constructor
	//
	// Pass on the pattr object.
	//
	/////
	public DBPackageStoreIterator(ArrayList pattrlist) {
		// Keeps the caller's list itself, not a copy, so changes to that list show through.
		m_packageAttributeList = pattrlist;
		m_index = 0;
	}

	/////
	// HasNext method.
	//
	// Check if the current position is still inside the list.
	//
	// @return true/false
	/////
	public boolean hasNext() {
		if (m_index < m_packageAttributeList.size()) {
			return true;
		}
		return false;
	}

	/////
	// Next method.
	//
	// Return the object at the current position and advance.
	//
	// @return the next object
	/////
	public Object next() {
		Object pattr = null;
		// Calling past the end throws IndexOutOfBoundsException from ArrayList.get.
		pattr = m_packageAttributeList.get(m_index++);
		return pattr;
	}

	/////
	// Remove method.
	//
	// Do nothing
	/////
	public void remove() {

	}

}
