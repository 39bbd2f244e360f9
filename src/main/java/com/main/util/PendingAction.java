/*
 * Holds a public integer code and long delay, and running it does nothing.
 */
package com.main.util;

public class PendingAction implements Runnable {
	public int code;
	public long delay;
	public PendingAction(int code, long delay) {
		this.code = code;
		this.delay = delay;
	}
	public void run() {}
}
