/*
 * Runs the app's start screen. It sets up shared state on the application object (modeMain), shows
 * four menu buttons, and routes every action through one Handler keyed by integer ids. onCreate
 * loads images and posts 278, which asks for permissions. Once they are granted, case 2 takes a
 * wake lock, starts a worker thread running processRunnable, builds the views, and starts
 * connection polling and a one-second storage/link monitor. Buttons post ids that either store a
 * launchIntent for case 6 to start, or set processFlags bits that the worker clears and answers by
 * calling modeMain.sendAction with ids such as 17, 277 or 4353. processFlags, welcomeState,
 * connectState and launchIntent in modeMain.appState are read and written by the UI thread, the
 * worker and the timer.
 */
package com.main.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.camera.PacketHeader;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Start screen activity. Its lifecycle callbacks, touch listeners and handleAction all feed
 * integer ids into welcomeHandler rather than acting directly.
 */
public class UI_WelcomeMain extends BaseActivity {
	/**
	 * Display size read in onCreate; only screenHeight is used, to size the version text.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private LinearLayout mainLayout = null;
	private LinearLayout titleLayout = null;
	private Button browseButton = null;
	private Button controlButton = null;
	private Button geotaggingButton = null;
	private Button browsePictureButton = null;
	private Button testButton = null;
	private TextView versionText = null;
	/**
	 * Taken in case 2 and also stored in modeMain.wifiManager; it is null before case 2 and after
	 * clearReferences.
	 */
	private WifiManager wifiManager = null;
	/**
	 * Acquired without a timeout in case 2 and released either in case 6 or in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * The Application cast to UI_ModeMain. It stays null until case 2, so onPause, onResume,
	 * onKeyDown, onUserInteraction and onDestroy test it before use.
	 */
	private UI_ModeMain modeMain = null;

	/**
	 * Built with the looper of the thread that constructs the activity, so delayed messages posted
	 * from the worker or timer threads run on the UI thread.
	 */
	private Handler welcomeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UI_ModeMain.log("UI_WelcomeMain","WelcomeHandler_MSG: 0x" + Integer.toHexString(msg.what), 0);

