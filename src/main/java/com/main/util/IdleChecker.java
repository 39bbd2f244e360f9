/*
 * Background thread that watches for inactivity: markActive stamps the current time, and run polls
 * every 500 ms, sending action 0x23 to the main UI once the gap since the last stamp exceeds the
 * limit in milliseconds.
 */
package com.main.util;

import com.main.Ui.UI_ModeMain;

public class IdleChecker extends Thread {
	private volatile boolean stopped;
	private long idleLimit;
	private long lastActivity;
	private UI_ModeMain mainUi;
	
	public IdleChecker(long limit, UI_ModeMain mainUi) {
		this.idleLimit = limit;
		this.stopped = false;
		this.mainUi = mainUi;
	}
	
	public synchronized void markActive() {
		this.lastActivity = System.currentTimeMillis();
	}
	
	public void sendCommand(int code) {
		mainUi.sendAction(code);
	}
		
	public synchronized void stopChecking() {
		UI_ModeMain.log("CheckIdle", "stop CheckIdle thread", 1);
		this.stopped = true;
	}
	
	public synchronized void resumeChecking() {
		this.stopped = false;
	}
	
	@Override
	public void run() {
		long idleTime;
		markActive();
		do {
			// Measured before the sleep, so an idle gap is acted on up to 500 ms after it passes
			// the limit.
			idleTime = System.currentTimeMillis() - lastActivity;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt only logs; the loop keeps running until stopChecking.
				UI_ModeMain.log("CheckIdle", "CheckIdle thread interrupted!", 1);
			}
			
			if (idleTime > idleLimit) {
				UI_ModeMain.log("CheckIdle", "Application is idle for " + idleTime + " ms", 1);
				// only reacts while the camera is connected (state 4)
				if (mainUi.appState.selection.connectState == 4) {
					// Restarting the timer makes the next idle action wait a full idleLimit again.
					lastActivity = System.currentTimeMillis();
					sendCommand(0x23);
				}
			}
		} while (!stopped);
		UI_ModeMain.log("CheckIdle", "Finishing CheckIdle thread", 1);
	}
}
