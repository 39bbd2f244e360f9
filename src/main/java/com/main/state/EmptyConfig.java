package com.main.state;

/**
 * Small per-screen values; AppState recreates it on every reset.
 */
public class EmptyConfig {
	
	public EmptyConfig() {
		super();
	}
	// what the album grid selects files for: 0 share, 1 delete
	public int selectAction = 0;
	// the path of the file the remote shutter took last, for its log
	public String originalPath = null;
}
