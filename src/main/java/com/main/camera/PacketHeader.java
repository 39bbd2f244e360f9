/*
 * Plain record mixing byte-sized zoom and battery values with int and long counters.
 */
package com.main.camera;

public class PacketHeader {

	public int length;
	public byte opticalZoomStep;
	public byte battery;
	public int sequence;
	public long timestamp;
	public int total;
	public byte digitalZoomStep;
    public long remainVideoSec;
	public long remainNum;
	
}
