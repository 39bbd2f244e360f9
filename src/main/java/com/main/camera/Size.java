package com.main.camera;

public class Size {

	public int width;
	public int height;
	
}