			switch (msg.what) {
				case 1:
					// modeMain is still null when the user exits from a permission or mass-storage
					// dialog before case 2 ran, so the process is killed with nothing to tear
					// down.
					if (modeMain == null) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					else {
						if (UI_ModeMain.logWriter != null) {
							try {
								UI_ModeMain.logWriter.close();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The monitor is stopped before release so its timer no longer reads
						// modeMain.camera or posts 4353 while the connection is torn down.
						stopStorageMonitor();
						
						/* Cmd : Sever Disconnect */
						if(modeMain.appState.selection.connectState == 0x0004) {
							modeMain.appState.selection.connectState = 0x0000;
							wifiManager.disconnect();
						}
						// The idle checker is stopped last, just before the process is killed;
						// killProcess does not return, so the break is never reached.
						modeMain.stopIdleCheck();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

					break;
				case 2:
					/* Set Wakelock */
					PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
					// FULL_WAKE_LOCK keeps the screen and keyboard lit while this screen is up;
					// the lock is released in case 6 or onDestroy, whichever runs first.
					wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WelcomeLock");
					wakeLock.acquire();
					
					/* Init UI Variables */
					modeMain = (UI_ModeMain) getApplication();

					/* Cmd : Initial UI Mode */
					modeMain.appState.welcomeState = 0x0000;

					// Registering this activity as the current screen before anything else lets
					// later sendAction calls reach this handler.
					modeMain.setCurrentScreen(UI_WelcomeMain.this);
					modeMain.setListScreen(null);

					// Init Process Thread
					modeMain.appState.processFlags = 0L;

					// The worker is started only after modeMain is assigned, because its loop
					// dereferences modeMain on every pass.
					modeMain.workingThread = new Thread(processRunnable);
					modeMain.workingThread.start();

					/* Init WiFi */
					wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					modeMain.wifiManager = wifiManager;

					// initViews must follow the modeMain assignment, since initTestButton reads
					// modeMain.testMode and every listener reads modeMain.
					initViews();

					/* Cmd : Reset Mode */
					modeMain.disableKey(268435455L);
					//Check mass stroage mode
					if (isMassStorageMode()) {
						// isMassStorageMode is called a second time here only for logging, which
						// repeats the test-file write and delete.
						UI_ModeMain.log("UI_WelcomeMain","checkIsMassStorageMode:" + isMassStorageMode(),2);
						// The dialog button carries id 1, the exit case, so the user can only
						// leave the app while storage is shared; keys stay disabled.
						UiDialog.showAlertWithButtonLocked(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.massstorage_hint), getResources().getString(R.string.ok), 1,true);
						modeMain.disableKey(268435455L);
					}
					else {					/* Cmd : Polling Monitor Mode */
						// Polling (257) is started before the storage monitor, so the first timer
						// tick, three seconds later, sees the state 257 set up.
						modeMain.sendAction(257);
						startStorageMonitor();
					}

					break;
				case 3:
					// Posted from onResume when welcomeState is 1, meaning the app came back after
					// onPause; any open dialog is closed first.
					if(UiDialog.isDialogShowing(UI_WelcomeMain.this))
					{
						UiDialog.showAlert(UI_WelcomeMain.this, false, false, null, "");
					}
					// A connection in cameraMode 2 offers the receive-images dialog (34); every
					// other state restarts polling with 257.
					if (modeMain.appState.selection.connectState == 0x0004 && modeMain.appState.selection.cameraMode == 2) {
						modeMain.sendAction(34);
					}
					else {
						/* Cmd : Polling Monitor Mode */
						modeMain.sendAction(257);
					}
					
					break;
				case 4:
					// Set by onPause; onResume then posts 3.
					modeMain.appState.welcomeState = 0x0001;
					break;
				case 6:
					// From here on the screen is leaving. welcomeState 3 stops onPause from posting 4.
					browseButton.setEnabled(false);
					// Buttons are disabled so no touch can queue another screen change while the
					// switch is in progress.
					controlButton.setEnabled(false);
					geotaggingButton.setEnabled(false);
					browsePictureButton.setEnabled(false);

					// Dropping the current screen means later sendAction ids are no longer meant
					// for this activity.
					modeMain.setCurrentScreen(null);

					/* BWS */
					modeMain.appState.welcomeState = 0x0003;

					/* ENG : Prohibit re-active new activity when switching activity */
					/* TWN : 切換頁面時禁止重新吊起新頁面 */
					if (!modeMain.isSwitching) {
						// isSwitching is a gate shared across screens. If it is already set, 6 is
						// re-posted every 100 ms until an onDestroy, such as the one here, clears
						// it.
						modeMain.isSwitching = true;
						// Releasing here, before startActivity, is why onDestroy checks isHeld
						// before a second release.
						wakeLock.release();
						// launchIntent was set by case 17, 18, 20, 22, 23 or 24 before
						// ensureWorkingThreadEnd(6) led here.
						startActivity(modeMain.appState.launchIntent);
						finish();
					}
					else {
						handleAction(6, 100L);
					}

					break;
				case 17:
					// Reached from the worker after the bit-2 status read succeeded; it opens the
					// remote-control screen.
					modeMain.appState.launchIntent = new Intent();
					modeMain.appState.launchIntent.setClass(UI_WelcomeMain.this, UI_RemoteCtrlMain.class);
					// The id 6 handed over is the case that finally starts launchIntent and
					// finishes this screen.
					modeMain.ensureWorkingThreadEnd(6);
					break;
				// Camera browse. Because && binds tighter than ||, the hint is shown when
				// cameraMode is neither 0 nor -1, or when connectState is 0. For example,
				// cameraMode 2 with connectState 4 shows the hint, while cameraMode 0 with
				// connectState 4 opens the browser.
				case 18:
					/* Connect */
					if (modeMain.appState.selection.cameraMode != 0 && modeMain.appState.selection.cameraMode != -1 || modeMain.appState.selection.connectState == 0) {
						modeMain.pendingAction = -1L;
						UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.connect_to_camera_hint),getResources().getString(R.string.ok), 0);
						modeMain.enableKey(268435455L);
						break;
					}

					/* BWS */
					if (modeMain.appState.selection.connectState == 4) {
						modeMain.appState.launchIntent = new Intent();
						modeMain.appState.launchIntent.setClass(UI_WelcomeMain.this, UI_BrowseDSCMultiMain.class);
						modeMain.ensureWorkingThreadEnd(6);
					}
					else {
						// pendingAction is left at 4 here, so case 4354 sends 18 again once the
						// connection completes.
						UiDialog.showAlert(UI_WelcomeMain.this, true, false, null, getResources().getString(R.string.connecting));
						modeMain.startGuardThread();
						modeMain.enableKey(268435455L);
					}

					break;
				// Local album needs no camera, so it checks no connection state.
				case 20:
					/* Local */
					modeMain.appState.launchIntent = new Intent();
					modeMain.appState.launchIntent.setClass(UI_WelcomeMain.this, UI_BrowseLocalMultiMain.class);
					modeMain.ensureWorkingThreadEnd(6);
					
					break;
				case 22:
                    modeMain.appState.launchIntent = new Intent();
                    modeMain.appState.launchIntent.setClass(UI_WelcomeMain.this, UI_GeoTaggingMain.class);
                    modeMain.ensureWorkingThreadEnd(6);
				    break;
				// Reached from the button of the dialog in case 34.
				case 23:
					/* Local */
					modeMain.appState.launchIntent = new Intent();
					modeMain.appState.launchIntent.setClass(UI_WelcomeMain.this, UI_ReceiveFileMain.class);
					modeMain.ensureWorkingThreadEnd(6);
					
					break;
				case 24:
					 modeMain.appState.launchIntent = new Intent();
	                 modeMain.appState.launchIntent.setClass(UI_WelcomeMain.this, UI_TestMain.class);
	                modeMain.ensureWorkingThreadEnd(6);
				    break;
				// Remote control. It uses the same gate as case 18, but when connected it asks the
				// worker for device status (bit 2) instead of leaving at once; the worker then
				// posts 17.
				case 25:
					UI_ModeMain.log("UI_WelcomeMain","modeMain.appState.selection.connectState:" + modeMain.appState.selection.connectState,0);
					if (modeMain.appState.selection.cameraMode != 0 && modeMain.appState.selection.cameraMode != -1 || modeMain.appState.selection.connectState == 0) {
						modeMain.pendingAction = -1L;
						UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.connect_to_camera_hint),getResources().getString(R.string.ok), 0);
						modeMain.enableKey(268435455L);
						break;
					}

					if (modeMain.appState.selection.connectState == 4) {
						UI_ModeMain.log("UI_WelcomeMain","modeMain.workingThread:" + modeMain.workingThread,0);
						if (modeMain.workingThread != null) {
							UI_ModeMain.log("UI_WelcomeMain","isAlive" + modeMain.workingThread.isAlive(),0);
						}
						modeMain.appState.processFlags = modeMain.appState.processFlags | 2L;
					}
					else {
						// pendingAction stays 2, so case 4354 re-sends 25 after connecting.
						UiDialog.showAlert(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.connecting));
						modeMain.startGuardThread();
						modeMain.enableKey(268435455L);
					}

					break;
                case 32:
                    // The dialog's Sync button carries 276, which sets worker bit 1.
                    modeMain.disableKey(268435455L);
                    UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null, "Synchronize the time to Camera.", "Sync" , 276);
                    break;
                case 34:
                    // The Start button carries 23, which opens the receive-file screen.
                    UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null, getResources().getString(R.string.receive_img_from_camera) , getResources().getString(R.string.start) , 23);
				    break;
				case 35:
					// Asks the worker to read status into appState.config without changing screens.
					modeMain.appState.processFlags = modeMain.appState.processFlags | 0x1000L;
					break;
				case 257:
					UI_ModeMain.log("UI_WelcomeMain","modeMain.appState.selection.connectState:" + modeMain.appState.selection.connectState,0);
					// When not connected, the wifi thread is started only if none exists.
					// connectFlags is set to 1 only when no connect bits are set yet.
					if (modeMain.appState.selection.connectState != 4) {
						// The current screen is set again because this case also runs when
						// returning from other screens or from the offline dialog of 4353.
						modeMain.setCurrentScreen(UI_WelcomeMain.this);
						modeMain.setListScreen(null);
						if (modeMain.wifiThread == null) {
							modeMain.wifiThread = new Thread(modeMain.wifiDetectTask);
							modeMain.wifiThread.start();
						}
						if (modeMain.appState.selection.connectState == 0) {
							// reset runs only when connectState is exactly 0; other states, for
							// example 5 after going offline, skip reset and the connectFlags
							// seeding.
							modeMain.reset();
							if (modeMain.appState.connectFlags == 0L) {
								modeMain.appState.connectFlags = 1L;
							}
						}
						modeMain.pendingAction = -1L;
						modeMain.enableKey(268435455L);
						break;
					}
					modeMain.enableKey(268435455L);
					break;
				// Runs after returning from Wi-Fi settings (onActivityResult) and is scheduled by
				// the worker after a bit-8 disconnect.
				case 260:
					/* 有連線狀態，就不再檢查了 */
					if (modeMain.appState.selection.connectState != 4) {
						if (wifiManager.isWifiEnabled()) {
							// With Wi-Fi on and a camera SSID known, a new detect thread is always
							// started, unlike case 257, which starts one only if none exists.
							String ssid = modeMain.camera.getSsid();
							UI_ModeMain.log("UI_WelcomeMain","SSID:" + ssid,2);
							if (ssid != null) {
								modeMain.camera.setSsid(ssid);
								modeMain.wifiThread = new Thread(modeMain.wifiDetectTask);
								modeMain.wifiThread.start();
								
								/* Cmd : Wait Thread to be completed */
								modeMain.appState.connectFlags = modeMain.appState.connectFlags | 4L;
							}
							else {
								// Button ids 275 and 0: Yes opens Wi-Fi settings, and No carries
								// 0, which has no case here and does nothing.
								UiDialog.showAlertTwoButtons(UI_WelcomeMain.this,  true,  false, null,  "Wifi is close , need to open it?", new String[] {"Yes", "No"},new int[] { 275, 0x0000});
							}	
						}
						else {
							UiDialog.showAlertTwoButtons(UI_WelcomeMain.this,  true,  false, null,  "Wifi is close , need to open it?",new String[] {"Yes", "No"},new int[] { 275, 0x0000});
						}
					}
					modeMain.enableKey(268435455L);
					break;
				case 261:
					// Cases 261, 263 and 264 only record welcomeState values 258, 259 and 260; 263
					// and 264 also show a dialog.
					modeMain.appState.welcomeState = 258;
					break;
				case 262:
					modeMain.sendAction(260);
					break;
				case 263:
					modeMain.appState.welcomeState = 259;
					UiDialog.showAlertTwoButtons(UI_WelcomeMain.this,  false,  false, null,  "Wifi is close , need to open it?", new String[] {"Yes", "No"},new int[] { 275, 0x0000});
					break;
				case 264:
					UiDialog.showAlert(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.connecting));
					modeMain.appState.welcomeState = 260;
					break;
				case 273:
					// Back-key exit. welcomeState 4 tells the worker that, after the disconnect for bit
					// 8, it should post 1 and stop. With no connection the app exits at once.
					modeMain.appState.welcomeState = 4;
					if (modeMain.appState.selection.connectState == 4) {
						// When connected, exit waits for the worker's bit-8 disconnect, which then
						// posts 1.
						modeMain.appState.processFlags = modeMain.appState.processFlags | 8L;
						break;
					}
					modeMain.sendAction(1);
					break;
				case 274:
					// Closes any dialog and unlocks all keys.
					UiDialog.showAlert(UI_WelcomeMain.this, false, false, null, null);
					modeMain.enableKey(268435455L);
					break;
				case 275:
					// Request code 2 is what onActivityResult matches in order to continue with
					// 260.
					startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 2);
					break;
				case 276:
					// Asks the worker to push the phone's time to the camera; the result comes
					// back as 277 or 4353.
					modeMain.appState.processFlags = modeMain.appState.processFlags | 1L;
					break;
				case 277:
                    // The OK button carries 22, which opens the geotagging screen.
                    UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null, "The time is synchronized.", "OK" , 22);
				    break;
				case 278:
					// Posted from onCreate; case 2 follows either directly or from
					// onRequestPermissionsResult.
					requestPermissions();
					break;
				case 4353:
					// Offline handling, posted by worker failures and by the monitor timer.
					// Setting connectState to 5 stops the timer's link checks, which run only
					// while connectState is 4, so 4353 is not posted again every second. The
					// dialog's OK posts 257 to resume polling.
					UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.connect_offline),getResources().getString(R.string.ok), 257);
					modeMain.appState.selection.connectState = 5;
					if (modeMain.apMode && modeMain.camera != null) {
						modeMain.camera.stopUdpReceive();
						modeMain.camera.closeSession();
					}
					modeMain.reset();
					wifiManager.disconnect();
					modeMain.stopIdleCheck();
					break;
				case 4354:
					// Connection established: the dialog is closed, the background thread is
					// started at most once, and the button press that was waiting for the
					// connection is replayed (pendingAction 2 sends 25, 4 sends 18).
					UiDialog.showAlert(UI_WelcomeMain.this, false, false, null, null);
					if (!modeMain.backgroundTaskStarted && modeMain.mtbfMode) {
						modeMain.mtbfThread.start();
						modeMain.backgroundTaskStarted = true;
					}
					if (modeMain.pendingAction == 2L) {
						modeMain.sendAction(25);
						break;
					}
					if (modeMain.pendingAction == 4L) {
						modeMain.sendAction(18);
					}
					break;
				case 4355:
					modeMain.pendingAction = -1L;
					UiDialog.showAlertWithButton(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.connect_to_camera_hint),getResources().getString(R.string.ok), 0);
					break;
				case 4357:
					// The monitor timer posts this on every tick while external storage is shared,
					// and all keys are disabled again each time.
					UiDialog.showAlertWithButtonLocked(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.massstorage_hint), getResources().getString(R.string.ok), 1,true);
					modeMain.disableKey(268435455L);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Worker loop. While no flag is set it sleeps 20 ms per pass. Otherwise it handles one bit per
	 * pass in the order 1, 2, 0x1000, 8. It stops on endRequested, once this screen is destroyed (a
	 * new one starts its own), or after the bit 8 disconnect when welcomeState is 4.
	 */
	public Runnable processRunnable = new Runnable() {
		@Override
		public void run() {
			// isDestroyed is checked on each pass, so the loop ends within about 20 ms of this
			// activity being destroyed even with no flags set.
			while (modeMain.endRequested != true && !isDestroyed()) {
				if (modeMain.appState.processFlags == 0L) {
					try {
						Thread.sleep(20);
					}
					catch (InterruptedException e) {
						UI_ModeMain.log("UI_WelcomeMain","WelcomeProcess sleep Exception",0);
						e.printStackTrace();
					}

					continue;
				}

				UI_ModeMain.log("UI_WelcomeMain","WelcomeProcess Flag: 0x" + Long.toHexString(modeMain.appState.processFlags),0);

				if ((modeMain.appState.processFlags & 1L) > 0) {/* Time Sync */
					// XOR clears the bit only because the test above proved it set; XOR on a clear
					// bit would set it.
					modeMain.appState.processFlags = modeMain.appState.processFlags ^ 1L;	/* Cmd : Clear Flag */

					// A successful time push reports 277; any failure is handled as going offline
					// (4353).
					if (modeMain.camera.setDateTime()) {
						modeMain.sendAction(277);
					}
					else {
						modeMain.sendAction(4353);
					}
				}
				else if ((modeMain.appState.processFlags & 2L) > 0) {/* Get Status */
					modeMain.appState.processFlags = modeMain.appState.processFlags ^ 2L;

					/* BWS */
					PacketHeader incomingPacket = modeMain.camera.getDeviceStatus();
					// A null packet means the status read failed and is treated as going offline;
					// otherwise the packet's fields are copied into appState.config before leaving
					// for remote control.
					if (incomingPacket != null) {
						modeMain.appState.config.battery = incomingPacket.battery;
						modeMain.appState.config.remainNum = incomingPacket.remainNum;
						modeMain.appState.config.remainVideoSec = incomingPacket.remainVideoSec;
						modeMain.appState.config.opticalZoomStep = incomingPacket.opticalZoomStep;
						modeMain.appState.config.digitalZoomStep = incomingPacket.digitalZoomStep;
						modeMain.appState.config.timestamp = incomingPacket.timestamp;

						modeMain.sendAction(17);
					}
					else {
						modeMain.sendAction(4353);
					}
				}
				else if ((modeMain.appState.processFlags & 0x1000L) > 0) {/* Check Num */
					// Same status copy as bit 2 but without sendAction(17), so the screen stays.
					modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x1000L;

					/* BWS */
					PacketHeader incomingPacket = modeMain.camera.getDeviceStatus();
					if (incomingPacket != null) {
						modeMain.appState.config.battery = incomingPacket.battery;
						modeMain.appState.config.remainNum = incomingPacket.remainNum;
						modeMain.appState.config.remainVideoSec = incomingPacket.remainVideoSec;
						modeMain.appState.config.opticalZoomStep = incomingPacket.opticalZoomStep;
						modeMain.appState.config.digitalZoomStep = incomingPacket.digitalZoomStep;
						modeMain.appState.config.timestamp = incomingPacket.timestamp;
						UI_ModeMain.log("UI_WelcomeMain","modeMain.appState.config.remainNum:" + modeMain.appState.config.remainNum,2);
					}
					else {
						modeMain.sendAction(4353);
					}
				}
				else if ((modeMain.appState.processFlags & 8L) > 0) {/* Disconnect */
					// Bit 8 is cleared only after the disconnect and the 260 schedule. The loop
					// ends here when the exit flow in case 273 set welcomeState 4.
					modeMain.camera.closePtpIp();
					modeMain.waitAction(260, 30L, 2000L);
					/* Cmd : Clear Flag */
					modeMain.appState.processFlags = modeMain.appState.processFlags ^ 8L;
					if (modeMain.appState.welcomeState == 4 ) {
						modeMain.sendAction(1);
						// break leaves the while loop, ending the worker thread after the exit
						// message is sent.
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Ordinals of the images this screen uses; they are loaded in onCreate and released in
	 * releaseImages or in onDestroy when case 2 never ran.
	 */
	private int[] imageIds = new int[]{ImageId.MAIN_SCREEN_CAMERALINK_DISABLE.ordinal(),
			ImageId.MAIN_SCREEN_CAMERALINK_NORMAL.ordinal(),
			ImageId.MAIN_SCREEN_CAMERALINK_PRESS.ordinal(),
			ImageId.MAIN_SCREEN_GEOTAGGING_NORMAL.ordinal(),
			ImageId.MAIN_SCREEN_GEOTAGGING_PRESS.ordinal(),
			ImageId.MAIN_SCREEN_MYALBUM_NORMAL.ordinal(),
			ImageId.MAIN_SCREEN_MYALBUM_PRESS.ordinal(),
			ImageId.MAIN_SCREEN_REMOTESHUTTER_DISABLE.ordinal(),
			ImageId.MAIN_SCREEN_REMOTESHUTTER_NORMAL.ordinal(),
			ImageId.MAIN_SCREEN_REMOTESHUTTER_PRESS.ordinal(),
			ImageId.MAIN_SCREEN_TITLEBAR.ordinal(),
			ImageId.MAIN_SCREEN_BG.ordinal()};

	/**
	 * Returns the versionName of the fixed package "info.mlap.wificamera", not of the caller's
	 * package, or an empty string if that package is not installed.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("info.mlap.wificamera", 0);
			version = pi.versionName;
			UI_ModeMain.log("UI_WelcomeMain",version, 1);
		} catch (PackageManager.NameNotFoundException e) {
			UI_ModeMain.log("UI_WelcomeMain",e.getMessage(), 1);
		}
		return version;
	}

	/* A failed test write to external storage means it is shared over USB */
	private boolean isMassStorageMode() {
		File file = new File(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/com.example.WiFiCamera/temp/test.txt");
		try {
			file.mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException counts as shared storage; a false return from createNewFile, for
			// example when the file already exists, yields false.
			return true;
		}
		file.delete();
		return false;
	}
	
	/**
	 * Stops at the first denied permission and requests the whole list with request code 300,
	 * whose answer arrives in onRequestPermissionsResult. If none are denied, it goes straight to
	 * case 2.
	 */
	private void requestPermissions() {
		UI_ModeMain.log("UI_WelcomeMain","requestPermissions", 0);
        //check for the permission status
        for (String permission : PermissionList.PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(UI_WelcomeMain.this, permission) == PackageManager.PERMISSION_DENIED) {
                UI_ModeMain.log("UI_WelcomeMain","PERMISSION_DENIED", 0);
                ActivityCompat.requestPermissions(UI_WelcomeMain.this,PermissionList.PERMISSIONS,300);
                return;
            }
        }
        handleAction(2,0L);
	}
	
	private void loadImages() {
		ImageLoader.loadImages(this, imageIds);
	}

	/**
	 * View backgrounds are cleared before ImageLoader.releaseImages so no view still draws a
	 * released image; imageIds is null afterwards.
	 */
	private void releaseImages()
	{
		titleLayout.setBackgroundDrawable(null);
		mainLayout.setBackgroundDrawable(null);
		browseButton.setBackgroundDrawable(null);
		controlButton.setBackgroundDrawable(null);
		geotaggingButton.setBackgroundDrawable(null);
		browsePictureButton.setBackgroundDrawable(null);
		
		ImageLoader.releaseImages(imageIds);
		
		imageIds = null;
	}
	
	private void clearReferences()
	{
		// Must run after releaseImages, which still uses these views. With welcomeHandler null,
		// handleAction becomes a no-op.
		titleLayout = null;
		mainLayout = null;
		browseButton.setOnTouchListener(null);
		browseButton.setOnClickListener(null);
		browseButton = null;
		controlButton.setOnTouchListener(null);
		controlButton.setOnClickListener(null);
		controlButton = null;
		geotaggingButton.setOnTouchListener(null);
		geotaggingButton.setOnClickListener(null);
		geotaggingButton = null;
		browsePictureButton.setOnTouchListener(null);
		browsePictureButton.setOnClickListener(null);
		browsePictureButton = null;
		versionText = null;
		wifiManager = null;
		wakeLock = null;
		welcomeHandler = null;
		// Nulling the field does not stop the worker, which keeps its own reference; the loop ends
		// through its isDestroyed check.
		processRunnable = null;
	}
	
	/**
	 * Called once from case 2, after modeMain is set.
	 */
	private void initViews()
	{
		initMainLayout();
		initTitleLayout();
		initBrowseButton();
		initControlButton();
		initGeotaggingButton();
		initBrowsePictureButton();
		initVersionText();
		initTestButton();
	}
	
	private void initMainLayout()
	{
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_BG));
		
	}
	
	private void initTitleLayout()
	{
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		titleLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_TITLEBAR));
		
	}
	
	private void initVersionText()
	{
		versionText = (TextView) findViewById(R.id.versionText);
		versionText.setText(getResources().getString(R.string.version, getAppVersion(this)));
		versionText.setTextColor(Color.WHITE);
		
		// Integer division happens first, then the density division, then truncation. With
		// screenHeight 1920 and density 3.0: 1920 / 30 = 64, 64 / 3.0 = 21.33, plus 0.5 is 21.83,
		// cast to 21, and setTextSize takes that as sp.
		int fontSize = (int) (screenHeight / 30 / getResources().getDisplayMetrics().density + 0.5f);
		versionText.setTextSize(fontSize);
		
	}
	
	/**
	 * Remote-shutter button, guarded by key bit 2, which is also the pendingAction value it
	 * stores.
	 */
	private void initControlButton()
	{
		controlButton = (Button) findViewById(R.id.controlButton);
		controlButton.setEnabled(true);
		controlButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_REMOTESHUTTER_NORMAL));
        controlButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A press while key 2 is disabled is ignored and the image is left unchanged.
					if (!modeMain.isKeyEnabled(2L))
						return false;

					// 268435453 is 268435455 minus 2, so this mask omits only the button's own bit
					// 2, the same bit onClick tests next.
					modeMain.disableKey(268435453L);

					controlButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_REMOTESHUTTER_PRESS));
				}

				// Dragging outside the button's bounds restores its image and re-enables every
				// key, so another button can be pressed.
				if (event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0 || event.getX() > controlButton.getWidth() || event.getY() < 0 || event.getY() > controlButton.getHeight())) {
					if (!modeMain.isKeyEnabled(2L))
						return false;

					modeMain.enableKey(268435455L);

					controlButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_REMOTESHUTTER_NORMAL));
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
				    controlButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_REMOTESHUTTER_NORMAL));
				}

				// Returning false leaves the event to the Button, which still delivers onClick
				// after ACTION_UP.
				return false;
			}
		});
		controlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!modeMain.isKeyEnabled(2L))
					return;
				// pendingAction is recorded before keys are disabled, so that case 4354 can replay
				// 25 if a connection has to be made first.
				modeMain.pendingAction = 2L;
				modeMain.disableKey(268435455L);
				modeMain.sendAction(25);
			}
		});
	}
	
	/**
	 * Camera-browse button, guarded by key bit 4; its touch mask 268435451 is 268435455 minus 4,
	 * and a click stores pendingAction 4 and posts 18.
	 */
	private void initBrowseButton()
	{
		browseButton = (Button) findViewById(R.id.browseButton);
		browseButton.setEnabled(true);
		browseButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_CAMERALINK_NORMAL));
        browseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!modeMain.isKeyEnabled(4L))
						return false;

					modeMain.disableKey(268435451L);

					browseButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_CAMERALINK_PRESS));
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0 || event.getX() > browseButton.getWidth() || event.getY() < 0 || event.getY() > browseButton.getHeight())) {
					if (!modeMain.isKeyEnabled(4L))
						return false;

					modeMain.enableKey(268435455L);

					browseButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_CAMERALINK_NORMAL));
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
                    browseButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_CAMERALINK_NORMAL));
                }

				return false;
			}
		});
		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!modeMain.isKeyEnabled(4L))
					return;
				modeMain.pendingAction = 4L;
				modeMain.disableKey(268435455L);
				modeMain.sendAction(18);
			}
		});
	}
	
	/**
	 * Geotagging button, guarded by key bit 8; its mask 268435447 is 268435455 minus 8, and a
	 * click posts 22, which opens the screen without any connection check.
	 */
	private void initGeotaggingButton()
	{
		geotaggingButton = (Button) findViewById(R.id.geotaggingButton);
		geotaggingButton.setEnabled(true);
		geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_GEOTAGGING_NORMAL));
		geotaggingButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!modeMain.isKeyEnabled(8L))
						return false;
					modeMain.disableKey(268435447L);

					geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_GEOTAGGING_PRESS));
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0 || event.getX() > geotaggingButton.getWidth() || event.getY() < 0 || event.getY() > geotaggingButton.getHeight())) {
					if (!modeMain.isKeyEnabled(8L))
						return false;

					modeMain.enableKey(268435455L);

					geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_GEOTAGGING_NORMAL));
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
				    geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_GEOTAGGING_NORMAL));
				}

				return false;
			}
		});
		geotaggingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!modeMain.isKeyEnabled(8L))
					return;
				modeMain.pendingAction = 8L;
				modeMain.disableKey(268435455L);
				modeMain.sendAction(22);
			}
		});
	}
	
	/**
	 * Local-album button, guarded by key bit 16; its mask 268435439 is 268435455 minus 16, and a
	 * click posts 20.
	 */
	private void initBrowsePictureButton()
	{
		browsePictureButton = (Button) findViewById(R.id.browsePictureButton);
		browsePictureButton.setEnabled(true);
		browsePictureButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_MYALBUM_NORMAL));
        browsePictureButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!modeMain.isKeyEnabled(16L))
						return false;
					modeMain.disableKey(268435439L);

					browsePictureButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_MYALBUM_PRESS));
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0 || event.getX() > browsePictureButton.getWidth() || event.getY() < 0 || event.getY() > browsePictureButton.getHeight())) {
					if (!modeMain.isKeyEnabled(16L))
						return false;

					modeMain.enableKey(268435455L);

					browsePictureButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_MYALBUM_NORMAL));
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
                    browsePictureButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.MAIN_SCREEN_MYALBUM_NORMAL));
				}

				return false;
			}
		});
		browsePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!modeMain.isKeyEnabled(16L))
					return;
				modeMain.pendingAction = 16L;
				modeMain.disableKey(268435455L);
				/* TWN : 在手機中查看 */
				/* ENG : Browse in Mobile */
				modeMain.sendAction(20);
			}
		});
	}
	
	/**
	 * The test button is shown only when testMode is above 0, and its click checks no key bit.
	 */
	private void initTestButton()
	{
		testButton = (Button)findViewById(R.id.TestButton);

		UI_ModeMain.log("UI_WelcomeMain","TestMode:" + modeMain.testMode,1);
		if (modeMain.testMode > 0) {
			testButton.setVisibility(View.VISIBLE);
		}

		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* TWN : 測試頁面 */
				/* ENG : Test UI */
				modeMain.sendAction(24);
			}
		});
	}
	
	/**
	 * Only one timer exists, held in modeMain; a later call while it is running does nothing. It
	 * runs on the Timer thread after 3 s, then every 1 s, reporting shared storage as 4357. While
	 * connectState is 4 it checks the Wi-Fi link, then the session, and reports the first failure
	 * as 4353.
	 */
	private void startStorageMonitor()
	{
		if (modeMain.statusTimer == null) {
			modeMain.statusTimer = new Timer();
			modeMain.statusTimer.scheduleAtFixedRate(new TimerTask() {
				int tickCount = 0;
				@Override
				public void run() {
					if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
						UI_ModeMain.log("UI_WelcomeMain","DEVICE_IN_MASS_STORAGE", 1);
						modeMain.sendAction(4357);
					}

					/* Detect : Hotspot */
					if (modeMain.appState.selection.connectState == 4) {
						tickCount++;
						
						if (modeMain.camera != null) {
							if (!modeMain.camera.checkWifiLink()) {
								UI_ModeMain.log("UI_WelcomeMain","isSocketAlive time out", 1);
								modeMain.sendAction(4353);
							}
							else if (!modeMain.camera.ensureConnected()) {
								UI_ModeMain.log("UI_WelcomeMain","WiFi_IsConnectAlive time out", 1);
								modeMain.sendAction(4353);
							}
						}
					}
                }
			}, 3000L, 1000L);
		}
	}
	
	/**
	 * Nulling statusTimer lets a later startStorageMonitor create a new timer, since a cancelled
	 * Timer cannot be scheduled again.
	 */
	private void stopStorageMonitor()
	{
		if (modeMain.statusTimer != null) {
			modeMain.statusTimer.cancel();
			modeMain.statusTimer = null;
		}
	}
	
	@Override
	public void handleAction(int messageId, long delay) {
		if (welcomeHandler != null) {
			Message msg = welcomeHandler.obtainMessage();
			msg.what = messageId;
			welcomeHandler.sendMessageDelayed(msg, delay);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UI_ModeMain.log("UI_WelcomeMain","onActivityResult:"+ resultCode, 1);
		if (requestCode == 2) {
			handleAction(260 , 0L);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Set No Title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		/* Set Main screen */
		setContentView(R.layout.layout_welcome);

		/* Get Android OS SDK Version*/
		UI_ModeMain.log("UI_WelcomeMain","version " + Build.VERSION.SDK_INT,0);

		/* Get Screem ScreenSize */
		WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		
		loadImages();
		handleAction(278,0L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UI_ModeMain.log("UI_WelcomeMain","onDestroy ", 1);
		// Before case 2 (a permission still asked for or refused) only the images are loaded.
		if (modeMain == null) {
			ImageLoader.releaseImages(imageIds);
			return;
		}
		// Case 6 releases the wake lock before it leaves; a screen ended another way (turned,
		// closed by the system) releases it here.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// releaseImages must run before clearReferences, which nulls the views it uses.
		releaseImages();
		clearReferences();
		/* TWN : 清除建立的變數記憶體使用量 */
		/* ENG : clear allocated variable Memory Usage */
		System.gc();
		// Clears the gate that case 6 sets before starting launchIntent.
		modeMain.isSwitching = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (modeMain != null && modeMain.isKeyEnabled(1L)) {
				modeMain.disableKey(268435455L);
				UI_ModeMain.log("UI_WelcomeMain","KEYCODE_BACK ",1);
				handleAction(273, 0L);
			}
		}
		else {
			/* TWN : 這邊有在重寫onKeyDown要記得呼叫原父类保留原有的功能 */
			/* ENG : There's rewrite while onKeyDown So you need to invoke the original implementation */
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		UI_ModeMain.log("UI_WelcomeMain","onPause ", 1);

		// Leaving for another app (welcomeState not 3) posts 4, which sets welcomeState 1 so onResume refreshes
		// state with 3.
		if (modeMain != null && modeMain.appState.welcomeState != 0x0003) {
			handleAction(0x0004, 0L);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		UI_ModeMain.log("UI_WelcomeMain","onRequestPermissionsResult()" + requestCode, 0);
		if (permissions.length != 0) {
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(UI_WelcomeMain.this,permissions[i])) {
						UiDialog.showAlertWithButtonLocked(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.permission_deny_msg), getResources().getString(R.string.ok), 1,true);
					} else {
						UiDialog.showAlertWithButtonLocked(UI_WelcomeMain.this, true, false, null,getResources().getString(R.string.permissions_disabled_permanently), getResources().getString(R.string.ok), 1,true);
					}
					return;
				}
			}
		}
		handleAction(2,0L);

	}

	@Override
	public void onResume() {
		super.onResume();
		UI_ModeMain.log("UI_WelcomeMain","onResume ", 1);

		// welcomeState 1 is only set by case 4, from onPause, so the first resume after onCreate
		// posts nothing.
		if (modeMain != null && modeMain.appState.welcomeState == 0x0001) {
			handleAction(3, 0L);
		}
	}

	@Override
	protected void onStart() {
		UI_ModeMain.log("UI_WelcomeMain","onStart ", 1);
		super.onStart();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		// Every touch or key event marks the idle checker active once case 2 has set modeMain.
		if (modeMain != null && modeMain.idleChecker != null) {
			modeMain.idleChecker.markActive();
		}
	}

}
