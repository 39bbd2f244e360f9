/*
 * Plain pair of a code and a parameter, both public ints.
 */
package com.main.camera;

public class Size {

	public int code;
	public int parameter;
	
}
