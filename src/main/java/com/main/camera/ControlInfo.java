/*
 * Plain holder of storage figures with public fields and no behavior.
 */
package com.main.camera;

public class ControlInfo {
	
	public int freeSpaceInImages;
	public char accessCapability;
	public char filesystemType;
	public char storageType;
	public long maxCapacity;
	public long freeSpaceInBytes;
}
