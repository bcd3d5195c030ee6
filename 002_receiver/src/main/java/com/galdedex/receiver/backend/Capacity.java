package com.galdedex.receiver.backend;

import java.io.File;

///
///  Capacity
///
///  Represents the space capacity and availability of the disk
///
///////////////////////////////////////////////////////////////////////////
public class Capacity
{
	///// Public Methods /////

	/////////
	///  Default object constructor
	///
	///  Sets up the default space availability value and the capacity to
	///  the default value of 0.
	///
	/////////
	public Capacity()
	{
		// Values are byte counts only when taken from the path queries below. Otherwise they are
		// whatever the caller sets.
		total = 0;
		available = 0;
	}

	///////
	///  Constructor
	///
	///  Sets up the total space and space available
	///
	///////
	public Capacity(long total, long available)
	{
		this.total = total;
		this.available = available;
	}

	///////
	///  Get Capacity Total
	///
	///  Returns the total space of the partition at the path specified
	///
	///////
	public long getCapacityTotal(String path)
	{
		// Queries the file system at the given path and leaves the stored total and available
		// fields unchanged. java.io.File returns 0 when the path does not name a partition.
		File dir_path = new File(path);

		return dir_path.getTotalSpace();
	}

	///////
	///  Get Capacity Available
	///
	///  Returns the free space at the path specified
	///
	///////
	public long getCapacityAvailable(String path)
	{
		File dir_path = new File(path);

		// This is free space on the partition, which can exceed what this JVM may actually write
		// (File.getUsableSpace).
		return dir_path.getFreeSpace();
	}

	/////////
	///  Set Total
	///
	///  Sets the amount of space on the disk
	///
	/////////
	public void setTotal(long total)
	{
		this.total = total;
	}

	////////
	///  Set Available
	///
	///  Sets the amount of space available on the disk
	///
	////////
	public void setAvailable(long available)
	{
		this.available = available;
	}

	////////
	///  Get Total
	///
	///  Returns the total amount of space
	///
	////////
	public long getTotal()
	{
		return total;
	}

	////////
	///  Get Available
	///
	///  Returns the amount of available space on the disk
	///
	////////
	public long getAvailable()
	{
		return available;
	}

	/////// Private Member Data  ////////
	private long total = 0;
	private long available = 0;
}
