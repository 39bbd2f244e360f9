package com.main.state;

import java.util.ArrayList;

/**
 * AppState.reset clears names and counters in place, but values, labels, title and summary
 * survive.
 */
public class Settings {
	public int index = 0;
	public int count = 0;
	public int flag = 0;
	public ArrayList<Integer> values = null;
	public ArrayList<String> names = null;
	public ArrayList<String> labels = null;
	public String title = null;
	public String summary = null;
	public String thumbPath = null;
	public String savePath = null;
	public Settings() {
		super();
	}
	// position of the album file the single view shows; kept across reset like labels
	public int currentIndex = 0;
}
