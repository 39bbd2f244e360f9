/*
 * Shows one picture at a time from the camera's thumbnail list, lets the user drag, pinch and
 * swipe through it, keeps fetching the camera's remaining thumbnails in the background, and
 * downloads the full original on request. onCreate loads drawables and posts 2074, which checks
 * permissions. Once they are granted, case 2 sets up the wake lock, modeMain and the views, starts
 * processRunnable, and posts 2059 (show the current picture) and 2051 (start the prefetch chain).
 * The main thread and the worker share modeMain.appState (processFlags, cameraFileIndex,
 * loadDirIndex, loadThumbIndex, thumbFiles) and the fields currentBitmap, fileName and
 * captureDateTime. The worker reports back through modeMain.sendAction, using codes that have
 * cases in the handler. The navigation controls record a target and call
 * ensureWorkingThreadEnd(6); case 6 then tears the screen down.
 */
package com.main.Ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.main.camera.DeviceInfo;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

import java.io.File;

/**
 * Single-image viewer for the pictures on the connected camera. The handler runs all view work,
 * and a worker thread (processRunnable) does the camera transfers that the handler requests by
 * setting bits in modeMain.appState.processFlags.
 */
public class UI_BrowseDSCSingleMain extends BaseActivity
{
	private int screenWidth = 0;
	/**
	 * Set in onCreate, before any init method runs; initIndexText and initInfoText derive their
	 * text sizes from screenHeight.
	 */
	private int screenHeight = 0;
	private FrameLayout titleLayout = null;
	private LinearLayout toolBarLayout = null;
	private Button importButton;
	private Button controlModeButton = null;
	private Button browseCameraModeButton = null;
	private Button geotaggingModeButton = null;
	private Button browsePictureModeButton = null;
	private ProgressDialog progressDialog = null;
	private Dialog warningDialog = null;
	private ProgressBar waitProgressBar;
	/**
	 * Direction of the last swipe. When a file cannot be decoded, loadImage skips on in this same
	 * direction. It starts true, so a failure on the first picture moves forward.
	 */
	private boolean movingForward = true;
	private ImageView imageFrame;
	private TextView indexText;
    private TextView infoText;
    private String fileName;
    private String captureDateTime;
	private String imagePath;
	/**
	 * directoryCount, objectCounts and directoryNames are read from the camera in case 2. Case
	 * 2051 walks the counts by loadDirIndex, and downloadOriginal builds the save folder from the
	 * names by dirIndex.
	 */
	private int directoryCount;
	private int[] objectCounts;
	private String[] directoryNames;
	/**
	 * imageMatrix is the transform shown on imageFrame. savedMatrix is a snapshot taken at the
	 * start of a gesture, so each move is applied to the snapshot and the deltas never add up
	 * twice.
	 */
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF touchStart = new PointF();
	private PointF pinchMidpoint = new PointF();
	/**
	 * Finger spacing at ACTION_POINTER_DOWN. A pinch scales by the current spacing over this one;
	 * for example, 100 px at the start and 150 px now gives a scale of 1.5.
	 */
	private float pinchStartDistance;

	/**
	 * 0 = no gesture, 1 = one-finger drag (set on ACTION_DOWN), 2 = pinch (set on
	 * ACTION_POINTER_DOWN). Up events reset it to 0.
	 */
	private int touchState = 0;
	/**
	 * Written by the worker in loadImage and shown by the main thread in refreshImage. The old
	 * bitmap is recycled before it is replaced and again in case 6.
	 */
	private Bitmap currentBitmap = null;
	/**
	 * The horizontal correction made by the last fitImageBounds call. handleSwipe reads it to tell
	 * how far the picture was dragged past its fitted position.
	 */
	private float dragOffset = 0;
	/**
	 * Scale at which the whole bitmap fits the view. It is set in fitImageToView and is the lower
	 * limit of pinch zoom.
	 */
	private float fitScale;
	private PowerManager.WakeLock wakeLock;
	private WifiManager wifiManager = null;
	// volatile: the worker reads it to stop once onDestroy has nulled it
	private volatile UI_ModeMain modeMain;

