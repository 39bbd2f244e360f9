/*
 * Record of stream status whose constructor zeroes the counters, clears the flag and leaves
 * entries null, so the list must be created before use.
 */
package com.main.camera;

import java.util.ArrayList;

public class StreamState {

	public boolean memoryFull;
	public int elementCount;
	public int height;
	public int frameCount;
	public ArrayList<SettingItem> entries;
	
	public StreamState(){
		memoryFull = false;
		elementCount = 0;
		height = 0;
		frameCount = 0;
		entries = null;
	}
	
}
