package com.main.camera;

public class DataBlock {

	
	public byte[] payload;
	public int channels;
	public int bits;
	public int rate;
	public long timestamp;
	
	
}
