/*
 * Plain record holding a byte payload beside separate length fields.
 */
package com.main.camera;

public class DataBlock {

	
	public byte[] payload;
	public int type;
	public int transactionId;
	public int length;
	public long payloadLength;
	
	
}
