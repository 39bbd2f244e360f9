/*
 * Plain record of an encode type with width and height, unchecked.
 */
package com.main.camera;

public class Offsets {

	public int encodeType;
	public int width;
	public int height;
	
}
