/*
 * Plain record of three int dimensions, all zero until set.
 */
package com.main.camera;

public class RegionInfo {

	
	public int rows;
	public int cols;
	public int depth;
	
	
}
