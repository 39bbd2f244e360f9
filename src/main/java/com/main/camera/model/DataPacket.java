/*
 * Three public int fields, with no payload and no parsing of its own.
 */
package com.main.camera.model;

public class DataPacket {

	public int length;
	public int type;
	public int transactionId;
	
}
