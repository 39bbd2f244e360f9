package com.main.camera;

public class TimingInfo {

	public int frameWidth;
	public int frameHeight;
	public int frameRate; 
	public long exposure;
	
}