	/**
	 * This handler is created by a field initializer, so it is bound to the thread that builds the
	 * activity, the main thread. Messages from handleAction run there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			UI_ModeMain.log("UI_BrowseDSCSingleMain", "BrowseDSCSingleHandler_MSG: 0x"
					+ Integer.toHexString(msg.what), 1);

			// Every case runs on the main thread. The worker never touches views; it only posts
			// codes that land here.
			switch (msg.what)
			{
			case 2:
				// permissions granted: set up the screen and start the worker thread
				PowerManager powerManager = (PowerManager) getApplicationContext()
						.getSystemService(Context.POWER_SERVICE);
				// The lock is acquired once, here, and released only in case 6 before the screen
				// is left.
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lexiconda");

				wakeLock.acquire();
				// modeMain must be assigned before initViews, because the init methods read
				// modeMain.appState.
				modeMain = (UI_ModeMain) getApplication();
				modeMain.appState.browseDscSingleState = 0;
				modeMain.setCurrentScreen(UI_BrowseDSCSingleMain.this);
				wifiManager = (WifiManager) getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);

				// initViews needs screenHeight from onCreate and the modeMain assigned above.
				initViews();
				// Cleared before the worker starts, so the new loop begins with no pending request
				// in the shared appState.
				modeMain.appState.processFlags = 0;
				modeMain.workingThread = new Thread(processRunnable);
				modeMain.workingThread.start();
				// Keys stay disabled until case 2060 enables them again after the first picture is
				// shown.
				modeMain.disableKey(268435455L);
				modeMain.sendAction(2059);
				// These are read here on the main thread. Case 2051 indexes objectCounts by
				// loadDirIndex, so the prefetch chain below must not run before they are set.
				directoryCount = modeMain.camera.getDirectoryCount();
				objectCounts = modeMain.camera.getObjectCountsPerDir();
				directoryNames = modeMain.camera.ptpCamera.wifiParam.folderNames;
				// The chain resumes from whatever loadDirIndex and loadThumbIndex hold in
				// settings; it does not reset them.
				modeMain.sendAction(2051);

				break;

			case 6:
				// leave this screen
				modeMain.setCurrentScreen(null);
				// The image view lets go of the bitmap before the bitmap is recycled below, so the
				// view is no longer drawing it.
				imageFrame.setImageDrawable(null);
				imageFrame.setEnabled(false);
				importButton.setEnabled(false);
				controlModeButton.setEnabled(false);
				browseCameraModeButton.setEnabled(false);
				geotaggingModeButton.setEnabled(false);
				browsePictureModeButton.setEnabled(false);

				modeMain.appState.browseDscSingleState = 3;
				// isSwitching stops the teardown from running twice. While it is set, the else
				// branch reposts case 6 every 100 ms; onDestroy clears it.
				if (modeMain.isSwitching == false)
				{
					modeMain.isSwitching = true;
					
					if (currentBitmap != null && !currentBitmap.isRecycled())
					{
						currentBitmap.recycle();
						currentBitmap = null;
					}
					
					wakeLock.release();
					// Case 18 sets only targetActivity, so it always takes the plain finish()
					// path. Cases 16, 17, 20 and 22 also set launchIntent, which the else branch
					// starts before closing this screen and the list screen.
					if (modeMain.appState.targetActivity == UI_BrowseDSCMultiMain.class)
					{
						finish();
					} else
					{
						UI_ModeMain.log("UI_BrowseDSCSingleMain", "not UI_BrowseDSCMultiMain", 2);
						startActivity(modeMain.appState.launchIntent);
						finish();
						modeMain.finishListScreen();

					}
					break;
				} else
				{

					handleAction(6, 100L);
				}

				break;

			case 17:
				// Cases 16, 17, 20 and 22 only record where to go; case 6 reads targetActivity and
				// launchIntent on the way out.
				modeMain.appState.targetActivity = UI_RemoteCtrlMain.class;
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCSingleMain.this,
						UI_RemoteCtrlMain.class);
				// 6 is the code of the teardown case this handler serves.
				modeMain.ensureWorkingThreadEnd(6);
				break;

			case 16:
				modeMain.appState.targetActivity = UI_WelcomeMain.class;
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCSingleMain.this,
						UI_WelcomeMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;

			case 22:
				modeMain.appState.targetActivity = UI_GeoTaggingMain.class;
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCSingleMain.this,
						UI_GeoTaggingMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;

			case 20:

				modeMain.appState.targetActivity = UI_BrowseLocalMultiMain.class;
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_BrowseDSCSingleMain.this,
						UI_BrowseLocalMultiMain.class);
				modeMain.ensureWorkingThreadEnd(6);

				break;
				
			case 2074:
				requestPermissions();
				break;
			case 18:
				// back to the multi view, which is still on the activity stack
				modeMain.appState.targetActivity = UI_BrowseDSCMultiMain.class;
				modeMain.ensureWorkingThreadEnd(6);
				break;

			case 2051:
				// prefetch the next object of the camera
				if (modeMain.appState.settings.loadThumbIndex < objectCounts[modeMain.appState.settings.loadDirIndex])
				{
					modeMain.appState.browseDscSingleState = 1029;
					// The worker advances loadThumbIndex only after a successful fetch, then posts
					// 2051 again. Each pass prefetches exactly one object.
					modeMain.appState.processFlags = modeMain.appState.processFlags
							| 4L;
				} else if (modeMain.appState.settings.loadDirIndex < directoryCount - 1)
				{
					modeMain.appState.settings.loadDirIndex++;
					modeMain.appState.settings.loadThumbIndex = 0;
					if (modeMain.appState.settings.loadThumbIndex < objectCounts[modeMain.appState.settings.loadDirIndex])
					{
						modeMain.appState.browseDscSingleState = 1029;
						modeMain.appState.processFlags = modeMain.appState.processFlags
								| 4L;
					} else
					{
						// an empty directory: go on to the next one
						modeMain.sendAction(2051);
					}
				} else
				{
					UI_ModeMain.log("UI_BrowseDSCSingleMain", "loading complete", 2);
					modeMain.sendAction(2053);
				}
				break;

			case 2053:
				modeMain.appState.browseDscSingleState = 0;
				break;

			case 2054:
				// download the original image
				showDownloadProgress();
				modeMain.appState.browseDscSingleState = 1030;
				modeMain.appState.processFlags = modeMain.appState.processFlags
						| 2L;
				break;

			case 2060:
				// image decoded: show it
				modeMain.appState.browseDscSingleState = 0;
				refreshImage();
				// Undoes the disableKey of case 2059, so no control or gesture is accepted while a
				// picture is loading.
				modeMain.enableKey(268435455L);
				imageFrame.setEnabled(true);
				break;

			case 2055:
				// Closes the dialog from case 2054 and enables the keys that the import click
				// disabled.
				progressDialog.dismiss();
				modeMain.enableKey(268435455L);
				break;

			case 2059:
				// load the picture at the current index
				modeMain.appState.browseDscSingleState = 1028;
				modeMain.disableKey(268435455L);
				imageFrame.setEnabled(false);
				modeMain.appState.processFlags = modeMain.appState.processFlags
						| 1L;
				break;

			case 2061:
				// The total is reread each time, because fetchNextFile keeps appending to
				// thumbFiles while the user browses.
				showIndex(modeMain.appState.settings.cameraFileIndex + 1,
						modeMain.appState.settings.thumbFiles.size());
				break;

			case 4353:
				// the camera connection is lost
				if (modeMain.appState.selection.connectState == 4)
				{
					modeMain.appState.selection.connectState = 0;
					modeMain.appState.browseDscSingleState = 3;
					wifiManager.disconnect();
					wifiManager.setWifiEnabled(false);
					if (modeMain.apMode)
					{
						modeMain.camera.stopUdpReceive();
						modeMain.camera.closeSession();
					}
					showWarning(true, false, "DSC disconnect");
					modeMain.postDelayedAction(16, 1000L);
				}

				break;
			case 2062:
				showWarning(false, false, getResources().getString(R.string.card_locked));
				modeMain.enableKey(268435455L);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Worker loop. It idles in 20 ms steps while appState.processFlags is 0 and stops when the field
	 * modeMain is null or modeMain.endRequested is set. Bit 1 (load the current picture) wins over
	 * bit 2 (download the original), and bit 2 wins over bit 4 (prefetch the next object). Only one
	 * bit is served per pass.
	 */
	public Runnable processRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Its own reference, so a pass that is running when onDestroy nulls the field ends
			// normally. Here and in the methods the worker calls, it hides the field.
			final UI_ModeMain modeMain = (UI_ModeMain) getApplication();
			// The field is checked through the outer instance, because the local variable of the
			// same name never becomes null.
			while (UI_BrowseDSCSingleMain.this.modeMain != null && modeMain.endRequested == false)
			{
				if (modeMain.appState.processFlags == 0)
				{
					try
					{

						// Polls every 20 ms. Requests arrive only as bits in processFlags; nothing
						// wakes the thread early.
						Thread.sleep(20);
					} catch (InterruptedException e)
					{

						UI_ModeMain.log("UI_BrowseDSCSingleMain",
								"BrowseDSCSingleProcess sleep Exception", 0);
						e.printStackTrace();
					}
				} else
				{
					UI_ModeMain.log("UI_BrowseDSCSingleMain",
							"BrowseDSCSingleProcess Flag: 0x"
									+ Long.toHexString(modeMain.appState.processFlags),
							1);
					int result = 0;
					if ((modeMain.appState.processFlags & 1L) > 0)
					{
						// The bit was just seen set, so XOR clears it before the request is
						// served. A request set again while this one runs is served on a later
						// pass.
						modeMain.appState.processFlags ^= 1L;
						String fileName = modeMain.appState.settings.thumbFiles
								.get(modeMain.appState.settings.cameraFileIndex);
						// Thumbnail paths end in "dir-object_type.jpg", as built in fetchNextFile.
						// For ".../2-15_jpg.jpg", the text between the last "/" and the last "-"
						// gives dirIndex 2, and the text between the last "-" and the last "_"
						// gives objectIndex 15.
						int dirIndex = Integer.parseInt(fileName.substring(
								fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("-")));
						int objectIndex = Integer.parseInt(fileName.substring(
								fileName.lastIndexOf("-") + 1, fileName.lastIndexOf("_")));
						modeMain.camera.getObjectInfo(dirIndex, objectIndex);
						// A result of zero or less counts as success here and in the other two
						// branches. A positive result posts 4353 and reaches the break that ends
						// the loop.
						result = modeMain.waitAction(770, 30L, 2000L);
						if (result <= 0)
						{
							DeviceInfo deviceInfo = modeMain.camera.getCurrentObjectInfo();
							UI_BrowseDSCSingleMain.this.fileName = deviceInfo.fileName;
							captureDateTime = deviceInfo.captureDate;
							// Decoding happens here on the worker thread. loadImage then posts
							// 2060 to show the picture, or 2059 to try the neighbouring file.
							loadImage();
							continue;
						}
						modeMain.sendAction(4353);
					} else if ((modeMain.appState.processFlags & 2L) > 0)
					{
						modeMain.appState.processFlags ^= 2L;
						result = downloadOriginal();
						if (result <= 0)
						{
							modeMain.sendAction(2055);
							continue;
						}
						modeMain.sendAction(4353);
					} else if ((modeMain.appState.processFlags & 4L) > 0)
					{
						modeMain.appState.processFlags ^= 4L;
						result = fetchNextFile();
						if (result <= 0)
						{
							// The index is advanced whenever fetchNextFile succeeds, even for a
							// "wav" object that added no thumbnail, so the chain never asks for
							// the same object twice.
							modeMain.appState.settings.loadThumbIndex++;
							modeMain.sendAction(2061);
							modeMain.sendAction(2051);
							continue;
						}
						modeMain.sendAction(4353);
					} else
					{
						continue;
					}
					// the camera did not answer: stop processing
					break;
				}
			}
		}
	};
	private BitmapDrawable titleBackground = null;
	private BitmapDrawable importPressedDrawable = null;
	private BitmapDrawable importNormalDrawable = null;
	private BitmapDrawable appBarDrawable = null;
	private BitmapDrawable cameraLinkSelectedDrawable = null;
	private BitmapDrawable cameraLinkUnselectedDrawable = null;
	private BitmapDrawable geotaggingSelectedDrawable = null;
	private BitmapDrawable geotaggingUnselectedDrawable = null;
	private BitmapDrawable myAlbumSelectedDrawable = null;
	private BitmapDrawable myAlbumUnselectedDrawable = null;
	private BitmapDrawable remoteShutterSelectedDrawable = null;
	private BitmapDrawable remoteShutterUnselectedDrawable = null;


    private float spacing(MotionEvent event){
        // Euclidean distance between the first two pointers; for example, (0,0) and (30,40) are 50
        // px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    
   
  
	private void showIndex(int currentIndex, int totalCount)
	{
		  // Callers pass a one-based index, so the first picture reads "1 / n".
		  indexText.setText(currentIndex + " / " + totalCount);
	}

    private void computeMidpoint(PointF point, MotionEvent event){
        // Pinch zoom scales around this point, so the spot between the fingers stays in place.
        point.set(
            (event.getX(0) + event.getX(1)) / 2, 
            (event.getY(0) + event.getY(1)) / 2
        );
    }
    /**
     * At most one warning is shown; any open one is dismissed first. cancelable is passed to
     * setCancelable, and both callers pass false, so the dialog ignores the back key.
     */
    private void showWarning(boolean show, boolean cancelable, String warningString)
	{
		// Any open warning is dismissed first, so a new one replaces it instead of stacking on
		// top.
		if (warningDialog != null)
		{
			warningDialog.dismiss();
		}
		warningDialog = null;
		if (show == true)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(UI_BrowseDSCSingleMain.this);
			builder.setCancelable(cancelable);
			builder.setTitle("warning");
			builder.setMessage(warningString);

			warningDialog = builder.show();
		}
	}
    
    private void requestPermissions(){
    	// As soon as one permission is denied, the whole list is requested under code 300. The
    	// answer comes to onRequestPermissionsResult, which posts case 2 when all are granted. If
    	// every permission is already held, case 2 is posted at once.
    	for (String permission : PermissionList.PERMISSIONS) {
			int permissionCheck = ActivityCompat.checkSelfPermission(UI_BrowseDSCSingleMain.this, permission);
			if(permissionCheck == PackageManager.PERMISSION_DENIED){
				 ActivityCompat.requestPermissions(UI_BrowseDSCSingleMain.this, PermissionList.PERMISSIONS, 300);
				 return;
			}
		}
    	handleAction(2, 0L);
    }

	private void loadDrawables()
	{
		// Each drawable is decoded from a raw resource. This must run before initViews, which sets
		// these as backgrounds, and recycleDrawables later recycles every bitmap loaded here.
		titleBackground = new BitmapDrawable(getResources(), getResources().openRawResource(
				R.drawable.old_browse_single_title_bg));
		appBarDrawable = new BitmapDrawable(getResources(), getResources().openRawResource(
				R.drawable.app_bar));
		cameraLinkSelectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_cameralink_select));
		cameraLinkUnselectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_cameralink_unselect));
		geotaggingSelectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_geotagging_select));
		geotaggingUnselectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_geotagging_unselect));
		myAlbumSelectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_myalbum_select));
		myAlbumUnselectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_myalbum_unselect));
		remoteShutterSelectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_remoteshutter_select));
		remoteShutterUnselectedDrawable = new BitmapDrawable(getResources(), getResources()
				.openRawResource(R.drawable.old_toolbar_remoteshutter_unselect));
	}

	private void recycleDrawables()
	{
		// Backgrounds are detached from the views before their bitmaps are recycled, so no view
		// draws a recycled bitmap.
		importButton.setBackgroundDrawable(null);
		titleLayout.setBackgroundDrawable(null);
		toolBarLayout.setBackgroundDrawable(null);
		controlModeButton.setBackgroundDrawable(null);
		browseCameraModeButton.setBackgroundDrawable(null);
		geotaggingModeButton.setBackgroundDrawable(null);
		browsePictureModeButton.setBackgroundDrawable(null);

		// Needs loadDrawables and initViews to have run. onDestroy calls this only after case 2
		// has set modeMain.
		this.titleBackground.setCallback(null);
		this.titleBackground.getBitmap().recycle();
		this.titleBackground = null;
		// the import button drawables are never loaded
		if (this.importPressedDrawable != null)
		{
			this.importPressedDrawable.setCallback(null);
			this.importPressedDrawable.getBitmap().recycle();
		}
		this.importPressedDrawable = null;
		if (this.importNormalDrawable != null)
		{
			this.importNormalDrawable.setCallback(null);
			this.importNormalDrawable.getBitmap().recycle();
		}
		this.importNormalDrawable = null;
		this.appBarDrawable.setCallback(null);
		this.appBarDrawable.getBitmap().recycle();
		this.appBarDrawable = null;
		this.cameraLinkSelectedDrawable.setCallback(null);
		this.cameraLinkSelectedDrawable.getBitmap().recycle();
		this.cameraLinkSelectedDrawable = null;
		this.cameraLinkUnselectedDrawable.setCallback(null);
		this.cameraLinkUnselectedDrawable.getBitmap().recycle();
		this.cameraLinkUnselectedDrawable = null;
		this.geotaggingSelectedDrawable.setCallback(null);
		this.geotaggingSelectedDrawable.getBitmap().recycle();
		this.geotaggingSelectedDrawable = null;
		this.geotaggingUnselectedDrawable.setCallback(null);
		this.geotaggingUnselectedDrawable.getBitmap().recycle();
		this.geotaggingUnselectedDrawable = null;
		this.myAlbumSelectedDrawable.setCallback(null);
		this.myAlbumSelectedDrawable.getBitmap().recycle();
		this.myAlbumSelectedDrawable = null;
		this.myAlbumUnselectedDrawable.setCallback(null);
		this.myAlbumUnselectedDrawable.getBitmap().recycle();
		this.myAlbumUnselectedDrawable = null;
		this.remoteShutterSelectedDrawable.setCallback(null);
		this.remoteShutterSelectedDrawable.getBitmap().recycle();
		this.remoteShutterSelectedDrawable = null;
		this.remoteShutterUnselectedDrawable.setCallback(null);
		this.remoteShutterUnselectedDrawable.getBitmap().recycle();
		this.remoteShutterUnselectedDrawable = null;
	}

	/**
	 * Once handler is nulled, handleAction does nothing, so messages sent after destruction are
	 * dropped.
	 */
	private void clearViews()
	{
		// Listeners are removed before each reference is nulled, so a late event cannot reach a
		// listener whose fields are already null.
		importButton.setOnTouchListener(null);
		importButton.setOnClickListener(null);
		importButton = null;
		titleLayout = null;
		toolBarLayout = null;
		controlModeButton.setOnTouchListener(null);
		controlModeButton.setOnClickListener(null);
		controlModeButton = null;
		browseCameraModeButton.setOnTouchListener(null);
		browseCameraModeButton.setOnClickListener(null);
		browseCameraModeButton = null;
		geotaggingModeButton.setOnTouchListener(null);
		geotaggingModeButton.setOnClickListener(null);
		geotaggingModeButton = null;
		browsePictureModeButton.setOnTouchListener(null);
		browsePictureModeButton.setOnClickListener(null);
		browsePictureModeButton = null;
		indexText = null;
        infoText = null;
		imageFrame.setOnTouchListener(null);
		imageFrame = null;
		waitProgressBar = null;
		progressDialog = null;
		warningDialog = null;
        fileName = null;
        captureDateTime = null;
		imagePath = null;
		objectCounts = null;
		directoryNames = null;
		imageMatrix = null;
		savedMatrix = null;
		touchStart = null;
		pinchMidpoint = null;
		wifiManager = null;
        wakeLock = null;
		handler = null;
		// With processRunnable nulled, the running worker still holds its own Runnable; it stops
		// through the modeMain check in its loop.
		processRunnable = null;
	}

	private void loadImage()
	{
		UI_ModeMain modeMain = (UI_ModeMain) getApplication(); // the worker's own, see processRunnable
		String filePath = modeMain.appState.settings.thumbFiles
				.get(modeMain.appState.settings.cameraFileIndex);
		Log.v("UI_BrowseDSCSingleMain", "filePath " + filePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 1 decodes at full size; the thumbnails are the files in thumbFiles.
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// The previous bitmap is recycled before the new one is decoded. In the meantime
		// refreshImage has nothing to draw, because the swipe already cleared the image view.
		if (currentBitmap != null && !currentBitmap.isRecycled())
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		currentBitmap = BitmapFactory.decodeFile(filePath, opts);
		if (currentBitmap == null)
		{
			// skip the file that cannot be decoded
			if (movingForward)
			{
				// The skip wraps around. With 5 files, moving forward from index 4 goes to 0, and
				// moving backward from 0 goes to 4.
				if (modeMain.appState.settings.cameraFileIndex < modeMain.appState.settings.thumbFiles.size() - 1)
				{
					modeMain.appState.settings.cameraFileIndex++;
				} else
				{
					modeMain.appState.settings.cameraFileIndex = 0;
				}
				modeMain.sendAction(2059);
			} else
			{
				if (modeMain.appState.settings.cameraFileIndex > 0)
				{
					modeMain.appState.settings.cameraFileIndex--;
				} else
				{
					modeMain.appState.settings.cameraFileIndex = modeMain.appState.settings.thumbFiles.size() - 1;
				}
				modeMain.sendAction(2059);
			}
		} else
		{
			modeMain.sendAction(2060);
		}
	}

	private void clampZoom()
	{
		float[] values = new float[9];
		imageMatrix.getValues(values);

		// Limits apply only during a pinch. Below fitScale, setScale resets the matrix to the
		// fitted scale with no translation; above 8×, the matrix goes back to its state at the
		// start of the pinch.
		if (touchState == 2)
		{
			if (values[Matrix.MSCALE_X] < this.fitScale)
			{
				imageMatrix.setScale(fitScale, fitScale);
			}

			if (values[Matrix.MSCALE_X] > 8)
			{
				imageMatrix.set(this.savedMatrix);
			}
		}
		// Called on every touch event. Besides keeping the picture in bounds, it records
		// dragOffset for handleSwipe.
		centerImage();
	}

	private void fitImageToView()
	{
		int vw = imageFrame.getWidth();
		int vh = imageFrame.getHeight();
		 Log.v("UI_BrowseDSCSingleMain", "witdh" + vw + " " + vh);
		int bw = currentBitmap.getWidth();
		int bh = currentBitmap.getHeight();
		// The smaller ratio makes the whole bitmap fit. For example, a 1080×1500 view and a
		// 4000×3000 bitmap give min(0.27, 0.5) = 0.27. A view with no size yet gives 0.
		this.fitScale = Math.min(((float) vw) / bw, ((float) vh) / bh);
		// postScale multiplies the current matrix, so the caller must reset imageMatrix to
		// identity first, as refreshImage does.
		imageMatrix.postScale(fitScale, fitScale);
	}

	private void centerImage()
	{
		if (currentBitmap != null)
		{
			fitImageBounds(true, true);
		}
	}

	private void handleSwipe()
	{
		int vw = imageFrame.getWidth();
		// dragOffset is the pull-back that fitImageBounds applied. For example, dragging the
		// picture 600 px to the right on a 1080 px wide view gives −600, which is below −540, so
		// the previous picture is loaded. Dragging it left past half the width loads the next one.
		if (dragOffset < -vw / 2)
		{
			movingForward = false;
			waitProgressBar.setVisibility(View.VISIBLE);
			imageFrame.setImageDrawable(null);
			if (modeMain.appState.settings.cameraFileIndex > 0)
			{
				modeMain.appState.settings.cameraFileIndex--;
			} else
			{
				modeMain.appState.settings.cameraFileIndex = modeMain.appState.settings.thumbFiles.size() - 1;
			}
			// Loads the previous picture with the same wraparound as loadImage: index 0 goes to
			// the last file.
			modeMain.sendAction(2059);

		} else if (dragOffset > vw / 2)
		{
			movingForward = true;
			waitProgressBar.setVisibility(View.VISIBLE);
			imageFrame.setImageDrawable(null);
			if (modeMain.appState.settings.cameraFileIndex < modeMain.appState.settings.thumbFiles.size() - 1)
			{
				modeMain.appState.settings.cameraFileIndex++;
			} else
			{
				modeMain.appState.settings.cameraFileIndex = 0;
			}
			modeMain.sendAction(2059);
		}
	}

	private void initImportButton()
	{
		importButton = (Button) findViewById(R.id.browseSingle_importButton);
		importButton.setBackgroundDrawable(this.importNormalDrawable);
		// Each touch listener only swaps the pressed and normal backgrounds, and returns false so
		// the click listener still fires.
		importButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{

					importButton.setBackgroundDrawable(importPressedDrawable);
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& (event.getX() < 0
								|| event.getX() > importButton.getWidth() || event.getY() < 0 || event
								.getY() > importButton.getHeight()))

				{

					importButton.setBackgroundDrawable(importNormalDrawable);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					importButton.setBackgroundDrawable(importNormalDrawable);
				}
				return false;
			}
		});
		importButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each control passes its own bit to isKeyEnabled and, if it is enabled, disables the full
				// mask before sending its command.
				if (modeMain.isKeyEnabled(16777216L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(2054);
				}

			}
		});
	}

	private void updateDateText()
	{
		// captureDateTime needs at least 15 characters. They are shown as 4/2/2 digits, a space,
		// then 2:2:2 digits; the ninth character (index 8) is skipped.
		infoText.setText(fileName.toUpperCase() + "   "
				+ captureDateTime.substring(0, 4) + "/"
				+ captureDateTime.substring(4, 6) + "/"
				+ captureDateTime.substring(6, 8) + "  "
				+ captureDateTime.substring(9, 11) + ":"
				+ captureDateTime.substring(11, 13) + ":"
				+ captureDateTime.substring(13, 15));

	}

	private int downloadOriginal()
	{
		UI_ModeMain modeMain = (UI_ModeMain) getApplication(); // the worker's own, see processRunnable
		int result;

		String fileName = modeMain.appState.settings.thumbFiles
				.get(modeMain.appState.settings.cameraFileIndex);
		int dirIndex = Integer.parseInt(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("-")));
		int objectIndex = Integer.parseInt(fileName.substring(fileName.lastIndexOf("-") + 1,
				fileName.lastIndexOf("_")));
		UI_ModeMain.log("UI_BrowseDSCSingleMain", "file name:" + fileName + " nDirNum:" + dirIndex + " nObjNum:" + objectIndex,
				2);
		// The original is stored in a subfolder of savePath named after the camera directory;
		// thumbnails keep going to thumbPath.
		modeMain.camera.setStorePath(modeMain.appState.settings.savePath
				+ directoryNames[dirIndex] + "/", modeMain.appState.settings.thumbPath);
		modeMain.camera.getObjectInfo(dirIndex, objectIndex);
		result = modeMain.waitAction(770, 30L, 2000L);
		if (result <= 0)
		{
			DeviceInfo deviceInfo = modeMain.camera.getCurrentObjectInfo();
			String name = deviceInfo.fileName;
			File file = new File(modeMain.appState.settings.savePath
					+ directoryNames[dirIndex] + "/" + name);
			// Name clash example: if "IMG.JPG" exists, the loop tries "IMG(0).JPG", then
			// "IMG(1).JPG", and so on. index ends at the first free number, and name is rebuilt
			// with it. The split is at the first dot of the name.
			if (file.exists())
			{
				// find a free "name(n).ext" for the local copy
				int index = -1;
				do
				{
					if (file != null && file.exists())
					{
						index++;
						file = new File(modeMain.appState.settings.savePath
								+ directoryNames[dirIndex] + "/"
								+ name.substring(0, name.indexOf(".")) + "(" + index + ")"
								+ name.substring(name.indexOf(".")));
					}

				} while (file != null && file.exists());
				name = name.substring(0, name.indexOf(".")) + "(" + index + ")"
						+ name.substring(name.indexOf("."));
			}
			UI_ModeMain.log("UI_BrowseDSCSingleMain", "file name:" + name, 2);
			modeMain.camera.getObject(dirIndex, objectIndex, name);
			// The download's result replaces the object-info result, so the caller sees the
			// outcome of the transfer itself.
			result = modeMain.waitAction(773, 30L, 0L);
		}
		return result;
	}

	private void showDownloadProgress()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Original image downloading...");
		// Not cancelable, so only case 2055 or case 6 leaving the screen closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void initViews()
	{
		// The two text inits use screenHeight. The button inits read modeMain.appState, which case
		// 2 sets before calling this.
		initIndexText();
		initInfoText();
		initTitleLayout();
		initToolBar();
		initImportButton();
		initControlModeButton();
		initBrowseCameraButton();
		initGeotaggingButton();
		initBrowsePictureButton();
		initProgressBar();
		initImageFrame();
	}

	@Override
	public void handleAction(int what, long delayMs)
	{
		// Messages are posted, never handled inline, even with a delay of 0. After clearViews
		// nulls handler, calls are dropped.
		if (handler != null)
		{
			Message message = handler.obtainMessage();
			message.what = what;
			handler.sendMessageDelayed(message, delayMs);
		}
	}

	protected void fitImageBounds(boolean adjustX, boolean adjustY)
	{
		Matrix m = new Matrix();
		// The bounds are measured on a copy, and the correction is then post-translated onto
		// imageMatrix.
		m.set(imageMatrix);

		float deltaX = 0.f, deltaY = 0.f;
		float itemWidth = 0, itemHeight = 0;
		RectF rect = new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());

		m.mapRect(rect);
		itemHeight = rect.height();
		itemWidth = rect.width();

		if (adjustY)
		{
			int height = imageFrame.getHeight();
			// Per axis: a picture smaller than the view is centred, and a larger one is moved to
			// close any gap at the top or bottom edge. For example, a view 1500 px high and a
			// picture 810 px high with its top at 0 gives deltaY = (1500 − 810) / 2 − 0 = 345.
			if (itemHeight < height)
			{
				deltaY = (height - itemHeight) / 2 - rect.top;
			} else if (rect.top > 0)
			{
				deltaY = -rect.top;
			} else if (rect.bottom < height)
			{
				deltaY = imageFrame.getHeight() - rect.bottom;
			}
		}

		if (adjustX)
		{

			int width = imageFrame.getWidth();
			if (itemWidth < width)
			{
				deltaX = (width - itemWidth) / 2 - rect.left;
			} else if (rect.left > 0)
			{
				deltaX = -rect.left;
			} else if (rect.right < width)
			{
				deltaX = width - rect.right;
			}
		}
		// Only the horizontal correction is kept. Drags call this with adjustX false, so the value
		// handleSwipe reads comes from the centerImage call in clampZoom.
		dragOffset = deltaX;
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	public void initProgressBar()
	{
		waitProgressBar = (ProgressBar) findViewById(R.id.browseSingle_waitProgressBar);
		// The spinner stays visible until refreshImage shows the first decoded bitmap.
		waitProgressBar.setVisibility(View.VISIBLE);
	}

	public void initImageFrame()
	{
		imageFrame = (ImageView) findViewById(R.id.browseSingle_imageFrame);
		// Stays disabled until case 2060 has shown a picture.
		imageFrame.setEnabled(false);
		imageFrame.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)

			{
				ImageView imageView = (ImageView) v;

				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
				{
					// While keys are disabled, for example during a load, the touch is consumed
					// without starting a gesture. Starting one disables all keys until the up
					// event.
					if (modeMain.isKeyEnabled(32L))
					{
						modeMain.disableKey(268435455L);
						savedMatrix.set(imageMatrix);
						touchStart.set(event.getX(), event.getY());
						touchState = 1;
					} else
					{
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				// A second finger lifting also ends the gesture and runs the swipe check.
				case MotionEvent.ACTION_POINTER_UP:
				{
					modeMain.enableKey(268435455L);
					touchState = 0;
					handleSwipe();
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					if (touchState == 1)
					{
						imageMatrix.set(savedMatrix);
						imageMatrix.postTranslate(event.getX() - touchStart.x,
								event.getY() - touchStart.y);
						// Only the vertical axis is clamped during the drag. The horizontal
						// overshoot is corrected by clampZoom afterwards and recorded as
						// dragOffset.
						fitImageBounds(false, true);
					} else if (touchState == 2)
					{
						float currentDistance = spacing(event);
						// Fingers closer than 10 px neither start nor update a pinch, which keeps
						// pinchStartDistance away from a near-zero divisor.
						if (currentDistance > 10f)
						{
							imageMatrix.set(savedMatrix);
							float scale = (currentDistance / pinchStartDistance);
							imageMatrix.postScale(scale, scale, pinchMidpoint.x,
									pinchMidpoint.y);
						}
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					pinchStartDistance = spacing(event);
					if (pinchStartDistance > 10f)
					{
						savedMatrix.set(imageMatrix);
						computeMidpoint(pinchMidpoint, event);
						touchState = 2;
					}
					break;
				}
				}
				imageView.setImageMatrix(imageMatrix);
				// clampZoom then adjusts imageMatrix in place after it has been applied to the
				// view.
				clampZoom();
				return true;
			}
		});
	}

	public void refreshImage()
	{
		if (currentBitmap != null)
		{
			waitProgressBar.setVisibility(View.INVISIBLE);
			imageFrame.setImageBitmap(currentBitmap);
			// New matrices, so the zoom and pan of the previous picture do not carry over.
			imageMatrix = new Matrix();
			savedMatrix = new Matrix();
			fitImageToView();
			centerImage();
			imageFrame.setImageMatrix(imageMatrix);
		}
		showIndex(modeMain.appState.settings.cameraFileIndex + 1, modeMain.appState.settings.thumbFiles.size());
		// Needs fileName and captureDateTime, which the worker sets before calling loadImage.
		updateDateText();
	}

	public void initTitleLayout()
	{
		titleLayout = (FrameLayout) findViewById(R.id.browseSingle_TitleLayout);
		titleLayout.setBackgroundDrawable(this.titleBackground);
	}

	public void initToolBar()
	{
		toolBarLayout = (LinearLayout) findViewById(R.id.browseSingle_ToolBarLayout);
		toolBarLayout.setBackgroundDrawable(this.appBarDrawable);
	}

	public void initControlModeButton()
	{
		controlModeButton = (Button) findViewById(R.id.browseSingle_ControlModeButton);
		// Mode buttons that need the camera are enabled only while connectState is 4.
		controlModeButton.setEnabled(modeMain.appState.selection.connectState == 4);
		controlModeButton.setBackgroundDrawable(this.remoteShutterUnselectedDrawable);
		controlModeButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					controlModeButton.setBackgroundDrawable(remoteShutterSelectedDrawable);
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& (event.getX() < 0
								|| event.getX() > controlModeButton.getWidth() || event.getY() < 0 || event
								.getY() > controlModeButton.getHeight()))

				{

					controlModeButton.setBackgroundDrawable(remoteShutterUnselectedDrawable);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					controlModeButton.setBackgroundDrawable(remoteShutterUnselectedDrawable);
				}
				return false;
			}
		});
		controlModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Like the other controls, it checks its own key bit, then disables all keys, so a
				// second tap cannot send another command while the screen is switching.
				if (modeMain.isKeyEnabled(2L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(17);
				}
			}
		});
	}

	public void initBrowseCameraButton()
	{
		browseCameraModeButton = (Button) findViewById(R.id.browseSingle_BrowseCameraModeButton);
		browseCameraModeButton.setEnabled(modeMain.appState.selection.connectState == 4);
		browseCameraModeButton.setBackgroundDrawable(this.cameraLinkUnselectedDrawable);
		browseCameraModeButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					browseCameraModeButton.setBackgroundDrawable(cameraLinkSelectedDrawable);
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& (event.getX() < 0
								|| event.getX() > browseCameraModeButton.getWidth()
								|| event.getY() < 0 || event.getY() > browseCameraModeButton
								.getHeight()))

				{

					browseCameraModeButton.setBackgroundDrawable(cameraLinkUnselectedDrawable);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{

					browseCameraModeButton.setBackgroundDrawable(cameraLinkUnselectedDrawable);
				}
				return false;
			}
		});
		browseCameraModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click here has no effect, because this screen already shows the camera's
				// pictures.
				Log.v("UI_BrowseDSCSingleMain", "do nothing ");

			}
		});
	}

	public void initGeotaggingButton()
	{
		geotaggingModeButton = (Button) findViewById(R.id.browseSingle_GeotaggingModeButton);
		geotaggingModeButton.setEnabled(modeMain.appState.selection.connectState == 4);
		geotaggingModeButton.setBackgroundDrawable(this.geotaggingUnselectedDrawable);
		geotaggingModeButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					geotaggingModeButton.setBackgroundDrawable(geotaggingSelectedDrawable);
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& (event.getX() < 0
								|| event.getX() > geotaggingModeButton.getWidth()
								|| event.getY() < 0 || event.getY() > geotaggingModeButton
								.getHeight()))

				{

					geotaggingModeButton.setBackgroundDrawable(geotaggingUnselectedDrawable);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					geotaggingModeButton.setBackgroundDrawable(geotaggingUnselectedDrawable);
				}
				return false;
			}
		});
		geotaggingModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (modeMain.isKeyEnabled(8L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(22);
				}

			}
		});
	}

	public void initBrowsePictureButton()
	{
		browsePictureModeButton = (Button) findViewById(R.id.browseSingle_BrowsePictureModeButton);
		browsePictureModeButton.setBackgroundDrawable(this.myAlbumUnselectedDrawable);
		browsePictureModeButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					browsePictureModeButton.setBackgroundDrawable(myAlbumSelectedDrawable);
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& (event.getX() < 0
								|| event.getX() > browsePictureModeButton.getWidth()
								|| event.getY() < 0 || event.getY() > browsePictureModeButton
								.getHeight()))

				{

					browsePictureModeButton.setBackgroundDrawable(myAlbumUnselectedDrawable);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					browsePictureModeButton.setBackgroundDrawable(myAlbumUnselectedDrawable);
				}
				return false;
			}
		});
		browsePictureModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (modeMain.isKeyEnabled(16L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(20);
				}
			}
		});
	}

	public void initIndexText()
	{
		indexText = (TextView) findViewById(R.id.browseSingle_indexText);
		// Example: screenHeight 1920 gives 1920/30 = 64 (integer division). With density 3 this is
		// 21.33, plus 0.5, cast to 21. setTextSize takes this as sp.
		int textSize = (int) ((screenHeight / 30) / getResources().getDisplayMetrics().density + 0.5f);
		indexText.setTextSize(textSize);
		indexText.setText((modeMain.appState.settings.cameraFileIndex + 1) + " / "
				+ modeMain.appState.settings.thumbFiles.size());
	}

	public void initInfoText()
	{
		infoText = (TextView) findViewById(R.id.browseSingle_infoText);
		// Same formula with 45: 1920/45 = 42, divided by 3 = 14, plus 0.5, cast to 14.
		int textSize = (int) ((screenHeight / 45) / getResources().getDisplayMetrics().density + 0.5f);
		infoText.setTextSize(textSize);
		infoText.setText("");

	}

	public int fetchNextFile()
	{
		UI_ModeMain modeMain = (UI_ModeMain) getApplication(); // the worker's own, see processRunnable
		int result = 0;
		// Thumbnails go straight into thumbPath. downloadOriginal points the store path at a
		// per-directory folder, so the path is set again before each fetch.
		modeMain.camera.setStorePath(modeMain.appState.settings.savePath,
				modeMain.appState.settings.thumbPath);
		modeMain.camera.getObjectInfo(modeMain.appState.settings.loadDirIndex,
				modeMain.appState.settings.loadThumbIndex);
		result = modeMain.waitAction(770, 30L, 2000L);
		/* Connection check */
		if (result <= 0)
		{
			/* read data */
			DeviceInfo deviceInfo = modeMain.camera.getCurrentObjectInfo();
			String fileName = deviceInfo.fileName;
			// The extension is lower-cased and built into the thumbnail name. Directory 1, object
			// 4 with file "CLIP.MOV" gives "1-4_mov.jpg", which the worker later parses back into
			// 1 and 4.
			String fileType = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length()).toLowerCase();
			int imageHeight = deviceInfo.imagePixHeight, imageWidth = deviceInfo.imagePixWidth;

			String thumbnailName = modeMain.appState.settings.loadDirIndex + "-"
					+ modeMain.appState.settings.loadThumbIndex + "_" + fileType + ".jpg";
			UI_ModeMain.log("UI_BrowseDSCSingleMain", "sFileType:" + fileType, 2);
			// A "wav" object gets no thumbnail and is not added to thumbFiles. The object-info
			// result is still returned, so the caller advances past it.
			if (fileType.equals("wav") == false)
			{
				modeMain.camera.downloadThumbnail(modeMain.appState.settings.loadDirIndex,
						modeMain.appState.settings.loadThumbIndex, thumbnailName);
				result = modeMain.waitAction(771, 5L, 3000L);
				if (result <= 0)
				{
					// Appended on the worker thread. Case 2061 then shows the new total.
					modeMain.appState.settings.thumbFiles.add(modeMain.appState.settings.thumbPath
							+ thumbnailName);
				}
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_browse_camera_single);
		Display display = ((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		// Drawables are decoded here, before the permission flow, so they exist when case 2 calls
		// initViews.
		loadDrawables();
		// Posted rather than called, so the permission check runs after onCreate has returned.
		handleAction(2074, 0L);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UI_ModeMain.log("UI_BrowseDSCSingleMain", "onDestroy ", 1);
		// Message 2 sets up the views and modeMain; a denied permission keeps it from running.
		if (modeMain == null)
			return;
		recycleDrawables();
		clearViews();
		System.gc();
		// Clearing isSwitching lets the next screen switch. Nulling modeMain ends the worker loop
		// at its next check.
		modeMain.isSwitching = false;
		modeMain = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The back key is always consumed, so leaving goes through case 18 even when isKeyEnabled
		// refuses.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (modeMain != null && modeMain.isKeyEnabled(1L))
			{
				modeMain.disableKey(268435455L);
				modeMain.sendAction(18);
			}
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		UI_ModeMain.log("UI_BrowseDSCSingleMain", "onPause ", 1);
		handleAction(4, 0L);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The first denied permission shows a dialog and stops; case 2 is not posted. An empty
		// permissions array skips the checks and goes on to case 2.
		if(permissions.length!=0){
			for(int i=0;i<permissions.length;i++){
				if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
						boolean showRationale	= ActivityCompat.shouldShowRequestPermissionRationale(UI_BrowseDSCSingleMain.this,permissions[i]);
						// The message depends on shouldShowRequestPermissionRationale: a plain
						// denial gets one text, and a request the system will no longer show gets
						// the other.
						if(showRationale){
							UiDialog.showAlertWithButtonLocked(UI_BrowseDSCSingleMain.this, true, false, null, 
						    		getResources().getString(R.string.permission_deny_msg), 
						    		getResources().getString(R.string.ok),1,true);
						}else {
							UiDialog.showAlertWithButtonLocked(UI_BrowseDSCSingleMain.this, true, false, null, 
						    		getResources().getString(R.string.permissions_disabled_permanently), 
						    		getResources().getString(R.string.ok), 1,true);
						}
						return;
				}
			}
		}
		handleAction(2, 0L);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		UI_ModeMain.log("UI_BrowseDSCSingleMain", "onResume ", 1);
		handleAction(3, 0L);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
}
