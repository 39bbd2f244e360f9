/*
 * Holds the six header fields UdpReceiver reads from each datagram; one instance is overwritten
 * for every packet.
 */
package com.main.camera;

public class UdpInfo {

	public int packetLength;
	public int timeStamp;
	public int packetIndex;
	public int packetCount;
	public int totalDataSize;
	public int dataOffset;
	
	
}
