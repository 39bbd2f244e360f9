package com.main.camera;

public class PacketHeader {

	public int length;
	public byte version;
	public byte type;
	public int sequence;
	public long timestamp;
	public int total;
	public byte reserved;
    public long position;
	public long dataSize;
	
}
