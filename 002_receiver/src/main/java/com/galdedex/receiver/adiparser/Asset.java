package com.galdedex.receiver.adiparser;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * An Asset element: its Metadata, its nested assets (an empty list when it has none) and its Content.
 */
public class Asset implements Serializable
{
	private Metadata metadata = null;
	private List assetList = new LinkedList();
	private Content content = null;

	public Asset()
	{
	}

	public Metadata getMetadata() { return metadata; }
	public void setMetadata(Metadata metadata) { this.metadata = metadata; }
	public List getAssetList() { return assetList; }
	public void setAssetList(List assetList) { this.assetList = assetList; }
	public Content getContent() { return content; }
	public void setContent(Content content) { this.content = content; }

	public String toString()
	{
		return "Asset " + metadata + " assets=" + assetList + " content=" + (content == null ? null : content.getValue());
	}
}
