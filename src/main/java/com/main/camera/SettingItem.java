/*
 * Five public ints; nothing here keeps value between min and max.
 */
package com.main.camera;

public class SettingItem {

	public int id;
	public int type;
	public int value;
	public int min;
	public int max;
	
}
