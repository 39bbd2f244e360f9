package com.main.camera;

public class ImageInfo {

	public int width;
	public int height;
	public int channels;
	public char format;
	public int bitDepth;
	public long timeA;
	public long timeB;
	public long duration;
	
}
