/*
 * Drives the geotagging screen as a message loop. onCreate loads the images and posts message 2,
 * which acquires the wake lock, starts the process thread, reads today's points and the all-time
 * count from disk into modeMain.appState.session, and only then builds the views. Each button
 * first tests its bit in modeMain's key mask, disables the other items and posts a message id. The
 * handler's switch turns that id into a dialog, a screen switch through appState.launchIntent and
 * message 6, or a bit in processFlags for the camera thread. The camera thread reports back only
 * by posting message ids, so only the UI thread touches the views. Recording status, point lists
 * and counts live in modeMain, so they outlive this screen.
 */
package com.main.Ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.ui.GpsRecord;
import com.main.ui.GpsViewAdapter;
import com.main.gps.GpsLocator;
import com.main.gps.GpxFile;
import com.main.gps.TrackPoint;
import com.main.camera.PacketHeader;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This is the geotagging screen. It records GPS points into one gpx file per GMT day, lists the
 * recorded segments and uploads all points to the camera over PTP. Screen state changes only in
 * the handler. Camera I/O runs on the gpsProcessTask thread, driven by bits in appState.processFlags.
 */
public class UI_GeoTaggingMain extends BaseActivity
{
    private int	screenWidth			= 0; // LCD 寬解析度 in pixels
    /**
     * Both stay 0 until onCreate reads the display. Every text size on this screen is derived from
     * screenHeight, and the list adapter is also given it, so onCreate must set it before message
     * 2 runs initViews.
     */
    private int	screenHeight		= 0; // LCD 高解析度 in pixels

    /// Toolbar View
    private LinearLayout headerLayout		= null; //包Title
    private LinearLayout infoLayout		= null; //控制項
    private LinearLayout toolBarLayout	= null; //工具列

    //Remote shutter button
    private Button	remoteShutterButton		= null;
    //Camera Link button
    private Button	cameraLinkButton		= null;
    //Geotagging button 
    private Button	geotaggingButton		= null;
    //My Album button
    private Button	myAlbumButton			= null;
    //unused button
    private Button	unusedButton			= null;

    //Record button
    private Button	recordButton			= null;
    //Upload button
    private Button	uploadButton			= null;
    //Show total tag numbers
    private TextView allTagNumText	        = null;
    //Description text
    private TextView gpsDescripText	        = null;
    //Record state text
    private TextView recordText             = null;
    //today's tag count
    private TextView sumTagTodayText        = null;
    //Title
    private TextView titleText              = null;
    //tag list
    private ListView	gpsInfoListView		= null;
    /**
     * The adapter wraps tagItems as its backing list. Code that adds to or clears tagItems then
     * calls tagAdapter.refresh() so the ListView shows the change.
     */
    private GpsViewAdapter tagAdapter           = null;
    private ArrayList<GpsRecord> tagItems		= null;
    //gpx files read for the last upload
    private List<String> gpxFilePaths =null;
    //
    private PowerManager.WakeLock	wakeLock			= null;

    //Wifi Manager.
    private WifiManager  wifiManager = null;

    // LocationManager
    private LocationManager locationManager = null;

    // main module.
    private UI_ModeMain modeMain = null;
    /**
     * Flipped by both 4614 and 4615. The total-tags text reads it to choose which of the two to
     * send, so a tap alternates between showing and hiding the list.
     */
    private boolean listVisible = false;
    /**
     * Written by the UI thread in 4628 and by the process thread during an upload. It is reset to
     * false at the start of every upload pass, and checked after each accepted point and again
     * before 4612 is sent.
     */
    private boolean uploadCancelled = false;
    /**
     * True while the keep/delete dialog from 4612 is up. While it is true, 4353 skips its offline
     * alert so the two dialogs are not stacked, and message 0 or the end of 4631 clears it.
     */
    private boolean uploadDialogShown = false;
    /**
     * Set by the process thread to the number of points read, just before it sends 4626, which
     * uses this value as the progress bar's maximum.
     */
    private int uploadTotal=0;

    //*****************************************************************************************************************************************
    //=========================================================================================================================================

