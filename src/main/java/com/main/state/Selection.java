package com.main.state;

public class Selection {
	public int index = 0;
	/**
	 * Starts at -1, which no list position can have.
	 */
	public int previous = -1;
	public boolean changed = false;
	public Selection() {
		super();
	}
}
