/*
 * Plain record with a raw parameter byte array and no methods.
 */
package com.main.camera;

public class ImageBuffer {

	public int length;
	public int type;
	public int transactionId;
	public char responseCode;
	public byte[] parameters;
	
}
