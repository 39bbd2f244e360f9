/*
 * Plain record of header values plus a long total length.
 */
package com.main.camera;

public class TimingInfo {

	public int length;
	public int type;
	public int transactionId; 
	public long totalLength;
	
}
