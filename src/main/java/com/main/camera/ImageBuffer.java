package com.main.camera;

public class ImageBuffer {

	public int left;
	public int top;
	public int size;
	public char format;
	public byte[] data;
	
}
