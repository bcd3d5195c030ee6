package com.galdedex.receiver.backend;

import java.util.ArrayList;
import java.util.Collection;

///
///  AssetList
///
///  A wrapper for the ArrayList class that holds Asset elements.
///
///  Additionally, this class provides the getLength() function
///
///////////////////////////////////////////////////////////////////////////
public class AssetList extends ArrayList
{
	///// Public Methods /////

	///////
	///  Default Constructor
	///
	///  Delegates to
	///  ArrayList(void)
	///
	///////
	public AssetList()
	{
		// Starts empty with the ArrayList default capacity.
		super();
	}

	///////
	///  Constructor
	///
	///  Delegates to
	///  ArrayList(int)
	///
	///////
	public AssetList(int initialCapacity)
	{
		super(initialCapacity);
	}

	///////
	///  Constructor
	///
	///  Delegates to
	///  ArrayList(Collection);
	///
	///////
	public AssetList(Collection c)
	{
		super(c);
	}

	///////
	///  Get Length
	///
	///  Returns the number of elements in the list
	///
	///////
	public int getLength()
	{
		// Same value as size(). It matches the getLength() name used by Asset. The list is
		// untyped, so any object can be added, not only Asset.
		return size();
	}
};
