package com.main.state;

public class Selection {
	public int index = 0;
	/**
	 * Starts at -1, which no list position can have.
	 */
	public int previous = -1;
	public boolean changed = false;
	// connection step, 4 when the camera is connected
	public int connectState = 0;
	// the camera's mode once connected: 0 browse, 1 GPS upload, 2 sending files; -1 until known
	public int cameraMode = -1;
	public boolean hasFiles = false;
	public Selection() {
		super();
	}
}
