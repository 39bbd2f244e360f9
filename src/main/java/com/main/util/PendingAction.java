package com.main.util;

public class PendingAction implements Runnable {
	public int code;
	public long delay;
	public PendingAction(int pendcode, long pendtime) {
		this.code = pendcode;
		this.delay = pendtime;
	}
	public void run() {}
}
