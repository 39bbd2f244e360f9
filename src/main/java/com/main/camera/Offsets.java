package com.main.camera;

public class Offsets {

	public int startX;
	public int startY;
	public int stride;
	
}
