/*
 * Zoom value, step and offset, replaced on each AppState reset.
 */
package com.main.state;

public class ZoomState{
	public int value = 0;
	public int step = 1;
	public int offset = 0;
	public ZoomState() {
		super();
	}
}