    // handle the Geo_tagging mode message.
    private Handler handler = new Handler()
    {
        // Runs on the thread that created the handler, which is the UI thread. Every screen change
        // funnels through here, including the replies the process thread posts.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // The id is logged in hex, so for example 4611 appears as 0x1203.
            UI_ModeMain.log("UI_GeoTaggingMain", "GeoTaggingHandler MSG: 0x" + Integer.toHexString(msg.what), 1);

            switch (msg.what)
            {
            // The keep/delete dialog maps its Keep button to 0, and several single-button alerts
            // also pass 0. Landing here only clears the dialog flag and leaves the points on disk.
            case 0: // dialog dismissed
            {
                uploadDialogShown = false;
                break;
            }
            // The mass-storage dialog of 4357 passes 1 as its button id. killProcess ends the
            // whole app process, so a linked WiFi is dropped first while the process can still do
            // it.
            case 1: // release UI
            {
                if(modeMain.appState.selection.connectState == 4){
                    modeMain.appState.selection.connectState = 0;
                    wifiManager.disconnect();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            case 2: // init UI
            {
                // Message 2 finishes start-up after onCreate returns, and the order matters.
                // modeMain must be set, and todayPoints and totalPointCount must be loaded, before
                // initViews runs, because the init methods read all three.
                PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK keeps the screen on while this screen is up. Message 6 releases
                // it when leaving for another screen, onPause while the screen is hidden.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Examplesoft");
                wakeLock.acquire();

                // wifiManager must exist before case 1 or 4353 can run, and both are reached only
                // after this message has run.
                wifiManager =  (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                modeMain = (UI_ModeMain)getApplication();
                // geoTaggingState is 0 while the screen is active and is set to 3 in message 6
                // when it leaves.
                modeMain.appState.geoTaggingState = 0;
                // Registering this activity as the current screen is undone in message 6 with
                // setCurrentScreen(null).
                modeMain.setCurrentScreen(UI_GeoTaggingMain.this);

                // Clearing all bits first means the new thread sees no work left over from an
                // earlier screen.
                modeMain.appState.processFlags = 0L;
                // Each visit starts its own process thread. Message 6 stops it through
                // endRequested and join before the next activity starts.
                modeMain.processThread = new Thread(gpsProcessTask);
                modeMain.processThread.start();
                modeMain.processThread.setName("GeoTaggingProcess");
                // 268435455 is 0x0FFFFFFF, the mask that every full enable and disable in this
                // file uses, so this turns on all items.
                modeMain.enableKey(268435455L);

                // -1 means no button is waiting for a link result, so a 4354 that arrives now
                // replays nothing.
                modeMain.pendingAction = -1L;
                modeMain.updateGpsState();
                // todayPoints and totalPointCount live in modeMain and survive between screens.
                // They are read from disk only on the first visit, while they are still null and
                // -1.
                if(modeMain.appState.session.todayPoints == null){
                    // The pattern gives a four-digit year, a two-digit month and a two-digit day
                    // joined by underscores. Fixed-width fields make the file names sort by day as
                    // plain strings, which the upload and list code rely on.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy'_'MM'_'dd");
                    // Using GMT makes the day boundary, and so the file name, the same whatever
                    // time zone the phone is set to.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String dateStr = sdf.format(new Date());
                    UI_ModeMain.log("UI_GeoTaggingMain", "dateStr:" + dateStr, 2);
                    // gpxPath is kept in the session because loadGpsDataList compares paths
                    // against it to leave today's file out of the cached rows.
                    modeMain.appState.session.gpxPath = modeMain.appState.session.gpsDir + "gpx/" + dateStr + ".gpx";
                    File gpxFile = new File(modeMain.appState.session.gpxPath);
                    if(gpxFile.exists()){
                        modeMain.appState.session.todayPoints = GpxFile.readGpx(modeMain.appState.session.gpsDir + "gpx/"
                              + dateStr + ".gpx");
                    }else{
                        modeMain.appState.session.todayPoints = new ArrayList<TrackPoint>();
                    }
                }
                if(modeMain.appState.session.totalPointCount == -1){
                    // The first line of gps.txt holds the all-time point count, either as a bare
                    // number or as "totalGpsDataNum:<n>". If the file cannot be opened or holds no
                    // number, the count stays -1, which keeps upload disabled.
                    File gpsFile = new File(modeMain.appState.session.gpsDir + "gps.txt");
                    BufferedReader buffReader =null;
                    boolean write = false;
                    try {
                        buffReader = new BufferedReader(new FileReader(gpsFile));
                        String firstLine = buffReader.readLine();
                        // an empty file holds no number
                        if (firstLine == null) firstLine = "";
                        // readLine has already dropped the \r\n that the writers below append, so
                        // the number can run to the end of the line.
                        int i = firstLine.indexOf("totalGpsDataNum:");
                        if (i == -1) {
                            // old format: plain number, rewritten below in the new format
                            modeMain.appState.session.totalPointCount = Integer.parseInt(firstLine);
                            write = true;
                        } else {
                            // The offset 16 is the length of the prefix totalGpsDataNum:, so for
                            // the line totalGpsDataNum:42, i is 0 and the substring from 16 is 42.
                            modeMain.appState.session.totalPointCount = Integer.parseInt(firstLine.substring(i+16, firstLine.length()));
                        }
                        buffReader.close();
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if(write){
                        // This is the same format that 4631 writes, so after one conversion every
                        // later start takes the prefix branch.
                        String writeContent = "totalGpsDataNum:" + modeMain.appState.session.totalPointCount + "\r\n";
                        try {
                            FileWriter fw = new FileWriter(gpsFile);
                            fw.write(writeContent.toCharArray());
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This runs last because the init methods read modeMain, todayPoints and
                // totalPointCount, which are all set above.
                initViews();
                break;
            }
            case 3:
            {
                // Message 3 comes from onResume. Clearing pendingAction here means that a link
                // result arriving after a resume replays no earlier button.
                modeMain.pendingAction = -1L;
                break;
            }
            case 6: // end UI and start the next activity
            {
                // The toolbar is disabled and the activity detached first, so no further input
                // acts on this screen while it leaves for appState.launchIntent.
                remoteShutterButton.setEnabled(false);
                cameraLinkButton.setEnabled(false);
                geotaggingButton.setEnabled(false);
                myAlbumButton.setEnabled(false);
                modeMain.setCurrentScreen(null);
                modeMain.appState.geoTaggingState = 3;
                // Only one screen switch may run at a time. While another is pending, this retries
                // every 100 ms until onDestroy clears isSwitching.
                if (modeMain.isSwitching == false)
                {
                    modeMain.isSwitching = true;

                    // The process thread ends before the next screen starts its own.
                    modeMain.endRequested = true;
                    // join blocks the UI thread until the process loop next checks endRequested.
                    // That happens after its 20 ms sleep or after the camera call in progress, so
                    // a long camera call holds this screen up for as long as it runs.
                    try {modeMain.processThread.join();} catch (InterruptedException e) {e.printStackTrace();}
                    modeMain.endRequested = false;

                    // release the wake lock
                    if (wakeLock.isHeld()) wakeLock.release();

                    // Before sending 6, every sender sets launchIntent to the next activity.
                    startActivity(modeMain.appState.launchIntent);
                    UI_GeoTaggingMain.this.finish();
                }
                else
                    handleAction(6, 100L);
                break;
              }
            case 16:
            {
                // Case 16 is sent by the back key and leads to the welcome screen.
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_GeoTaggingMain.this, UI_WelcomeMain.class);
                modeMain.sendAction(6);
                break;
            }
            case 17:
            {
                modeMain.appState.launchIntent = new Intent();
                // Case 17 is sent by the process thread once bit 4 has copied the camera status
                // into appState.config.
                modeMain.appState.launchIntent.setClass(UI_GeoTaggingMain.this, UI_RemoteCtrlMain.class);
                modeMain.sendAction(6);
                break;
            }
            case 18:
            {
                // Cases 18 and 25 share one gate. A camera mode other than 0 or -1, or no WiFi
                // (connectState 0), shows the connect hint. connectState 4 means linked, and the request
                // goes ahead. Any other state starts a connection and waits for its result
                // message.
                if ((modeMain.appState.selection.cameraMode != 0 && modeMain.appState.selection.cameraMode != -1) || (modeMain.appState.selection.connectState == 0))
                {
                    modeMain.pendingAction = -1L;
                    UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.connect_to_camera_hint), getResources().getString(R.string.ok), 0);
                    modeMain.enableKey(268435455L);
                }
                else if (modeMain.appState.selection.connectState == 4)
                {
                    modeMain.appState.launchIntent = new Intent();
                    // When linked, the camera link button opens the multi-item browser for the
                    // camera.
                    modeMain.appState.launchIntent.setClass(UI_GeoTaggingMain.this, UI_BrowseDSCMultiMain.class);
                    modeMain.sendAction(6);
                }
                else
                {
                    // With a link neither absent nor complete, the connecting alert stays up while
                    // startGuardThread runs. A failure comes back as 4354, which replays this case
                    // through pendingAction 4.
                    UiDialog.showAlert(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.connecting));
                    modeMain.startGuardThread();
                    modeMain.enableKey(268435455L);
                }
                break;
            }
            case 20:
            {
            	modeMain.appState.launchIntent = new Intent();
                // My Album browses local files, so unlike 18 and 25 it needs no connection check.
                modeMain.appState.launchIntent.setClass(UI_GeoTaggingMain.this, UI_BrowseLocalMultiMain.class);
                modeMain.sendAction(6);
                break;
            }  
            case 23:
            {
                modeMain.appState.launchIntent = new Intent();
                // Besides the Start button of the dialog in 34, which passes 23 as its button id,
                // this case also switches to the receive-file screen directly.
                modeMain.appState.launchIntent.setClass(UI_GeoTaggingMain.this, UI_ReceiveFileMain.class);
                modeMain.sendAction(6);
                break;
            }
            case 25:
            {
                // The gate is the same as in 18. Only the linked branch differs: it queues bit 4
                // instead of switching screens at once.
                if ((modeMain.appState.selection.cameraMode != 0 && modeMain.appState.selection.cameraMode != -1) || (modeMain.appState.selection.connectState == 0))
    	        {
    	        	modeMain.pendingAction = -1L;
    	            UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.connect_to_camera_hint), getResources().getString(R.string.ok), 0);
    	            modeMain.enableKey(268435455L);
    	        }
    	        else if (modeMain.appState.selection.connectState == 4)
                {
                    // read the camera setup in the process thread
                    modeMain.appState.processFlags |= 4L;
                }
                else
                {
                	UiDialog.showAlert(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.connecting));
                	modeMain.startGuardThread();
                	modeMain.enableKey(268435455L);
                }
                break;
            }
            case 32:
            {
                // Message 6 is only queued here, so the keys are disabled and the dialog is
                // created before the switch runs. The Sync button passes 4629, the same id the
                // record button sends.
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_GeoTaggingMain.this, UI_TimeSyncMain.class);
                modeMain.sendAction(6);
                modeMain.disableKey(268435455L);
                UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, "Synchronize the time to Camera." , "Sync", 4629);
                break;
            }
            case 34:
            {
            	// The Start button posts 23, which opens the receive-file screen.
            	UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.receive_img_from_camera), getResources().getString(R.string.start), 23);
                break;
            }
            case 35:
            {
            	// Bit 0x1000 reads the camera status into appState.config without leaving this
            	// screen. Only a failed read posts anything back, as 4353.
            	modeMain.appState.processFlags |= 0x1000L;
                break;
            }
            case 4353: // WiFi disconnected
            {
                // This acts only while linked. connectState is reset first, so a repeated 4353 does
                // nothing. The PTP session is closed only if the camera was connected.
                if (modeMain.appState.selection.connectState == 4)
                {
                    modeMain.appState.selection.connectState = 0;
                    modeMain.reset();
                    wifiManager.disconnect();
                    if (modeMain.apMode)
                    {
                        modeMain.camera.closeSession();
                        modeMain.camera.closePtpIp();
                    }
                    // The offline alert is withheld while the keep/delete choice is on screen.
                    if (!uploadDialogShown)
                        UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.connect_offline), getResources().getString(R.string.ok), 0);
                }
                break;
            }
            case 4354: // WiFi link failed
            {
                // With false and no text, this closes the connecting alert shown by 18 or 25
                // before the replay runs the gate again.
                UiDialog.showAlert(UI_GeoTaggingMain.this, false, false, null, null);

                // A failed link replays the button that started it. pendingAction 2 re-sends 25 and
                // pendingAction 4 re-sends 18, so the gate runs again against the new connection
                // state.
                if (modeMain.pendingAction == 2L)
                    modeMain.sendAction(25);
                else if (modeMain.pendingAction == 4L)
                    modeMain.sendAction(18);
                break;
            }
            case 4355: // camera lost
            {
                // Clearing pendingAction stops a later 4354 from replaying the button that started
                // this link.
                modeMain.pendingAction = -1L;
                UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.connect_to_camera_hint), getResources().getString(R.string.ok), 0);
                break;
            }
            case 4357: // link failed, camera in mass storage mode
            {
                // This locked dialog is left as the only thing that responds: every item is
                // disabled, and its button id 1 leads to case 1, which ends the process.
                UiDialog.showAlertWithButtonLocked(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.massstorage_hint), getResources().getString(R.string.ok), 1, true);
                modeMain.disableKey(268435455L);
                break;
            }
            case 4611: // upload the recorded tags
            {
                // Upload needs a linked WiFi (connectState 4) and camera mode 1. Recording is stopped
                // with 4624 before bit 2 hands the upload to the process thread.
                if (modeMain.appState.selection.connectState != 0 && modeMain.appState.selection.cameraMode == 1){
                    if (modeMain.appState.selection.connectState == 4){
                        modeMain.sendAction(4624);
                        modeMain.appState.processFlags |= 2L;
                    }else{
                        UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.upload_connect_hine), getResources().getString(R.string.ok), 0);
                        modeMain.enableKey(268435455L);
                    }
                }else{
                    UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.upload_connect_hine), getResources().getString(R.string.ok), 0);
                    modeMain.enableKey(268435455L);
                }
                break;
            }
            case 4612: // upload finished
            {       
                // Items are enabled again whether the upload was cancelled or not. The process
                // thread sends this message only for an upload that was not cancelled, and the
                // cancelled branch covers a cancel that came in after that check.
                modeMain.enableKey(268435455L);
                if(uploadCancelled){
                    // With false, the progress bar shown by 4626 is closed. After a cancel the
                    // files stay on disk, and no keep/delete choice is offered.
                    UiDialog.showHorizontalProgress(UI_GeoTaggingMain.this, false, false, 0, null, null, 0);
                }else{
                    uploadDialogShown = true;
                    String[] strs = { getResources().getString(R.string.delete) , getResources().getString(R.string.keep) };
                    // The modes array pairs with strs by index: Delete posts 4631, which removes
                    // the uploaded files, and Keep posts 0.
                    int[] modes = { 4631, 0 };
                    UiDialog.showAlertTwoButtons(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.uploaded_keepdata), strs, modes);
                }
                break;
            }
            case 4613:
            {
                // This closes the current alert the same way 4354 does, and enables the items
                // again.
                UiDialog.showAlert(UI_GeoTaggingMain.this, false, false, null, null);
                modeMain.enableKey(268435455L);
                break;
            }
            case 4614:
            {
                // Hiding leaves the rows in place, so the next 4615 shows them again without
                // rereading any files.
                listVisible = (listVisible?false:true);
                modeMain.enableKey(268435455L);
                gpsInfoListView.setVisibility(View.INVISIBLE);
                break;
            }
            case 4615:
            {
                listVisible = (listVisible?false:true);
                modeMain.enableKey(268435455L);
                gpsInfoListView.setVisibility(View.VISIBLE);
                // tagItems is empty only on the first show after initListView, or after 4631 has
                // cleared it. Any other show reuses the rows built earlier.
                if(tagItems.size() == 0){
                    loadGpsDataList();
                }
				tagAdapter.refresh();
                break;
            }
            case 4616: // start the GPS location updates
            {
                locationManager =  (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                // The locator is built over today's point list and stored in the session, so 4617
                // and 4624 can reach it, even from a later visit to this screen.
                modeMain.appState.session.gpsLocator = new GpsLocator(modeMain.appState.session.todayPoints);
                modeMain.appState.session.gpsLocator.setLocationManager(locationManager);
                modeMain.appState.session.gpsLocator.startUpdates(30000L);
                // The provider check in 4617 runs half a second after updates start, by which time
                // the locator's gpsEnabled and networkEnabled flags are read.
                modeMain.postDelayedAction(4617, 500L);
                break;
            }
            case 4617: // check the GPS provider and start recording
            {
                // Recording starts only when one of the locator's flags is set and the system
                // reports the GPS provider enabled. Both failure branches stop the locator, drop
                // it and show the enable-GPS hint.
                if(modeMain.appState.session.gpsLocator.gpsEnabled || modeMain.appState.session.gpsLocator.networkEnabled){
                    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                        modeMain.appState.session.gpsLocator.stopUpdates();
                        modeMain.appState.session.gpsLocator = null;
                        modeMain.appState.session.active = false; 
                        String hint = getResources().getString(R.string.enableGPS_hint);
                        UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, hint, getResources().getString(R.string.ok), 0);
                    }else{
                        // gpsThread runs modeMain.gpsSaveTask for as long as recording lasts. 4624
                        // sets gpsStopped and waits for this thread to end.
                        modeMain.gpsThread = new Thread(modeMain.gpsSaveTask);
                        modeMain.gpsThread.start();
                        recordText.setText(R.string.recording);
                        recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_STOP_NORMAL));
                        modeMain.appState.session.active = true;
                        // Upload stays disabled while recording. 4624 re-enables it once the total
                        // count is above 0.
                        uploadButton.setEnabled(false);
                        uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_DISABLE));
                    }
                }else{
                    modeMain.appState.session.gpsLocator.stopUpdates();
                    modeMain.appState.session.gpsLocator = null;
                    modeMain.appState.session.active = false; 
                    String hint = getResources().getString(R.string.enableGPS_hint);
                    UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, hint, getResources().getString(R.string.ok), 0);
                }
                // Items are enabled again on every path, whether recording started or the hint was
                // shown.
                modeMain.enableKey(268435455L);
                break;
            }
            case 4624: // stop recording
            {
                // gpsStopped asks gpsThread to end, and the handler waits here on the UI thread until
                // it has. gpsStopped is then cleared so the next recording's thread does not see it
                // set. Without a locator nothing is running, and only the button, text and counts
                // are reset.
                if(modeMain.appState.session.gpsLocator != null){
                    modeMain.appState.session.gpsLocator.stopUpdates();
                    modeMain.appState.session.gpsLocator = null;
                    modeMain.gpsStopped = true;
                    while(modeMain.gpsThread.isAlive()){
                      
                    }
                    modeMain.gpsThread = null;
                    modeMain.gpsStopped = false;
                }
                modeMain.appState.session.active = false; 
                recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_REC_NORMAL));
                // A count of 0, or -1 when gps.txt could not be read, leaves the upload button in
                // whatever state it already has.
                if(modeMain.appState.session.totalPointCount>0){
                    uploadButton.setEnabled(true);
                    uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_NORMAL));
                }
                modeMain.enableKey(268435455L);
                recordText.setText("");
                // updateGpsState is called here and on entry in message 2.
                modeMain.updateGpsState();
                break;  
            }
            case 4625:
            {
                // 4631 sends 4625 after it has zeroed the counts, so both texts show the new
                // values.
                refreshTotalTags();
                refreshTodayTagText();
                break;
            }
            case 4626:
            {
                // The bar's maximum is the number of points read for this upload. Its Cancel
                // button posts 4628.
                UiDialog.showHorizontalProgress(UI_GeoTaggingMain.this, true, false, uploadTotal, getResources().getString(R.string.uploading), getResources().getString(R.string.cancel), 4628);
                break;
            }
            case 4627:
            {
            	// Posted once per point the camera accepts, each post advancing the bar by one
            	// step through UiDialog.
            	UiDialog.updateProgress();
            	break;
            }
            case 4628:
            {
                // Only the flag is set here. The process thread sees it after its next accepted
                // point, tells the camera to cancel and leaves the upload loop.
                uploadCancelled = true;
                break;
            }
            case 4629: // sync the camera time before recording
            {
                // Recording always begins with a camera time sync, which needs connectState 4 and PTP
                // state 0. Otherwise the sync hint is shown and the items are enabled again.
                if (modeMain.appState.selection.connectState == 0)
                {
                	UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.synctime_hint), getResources().getString(R.string.ok), 0);
                	modeMain.enableKey(268435455L);
                }
                else if (modeMain.appState.selection.connectState == 4 && modeMain.appState.selection.cameraMode == 0)
                {
                    modeMain.prepareTimeSync();
                    modeMain.appState.geoTaggingState = 0; 
                    // Bit 1 makes the process thread call setDateTime. Success posts 4616, which
                    // starts the location updates, and failure posts 4353.
                    modeMain.appState.processFlags |= 1L; 
                }
                else{
                    UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, getResources().getString(R.string.synctime_hint), getResources().getString(R.string.ok), 0);
                    modeMain.enableKey(268435455L);
                }
                break;
            }
            case 4630:
            {
            	// This shows a fixed confirmation with a single OK button whose id is 0.
            	UiDialog.showAlertWithButton(UI_GeoTaggingMain.this, true, false, null, "The time is synchronized.", "OK", 0);
                break;
            }
            case 4631: // delete the uploaded gpx files
            {
                // In-memory counts are zeroed first. Setting gpsRecords to null makes the next
                // loadGpsDataList reread whatever files remain, instead of reusing the cached
                // rows.
                modeMain.appState.session.todayPoints.clear();
                modeMain.appState.session.totalPointCount = 0;
                // the list is built again from the files left
                modeMain.appState.session.gpsRecords = null;
                tagItems.clear();
                tagAdapter.refresh();
                // gpxFilePaths holds every file found in the gpx directory by the last upload
                // pass, today's file included, so all of them are removed. Files that have already
                // gone are skipped, and a failed delete is only logged.
                for(int i=0; i<gpxFilePaths.size(); i++){
                    File rmFile = new File(gpxFilePaths.get(i));
                    if(rmFile.exists()){
                        if(rmFile.delete()){
                            UI_ModeMain.log("UI_GeoTaggingMain", gpxFilePaths.get(i) + " deleted!!",1);
                        }else{
                            UI_ModeMain.log("UI_GeoTaggingMain", gpxFilePaths.get(i) + " delete occur problem",1);
                        }
                    }
                }
                // gps.txt is rewritten as totalGpsDataNum:0, so the next first visit reads a count
                // of 0 and keeps upload disabled.
                File gpsFile = new File(modeMain.appState.session.gpsDir + "gps.txt");
                String writeContent = "totalGpsDataNum:" + modeMain.appState.session.totalPointCount + "\r\n";
                try {
                    FileWriter fw = new FileWriter(gpsFile);
                    fw.write(writeContent.toCharArray());
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                modeMain.sendAction(4625);
                uploadDialogShown = false;
                break;  
            }
            default:
                break;
            }

            }
            };


    //*****************************************************************************************************************************************

    private String formatDate(long millSec){
         // Builds a list header such as Mar 5,<year> from a time in milliseconds, using the
         // default time zone. For month 3 and day 5, the pattern gives 0305, followed by the year.
         String monthStr = null;
         SimpleDateFormat sdf = new SimpleDateFormat("MMdd','yyyy");
         String tmpDateStr = sdf.format(new Date(millSec));
         // The first two characters are the month, 01 to 12, and parseInt turns them into 1 to 12
         // to pick a three-letter name and a trailing space.
         switch(Integer.parseInt(tmpDateStr.substring(0, 2))){
         case 1:
             monthStr = "Jan ";
             break;
         case 2:
             monthStr = "Feb ";
             break;
         case 3:
             monthStr = "Mar ";
             break;
         case 4:
             monthStr = "Apr ";
             break;
         case 5:
             monthStr = "May ";
             break;
         case 6:
             monthStr = "Jun ";
             break;
         case 7:
             monthStr = "Jul ";
             break;
         case 8:
             monthStr = "Aug ";
             break;
         case 9:
             monthStr = "Sep ";
             break;
         case 10:
             monthStr = "Oct ";
             break;
         case 11:
             monthStr = "Nov ";
             break;
         case 12:
             monthStr = "Dec ";
             break;
         default:
              break;
         }
         // A leading zero on the day is dropped, so 0305,<year> becomes Mar 5,<year> while
         // 1123,<year> becomes Nov 23,<year>.
         if(tmpDateStr.substring(2, 3).equals("0")){
             monthStr += tmpDateStr.substring(3);
         }else{
             monthStr += tmpDateStr.substring(2);
         }
         return monthStr;
    }
    
    private void buildTagItems(ArrayList<TrackPoint> gpxPointList, ArrayList<GpsRecord> gpsDataList){
         // This appends one header row, dated from the list's first point, and then one row per
         // run of equal segment numbers, with start time, end time and point count. Points with
         // segments 1, 1, 2 at times t0, t1 and t2 give the header, then (t0, t1, 2), then (t2,
         // t2, 1). A one-point list yields only the header, because the loop starts at index 1.
         if(gpxPointList == null || gpxPointList.size() == 0){
             return;
         }
    	 int pointsNum = 1;
         String dateStr = formatDate(gpxPointList.get(0).time);
         UI_ModeMain.log("UI_GeoTaggingMain", "dateStr:" + dateStr, 2);
         gpsDataList.add(new GpsRecord(dateStr, null, null, 0));
         String startTimeStr = formatTime(gpxPointList.get(0).time);
         int currentSegment = gpxPointList.get(0).segment;
        UI_ModeMain.log("UI_GeoTaggingMain", "gpxPointList.size():" + gpxPointList.size(), 2);
        for(int i=1; i<gpxPointList.size(); i++ ){
            if(gpxPointList.get(i).segment != currentSegment){
                String endTimeStr = formatTime(gpxPointList.get(i-1).time);
                gpsDataList.add(new GpsRecord(null, startTimeStr, endTimeStr, pointsNum));
                UI_ModeMain.log("UI_GeoTaggingMain", "gpsDataList.add:"  + startTimeStr + " "  + endTimeStr + " " + pointsNum, 2);
                startTimeStr = formatTime(gpxPointList.get(i).time);
                currentSegment = gpxPointList.get(i).segment;
                // The count restarts at 0 because the increment just below counts the first point
                // of the new segment.
                pointsNum = 0;
            }
            pointsNum++;
            // The last segment is closed inside the loop on its final point, since nothing runs
            // after the loop ends.
            if(i == gpxPointList.size()-1){
                String endTimeStr = formatTime(gpxPointList.get(i).time);
                gpsDataList.add(new GpsRecord(null, startTimeStr, endTimeStr, pointsNum));
                UI_ModeMain.log("UI_GeoTaggingMain", "gpsDataList.add:" + startTimeStr + " "  + endTimeStr + " " + pointsNum, 2);
            }
        }
    }
    
    private String formatTime(long millSec){
    	 // Converts the 24-hour HH:mm form to 12-hour text. 15:07 becomes 3:07 PM, and 12:30 stays
    	 // 12:30 PM. Hours below 12 keep their two-digit form, so 09:15 becomes 09:15 AM.
    	 SimpleDateFormat sdf = new SimpleDateFormat("HH':'mm");
    	 String timeStr = sdf.format(new Date(millSec));
         int hour = Integer.parseInt(timeStr.substring(0, 2));
         if(hour >= 12){
             if(hour > 12){
                 hour -= 12;
             }
             return hour + timeStr.substring(2) + " PM";
         }
         return timeStr + " AM";
    }
    /**
     * Ordinals of the images that the init methods fetch with ImageLoader.getDrawable. onCreate
     * loads them before message 2 builds the views, and onDestroy releases them.
     */
    private int[] resourceIds = new int[] {
    		ImageId.GEOTAGGING_TOOLBAR_BG.ordinal(),
    		/// Toolbar ImageButton
    		ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_SELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_UNSELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_DISABLE.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_GEOTAGGING_SELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_MYALBUM_SELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_MYALBUM_UNSELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_SELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_UNSELECT.ordinal(),
    		ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_DISABLE.ordinal(),
    		///Background Pic
    		ImageId.GEOTAGGING_TITLE_BG.ordinal(),
    		///Main Icon
    		ImageId.GEOTAGGING_BUTTON_UPLOAD_DISABLE.ordinal(),
    		ImageId.GEOTAGGING_BUTTON_UPLOAD_NORMAL.ordinal(),
    		ImageId.GEOTAGGING_BUTTON_UPLOAD_PRESS.ordinal(),
    		ImageId.GEOTAGGING_BUTTON_REC_NORMAL.ordinal(),
    		ImageId.GEOTAGGING_BUTTON_REC_PRESS.ordinal(),
    		ImageId.GEOTAGGING_BUTTON_STOP_NORMAL.ordinal(),
    		ImageId.GEOTAGGING_BUTTON_STOP_PRESS.ordinal(),
    		ImageId.GEOTAGGING_BACKGROUND.ordinal()
};

