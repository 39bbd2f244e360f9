package com.main.state;

import java.util.ArrayList;

/**
 * AppState.reset clears thumbFiles and the three indexes in place, but fileTypes, albumPaths,
 * title and summary survive.
 */
public class Settings {
	public int loadDirIndex = 0;
	public int loadThumbIndex = 0;
	public int cameraFileIndex = 0;
	public ArrayList<Integer> fileTypes = null;
	public ArrayList<String> thumbFiles = null;
	public ArrayList<String> albumPaths = null;
	public String title = null;
	public String summary = null;
	public String thumbPath = null;
	public String savePath = null;
	public Settings() {
		super();
	}
	// position of the album file the single view shows; kept across reset like albumPaths
	public int currentIndex = 0;
}
