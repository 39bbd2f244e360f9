/*
 * A byte array plus a separate length; nothing here ties length to data.length.
 */
package com.main.camera;

public class EncodedFrame {

	public byte[] data;
	public int length;
	
}