private void loadImages() {
    ImageLoader.loadImages(this, resourceIds);
}

private void releaseImages() {
    // Each drawable is detached from its view before ImageLoader releases the set. This is why
    // releaseImages has to run while the views are still referenced, before clearViews.
    uploadButton.setBackgroundDrawable(null);
    recordButton.setBackgroundDrawable(null);
    toolBarLayout.setBackgroundDrawable(null);
    headerLayout.setBackgroundDrawable(null);
    infoLayout.setBackgroundDrawable(null);

    remoteShutterButton.setBackgroundDrawable(null);
    cameraLinkButton.setBackgroundDrawable(null);
    geotaggingButton.setBackgroundDrawable(null);
    myAlbumButton.setBackgroundDrawable(null);

    ImageLoader.releaseImages(resourceIds);
	// The array is nulled after use, so releaseImages can run only once per instance.
	resourceIds = null;
}

    //=========================================================================================================================================

    private void clearViews() {
        // Listeners are removed and references dropped so that the destroyed activity's views are
        // no longer reachable from these fields.
        toolBarLayout	                    = null;
        headerLayout	 	                = null;
        infoLayout	                        = null;
        //Remote shutter button
        remoteShutterButton.setOnTouchListener(null);
        remoteShutterButton.setOnClickListener(null);
        remoteShutterButton                = null;

        //Camera Link button
        cameraLinkButton.setOnTouchListener(null);
        cameraLinkButton.setOnClickListener(null);
        cameraLinkButton                = null;

        //Geotagging button
        geotaggingButton.setOnTouchListener(null);
        geotaggingButton.setOnClickListener(null);
        geotaggingButton                = null;

        //My Album button
        myAlbumButton.setOnTouchListener(null);
        myAlbumButton.setOnClickListener(null);
        myAlbumButton                = null;

        // unusedButton is assigned nowhere in the code here, so it is null and this block is
        // skipped.
        if(unusedButton != null){
            unusedButton.setOnTouchListener(null);
            unusedButton.setOnClickListener(null);
            unusedButton                = null;
        }

        //Record button        
        recordButton.setOnTouchListener(null);
        recordButton.setOnClickListener(null);
        recordButton                = null;

        //Upload button
        uploadButton.setOnTouchListener(null);
        uploadButton.setOnClickListener(null);
        uploadButton                = null;

      //Total tag numbers text
        allTagNumText         = null;
      //Description text
        gpsDescripText     = null;
      //Record state text
        recordText            = null;
      //today tag numbers text
        sumTagTodayText      = null;
        //Title
        titleText	        = null;
        //ui list tag item
        gpsInfoListView.setAdapter(null);
        gpsInfoListView                    = null;
        tagItems = null;
        tagAdapter = null;
        wakeLock        = null;
        wifiManager = null;
        // With handler null, handleAction drops any message posted after destroy.
        handler = null;
        gpsProcessTask = null;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    private void initHeader() {

        headerLayout	= (LinearLayout) findViewById(R.id.geotagging_headerLayout);
        headerLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TITLE_BG));
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    private void initInfo() {
        infoLayout		= (LinearLayout) findViewById(R.id.geotagging_InfoLayout);
        infoLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BACKGROUND));
    }


    //-----------------------------------------------------------------------------------------------------------------------------------------
 public void initViews() {
        // Called once, from message 2, after images are loaded and modeMain is set. The layouts
        // get their backgrounds first, then the buttons, texts and list are bound to their views.
        initToolBar();
        initInfo();
    	initHeader();

        initRemoteButton();
        initCameraLinkButton();
        initGeotaggingButton();
        initMyAlbumButton();

        initUploadButton();
        initRecordButton();
        initTitle();
        initTotalTags();
        initDescription();
        initRecordText();
        initTodayTagText();
        initListView();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void handleAction(int msgID, long timeInMs)
    {
    	// handler is nulled in clearViews, so an id that arrives after onDestroy is dropped. A
    	// delay of 0 puts the message at the end of the queue rather than handling it in the
    	// caller's stack.
    	if (handler != null)
    	{
	        Message msg = handler.obtainMessage();

	        msg.what = msgID;
	        handler.sendMessageDelayed(msg, timeInMs);
    	}
    }	

    //-----------------------------------------------------------------------------------------------------------------------------------------

	
    public void initListView(){
        // The list starts hidden with an empty backing list. Its rows are built on the first 4615,
        // when the total-tags text is tapped.
        tagItems = new ArrayList<GpsRecord>();
        gpsInfoListView		= (ListView) findViewById(R.id.geotagging_gpsInfolistView);
        gpsInfoListView.setVisibility(View.INVISIBLE);
        tagAdapter = new GpsViewAdapter(this, tagItems, screenHeight);  
        gpsInfoListView.setAdapter(tagAdapter);
    }
    
    
    //-----------------------------------------------------------------------------------------------------------------------------------------
    // the shutter release button event handler.
    public void initRemoteButton()
    {
        remoteShutterButton = (Button) findViewById(R.id.geotagging_ControlModeButton);

        remoteShutterButton.setEnabled(true);
        // Integer division comes first, then the float division by density. On a 1920 px screen
        // with density 3, 1920/60 is 32, 32/3 is about 10.67, adding 0.5 gives 11.17, and the cast
        // gives 11.
        int textSize = (int)(screenHeight/60/getResources().getDisplayMetrics().density+0.5f);
        remoteShutterButton.setTextSize(textSize);
        remoteShutterButton.setText(R.string.remote_shutter);
        remoteShutterButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_UNSELECT));
        remoteShutterButton.setTextColor(getResources().getColor(R.color.gray6));
        remoteShutterButton.setOnTouchListener(new Button.OnTouchListener()
        {
             @Override
             public boolean onTouch(View v, MotionEvent event)
             {
                 // This listener gives press feedback only. On press every other item is disabled
                 // (268435453 is 0x0FFFFFFF without bit 2), so the click below still passes
                 // isKeyEnabled(2). Dragging off the button enables all items again and restores
                 // the image. Returning false lets the click listener fire.
                 if (event.getAction() == MotionEvent.ACTION_DOWN)
                 {
                     if (modeMain.isKeyEnabled(2L)==false)
                       return false;
                         
                     modeMain.disableKey(268435453L);
                     remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_SELECT));
                     remoteShutterButton.setTextColor(getResources().getColor(R.color.gray7));
                 }
                 if (event.getAction() == MotionEvent.ACTION_MOVE)
                 {
                    // Touch coordinates are relative to the button, so any x or y outside 0 to its
                    // width or height means the finger has left it.
                    if ((event.getX() < 0.0f) || (event.getX() > remoteShutterButton.getWidth()) || (event.getY() < 0.0f) || (event.getY() > remoteShutterButton.getHeight()))
                    {
                        if (modeMain.isKeyEnabled(2L) == false)
                              return false;
                          
                        modeMain.enableKey(268435455L);
                        remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_UNSELECT));
                        remoteShutterButton.setTextColor(getResources().getColor(R.color.gray6));
                    }
                }
                // On release only the image and colour are reset. The key mask is left as the
                // click listener sets it.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                   remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_REMOTESHUTTER_UNSELECT));
                   remoteShutterButton.setTextColor(getResources().getColor(R.color.gray6));
                }
                return false;
               }
           });

        remoteShutterButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click disables every item, its own included, so repeat taps are ignored
                // until the handler enables them again. pendingAction 2 lets 4354 replay 25 after a
                // failed link.
                if (modeMain.isKeyEnabled(2L)==false)
                  return;

                modeMain.pendingAction = 2L;
                modeMain.disableKey(268435455L);
                modeMain.sendAction(25);
            }
        });                 
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------------
    // the camera link button event handler.
    public void initCameraLinkButton()
    {
    	cameraLinkButton = (Button) findViewById(R.id.geotagging_BrowseCameraModeButton);

    	cameraLinkButton.setEnabled(true);
    	int textSize = (int)(screenHeight/60/getResources().getDisplayMetrics().density+0.5f);
        cameraLinkButton.setTextSize(textSize);
        cameraLinkButton.setText(R.string.camera_link);
        cameraLinkButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);                
        cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_UNSELECT));
        cameraLinkButton.setTextColor(getResources().getColor(R.color.gray6));
        cameraLinkButton.setOnTouchListener(new Button.OnTouchListener()
        {
             @Override
             public boolean onTouch(View v, MotionEvent event)
             {
                 if (event.getAction() == MotionEvent.ACTION_DOWN)
                 {
                     // This button's key bit is 4. On press, 268435451, which is 0x0FFFFFFB,
                     // disables every item except this one.
                     if (modeMain.isKeyEnabled(4L)==false)
                         return false;
                     
                     modeMain.disableKey(268435451L);
                     cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_SELECT));
                     cameraLinkButton.setTextColor(getResources().getColor(R.color.gray7));
                 }
                 if (event.getAction() == MotionEvent.ACTION_MOVE)
                 {
                    if ((event.getX() < 0.0f) || (event.getX() > cameraLinkButton.getWidth()) || (event.getY() < 0.0f) || (event.getY() > cameraLinkButton.getHeight()))
                    {
                        if (modeMain.isKeyEnabled(4L)==false)
                         return false;
                         
                         modeMain.enableKey(268435455L);
                         cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_UNSELECT));
                         cameraLinkButton.setTextColor(getResources().getColor(R.color.gray6));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                   cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_CAMERALINK_UNSELECT));
                   cameraLinkButton.setTextColor(getResources().getColor(R.color.gray6));
                }
                return false;
               }
           });

        cameraLinkButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (modeMain.isKeyEnabled(4L)==false)
                  return;

                // pendingAction 4 lets 4354 replay 18 after a failed link.
                modeMain.pendingAction = 4L;
                modeMain.disableKey(268435455L);
                modeMain.sendAction(18);
            }
        }); 
    }


    //-----------------------------------------------------------------------------------------------------------------------------------------
    // the Geotagging button.
    public void initGeotaggingButton()
    { 
        geotaggingButton = (Button) findViewById(R.id.geotagging_GeotaggingModeButton);
        
        // This is the current screen's own toolbar button. It is shown selected, has no listeners,
        // and is enabled only while connectState is 4.
        geotaggingButton.setEnabled(modeMain.appState.selection.connectState == 4);
        int textSize = (int)(screenHeight/60/getResources().getDisplayMetrics().density+0.5f);
        geotaggingButton.setTextSize(textSize);
        geotaggingButton.setText(R.string.geotagging);
        geotaggingButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        geotaggingButton.setTextColor(getResources().getColor(R.color.gray7));
        geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_GEOTAGGING_SELECT));
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------
    // the My Album button event handler.
    public void initMyAlbumButton()
    {
    	myAlbumButton = (Button) findViewById(R.id.geotagging_BrowsePictureModeButton);

        int textSize = (int)(screenHeight/60/getResources().getDisplayMetrics().density+0.5f);
        myAlbumButton.setTextSize(textSize);
        myAlbumButton.setText(R.string.my_albums);
        myAlbumButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        myAlbumButton.setTextColor(getResources().getColor(R.color.gray6));
        myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_MYALBUM_UNSELECT));
        myAlbumButton.setOnTouchListener(new Button.OnTouchListener()
        {
             @Override
             public boolean onTouch(View v, MotionEvent event)
             {
                 if (event.getAction() == MotionEvent.ACTION_DOWN)
                 {
                     // My Album's key bit is 16. On press, 268435439, which is 0x0FFFFFEF,
                     // disables every item except this one.
                     if (modeMain.isKeyEnabled(16L)==false)
                       return false;
                     
                     modeMain.disableKey(268435439L);
                     myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_MYALBUM_SELECT));
                     myAlbumButton.setTextColor(getResources().getColor(R.color.gray7));
                 }
                 if (event.getAction() == MotionEvent.ACTION_MOVE)
                 {
                    if ((event.getX() < 0.0f) || (event.getX() > myAlbumButton.getWidth()) || (event.getY() < 0.0f) || (event.getY() > myAlbumButton.getHeight()))
                    {
                        if (modeMain.isKeyEnabled(16L)==false)
                          return false;
                         
                         modeMain.enableKey(268435455L);
                         myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_MYALBUM_UNSELECT));
                         myAlbumButton.setTextColor(getResources().getColor(R.color.gray6));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                   myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_MYALBUM_UNSELECT));
                   myAlbumButton.setTextColor(getResources().getColor(R.color.gray6));
                }
                return false;
               }
           });

        myAlbumButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (modeMain.isKeyEnabled(16L)==false)
                  return;

                // pendingAction 16 is not among the values that 4354 replays, and case 20 needs no
                // link anyway.
                modeMain.pendingAction = 16L;
                modeMain.disableKey(268435455L);
                modeMain.sendAction(20);
            }
        }); 
    }
    

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void initUploadButton()
    {  
    	uploadButton = (Button) findViewById(R.id.geotagging_uploadDSCButton);
    	// The button is enabled only for a positive total. A total of 0, or -1 when gps.txt could
    	// not be read, shows the disabled image.
    	uploadButton.setEnabled(modeMain.appState.session.totalPointCount>0);
        if(modeMain.appState.session.totalPointCount>0){
            uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_NORMAL));
        }else{
            uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_DISABLE));
        }
        uploadButton.setOnTouchListener(new Button.OnTouchListener()
        {
             @Override
             public boolean onTouch(View v, MotionEvent event)
             {
                 if (event.getAction() == MotionEvent.ACTION_DOWN)
                 {
                     // Upload's key bit is 33554432, which is 0x02000000. On press, 234881023,
                     // which is 0x0DFFFFFF, disables every other item.
                     if (modeMain.isKeyEnabled(33554432L)==false)
                       return false;
                         
                     modeMain.disableKey(234881023L);
                     uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_PRESS));
                 }
                 if (event.getAction() == MotionEvent.ACTION_MOVE)
                 {
                    if ((event.getX() < 0.0f) || (event.getX() > uploadButton.getWidth()) || (event.getY() < 0.0f) || (event.getY() > uploadButton.getHeight()))
                    {
                        if (modeMain.isKeyEnabled(33554432L)==false)
                          return false;
                          
                          modeMain.enableKey(268435455L);
                          uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_NORMAL));
                          
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    uploadButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_UPLOAD_NORMAL));
                }
                return false;
               }
           });

        uploadButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (modeMain.isKeyEnabled(33554432L)==false)
                  return;
                
                modeMain.disableKey(268435455L);
                modeMain.sendAction(4611);
            }
        }); 
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void initRecordButton() {  
    	recordButton = (Button) findViewById(R.id.geotagging_recordButton);
    	recordButton.setEnabled(true);
    	// session.active outlives this screen, so returning while recording shows the stop image
    	// at once.
    	if(modeMain.appState.session.active){
    		recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_STOP_NORMAL));
    	}else{
    		recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_REC_NORMAL));
    	}
        
        recordButton.setOnTouchListener(new Button.OnTouchListener()
        {
             @Override
             public boolean onTouch(View v, MotionEvent event)
             {
                 if (event.getAction() == MotionEvent.ACTION_DOWN)
                 {
                     // Record's key bit is 134217728, which is 0x08000000. On press, 134217727,
                     // which is 0x07FFFFFF, disables every other item.
                     if (modeMain.isKeyEnabled(134217728L)==false)
                       return false;

                     modeMain.disableKey(134217727L);
                     if(modeMain.appState.session.active){
                         recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_STOP_PRESS));
                     }else{
                         recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_REC_PRESS));
                     }
                 }
                 if (event.getAction() == MotionEvent.ACTION_MOVE)
                 {
                    if ((event.getX() < 0.0f) || (event.getX() > recordButton.getWidth()) || (event.getY() < 0.0f) || (event.getY() > recordButton.getHeight()))
                    {
                        if (modeMain.isKeyEnabled(134217728L)==false)
                          return false;
                          
                          modeMain.enableKey(268435455L);
                          if(modeMain.appState.session.active){
                              recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_STOP_NORMAL));
                          }else{
                              recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_REC_NORMAL));
                          }
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                   if(modeMain.appState.session.active){
                       recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_STOP_NORMAL));
                   }else{
                       recordButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_BUTTON_REC_NORMAL));
                   }
                }
                return false;
               }
           });

        recordButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (modeMain.isKeyEnabled(134217728L)==false)
                  return;

                modeMain.disableKey(268435455L);
                // While recording, a click stops it with 4624. Otherwise it starts with 4629,
                // which syncs the camera time before location updates begin.
                if(modeMain.appState.session.active){
                    modeMain.sendAction(4624);
                }else{
                    modeMain.sendAction(4629);
                }
            }
        }); 
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------------
    public void initToolBar()
    {
        toolBarLayout		= (LinearLayout) findViewById(R.id.geotagging_ToolBarLayout);
        toolBarLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.GEOTAGGING_TOOLBAR_BG));
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void initTitle()
    {
        titleText           	= (TextView) findViewById(R.id.geotagging_titleText);
        titleText.setText(R.string.geotagging);
        // The title uses divisor 25. On a 1920 px screen with density 3, 1920/25 is 76, 76/3 plus
        // 0.5 is about 25.8, and the cast gives 25.
        int textSize = (int)(screenHeight/25/getResources().getDisplayMetrics().density+0.5f);
        titleText.setTextSize(textSize);
    }


    public void initTotalTags()
    {
        allTagNumText           	= (TextView) findViewById(R.id.geotagging_allTagNumText);
        // The count is formatted straight into the string, so an unreadable gps.txt shows -1 here.
        allTagNumText.setText(getResources().getString(R.string.show_totaltags,modeMain.appState.session.totalPointCount));
        int textSize = (int)(screenHeight/35/getResources().getDisplayMetrics().density+0.5f);
        allTagNumText.setTextSize(textSize);
        // A tap on the total shows the list of recorded days (4615), the next tap hides it (4614).
        allTagNumText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This text's key bit is 8, and it is tested before the toggle message is posted.
                if (modeMain.isKeyEnabled(8L)==false)
                  return;

                modeMain.disableKey(268435455L);
                modeMain.sendAction(listVisible ? 4614 : 4615);
            }
        });
    }

    public void refreshTotalTags() {
        // clearViews sets allTagNumText to null, so a 4625 handled after that point changes
        // nothing.
        if (allTagNumText != null) {
            allTagNumText.setText(getResources().getString(R.string.show_totaltags,modeMain.appState.session.totalPointCount));
        }
    }

    
    public void initDescription()
    {
        gpsDescripText     = (TextView) findViewById(R.id.geotagging_gpsDescripText);
        gpsDescripText.setText(R.string.about_geotagging);
        int textSize = (int)(screenHeight/35/getResources().getDisplayMetrics().density+0.5f);
        gpsDescripText.setTextSize(textSize);
    }
    
    public void initRecordText()
    {
        recordText     = (TextView) findViewById(R.id.geotagging_recordText);
        if(modeMain.appState.session.active){
            recordText.setText(R.string.recording);
        }else{
            recordText.setText("");
        }
        int textSize = (int)(screenHeight/20/getResources().getDisplayMetrics().density+0.5f);
        recordText.setTextSize(textSize);
    }

    public void initTodayTagText()
    {
        sumTagTodayText            = (TextView) findViewById(R.id.geotagging_sumTagTodayText);
        // todayPoints is never null here, because message 2 has set it from the day's gpx file or
        // to an empty list before initViews runs.
        if(modeMain.appState.session.todayPoints.size() == 0){
            sumTagTodayText.setText(R.string.no_tag_state);
        }else{
            sumTagTodayText.setText(getResources().getString(R.string.record_tag_state,modeMain.appState.session.todayPoints.size()));
        }
        int textSize = (int)(screenHeight/30/getResources().getDisplayMetrics().density+0.5f);
        sumTagTodayText.setTextSize(textSize);
    }
    
    public void refreshTodayTagText() {
        // This uses the same null guard as refreshTotalTags, for messages handled after
        // clearViews.
        if (sumTagTodayText != null) {
            if(modeMain.appState.session.todayPoints.size() == 0){
                sumTagTodayText.setText(R.string.no_tag_state);
            }else{
                sumTagTodayText.setText(getResources().getString(R.string.record_tag_state,modeMain.appState.session.todayPoints.size()));
            }

        }
    }

    //=========================================================================================================================================

	@Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires a window feature to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_geotagging);

        // get the screen size in pixels.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);       
        Display display = wm.getDefaultDisplay(); 
        screenWidth = display.getWidth(); 
        screenHeight = display.getHeight();
        Log.v("UI_GeoTaggingMain", "screenWidth = " + screenWidth + ",screenHeight = " + screenHeight);

        // Images must be loaded before message 2 runs initViews, because every init method takes
        // its background from ImageLoader.
        loadImages();

        // the UI is initialised from the handler.
        handleAction(2, 0L);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

	@Override public void onDestroy()
    {
    	super.onDestroy();

    	UI_ModeMain.log("UI_GeoTaggingMain", "onDestroy ", 1);     
    	
        // releaseImages reads the view fields that clearViews then nulls, so this order cannot be
        // swapped.
        releaseImages();

    	this.clearViews();

        System.gc();

        // Clearing isSwitching here lets a pending message-6 retry, polling every 100 ms, go
        // ahead.
        modeMain.isSwitching = false;
        modeMain = null;
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------------
    /* touch on the Back_key */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back is always reported as handled, even while key bit 1 is disabled, so a busy screen
    	// does not fall through to the default back behaviour. Other keys go to the superclass.
    	boolean handled = true;
    	
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
    		if ((modeMain != null) && (modeMain.isKeyEnabled(1L)))
            {
                  modeMain.disableKey(268435455L);
                  modeMain.pendingAction = 1L;
                  modeMain.sendAction(16);            	  
            }
        }
    	else handled = super.onKeyDown(keyCode, event);

        return (handled);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();

        UI_ModeMain.log("UI_GeoTaggingMain", "onPause ", 1);     

        // wakeLock is null until message 2 creates it, which can happen after the first onPause or
        // onResume, so both callbacks check for null.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        handleAction(4, 0L);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        UI_ModeMain.log("UI_GeoTaggingMain", "onResume ", 1);     

        // The lock released in onPause is acquired again when the screen returns.
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
        handleAction(3, 0L);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        if (modeMain != null)
       	{
            // Every touch or key on this screen marks the app active with modeMain's idleChecker,
            // when there is one.
            if (modeMain.idleChecker != null)
                modeMain.idleChecker.markActive();
       	}
    }

    //==========================================================================================================================================

    public Runnable gpsProcessTask = new Runnable()
    {
        @Override
        public void run()
        {
            // timeSynced holds setDateTime's result only long enough to choose between 4616 and
            // 4353.
            boolean timeSynced = false;
            PacketHeader packet = null;
            
            // Camera work runs in this loop, away from the UI thread. While no bit is set in
            // processFlags it sleeps 20 ms between polls. Each pass handles only the first set bit,
            // in the order 1, 2, 4, 0x1000. That bit is cleared with XOR before its work starts,
            // so if the bit is set again during the work, the next pass picks it up. Results
            // return to the handler as message ids. The loop ends once endRequested is set.
            while (modeMain.endRequested == false)
            {
                if (modeMain.appState.processFlags == 0L)
                {
                	try {Thread.sleep(20L);} catch (InterruptedException e)
                	{
                		UI_ModeMain.log("UI_GeoTaggingMain", "GeoTaggingProcess sleep Exception", 0);
                		e.printStackTrace();
                	}
                    continue;
                }

                UI_ModeMain.log("UI_GeoTaggingMain", "GeoTaggingProcess Flag: 0x" + Long.toHexString(modeMain.appState.processFlags), 1);

                if ((modeMain.appState.processFlags & 1L) > 0L){
                    // sync the camera time
                    modeMain.appState.processFlags = modeMain.appState.processFlags ^ 1L;
                    timeSynced = modeMain.camera.setDateTime();
                    UI_ModeMain.log("UI_GeoTaggingMain", "bResult:" + timeSynced, 1);
                    if (!timeSynced){
                        // After a failed sync, the items are enabled here, because 4353 acts only
                        // while connectState is 4.
                        modeMain.enableKey(268435455L);
                        modeMain.sendAction(4353);
                    }else{
                        modeMain.sendAction(4616);
                    }
                }else if ((modeMain.appState.processFlags & 2L) > 0L){
                    // upload the gpx points to the camera
                    uploadCancelled = false;
                    modeMain.appState.processFlags = modeMain.appState.processFlags ^ 2L;
                    File gpxRoot = new File(modeMain.appState.session.gpsDir + "gpx/");
                    gpxFilePaths = new ArrayList<String>();
                    File[] fileArray = gpxRoot.listFiles();
                    // listFiles returns null when the directory is missing or cannot be listed.
                    // The pass then ends without posting any message.
                    if(fileArray == null){
                        continue;
                    }
                    for(File tmp : fileArray){
                        if(tmp != null){
                            gpxFilePaths.add(tmp.getPath());
                        }
                    }
                    // The names are fixed-width day stamps, so string order is day order. The
                    // camera receives the oldest day's points first, and each day's points in
                    // their stored order.
                    Collections.sort(gpxFilePaths, new Comparator() {
                        public int compareStrings(String str1, String str2) {
                            return str1.compareTo(str2);
                        }

                        @Override
                        public int compare(Object obj1, Object obj2) {
                            return compareStrings((String)obj1, (String)obj2);
                        }
                    });
                    ArrayList<TrackPoint> gpxList = new ArrayList<TrackPoint>();
                    ArrayList<TrackPoint> tmpList = null;
                    for(int i=0; i<gpxFilePaths.size(); i++){
                            // A file that readGpx returns null for is logged and skipped, and the
                            // other files are still uploaded.
                            tmpList = GpxFile.readGpx(gpxFilePaths.get(i));
                        if(tmpList != null){
                            gpxList.addAll(tmpList);
                        }else{
                            UI_ModeMain.log("UI_GeoTaggingMain", "readGpxFile error!!",1);
                        }
                    }
                    uploadTotal = gpxList.size();
                    modeMain.sendAction(4626);
                    for(int index=0; index<gpxList.size(); index++ ){
                        // size is the number of points left, counting this one. For three points
                        // the camera is passed 3, 2 and then 1.
                        int size =gpxList.size()-index;
                        boolean uploaded = modeMain.camera.sendGpsData(gpxList.get(index), size);
                        UI_ModeMain.log("UI_GeoTaggingMain", "readGpxFile error!!",1);
                        // Progress is posted only for a point the camera accepted, and a cancel is
                        // checked only after such a point.
                        if(uploaded){
                            modeMain.sendAction(4627);
                            if(uploadCancelled){
                                modeMain.camera.cancelOperation();
                                // After the cancel, a positive result from waitAction is also
                                // reported as a dropped link (4353).
                                if(modeMain.waitAction(260, 30L, 2000L) > 0){
                                    modeMain.sendAction(4353);
                                }
                                break;
                            }
                        }else{
                            // a point not accepted stops the upload as a cancel does, so no
                            // keep/delete choice offers to delete the points never sent
                            uploadCancelled = true;
                            modeMain.sendAction(4353);
                            break;
                        }
                    }
                    // 4612 is sent only for an upload that was not cancelled or stopped. If the
                    // cancel lands after this check, the cancelled branch of 4612 handles it.
                    if(!uploadCancelled){
                        modeMain.sendAction(4612);
                    }
                }else if ((modeMain.appState.processFlags & 4L) > 0L){
                    // read the camera setup, then go to the remote shutter
                    modeMain.appState.processFlags = modeMain.appState.processFlags ^ 4L;
                    // Bit 4 is queued by message 25. It copies the camera setup into appState.config
                    // and then switches to the remote shutter screen with 17.
                    packet = modeMain.camera.getDeviceStatus();
                    // Only these six fields are copied into appState.config, and the switch to 17
                    // happens only after all of them are set.
                    if (packet != null){ 
						modeMain.appState.config.battery = packet.battery;
						modeMain.appState.config.remainNum = packet.remainNum;
						modeMain.appState.config.remainVideoSec = packet.remainVideoSec;
						modeMain.appState.config.opticalZoomStep = packet.opticalZoomStep;
						modeMain.appState.config.digitalZoomStep = packet.digitalZoomStep;
						modeMain.appState.config.timestamp = packet.timestamp;        
						modeMain.sendAction(17);  
					}
					else{
						// the items are enabled again and the loop goes on polling for later tasks
						modeMain.enableKey(268435455L);
						modeMain.sendAction(4353);  
						continue;
					}
                }else if ((modeMain.appState.processFlags & 0x1000L) > 0L){
                    // read the camera setup only
                    modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x1000L;
                    // This branch is the same status read as bit 4, without the screen switch.
                    // Success posts nothing, and failure posts 4353.
                    packet = modeMain.camera.getDeviceStatus();
                    if (packet != null){ 
						modeMain.appState.config.battery = packet.battery;
						modeMain.appState.config.remainNum = packet.remainNum;
						modeMain.appState.config.remainVideoSec = packet.remainVideoSec;
						modeMain.appState.config.opticalZoomStep = packet.opticalZoomStep;
						modeMain.appState.config.digitalZoomStep = packet.digitalZoomStep;
						modeMain.appState.config.timestamp = packet.timestamp;    
                        UI_ModeMain.log("UI_GeoTaggingMain", "modeMain.gsUI.sSetup.nRemainNum:" + modeMain.appState.config.remainNum , 2);
					}
					else{
						// Case 35 did not disable the items, so unlike bit 4 this branch leaves
						// the key mask alone.
						modeMain.sendAction(4353);  
						continue;  
					}
                }
            }
        }
    };		
    
    /**
     * Past days' rows are built once and cached in appState.session.gpsRecords, so
     * later visits reuse them. Today's rows are rebuilt from todayPoints on every call.
     */
    public void loadGpsDataList()
    {
       UI_ModeMain.log("UI_GeoTaggingMain", "gpsDataList:" + modeMain.appState.session.gpsRecords, 2);
       // gpsRecords is assigned before the directory is listed. If listing fails, an empty cache
       // is kept and the method returns before today's rows or the placeholder are added.
       if(modeMain.appState.session.gpsRecords == null){
    	   modeMain.appState.session.gpsRecords =new ArrayList<GpsRecord>();
            ArrayList<TrackPoint> tmpList =null;
            File gpxRoot = new File(modeMain.appState.session.gpsDir + "gpx/");
            List<String> gpxPaths = new ArrayList<String>();
            File[] fileArray = gpxRoot.listFiles();
            if(fileArray == null){
                return;
            }
            for(File tmp : fileArray){
                if(tmp != null){
                    gpxPaths.add(tmp.getPath());
                }
            }
            Collections.sort(gpxPaths, new Comparator() {
                public int compareStrings(String str1, String str2) {
                    return str1.compareTo(str2);
                }

                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareStrings((String)obj1, (String)obj2);
                }
            });
            UI_ModeMain.log("UI_GeoTaggingMain", "lstPaths.size():" + gpxPaths.size(), 2);
            for(int i=0; i<gpxPaths.size(); i++){
                // today's file is added separately below
                if(!gpxPaths.get(i).equals(modeMain.appState.session.gpxPath)){
                    UI_ModeMain.log("UI_GeoTaggingMain", "lstPath:" + gpxPaths.get(i), 2);
                    tmpList =GpxFile.readGpx(gpxPaths.get(i));
                    // Each past file adds its own header row and segment rows, in sorted day
                    // order.
                    buildTagItems(tmpList,modeMain.appState.session.gpsRecords);  
                }
            }
        }
       // Cached past-day rows are inserted at index 0, ahead of anything already in tagItems.
       tagItems.addAll( 0, modeMain.appState.session.gpsRecords);
        if(modeMain.appState.session.todayPoints != null && modeMain.appState.session.todayPoints.size()>0){
            // Today's rows come last, from the in-memory list, so points recorded this session
            // show without rereading the file.
            buildTagItems(modeMain.appState.session.todayPoints, tagItems);
        }
        if(tagItems.size() == 0){
            // A single No Data row, with no times and a count of 0, keeps the list from showing
            // empty when nothing was found.
            tagItems.add(new GpsRecord( "No Data", null, null,0));
        }
    }
    
    

}
