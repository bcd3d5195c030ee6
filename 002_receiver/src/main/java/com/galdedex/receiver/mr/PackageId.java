/*
 * Pairs a catcher's IP address with one package ID, fixed when built; the no-argument constructor
 * leaves both null.
 */
package com.galdedex.receiver.mr;

public class PackageId
{
	private String catcherIpAddress = null;
	private String packageID = null;
	
	public PackageId()
	{}
	
	public PackageId( String catcherIPAddress, String packageID )
	{
		this.catcherIpAddress = catcherIPAddress;
		this.packageID = packageID;
	}
	
	public String getCatcherIpAddress()
	{
		return catcherIpAddress;
	}
	
	public String getPackageID()
	{
		return packageID;
	}


}
