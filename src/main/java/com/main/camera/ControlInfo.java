package com.main.camera;

public class ControlInfo {
	
	public int level;
	public char blue;
	public char green;
	public char red;
	public long startTime;
	public long endTime;
}
