package com.main.camera;

public class DeviceInfo {

	
	public char type;
	public int version;	
	public int revision;
	public char subtype;
	public long size;
	
	public int level;  
	public char marker; 
	public int scale;  
	public char code;   
	public int ratio;  
	public int quality;
	
	public int offset; 
	public int count;  
	public int limit;  
	public int index;
	public int status;
	
	public int flags;
	public int mode; 
	
	public String deviceName;
	public String serialNumber;
	public String firmwareVersion;
	
}
