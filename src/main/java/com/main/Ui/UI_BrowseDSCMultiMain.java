/*
 * Shows the camera's objects as a four-column thumbnail grid, lets the user select items, and
 * downloads the selected files into per-directory folders under savePath. Startup runs onResume,
 * then action 2074, then the permission check, then action 2. Action 2 binds modeMain, builds the
 * views and starts a worker thread that idles until a bit in modeMain.appState.processFlags is
 * set. Loading passes back and forth: action 2050 sets bit 2 to read the folder list,
 * prepareFileList builds or resumes the grid, then action 2051 and bit 8 take turns, one thumbnail
 * per round. Action 2054 fills fileNames and sets bit 4, and the worker downloads one file per
 * pass, reporting through actions 2052, 2072, 2055 and 2073.
 */
package com.main.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.main.ui.FileGridAdapter;
import com.main.camera.DeviceInfo;
import com.main.camera.PacketHeader;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Grid of the camera's objects with multi-select download. The handler turns action ids into UI
 * work. The worker thread acts on modeMain.appState.processFlags bits and talks to modeMain.camera.
 */
public class UI_BrowseDSCMultiMain extends BaseActivity {
	/**
	 * Display size in pixels, read once in onCreate; it sizes grid cells, grid spacing and every
	 * text size on this page.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private GridView gridView = null;
	private FrameLayout mainLayout = null;
	private LinearLayout toolbarLayout = null;
	private FrameLayout settingLayout = null;
	private LinearLayout buttonLayout = null;
	/**
	 * Four digit slots for the selected count. updateCount always puts the leading digit in slot 4
	 * and fills toward slot 1, so a two-digit count uses slots 4 and 3 only.
	 */
	private LinearLayout deleteNumber4Layout = null;
	private LinearLayout deleteNumber3Layout = null;
	private LinearLayout deleteNumber2Layout = null;
	private LinearLayout deleteNumber1Layout = null;
	private Button remoteShutterButton;
	private Button cameraModeButton;
	private Button geotaggingButton;
	private Button albumButton;
	private LinearLayout uploadButton;
	private Button selectAllButton;
	
	/**
	 * Created in setupGrid with thumbFiles, selectedFlags and fileTypes, so it renders the same
	 * lists the handler and worker change; it also holds the load-failed marks that select-all,
	 * clicks and downloads consult.
	 */
	private FileGridAdapter thumbnailAdapter = null;
	private TextView titleText = null;
	/**
	 * Set only by action 2 and cleared in onDestroy; the UI-thread code reads this field, while
	 * the worker and the methods it calls fetch their own reference from getApplication.
	 */
	private UI_ModeMain modeMain;
	private WifiManager wifiManager = null;
	/**
	 * Base names such as "1-7_mov" of the selected thumbnails, built by action 2054 and read on
	 * the worker by downloadNextFile at position fileIndex.
	 */
	private String[] fileNames = null;
	/**
	 * Position in fileNames of the file being downloaded; the worker advances it after each file,
	 * and actions 2054 and 2073 reset it to 0.
	 */
	private int fileIndex = 0;
	/**
	 * Directory count, total object count, objects per directory and directory names, all filled
	 * by prepareFileList on the worker; objectCounts is indexed by loadDirIndex in action 2051,
	 * dirNames by the directory part of a file name.
	 */
	private int dirCount;
	private int handleCount;
	private int[] objectCounts;
	private String[] dirNames;
	/**
	 * One flag per camera object, sized handleCount by setupGrid and passed to the adapter, so
	 * setting a flag here changes what the grid draws after the next refresh.
	 */
	private ArrayList<Boolean> selectedFlags = null;
	/**
	 * Only ever set to 0 in the shown code; action 2055 and the back key clear the selection
	 * themselves only when it is above 0.
	 */
	private int viewMode = 0;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Tracks whether the select-all button is in its unselect-all state; the click listener and
	 * grid clicks keep it in step with selectedFlags.
	 */
	private boolean allSelected = false;
	/**
	 * Written on the UI thread by actions 2069 and 2073 and read on the worker after each finished
	 * file, where it ends the download loop and is reset.
	 */
	private boolean downloadCancelled = false;
	/**
	 * Sizes in kilobytes: totalSize is compressedSize divided by 1024, downloadedSize comes from
	 * getPartialDownloadKb; action 2072 divides both by 1024 to show megabytes.
	 */
	private double totalSize = 0;
	private double downloadedSize = 0;
	/**
	 * Number of selected items last counted by updateCount; the upload button touch handlers
	 * choose their image from it.
	 */
	private int checkedCount = 0;
	
