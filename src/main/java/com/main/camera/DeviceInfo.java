/*
 * Plain mutable record of one object's format, size, dimension and date values. Each string has
 * its own int length field, and nothing here keeps a length in step with its string; all fields
 * start at Java defaults, with the strings null.
 */
package com.main.camera;

public class DeviceInfo {

	
	public char objectFormat;
	public int storageId;	
	public int modificationDateLength;
	public char protectionStatus;
	public long compressedSize;
	
	public int imagePixWidth;  
	public char associationType; 
	public int associationDesc;  
	public char thumbFormat;   
	public int sequenceNumber;  
	public int fileNameLength;
	
	public int parentObject; 
	public int thumbPixWidth;  
	public int imageBitDepth;  
	public int imagePixHeight;
	public int captureDateLength;
	
	public int thumbCompressedSize;
	public int thumbPixHeight; 
	
	public String fileName;
	public String modificationDate;
	public String captureDate;
	
}
