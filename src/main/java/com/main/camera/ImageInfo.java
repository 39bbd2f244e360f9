/*
 * Plain record of header values and three long parameters, without behavior.
 */
package com.main.camera;

public class ImageInfo {

	public int length;
	public int type;
	public int transactionId;
	public char opCode;
	public int dataPhase;
	public long param1;
	public long param2;
	public long param3;
	
}