	// Recounts the selected items and shows the count as digit images on the upload button
	private void updateCount(int recount, int size){
		// Every caller passes 1 as recount, so the count is always rebuilt from selectedFlags; a
		// recount of 0 would leave checkedCount at 0, and a null selectedFlags also gives 0.
		int[] digits=new int[4];
		
		UI_ModeMain.log("UI_BrowseDSCMultiMain", "checkCount "+ checkedCount, 1);
		checkedCount = recount;
		if(checkedCount != 0)
		{
			checkedCount = 0;
			if(selectedFlags != null){
				for(int i = 0; i < selectedFlags.size(); i++)
	        	{
	        		if(selectedFlags.get(i))
		             checkedCount++;
	        	}
			}
		}
		
		// Splits the count into decimal digits, lowest first. Example: 1234 gives digits
		// {4,3,2,1}.
		digits[3]=checkedCount/1000%10;
		digits[2]=checkedCount/100%10;
		digits[1]=checkedCount/10%10;
		digits[0]=checkedCount%10;
		
		// The number of digits picks the upload image and the visible slots. Example: 57 gives
		// 57/10 = 5 and 57/100 = 0, so the two-digit branch runs, slot 4 shows digits[1] = 5 and
		// slot 3 shows digits[0] = 7. A count of 10000 or more hides every digit and shows
		// UNSELECT_0.
		if(checkedCount==0)
		{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_DISABLE));
			deleteNumber4Layout.setVisibility(View.INVISIBLE);
			deleteNumber3Layout.setVisibility(View.INVISIBLE);
			deleteNumber2Layout.setVisibility(View.INVISIBLE);
			deleteNumber1Layout.setVisibility(View.INVISIBLE);
		}
		else if(checkedCount/10==0)
		{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_1));
			deleteNumber4Layout.setVisibility(View.VISIBLE);
			deleteNumber4Layout.setBackgroundDrawable(digitDrawables[digits[0]]);
			deleteNumber3Layout.setVisibility(View.INVISIBLE);
			deleteNumber2Layout.setVisibility(View.INVISIBLE);
			deleteNumber1Layout.setVisibility(View.INVISIBLE);
		}
		else if(checkedCount/100==0)
		{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_2));
			deleteNumber4Layout.setVisibility(View.VISIBLE);
			deleteNumber3Layout.setVisibility(View.VISIBLE);
			deleteNumber4Layout.setBackgroundDrawable(digitDrawables[digits[1]]);
			deleteNumber3Layout.setBackgroundDrawable(digitDrawables[digits[0]]);
			deleteNumber2Layout.setVisibility(View.INVISIBLE);
			deleteNumber1Layout.setVisibility(View.INVISIBLE);
		}
		else if(checkedCount/1000==0)
		{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_3));
			deleteNumber4Layout.setVisibility(View.VISIBLE);
			deleteNumber3Layout.setVisibility(View.VISIBLE);
			deleteNumber2Layout.setVisibility(View.VISIBLE);
			deleteNumber4Layout.setBackgroundDrawable(digitDrawables[digits[2]]);
			deleteNumber3Layout.setBackgroundDrawable(digitDrawables[digits[1]]);
			deleteNumber2Layout.setBackgroundDrawable(digitDrawables[digits[0]]);
			deleteNumber1Layout.setVisibility(View.INVISIBLE);
		}
		else if(checkedCount/10000==0)
		{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_4));
			deleteNumber4Layout.setVisibility(View.VISIBLE);
			deleteNumber3Layout.setVisibility(View.VISIBLE);
			deleteNumber2Layout.setVisibility(View.VISIBLE);
			deleteNumber1Layout.setVisibility(View.VISIBLE);
			deleteNumber4Layout.setBackgroundDrawable(digitDrawables[digits[3]]);
			deleteNumber3Layout.setBackgroundDrawable(digitDrawables[digits[2]]);
			deleteNumber2Layout.setBackgroundDrawable(digitDrawables[digits[1]]);
			deleteNumber1Layout.setBackgroundDrawable(digitDrawables[digits[0]]);
		}
		else
		{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_0));
			deleteNumber4Layout.setVisibility(View.INVISIBLE);
			deleteNumber3Layout.setVisibility(View.INVISIBLE);
			deleteNumber2Layout.setVisibility(View.INVISIBLE);
			deleteNumber1Layout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Free bytes on the external storage directory; downloadNextFile compares it with an object's
	 * compressedSize before each download. The value is read twice, once for the log and once for
	 * the result.
	 */
	public static long getAvailableStorageSize(){
	    File path = Environment.getExternalStorageDirectory();
	    
	    UI_ModeMain.log("UI_BrowseDSCMultiMain", "AvailableInternalMemorySize "+ path.getFreeSpace(), 2); 
	    return path.getFreeSpace();
	}
	/**
	 * Created when the activity object is constructed on the main thread, so every action runs
	 * there; releaseViews sets it to null, after which handleAction drops any action.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UI_ModeMain.log("UI_BrowseDSCMultiMain", "BrowseDSCMultiHandler_MSG: 0x" + Integer.toHexString(msg.what), 1);
			switch (msg.what) {
			
			// Disconnects Wi-Fi only when the status is 4, then ends the whole process. Sent by the
			// permission notice too, before action 2 has set modeMain.
			case 1: // kill process
				if (modeMain != null && modeMain.appState.selection.connectState == 4) {
					modeMain.appState.selection.connectState = 0;
					wifiManager.disconnect();
				}
				if (modeMain != null)
					modeMain.stopIdleCheck();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case 2: // handler ready
				// A full wake lock keeps the screen on while the page is in front; actions 4, 6
				// and 19 release it, and because onResume leads back here, a new lock is taken on
				// each return.
				PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Examplesoft");
				wakeLock.acquire();
				
				wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// Every other use of modeMain on the UI thread depends on this assignment, so
				// initViews and everything after it must stay below it.
				modeMain = (UI_ModeMain) UI_BrowseDSCMultiMain.this.getApplication();
				
				modeMain.setCurrentScreen(UI_BrowseDSCMultiMain.this);
				modeMain.setListScreen(UI_BrowseDSCMultiMain.this);
				initViews();
				
				// A worker is started only when none exists or the existing one has another name,
				// so a worker from this page that is still running is reused and its pending
				// processFlags are kept.
				if (modeMain.workingThread == null
						|| (modeMain.workingThread != null && !modeMain.workingThread.getName()
								.equals("BrowseDSCMultiProcess"))) {
					modeMain.appState.processFlags = 0;
					modeMain.workingThread = new Thread(workerRunnable);
					modeMain.workingThread.start();
					modeMain.workingThread.setName("BrowseDSCMultiProcess");
				}

				modeMain.startIdleCheck();
				modeMain.disableKey(268435455L);
				UI_ModeMain.log("UI_BrowseDSCMultiMain", "modeMain.gsUI.nBrowseDSCMultiModeStatus:" + modeMain.appState.browseDscMultiState, 1);
				// The status says how the page was last left. Status 3 (set by action 6) always
				// reloads through 2050; status 1 (set by actions 4 and 19) reloads only while
				// connectState is 4; anything else is reset to 0 without a reload.
				if (modeMain.appState.browseDscMultiState == 3) {
					modeMain.appState.browseDscMultiState = 0;
					modeMain.sendAction(2050);

				} else if (modeMain.appState.browseDscMultiState == 1) {
					if (modeMain.appState.selection.connectState == 4) {
						modeMain.appState.browseDscMultiState = 0;
						modeMain.sendAction(2050);
					}

				} else{
					modeMain.appState.browseDscMultiState = 0;
				}
				
				break;
			case 4: // paused
				// Status 1 makes action 2051 stop scheduling thumbnails and makes onPause skip
				// this action on the next pause.
				modeMain.ensureWorkingThreadEnd(0);
				modeMain.appState.browseDscMultiState = 1;
				if (wakeLock != null){
					wakeLock.release();
					wakeLock = null;
				}
				break;
			case 6: // leave this page for the prepared intent
				// All controls are disabled at once so no touch can start another action while the
				// page switch waits.
				modeMain.setCurrentScreen(null);
				
				if(gridView != null)
				    gridView.setEnabled(false);
				uploadButton.setEnabled(false);
				selectAllButton.setEnabled(false);
				remoteShutterButton.setEnabled(false);
				cameraModeButton.setEnabled(false);
				geotaggingButton.setEnabled(false);
				albumButton.setEnabled(false);
				
				modeMain.appState.browseDscMultiState = 3;
				// Only one switch may run: while isSwitching is set the action reposts itself
				// every 100 ms, and onDestroy clears the flag, so the retry ends once the previous
				// page is gone.
				if (!modeMain.isSwitching) {
					modeMain.isSwitching=true;
					if (wakeLock != null){
						wakeLock.release();
						wakeLock = null;
					}
					// Starts whatever launchIntent holds, so actions 16, 17, 20 and 22 must store
					// the intent before this runs.
					startActivity(modeMain.appState.launchIntent);
					finish();
				} else
					handleAction(6, 100L);
				break;
			case 16: // go to welcome page
				// The intent is stored before the worker is asked to end, because case 6 reads it
				// from launchIntent.
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCMultiMain.this, UI_WelcomeMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;
			case 17: // go to remote shutter page
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCMultiMain.this,
						UI_RemoteCtrlMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;
			case 19: // open single view
				// This page is not finished, so it stays underneath. Status 1 makes its return
				// reload only when connected, and makes onPause skip 4, so the wake lock is
				// released here as 4 does; action 2 takes it again on the return.
				modeMain.appState.browseDscMultiState = 1;
				if (wakeLock != null){
					wakeLock.release();
					wakeLock = null;
				}
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCMultiMain.this, UI_BrowseDSCSingleMain.class);
				startActivity(modeMain.appState.launchIntent);
				break;
			case 20: // go to local albums
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCMultiMain.this,
						UI_BrowseLocalMultiMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;
			case 22: // go to geotagging
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCMultiMain.this, UI_GeoTaggingMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;
			case 25:
				// Bit 1 makes the worker read the device status into appState.config and then send
				// action 17; bit 0x1000 reads the same status without leaving the page.
				modeMain.appState.processFlags |= 1L;
				break;
			case 35:
				modeMain.appState.processFlags |= 0x1000L;
				break;
			case 2050: // start reading the object list
				// Status 1025 replaces any paused status, so action 2051 keeps loading once the
				// worker has read the folders.
				modeMain.appState.browseDscMultiState = 1025;
				modeMain.appState.processFlags |= 2L;
				break;
			// Loads one thumbnail per round trip. The worker loads it, advances
			// loadThumbIndex, and sends 2057 and 2051, and this case sets bit 8 again. Nothing
			// happens while the status is 1 (paused).
			case 2051: // load the next thumbnail, directory by directory
				if (modeMain.appState.browseDscMultiState != 1) {
					
					if(objectCounts!=null){
						
						UI_ModeMain.log("UI_BrowseDSCMultiMain", "nLoadThumbnialIndex:"+modeMain.appState.settings.loadThumbIndex+" nNumOfObjOfDirs:"+objectCounts[modeMain.appState.settings.loadDirIndex]+" nLoadDirIndex:"+modeMain.appState.settings.loadDirIndex+" nNumOfDir:"+dirCount, 1);
						// Example with objectCounts {3, 0, 2} and dirCount 3: indexes 0 to 2 of
						// directory 0 load first; at index 3 the directory moves to 1, which is
						// empty, so 2051 is sent again and moves on to directory 2; after its two
						// objects loadDirIndex is 2, which is not below dirCount - 1, so 2053 ends
						// loading.
						if (modeMain.appState.settings.loadThumbIndex < objectCounts[modeMain.appState.settings.loadDirIndex])
							{						
							modeMain.appState.browseDscMultiState = 1026;
							modeMain.appState.processFlags |= 8L;
							}
			
						else if (modeMain.appState.settings.loadDirIndex < dirCount - 1) {
							modeMain.appState.settings.loadDirIndex++;
							modeMain.appState.settings.loadThumbIndex = 0;
			
							if (modeMain.appState.settings.loadThumbIndex < objectCounts[modeMain.appState.settings.loadDirIndex]){
								modeMain.appState.browseDscMultiState = 1026;
								modeMain.appState.processFlags |= 8L;
								}
							else
								modeMain.sendAction(2051);
			
						} else {
							UI_ModeMain.log("UI_BrowseDSCMultiMain", "loading complete", 2);
							modeMain.sendAction(2053);
						}
					}
					else{
						UI_ModeMain.log("UI_BrowseDSCMultiMain", "loading complete", 2);
						modeMain.sendAction(2053);
					}	
					
				}
				break;
			case 2052: // one file downloaded
				// Advances the progress dialog by one step; its maximum is the file count set in
				// action 2054.
				UiDialog.updateProgress();
				break;
			case 2053: // thumbnails loaded
				modeMain.appState.browseDscMultiState = 0;
				// Select-all is enabled only if at least one slot did not fail to load; with no
				// objects it stays disabled.
				if (hasDownloadableItems()) {
					selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_SELECTALL_UNSELECT));
					selectAllButton.setEnabled(true);
				}
				break;
			case 2054: // download the selected files
				if (fileNames!=null)
					fileNames=null;

				// The upload click disabled every key before sending this action, so each early
				// exit must enable them again.
				if (selectedFlags == null){
					modeMain.enableKey(268435455L);
					break;
				}
				
				int count = 0;
				for (int i = 0; i < selectedFlags.size(); i++) {
					if (selectedFlags.get(i))
						count++;
				}

				if (count == 0){
					modeMain.enableKey(268435455L);
					break;
				}
				// The idle check stays stopped during the download; actions 2068 and 2073 start it
				// again.
				modeMain.stopIdleCheck();

				fileIndex = 0;
				// A storage-full stop (2073) leaves the flag set, and no worker pass clears it.
				downloadCancelled = false;
				fileNames = new String[count];

				count = 0;
				for (int i = 0; i < selectedFlags.size(); i++) {
					if (selectedFlags.get(i)) {
						String s=modeMain.appState.settings.thumbFiles.get(i);
						UI_ModeMain.log("UI_BrowseDSCMultiMain", "path "+s, 2);
						
						// The base name lies between the last "/" and the last ".". Example:
						// ".../1-7_mov.jpg" gives "1-7_mov", the form downloadNextFile parses back
						// into directory 1 and object 7.
						fileNames[count] = new String(
								s.substring(	s.lastIndexOf("/")+1, 
												s.lastIndexOf(".")
											)
								);
						count++;
					}
				}

				// The dialog's maximum is the number of files, and 2069 is the action its cancel
				// button leads to.
				UiDialog.showHorizontalProgress(UI_BrowseDSCMultiMain.this,true, false, count, 
						getResources().getString(R.string.download), getResources()
				.getString(R.string.cancel), 2069);
				// Bit 4 stays set for the whole download; the worker handles one file per pass
				// until it clears the bit.
				modeMain.appState.browseDscMultiState = 1027;
				modeMain.appState.processFlags |= 4L;
				break;
			case 2055: // download complete
				UiDialog.showHorizontalProgress(UI_BrowseDSCMultiMain.this, false, false, 0, null, null, 0);
				
				// Selection is cleared here only when viewMode > 0. Otherwise the dialog's
				// 2068 clears it and restarts the monitor stopped by 2054.
				if (viewMode > 0) {
					viewMode = 0;
					thumbnailAdapter.setViewMode(viewMode);
					for (int i = 0; i < selectedFlags.size(); i++) {
						selectedFlags.set(i, false);
					}
				}
				// Keys are enabled here, but the idle check restarts only when the completion
				// dialog sends 2068.
				modeMain.appState.browseDscMultiState = 0;
				modeMain.enableKey(268435455L);
				UiDialog.showAlertWithButton(UI_BrowseDSCMultiMain.this, true, false, null,
						getResources().getString(R.string.download_complete),
						getResources().getString(R.string.ok), 2068);
				break;
			case 2056: // set up the grid
				// Reached only from prepareFileList on the first load, when no grid exists yet;
				// loading then starts with 2051.
				setupGrid();
				modeMain.sendAction(2051);
				modeMain.enableKey(268435455L);
				break;
			case 2057: // a thumbnail was loaded
				// The grid is refreshed only when the first visible position is within the last 28
				// entries, seven rows of the four-column grid. Example: 100 thumbnails and first
				// visible 80 gives 80 >= 72, so it refreshes; first visible 0 does not.
				boolean needUpdate = gridView.getFirstVisiblePosition()>=modeMain.appState.settings.thumbFiles.size()-28?true:false;
				UI_ModeMain.log("UI_BrowseDSCMultiMain", "needUpdate=" + needUpdate, 2);
				if (needUpdate)
					thumbnailAdapter.refresh();
					
				updateCount(1, modeMain.appState.settings.thumbFiles.size());
				break;
			case 2058: // refresh the grid
				thumbnailAdapter.refresh();
				updateCount(1, modeMain.appState.settings.thumbFiles.size());
				break;
			case 2062:
				UiDialog.showAlert(UI_BrowseDSCMultiMain.this, false, false, null, null);
				modeMain.enableKey(268435455L);
				break;
			case 2065: // select all
				// Slots that failed to load and type 4 (gif in setupGrid) are skipped, so
				// select-all matches what a single click allows.
				for (int i = 0; i < modeMain.appState.settings.thumbFiles.size(); i++) {
					if (!thumbnailAdapter.isLoadFailed(i) && modeMain.appState.settings.fileTypes.get(i).intValue()!=4)
						selectedFlags.set(i, true);
				}
				thumbnailAdapter.setViewMode(3);
				thumbnailAdapter.refresh();
				allSelected = true;
				updateCount(1,selectedFlags.size());
				modeMain.enableKey(268435455L);
				break;

			case 2066: // unselect all
				for (int i = 0; i < selectedFlags.size(); i++) {
					selectedFlags.set(i, false);
				}
				thumbnailAdapter.refresh();
				allSelected = false;
				updateCount(1,selectedFlags.size());
				modeMain.enableKey(268435455L);
				break;
			case 2068: // download dialog closed
				// Runs when the download dialogs close and from the back key, clearing the
				// selection and restarting the idle check stopped by action 2054.
				for (int i = 0; i < selectedFlags.size(); i++) {
					selectedFlags.set(i, false);
				}
				thumbnailAdapter.refresh();
				allSelected = false;
				updateCount(1,selectedFlags.size());
				modeMain.enableKey(268435455L);
				modeMain.startIdleCheck();
				break;
			case 2069: // download cancelled
				// The flag takes effect on the worker only after the current file;
				// cancelPartialDownload is what ends the transfer in progress.
				downloadCancelled = true;
				modeMain.camera.cancelPartialDownload();
				UiDialog.showAlertWithButton(UI_BrowseDSCMultiMain.this, true, false, null,
						getResources().getString(R.string.download_uncomplete),
						getResources().getString(R.string.ok), 2068);
				break;
			case 2070:
				titleText.setVisibility(View.VISIBLE);
				break;
			case 2071:
				buttonLayout.setVisibility(View.VISIBLE);
				break;
			case 2072: // update the download progress text
				// totalSize and downloadedSize are kilobytes, so dividing by 1024 gives megabytes.
				// Example: 1536 of 2048 KB shows "1.500/2.000 MB".
				DecimalFormat df = new DecimalFormat("0.000");
				UI_ModeMain.log("UI_BrowseDSCMultiMain", "FileTotalSize:"+totalSize+" "+df.format(totalSize/1024), 2);
				UiDialog.updateProgressMessage(getResources().getString(R.string.download)
						+ "\n" + df.format(downloadedSize/1024) + "/"
						+ df.format(totalSize/1024) + " MB");
				break;
			case 2073: // storage full, stop downloading
				// Clears the selection and enables keys as action 2068 does, because no dialog
				// follows to do it.
				downloadCancelled = true;
				modeMain.camera.cancelPartialDownload();
				fileIndex = 0;
				modeMain.startIdleCheck();
				UiDialog.showAlert(UI_BrowseDSCMultiMain.this, false, false, null, null);
				
				modeMain.enableKey(268435455L);
				for (int i = 0; i < selectedFlags.size(); i++) {
					selectedFlags.set(i, false);
				}
				thumbnailAdapter.refresh();
				allSelected = false;
				updateCount(1, selectedFlags.size());
				Toast.makeText(UI_BrowseDSCMultiMain.this, "Internal Memory Full", Toast.LENGTH_SHORT).show();
				break;
			case 2074: // start
				checkPermissionsAndStart();
				break;
			case 4353: // connection lost
				// Acts only while connectState is 4 and sets it to 0 first, so repeated 4353
				// actions show one dialog; lastObjectCount 0 forces a full thumbnail reload on the
				// next connection, and the OK button sends 16 to return to the welcome page.
				if (modeMain.appState.selection.connectState == 4) {
					modeMain.appState.selection.connectState = 0;
					wifiManager.disconnect();
					modeMain.lastObjectCount=0;
					if (modeMain.apMode) {
						modeMain.camera.stopUdpReceive();
						modeMain.camera.closeSession();
					}
					
					UiDialog.showAlertWithButton(UI_BrowseDSCMultiMain.this, true, false, null,
							getResources().getString(R.string.connect_offline),
							getResources().getString(R.string.ok), 16);
				}
				break;
			case 4357: // camera is not in mass storage mode
				// The locked alert's button sends action 1, which ends the process, and all keys
				// stay disabled until then.
				UiDialog.showAlertWithButtonLocked(UI_BrowseDSCMultiMain.this, true, false, null,
						getResources().getString(R.string.massstorage_hint), getResources()
								.getString(R.string.ok), 1, true);
				modeMain.disableKey(268435455L);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Polls every 20 ms until one of the processFlags bits is set. It handles one bit per pass in
	 * the order 1, 2, 4, 8, 0x1000. On a link failure it sends 4353 and returns, and a new worker
	 * starts only through action 2.
	 */
	public Runnable workerRunnable = new Runnable() {
		@Override
		public void run() {
			// Its own reference, which onDestroy does not null while a pass may still be running.
			// Here and in the methods the worker calls, it hides the field.
			final UI_ModeMain modeMain = (UI_ModeMain) getApplication();
			// endRequested is the only exit besides a link failure, so a worker that returns on a
			// failure must be replaced through action 2 before any flag is handled again.
			while (!modeMain.endRequested) {
				
				// With no bits set the thread sleeps 20 ms and checks again, so a bit set by the
				// handler is picked up within about that time.
				if (modeMain.appState.processFlags == 0)
				{
					
					try {
						Thread.sleep(20);
						} catch (InterruptedException e) 
						{
						UI_ModeMain.log("UI_BrowseDSCMultiMain", "BrowseDSCMultiProcess sleep Exception", 0);
						e.printStackTrace();
						}
					continue;
				}
					
				UI_ModeMain.log("UI_BrowseDSCMultiMain", "BrowseDSCMultiProcess Flag: 0x" + Long.toHexString(modeMain.appState.processFlags), 1);

				if ((modeMain.appState.processFlags & 1L) > 0) {
					// read the setup, then go to the remote shutter page
					modeMain.appState.processFlags ^= 1L;
					PacketHeader packetHeader = modeMain.camera.getDeviceStatus();
					if (packetHeader != null) {
						modeMain.appState.config.battery = packetHeader.battery;
						modeMain.appState.config.remainNum = packetHeader.remainNum;
						modeMain.appState.config.remainVideoSec = packetHeader.remainVideoSec;
						modeMain.appState.config.opticalZoomStep = packetHeader.opticalZoomStep;
						modeMain.appState.config.digitalZoomStep = packetHeader.digitalZoomStep;
						modeMain.appState.config.timestamp = packetHeader.timestamp;
						modeMain.sendAction(17);
					}
					else {
						modeMain.sendAction(4353);
						return;
					}
					
				} else if ((modeMain.appState.processFlags & 2L) > 0) {
					// read the object list of the camera
					
					if (!modeMain.camera.setRemoteControlMode(2)) {
						
						modeMain.sendAction(4353);
						return;
					
					} else {
						modeMain.appState.processFlags ^= 2L;
						
						modeMain.camera.readFolders();
						
						int status = modeMain.waitAction(769, 30L, 0L);
						
						// A positive status from waitAction counts as a lost connection.
						if(status>0){
							
							modeMain.sendAction(4353);
							return;
							
						}else{
							
							// prepareFileList reads the counts and names fetched by readFolders,
							// so it must come after waitAction has confirmed them.
							prepareFileList();

						}
					}
				} else if ((modeMain.appState.processFlags & 4L) > 0) {
					// download the selected files one by one
					
					int status=downloadNextFile();
					
					// Status 4 means free space was too small; action 2073 stops the download and
					// the bit is cleared here.
					if(status==4){
						UI_ModeMain.log("UI_BrowseDSCMultiMain", "UI_ACTION_MEMORY_TERMINATE_DOWLOAD ", 2);
						modeMain.sendAction(2073);
						modeMain.appState.processFlags ^= 4L;
					}else if (status <= 0) {
						// load next file
						fileIndex++;
						modeMain.sendAction(2052);
						
						// Cancellation is checked only between files. Example: five files and a
						// cancel during the second: fileIndex becomes 2, the flag is seen,
						// fileIndex returns to 0 and the bit is cleared, so the last three files
						// are not fetched.
						if (fileIndex < fileNames.length) {
							if(downloadCancelled){
								downloadCancelled = false;
								fileIndex = 0;
								modeMain.appState.processFlags ^= 4L;
							}
						
						}
						else {
							UI_ModeMain.log("UI_BrowseDSCMultiMain", "downloading complete", 2);
							if(downloadCancelled){
								downloadCancelled = false;
								fileIndex = 0;
								modeMain.appState.processFlags ^= 4L;
							}
							else{			
								
								// Clearing the bit before posting 2055 keeps the next pass from
								// reading past the end of fileNames; the second's delay lets the
								// last 2052 update the dialog first.
								modeMain.appState.processFlags ^= 4L;
								modeMain.postDelayedAction(2055, 1000L);

							}
						}
					} else {
						// Status 1, a transfer that ended in state 2, also reaches this branch and
						// is treated as a lost connection.
						modeMain.sendAction(4353);
						return;
					}

				} 
				else if ((modeMain.appState.processFlags & 8L) > 0) {
					// load the next thumbnail
					modeMain.appState.processFlags ^= 8L;
					int status=loadThumbnail();
					if (status <= 0) {
						// loadThumbIndex advances even when no thumbnail file was fetched, so one
						// object never blocks the loop; 2057 refreshes the grid before 2051 picks
						// the next object.
						modeMain.appState.settings.loadThumbIndex++;
						
						modeMain.sendAction(2057);
						modeMain.sendAction(2051);
						
					}
					else{
						modeMain.sendAction(4353);
						return;
					}
				} 
				else if ((modeMain.appState.processFlags & 0x1000L) > 0){
					
					modeMain.appState.processFlags ^= 0x1000L;
			
					// Same device-status read as bit 1, but it only updates appState.config and
					// stays on this page.
					PacketHeader packetHeader = modeMain.camera.getDeviceStatus();
					if (packetHeader != null) {
						modeMain.appState.config.battery = packetHeader.battery;
						modeMain.appState.config.remainNum = packetHeader.remainNum;
						modeMain.appState.config.remainVideoSec = packetHeader.remainVideoSec;
						modeMain.appState.config.opticalZoomStep = packetHeader.opticalZoomStep;
						modeMain.appState.config.digitalZoomStep = packetHeader.digitalZoomStep;
						modeMain.appState.config.timestamp = packetHeader.timestamp;
						UI_ModeMain.log("UI_BrowseDSCMultiMain", "modeMain.gsUI.sSetup.nRemainNum:"+modeMain.appState.config.remainNum, 2);
					}
					else {
						modeMain.sendAction(4353);
						return;
					}
				
				}
			}
			UI_ModeMain.log("UI_BrowseDSCMultiMain", "bStopWorkingThread " + modeMain.endRequested, 1);
		}
	};

	private void loadDigitImages() {
		// Loads every image this page uses, then keeps the ten digit drawables in an array indexed
		// by digit, so digitDrawables[7] shows 7; onCreate calls it before any updateCount can
		// run.
		ImageLoader.loadImages(this,imageIds);
		digitDrawables=new BitmapDrawable[]{ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_0),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_1),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_2),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_3),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_4),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_5),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_6),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_7),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_8),
									ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_9),
									};
		
	}
	
	BitmapDrawable[] digitDrawables=null;
	/**
	 * The ordinals loaded in loadDigitImages and released in releaseImages; the getDrawable calls
	 * on this page use ids from this list.
	 */
	private int[] imageIds={
			ImageId.BROWSE_DSC_UPLOAD_SELECT_0.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_UNSELECT_0.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_SELECT_1.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_UNSELECT_1.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_SELECT_2.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_UNSELECT_2.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_SELECT_3.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_UNSELECT_3.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_SELECT_4.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_UNSELECT_4.ordinal(),
			ImageId.BROWSE_DSC_UPLOAD_DISABLE.ordinal(),
			ImageId.BROWSE_DSC_SELECTALL_SELECT.ordinal(),
			ImageId.BROWSE_DSC_SELECTALL_DISABLE.ordinal(),
			ImageId.BROWSE_DSC_SELECTALL_UNSELECT.ordinal(),
			ImageId.BROWSE_DSC_UNSELECTALL_SELECT.ordinal(),
			ImageId.BROWSE_DSC_UNSELECTALL_UNSELECT.ordinal(),
			ImageId.BROWSE_DSC_TOP_BG.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_0.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_1.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_2.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_3.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_4.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_5.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_6.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_7.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_8.ordinal(),
			ImageId.BROWSE_DSC_NUMBER_9.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_BG.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_CAMERALINK_SELECT.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_GEOTAGGING_SELECT.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_GEOTAGGING_UNSELECT.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_MYALBUM_SELECT.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_MYALBUM_UNSELECT.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_REMOTESHUTTER_SELECT.ordinal(),
			ImageId.BROWSE_DSC_TOOLBAR_REMOTESHUTTER_UNSELECT.ordinal()	
			};

	private void releaseImages() {
		// Backgrounds are detached from the views before ImageLoader releases the bitmaps, and
		// imageIds is set to null afterwards, so this method runs once per activity, guarded by
		// onDestroy's modeMain check.
		toolbarLayout.setBackgroundDrawable(null);
		settingLayout.setBackgroundDrawable(null);
		selectAllButton.setBackgroundDrawable(null);
		remoteShutterButton.setBackgroundDrawable(null);
		cameraModeButton.setBackgroundDrawable(null);
		geotaggingButton.setBackgroundDrawable(null);
		albumButton.setBackgroundDrawable(null);
		uploadButton.setBackgroundDrawable(null);
		deleteNumber4Layout.setBackgroundDrawable(null);
		deleteNumber3Layout.setBackgroundDrawable(null);
		deleteNumber2Layout.setBackgroundDrawable(null);
		deleteNumber1Layout.setBackgroundDrawable(null);
		
		for(int i=0;i<digitDrawables.length;i++){
			digitDrawables[i]=null;
		}
		
		ImageLoader.releaseImages(imageIds);
		imageIds=null;
	}

	private void releaseViews() {
		
		if (gridView != null) {
			// Adapter and listeners are detached before the grid reference is dropped.
			gridView.setAdapter(null);
			gridView.setOnItemClickListener(null);
			gridView.setOnItemLongClickListener(null);
			gridView = null;
		}
		// With handler null, handleAction does nothing.
		handler = null;
		// Clearing the field does not stop a worker already running, since the thread keeps its
		// own reference to the Runnable.
		workerRunnable = null;
		toolbarLayout = null;
		remoteShutterButton.setOnTouchListener(null);
		remoteShutterButton.setOnClickListener(null);
		remoteShutterButton = null;
		cameraModeButton.setOnTouchListener(null);
		cameraModeButton.setOnClickListener(null);
		cameraModeButton = null;
		geotaggingButton.setOnTouchListener(null);
		geotaggingButton.setOnClickListener(null);
		geotaggingButton = null;
		albumButton.setOnTouchListener(null);
		albumButton.setOnClickListener(null);
		albumButton = null;
		uploadButton.setOnTouchListener(null);
		uploadButton.setOnClickListener(null);
		uploadButton = null;
		
		selectAllButton.setOnTouchListener(null);
		
		selectAllButton.setOnClickListener(null);
		
		selectAllButton = null;
		wifiManager = null;
		fileNames = null;
		objectCounts = null;
		dirNames = null;
		selectedFlags = null;
		wakeLock = null;
	}

	/**
	 * Toggles one item, then keeps allSelected and the select-all image in step with the real
	 * selection before redrawing and recounting.
	 */
	private class GridItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View itemAdapter,
				final int position, long id) {
			// The failed and gif checks match the filter in select-all, so neither can ever be
			// selected.
			if (thumbnailAdapter.isLoadFailed(position)) // don't allow click on load failed image
				return;

			if(modeMain.appState.settings.fileTypes.get(position).intValue()==4) // don't allow click on gif
				return;

			selectedFlags.set(position, !selectedFlags.get(position));
			// update the select all / unselect all icon
			if (allSelected) {
				
				if (!allItemsSelected()) {
					allSelected = false;
					selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_SELECTALL_UNSELECT));
				}
				
			} else {
				if (allItemsSelected()) {
					allSelected = true;
					selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UNSELECTALL_UNSELECT));
				}
			}
			
			// update the selected count
			thumbnailAdapter.setViewMode(3);
			thumbnailAdapter.refresh();
			updateCount(1,selectedFlags.size());
		}
	}

	private void setupGrid() {
		// This runs before selectedFlags is replaced, so it counts the old list, or 0 when it is
		// still null.
		updateCount(1,modeMain.appState.settings.thumbFiles.size());
		// Both lists get handleCount entries, one per camera object, even though thumbFiles may
		// hold fewer entries while loading.
		selectedFlags = new ArrayList<Boolean>();
		modeMain.appState.settings.fileTypes=new ArrayList<Integer>();
		for (int i = 0; i < handleCount; i++) {
			modeMain.appState.settings.fileTypes.add(0);
			selectedFlags.add(false);
		}
		
		// the file type is the part between "_" and "." of the thumbnail name
		for(int i=0;i<modeMain.appState.settings.thumbFiles.size();i++){
			String s=modeMain.appState.settings.thumbFiles.get(i);
			String type=s.substring(s.lastIndexOf("_")+1,s.lastIndexOf("."));
			if(type.equals("gif"))
				modeMain.appState.settings.fileTypes.set(i, 4);
			else if(type.equals("mp4"))
				modeMain.appState.settings.fileTypes.set(i, 3);
			else if(type.equals("avi"))
				modeMain.appState.settings.fileTypes.set(i, 2);
			else if(type.equals("mov"))
				modeMain.appState.settings.fileTypes.set(i, 1);
			else
				modeMain.appState.settings.fileTypes.set(i, 0);
			
		}
		
		gridView = (GridView) findViewById(R.id.camearLink_gridview);
		
		// Each cell is screenHeight*2/15 high. Example: 1920 px gives 256 px cells, a horizontal
		// gap of 1080/75 = 14 px on a 1080 px wide screen and a vertical gap of 1920/100 = 19 px.
		thumbnailAdapter = new FileGridAdapter(
				UI_BrowseDSCMultiMain.this,
				modeMain.appState.settings.thumbFiles, selectedFlags, 
				modeMain.appState.settings.fileTypes,
				screenHeight*2/15, false);
		gridView.setAdapter(thumbnailAdapter);
		gridView.setNumColumns(4);
		gridView.setPadding(0, 0, 0, 0);
		gridView.setHorizontalSpacing(screenWidth/75);
		gridView.setVerticalSpacing(screenHeight/100);
		gridView.setOnItemClickListener(new GridItemClickListener());
		// A long press opens the item in the single view (19) once this page's worker has ended.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only failed slots are refused here; the chosen position goes to cameraFileIndex
				// for the single view.
				if (!thumbnailAdapter.isLoadFailed(position)) {
					modeMain.appState.settings.cameraFileIndex = position;
					modeMain.ensureWorkingThreadEnd(19);
				}
				return true;
			}
		});

	}

	private void findDeleteNumberLayouts()
	{
		deleteNumber4Layout = (LinearLayout) findViewById(R.id.cameraLink_DeleteNumber_4);
		deleteNumber3Layout = (LinearLayout) findViewById(R.id.cameraLink_DeleteNumber_3);
		deleteNumber2Layout = (LinearLayout) findViewById(R.id.cameraLink_DeleteNumber_2);
		deleteNumber1Layout = (LinearLayout) findViewById(R.id.cameraLink_DeleteNumber_1);
		
	}

	/**
	 * True as soon as one slot has not failed to load; an empty list gives false. Gif slots count
	 * as downloadable here.
	 */
	private boolean hasDownloadableItems() {
		boolean hasDownloadableItem = false;
		for (int i = 0; i < selectedFlags.size(); i++){
			if (!thumbnailAdapter.isLoadFailed(i)){
				hasDownloadableItem = true;
				break;
			}
		}

		return hasDownloadableItem;
	}

	/**
	 * Failed slots are ignored, so a list where every loaded item is selected gives true; an empty
	 * list also gives true.
	 */
	private boolean allItemsSelected() {
		boolean result = true;
		for (int i = 0; i < selectedFlags.size(); i++) {
			if (!selectedFlags.get(i) && !thumbnailAdapter.isLoadFailed(i)) {
				result = false;
				break;
			}
		}

		return result;
	}

	private void prepareFileList() {
		UI_ModeMain modeMain = (UI_ModeMain) getApplication(); // the worker's own, see workerRunnable
		// Runs on the worker after readFolders; the counts come from the camera and the directory
		// names from its wifi parameters.
		dirCount=modeMain.camera.getDirectoryCount();
		objectCounts= modeMain.camera.getObjectCountsPerDir();
		dirNames = modeMain.camera.ptpCamera.wifiParam.folderNames;
		handleCount = 0;

		// handleCount is the sum over directories. Example: counts {3, 0, 2} give 5; a null
		// objectCounts leaves it 0.
		if (objectCounts != null){		
			for (int i = 0; i < dirCount; i++)
				handleCount += objectCounts[i];			
		}
		UI_ModeMain.log("UI_BrowseDSCMultiMain", "nNumOfHandles :"+handleCount, 1);
		
		// On the first load no list exists, so one is made and every plain file in thumbPath is
		// deleted; subdirectories are left in place.
		if (modeMain.appState.settings.thumbFiles == null) {
			modeMain.appState.settings.thumbFiles=new ArrayList<String>();		
			
			modeMain.appState.settings.thumbFiles.clear();
			File[] files=new File(modeMain.appState.settings.thumbPath).listFiles();
			
			if(files!=null)
			{
			for (int fileIndex=0;fileIndex<files.length;fileIndex++) {				
			    if (files[fileIndex].isFile()) {
			    	
			    	files[fileIndex].delete();
			    }
			}
			}
			
		}
		// When the camera reports more or fewer objects than last time, the cache is cleared and
		// loading restarts from directory 0, index 0. Otherwise it resumes from the stored indexes.
		if (modeMain.lastObjectCount != handleCount) {	
			modeMain.appState.settings.thumbFiles.clear();	
			
			File[] files=new File(modeMain.appState.settings.thumbPath).listFiles();
			
			if(files!=null)
			{
			for (int fileIndex=0;fileIndex<files.length;fileIndex++) {				
			    if (files[fileIndex].isFile()) {
			    	
			    	files[fileIndex].delete();
			    }
			}
			}
			
			// reload all
			modeMain.appState.settings.loadDirIndex = 0;
			modeMain.appState.settings.loadThumbIndex = 0;
			// Storing the count here makes the next visit with the same count resume at the saved
			// indexes instead of reloading.
			modeMain.lastObjectCount = handleCount;
			
		}
		
			
		// The first load has no grid, so 2056 is posted to build it on the UI thread; later loads
		// enable keys, continue with 2051 and redraw with 2058.
		if(gridView==null){
			modeMain.postDelayedAction(2056,10L);
		}else{
			modeMain.enableKey(268435455L);
			modeMain.sendAction(2051);
			modeMain.sendAction(2058);
		}
		
		
	}
	
	/**
	 * Runs on the worker thread for fileNames[fileIndex]. It returns 0 for a finished or skipped
	 * file, 1 when the transfer ends in state 2, 4 when free space is too small, and the
	 * waitAction result otherwise. The worker treats any other positive value as a lost
	 * connection.
	 */
	private int downloadNextFile(){
		UI_ModeMain modeMain = (UI_ModeMain) getApplication(); // the worker's own, see workerRunnable
		int returnValue;
		String s=fileNames[fileIndex];
				
		// the name is "<dir>-<object>_<type>"
		int dirIndex=Integer.parseInt(s.substring(0, s.lastIndexOf("-")));
		// Example: "1-7_mov" gives dirIndex 1 from the text before the last "-" and objectIndex 7
		// from the text between it and the last "_".
		int objectIndex=Integer.parseInt(s.substring(s.lastIndexOf("-")+1, s.lastIndexOf("_")));
		
		UI_ModeMain.log("UI_BrowseDSCMultiMain", "file name:"+s+" nDirNum:"+dirIndex+" nObjNum:"+objectIndex, 2);
		// The directory name comes from the camera. If it does not resolve inside savePath, the
		// file is skipped with 0 and the loop moves on to the next file.
		if (!isInside(modeMain.appState.settings.savePath,
				new File(modeMain.appState.settings.savePath+dirNames[dirIndex]+"/"))) {
			UI_ModeMain.log("UI_BrowseDSCMultiMain", "skip dir name:"+dirNames[dirIndex], 2);
			return 0;
		}
		// Files go into a subfolder named after the camera directory, the same path that both
		// isInside checks test.
		modeMain.camera.setStorePath(modeMain.appState.settings.savePath+dirNames[dirIndex]+"/",modeMain.appState.settings.thumbPath);
		modeMain.camera.getObjectInfo(dirIndex,objectIndex);
		
		// A positive result skips the download and is returned as is, which the worker treats as a
		// lost connection.
		returnValue = modeMain.waitAction(770, 30L, 0L);
		if (returnValue <= 0) {
			DeviceInfo objectInfo;
			objectInfo = modeMain.camera.getCurrentObjectInfo();

			long fileSize = objectInfo.compressedSize;
			UI_ModeMain.log("UI_BrowseDSCMultiMain", "nFileSize " + fileSize, 0);
			
			// Returns 4 unless the free space is larger than fileSize; the worker turns that into
			// action 2073.
			if(fileSize<getAvailableStorageSize()){
				String fileName = objectInfo.fileName;
				File downloadingFile = new File(modeMain.appState.settings.savePath
						+ dirNames[dirIndex]+"/" + fileName);
				// find a free name "name(n).ext"
				if(downloadingFile.exists()){
					int index = -1;
					while(downloadingFile != null && downloadingFile.exists()){
						index++;
						downloadingFile = new File(modeMain.appState.settings.savePath
								+ dirNames[dirIndex]+"/" + fileName.substring(0, fileName.indexOf(".")) + "(" + index + ")"  +fileName.substring(fileName.indexOf(".")));
					}
					fileName = fileName.substring(0, fileName.indexOf(".")) + "(" + index + ")"  +fileName.substring(fileName.indexOf("."));
				}
				// This check runs after renaming, so it covers the final name that downloadObjectPartial
				// will write.
				if (!isInside(modeMain.appState.settings.savePath+dirNames[dirIndex]+"/",
						new File(modeMain.appState.settings.savePath+dirNames[dirIndex]+"/"+fileName))) {
					UI_ModeMain.log("UI_BrowseDSCMultiMain", "skip file name:"+fileName, 2);
					return 0;
				}
				// Progress starts at zero and 2072 shows it before the transfer begins.
				totalSize = objectInfo.compressedSize/1024L;
				downloadedSize = 0;
				modeMain.sendAction(2072);
				UI_ModeMain.log("UI_BrowseDSCMultiMain", "file name:"+fileName, 2);
				modeMain.camera.downloadObjectPartial(dirIndex,objectIndex, fileName, 512);
				
				// Polls every 30 ms with no time limit until the camera reports state 1 (done,
				// result 0) or state 2 (result 1); progress is sent only when the kilobyte count
				// changes.
				while (true) {
					int transferState=modeMain.camera.getDownloadStatus();
					long updateSize = modeMain.camera.getPartialDownloadKb();
					
				    if(downloadedSize != updateSize){
				    	downloadedSize = updateSize;
				    	modeMain.sendAction(2072);
				    }
				    
					if (transferState==1) {
						returnValue = 0;
					    break;
					} else if(transferState==2){	
						returnValue = 1;
						break;
					}
					else {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}					

				// scan the file
				if (downloadingFile.exists()) {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(downloadingFile)));
				}

			}else{
				
				returnValue=4;
				
			}
		}
		return returnValue;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The separator added to the base
	 * keeps "/sdcard/DCIM" from accepting "/sdcard/DCIMX/a.jpg", and a path that cannot be
	 * resolved counts as outside.
	 */
	private static boolean isInside(String basePath, File file) {
		try {
			String base = new File(basePath).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.cameraLink_ControlTitleText);

		// With files present the "no image" text is hidden; action 2070 can show it later.
		if (modeMain.appState.selection.hasFiles) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			titleText.setVisibility(View.VISIBLE);
		}
		// The text size is in scaled pixels. Example: a height of 1920 gives 1920/25 = 76, and
		// density 3.0 gives 25.
		int titleTextSize = (int) (screenHeight / 25 / getResources()
				.getDisplayMetrics().density);
		
		titleText.setTextSize(titleTextSize);
		titleText.setText(R.string.no_image);
		
	}
	public void initViews() {

		// Called from action 2 after modeMain is set, since the title, settings and toolbar
		// buttons read its state; the digit layouts are found last, and updateCount runs only
		// later from the handler.
		initMainLayout();
		initToolBar();
		initTitle();
		initSettingLayout();
		initRemoteShutterButton();
		initCameraModeButton();
		initGeotaggingButton();
		initAlbumButton();
		
		initUploadButton();
		initSelectAllButton();
		findDeleteNumberLayouts();
		
	}
	

	@Override
	public void handleAction(int actionId, long delayMillis) {
		// The message is queued on the main thread with the given delay; once releaseViews has
		// run, the action is dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = actionId;
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * Runs on the worker thread for object loadThumbIndex in directory loadDirIndex. The file
	 * is saved as "<dir>-<index>_<ext>.jpg". Example: directory 1, index 7, "DSC.MOV" gives
	 * "1-7_mov.jpg".
	 */
	public int loadThumbnail() {
		UI_ModeMain modeMain = (UI_ModeMain) getApplication(); // the worker's own, see workerRunnable
		int returnValue;
		
		// Thumbnails are stored under thumbPath, and the base is reset here because
		// downloadNextFile points the store path at a directory subfolder.
		modeMain.camera.setStorePath(modeMain.appState.settings.savePath,modeMain.appState.settings.thumbPath);

		UI_ModeMain.log("UI_BrowseDSCMultiMain", "UI_BrowseDSCMulti_GetThumbnialFile nLoadDirIndex:" +modeMain.appState.settings.loadDirIndex+" nLoadThumbnialIndex:"+modeMain.appState.settings.loadThumbIndex, 1);
		modeMain.camera.getObjectInfo(modeMain.appState.settings.loadDirIndex, modeMain.appState.settings.loadThumbIndex);

		returnValue = modeMain.waitAction(770, 30L, 0L);
		if (returnValue <= 0) {
			DeviceInfo objectInfo;
			objectInfo = modeMain.camera.getCurrentObjectInfo();
			String fileName = objectInfo.fileName;
			// The extension is lower-cased, so "DSC.MOV" and "dsc.mov" both give "mov".
			String fileType=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
			int imageHeight = objectInfo.imagePixHeight;
			int imageWidth = objectInfo.imagePixWidth;
			String thumbName=modeMain.appState.settings.loadDirIndex+"-"+modeMain.appState.settings.loadThumbIndex+"_"+fileType+".jpg";
			boolean noThumbnail=false;
			UI_ModeMain.log("UI_BrowseDSCMultiMain", "sFileType:"+fileType+" objectInfo.ThumbCompressSize:"+objectInfo.thumbCompressedSize, 2);
			
			// these types have no thumbnail
			if(UI_ModeMain.serverGuid.contains("VSE1200Z")){
			if(fileType.equals("wav")||fileType.equals("avi"))
				noThumbnail=true;
			}
			else{
				if(fileType.equals("wav"))
					noThumbnail=true;
			}
			
			// When no thumbnail is due or the name would leave thumbPath, nothing is added to
			// thumbFiles and the object-info result is returned.
			if(!noThumbnail && isInside(modeMain.appState.settings.thumbPath,
					new File(modeMain.appState.settings.thumbPath+thumbName))){
				if (objectInfo.thumbCompressedSize != 0) {
					modeMain.camera.downloadThumbnail(modeMain.appState.settings.loadDirIndex, modeMain.appState.settings.loadThumbIndex,thumbName);
					returnValue = modeMain.waitAction(771, 30L, 0L);
				}else if (fileType.equals("gif")){
					modeMain.camera.downloadThumbnail(modeMain.appState.settings.loadDirIndex, modeMain.appState.settings.loadThumbIndex,thumbName);
					returnValue = modeMain.waitAction(771, 30L, 0L);
				}else{
					// Without thumbnail data a non-gif slot is marked failed at the position the
					// next entry will take, and returnValue keeps the object-info result, so the
					// path below is still added for that slot.
					thumbnailAdapter.setLoadFailed(modeMain.appState.settings.thumbFiles.size(), true);
				}
				
				// The type is set at thumbFiles.size() before the add, so type, failed mark and
				// path share one index; fileTypes must already have that index from setupGrid.
				if (returnValue <= 0) {
					UI_ModeMain.log("UI_BrowseDSCMultiMain", "listThumbnialFilePath size:"+modeMain.appState.settings.thumbFiles.size(), 2);
					UI_ModeMain.log("UI_BrowseDSCMultiMain", "listFileType size:"+modeMain.appState.settings.fileTypes.size(), 2);
					if(fileType.equals("gif"))
						modeMain.appState.settings.fileTypes.set(modeMain.appState.settings.thumbFiles.size(), 4);
					else if(fileType.equals("avi"))
						modeMain.appState.settings.fileTypes.set(modeMain.appState.settings.thumbFiles.size(), 2);
					else if(fileType.equals("mov"))
						modeMain.appState.settings.fileTypes.set(modeMain.appState.settings.thumbFiles.size(), 1);
					else
						modeMain.appState.settings.fileTypes.set(modeMain.appState.settings.thumbFiles.size(), 0);
					
					modeMain.appState.settings.thumbFiles.add(modeMain.appState.settings.thumbPath+thumbName);
				}
			}
		}
		
		return returnValue;
	}

	public void initMainLayout() {
		mainLayout = (FrameLayout) findViewById(R.id.cameraLink_MainLayout);
	}

	public void initToolBar() {
		toolbarLayout = (LinearLayout) findViewById(R.id.cameraLink_ToolbarLayout);
		
		toolbarLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_BG));

	}

	public void initSettingLayout() {
		settingLayout = (FrameLayout) findViewById(R.id.cameraLink_ControlSettingLayout);
		settingLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOP_BG));
		
		// The button row is visible only when the selection has files; action 2071 can show it
		// later.
		buttonLayout = (LinearLayout) findViewById(R.id.cameraLink_ControlButtonLayout);

		if (modeMain.appState.selection.hasFiles) {
			buttonLayout.setVisibility(View.VISIBLE);
			

		} else {
			buttonLayout.setVisibility(View.INVISIBLE);
			
		}
	}
	
	public void initUploadButton() {
		uploadButton = (LinearLayout) findViewById(R.id.cameraLink_UploadButton);
		
		// The image depends on how many digits checkedCount has, which on a return to this page
		// still holds the previous count.
		if(checkedCount==0){
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_DISABLE));
		}else if(checkedCount/10==0){
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_1));
		}else if(checkedCount/100==0){
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_2));			
		}else if(checkedCount/1000==0){
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_3));
		}else if(checkedCount/10000==0){
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_4));
		}else{
			uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_1));
		}
		uploadButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// On press, other keys are blocked and the pressed image shows. 201326591 is
				// 0x0BFFFFFF, which is 0x0FFFFFFF without 0x4000000 (67108864), the bit this
				// listener and the click listener test.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					if (!modeMain.isKeyEnabled(67108864L))
						return false;
					
					modeMain.disableKey(201326591L);
					
					if(checkedCount==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_DISABLE));
					}else if(checkedCount/10==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_SELECT_1));
					}else if(checkedCount/100==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_SELECT_2));			
					}else if(checkedCount/1000==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_SELECT_3));
					}else if(checkedCount/10000==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_SELECT_4));
					}else{
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_SELECT_0));
					}
				
				}
				
				// Moving the finger outside the button's bounds enables every key again and
				// restores the normal image.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// finger moved out of the button
					if (event.getX() < 0
							|| event.getX() > uploadButton.getWidth()
							|| event.getY() < 0
							|| event.getY() > uploadButton.getHeight()) {
						if (!modeMain.isKeyEnabled(67108864L))
							return false;
						
						modeMain.enableKey(268435455L);
						
						if(checkedCount==0){
							uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_DISABLE));
						}else if(checkedCount/10==0){
							uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_1));
						}else if(checkedCount/100==0){
							uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_2));			
						}else if(checkedCount/1000==0){
							uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_3));
						}else if(checkedCount/10000==0){
							uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_4));
						}else{
							uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_0));
						}
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(checkedCount==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_DISABLE));
					}else if(checkedCount/10==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_1));
					}else if(checkedCount/100==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_2));			
					}else if(checkedCount/1000==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_3));
					}else if(checkedCount/10000==0){
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_4));
					}else{
						uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UPLOAD_UNSELECT_0));
					}
					
				}
				// Returning false lets the button's click listener still run after the touch.
				return false;
			}
		});
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All keys are disabled before 2054; that action enables them again on an empty
				// selection, and actions 2055, 2068 or 2073 do it after a download.
				if (modeMain.isKeyEnabled(67108864L)) {
					
					modeMain.disableKey(268435455L);
					
					modeMain.sendAction(2054);
				}	
			}
		});
	}
	
	public void initSelectAllButton() {
		// The button starts disabled and stays so until action 2053 finds something downloadable.
		allSelected = false;
		selectAllButton = (Button) findViewById(R.id.cameraLink_UploadAllButton);
		
		selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_SELECTALL_DISABLE));
		
		selectAllButton.setEnabled(false);
		
		selectAllButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// 134217727 is 0x07FFFFFF, which is 0x0FFFFFFF without 0x8000000 (134217728),
					// the bit tested here and in the click listener.
					if (!modeMain.isKeyEnabled(134217728L))
						return false;
					
					modeMain.disableKey(134217727L);
					
					if(allSelected){
						selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_SELECTALL_SELECT));
						
					}else{
						selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UNSELECTALL_SELECT));
					}
				
				}
				
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// finger moved out of the button
					if (event.getX() < 0
							|| event.getX() > selectAllButton.getWidth()
							|| event.getY() < 0
							|| event.getY() > selectAllButton.getHeight()) {
						if (!modeMain.isKeyEnabled(134217728L))
							return false;
						
						modeMain.enableKey(268435455L);
						
						if(allSelected){
							selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_SELECTALL_UNSELECT));
						}else{
							selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UNSELECTALL_UNSELECT));
						}
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image switches before the action is sent, and allSelected changes only in
				// 2065 or 2066.
				if (modeMain.isKeyEnabled(134217728L)) {
					
					modeMain.disableKey(268435455L);
					
					if (!allSelected) {
						selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UNSELECTALL_UNSELECT));
						modeMain.sendAction(2065);	
					}
					else {
						selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_SELECTALL_UNSELECT));
						modeMain.sendAction(2066);
					}
				}	
				
			}
		});
	}

	public void initRemoteShutterButton() {
		remoteShutterButton = (Button) findViewById(R.id.cameraLink_ControlModeButton);
			
		// The remote shutter needs a live connection, state 4, to read the device status.
		if(modeMain.appState.selection.connectState == 4){
			remoteShutterButton.setEnabled(true);
		}else{
			remoteShutterButton.setEnabled(false);
		}
	
		// Adding 0.5 rounds the size. Example: 1920/60 = 32, and density 3.0 gives 10.67 + 0.5, so
		// 11.
		int buttonTextSize = (int) (screenHeight / 60/ getResources().getDisplayMetrics().density + 0.5f);
		
		remoteShutterButton.setTextSize(buttonTextSize);
		remoteShutterButton.setText(R.string.remote_shutter);
		
		remoteShutterButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		remoteShutterButton.setTextColor(getResources().getColor(R.color.gray6));
		remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_REMOTESHUTTER_UNSELECT));

		remoteShutterButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// 268435453 is 0x0FFFFFFD, which is 0x0FFFFFFF without bit 2, the bit tested
					// here and in the click listener.
					if (!modeMain.isKeyEnabled(2L))
						return false;
					
					modeMain.disableKey(268435453L);
					
					remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_REMOTESHUTTER_SELECT));
					remoteShutterButton.setTextColor(getResources().getColor(R.color.gray7));

				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// finger moved out of the button
					if (event.getX() < 0
							|| event.getX() > remoteShutterButton.getWidth()
							|| event.getY() < 0
							|| event.getY() > remoteShutterButton.getHeight()) {
						if (!modeMain.isKeyEnabled(2L))
							return false;
						
						modeMain.enableKey(268435455L);

						remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_REMOTESHUTTER_UNSELECT));
						remoteShutterButton.setTextColor(getResources().getColor(R.color.gray6));
						
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {

					remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_REMOTESHUTTER_UNSELECT));
					remoteShutterButton.setTextColor(getResources().getColor(R.color.gray6));
				}

				return false;
			}
		});
		remoteShutterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (modeMain.isKeyEnabled(2L)) {
					
					modeMain.disableKey(268435455L);
					
					// Action 25 sets worker bit 1; after the status read the worker sends 17 to
					// open the remote shutter page.
					modeMain.sendAction(25);
				}	
			}
		});
		
	}
	
	/**
	 * The camera-link button has no listeners; it is drawn in its selected style as the current
	 * page.
	 */
	public void initCameraModeButton() {
		cameraModeButton = (Button) findViewById(R.id.cameraLink_BrowseCameraModeButton);
	
		int buttonTextSize = (int) (screenHeight / 60/ getResources().getDisplayMetrics().density + 0.5f);
		cameraModeButton.setEnabled(modeMain.appState.selection.connectState == 4);
		
		cameraModeButton.setTextSize(buttonTextSize);
		cameraModeButton.setText(R.string.camera_link);
		
		cameraModeButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		cameraModeButton.setTextColor(getResources().getColor(R.color.gray7));
		cameraModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_CAMERALINK_SELECT));
		
	}
	
	
	public void initGeotaggingButton() {
		geotaggingButton = (Button) findViewById(R.id.cameraLink_GeotaggingModeButton);

		geotaggingButton.setEnabled(true);
		
		int buttonTextSize = (int) (screenHeight / 60/ getResources().getDisplayMetrics().density + 0.5f);
		
		geotaggingButton.setTextSize(buttonTextSize);
		geotaggingButton.setText(R.string.geotagging);
		
		geotaggingButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		geotaggingButton.setTextColor(getResources().getColor(R.color.gray6));
		geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_GEOTAGGING_UNSELECT));

		geotaggingButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// 268435447 is 0x0FFFFFF7, which is 0x0FFFFFFF without bit 8, the bit tested
					// here and in the click listener.
					if (!modeMain.isKeyEnabled(8L))
						return false;
					
					modeMain.disableKey(268435447L);
					
					geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_GEOTAGGING_SELECT));
					geotaggingButton.setTextColor(getResources().getColor(R.color.gray7));

				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// finger moved out of the button
					if (event.getX() < 0
							|| event.getX() > geotaggingButton.getWidth()
							|| event.getY() < 0
							|| event.getY() > geotaggingButton.getHeight()) {
						if (!modeMain.isKeyEnabled(8L))
							return false;
						
						modeMain.enableKey(268435455L);

						geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_GEOTAGGING_UNSELECT));
						geotaggingButton.setTextColor(getResources().getColor(R.color.gray6));
						
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {

					geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_GEOTAGGING_UNSELECT));
					geotaggingButton.setTextColor(getResources().getColor(R.color.gray6));
				}

				return false;
			}
		});
		geotaggingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (modeMain.isKeyEnabled(8L)) {
					
					modeMain.disableKey(268435455L);
					
					modeMain.sendAction(22);
				}	
			}
		});
	}
	
	public void initAlbumButton() {
		albumButton = (Button) findViewById(R.id.cameraLink_BrowsePictureModeButton);
		albumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_MYALBUM_UNSELECT));
		
		
		int buttonTextSize = (int) (screenHeight / 60/ getResources().getDisplayMetrics().density + 0.5f);
		
		albumButton.setTextSize(buttonTextSize);
		albumButton.setText(R.string.my_albums);
		
		albumButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		albumButton.setTextColor(getResources().getColor(R.color.gray6));

		albumButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// 268435439 is 0x0FFFFFEF, which is 0x0FFFFFFF without bit 16, the bit tested
					// here and in the click listener.
					if (!modeMain.isKeyEnabled(16L))
						return false;
					
					modeMain.disableKey(268435439L);
					
					albumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_MYALBUM_SELECT));
					albumButton.setTextColor(getResources().getColor(R.color.gray7));

				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// finger moved out of the button
					if (event.getX() < 0
							|| event.getX() > albumButton.getWidth()
							|| event.getY() < 0
							|| event.getY() > albumButton.getHeight()) {
						if (!modeMain.isKeyEnabled(16L))
							return false;
						
						modeMain.enableKey(268435455L);

						albumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_MYALBUM_UNSELECT));
						albumButton.setTextColor(getResources().getColor(R.color.gray6));
						
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {

					albumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_DSC_TOOLBAR_MYALBUM_UNSELECT));
					albumButton.setTextColor(getResources().getColor(R.color.gray6));
				}

				return false;
			}

		});
		

		albumButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (modeMain.isKeyEnabled(16L)) {
					
					modeMain.disableKey(268435455L);
					
					modeMain.sendAction(20);
				}	
				
			}
		});
	}
	private void checkPermissionsAndStart() {
		// At the first denied permission all of them are requested together with code 300 and
		// startup waits for onRequestPermissionsResult; if none is denied, action 2 runs at once.
		for (String permission : PermissionList.PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(this, permission)
					== PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(this,
						PermissionList.PERMISSIONS,
						300);
				return;
			}
		}
		handleAction(2,0);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_browse_camera_multi);
		
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Only display size and digit images are set up here; modeMain, views and the worker wait
		// for action 2.
		loadDigitImages();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		UI_ModeMain.log("UI_BrowseDSCMultiMain", "onDestroy ", 1);
		// Action 2 sets up the views and modeMain; a denied permission keeps it from running.
		if (modeMain == null)
			return;
		// Images are released before the views, because releaseImages uses view fields that
		// releaseViews sets to null.
		releaseImages();
		releaseViews();
		System.gc();
		// Case 6 keeps retrying while isSwitching is true, so this reset lets the next page switch
		// go ahead.
		modeMain.isSwitching=false;
		modeMain=null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			returnValue = super.onKeyDown(keyCode, event);
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	// Back is swallowed before action 2 has set modeMain, and while key bit 1 is disabled;
	    	// otherwise it disables all keys and sends 16 to the welcome page.
	    	if (modeMain == null)
				returnValue = true;
			
			else if (viewMode > 0) {
				
	        	// With a view mode set, back clears the selection and sends 2068 instead of
	        	// leaving the page.
	        	viewMode = 0;
	    		thumbnailAdapter.setViewMode(viewMode);
	    		
	    		for (int i = 0; i < selectedFlags.size(); i++) {
	    			selectedFlags.set(i, false);
	    		}
	    		updateCount(1,modeMain.appState.settings.thumbFiles.size());
				modeMain.sendAction(2068);
				returnValue = true;
	    	}
	    	
	    	else if (!modeMain.isKeyEnabled(1L)) {
	    		returnValue = true;
	    	}
	    	
	    	else {
	    		modeMain.disableKey(268435455L);
	    		
	    		modeMain.sendAction(16);
	    		
	    		returnValue = true;
	    	}
	    } else {
	    	returnValue = super.onKeyDown(keyCode, event);
	    }
		
		return returnValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skipped when the page is being left (3) or is already paused (1), and before action 2
		// has set modeMain (the permission request pauses the page).
		if (modeMain != null && modeMain.appState.browseDscMultiState != 3 && modeMain.appState.browseDscMultiState != 1)
			handleAction(4, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume runs the permission check again, which leads to action 2 and a fresh wake
		// lock.
		handleAction(2074, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Stops at the first permission not granted and shows a locked alert whose button sends
		// action 1, ending the process; an empty result array goes on to action 2.
		if (permissions.length != 0) {
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						UiDialog.showAlertWithButtonLocked(this, true, false,
								null,
								getResources().getString(R.string.permission_deny_msg),
								getResources().getString(R.string.ok),
								1, true);
					} else {
						UiDialog.showAlertWithButtonLocked(this, true, false,
								null,
								getResources().getString(R.string.permissions_disabled_permanently),
								getResources().getString(R.string.ok),
								1, true);
					}

					return;
				}
			}
		}

		handleAction(2, 0);
	}
}
