package com.galdedex.receiver.backend;

import java.util.ArrayList;

///
///  Asset
///
///  Represents a node in the tree structure of asset and sub asset
///  information.
///
///////////////////////////////////////////////////////////////////////////
public class Asset
{
	///// Public Methods /////

	//////////
	///  Default Constructor
	///
	///  Initilize member data.
	///
	/////////
	public Asset(String name)
	{
		// The sub-asset list and attribute list start empty, never null, so getAssets() and
		// getLength() are usable at once and a new asset is a leaf. Content stays null until
		// setContent is called.
		_name = name;
		_assets = new AssetList();
		_attributes = new ArrayList();
	}

	////////
	///  Getter
	///
	///  Get the name of the asset
	///
	/////////
	public String getName() { return _name; }
	public String toString() { return _name; }

	////////
	///  Setter
	///
	///  Set the name of the asset
	///
	/////////
	public void setName(String name) { _name = name; }

	////////
	///  Getter
	///
	///  Gets the list of assets that this asset is made up of
	///
	/////////
	public AssetList getAssets() { return _assets; }

	////////
	///  Add sub asset
	///
	///  Adds an asset to the list of assets that this asset is made up of
	///
	/////////
	public void addSubAsset(Asset asset) { _assets.add(asset); }

	//////////
	///  Get Length
	///
	///  Gets the number of attributes associated with this asset
	///
	//////////
	public int getLength() { return _attributes.size(); }

	/////////
	///  Get Attribute
	///
	///  Gets the attribute at the index specified
	///
	/////////
	public AssetAttribute getAttribute(int index)
	{
		// Entries can only be added through addAttribute, so every element is an AssetAttribute
		// and the cast holds. An index outside 0 to getLength()-1 throws
		// IndexOutOfBoundsException.
		return (AssetAttribute)_attributes.get(index);
	}

	/////////
	///  Add attribute
	///
	///  Adds the attribute specified to the list of known attributes
	///  for this asset
	///
	/////////
	public boolean addAttribute(String name, String value)
	{
		return _attributes.add(new AssetAttribute(name, value));
	}

	////////
	///  Get Content
	///
	///  Returns the content of the asset
	///
	////////
	public String getContent() { return _content; }

	///////
	///  Set Content
	///
	///  Sets the contents of the asset file
	///
	///////
	public void setContent(String content)
	{
		// Stores a separate String object. A null argument throws NullPointerException here, so
		// content can be set back to null only by never setting it.
		_content = new String(content);
	}

	//////////
	///  Is Leaf?
	///
	///  Determins if this asset is a terminal node
	///  Aka Does it consist of other asset elements
	///
	//////////
	public boolean isLeaf() { return (_assets.size() == 0); }

	///// Private Member Data /////
	private String _name = null;
	private AssetList _assets = null;
	private String _content = null;
	private ArrayList _attributes = null;
};
