/*
 * Shows the pictures and movies of the local album folder in a four-column grid, opens one in the
 * single view, shares or deletes a chosen set, and leads to the other pages. Each onResume posts
 * 1051, which checks permissions and then runs setup message 2. Setup builds the views, starts or
 * reuses the background loop and sends 1025 (or 34 in one camera state). The flag set by 1025
 * makes the loop scan the folder and answer with 1026 or 1049. Selection lives in three
 * index-aligned lists (albumPaths, selectedFlags and fileTypes), read according to browseMode.
 * Toolbar images are loaded in onCreate before setup uses them and released in onDestroy before
 * the views.
 */
package com.main.Ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.camera.PacketHeader;
import com.main.state.GlobalFlags;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import com.main.util.UiDialog;
import com.main.ui.CheckListAdapter;
import com.main.ui.FileGridAdapter;
import com.main.ui.MediaFileScanner;

import info.mlap.wificamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grid page for the pictures and movies in the local album folder. All UI work runs on the handler
 * below, which is driven by message codes, while a background loop handles the jobs flagged in
 * appState.processFlags. Plain browsing is one mode and two selection modes (share and delete) sit on top
 * of it.
 */
public class UI_BrowseLocalMultiMain extends BaseActivity {
   /**
    * The application object, cast in setup message 2 and shared with the other pages. It holds
    * appState, the key mask, pendingAction and the camera link. It is null until setup runs, which
    * is why onPause, onKeyDown, onActivityResult and onUserInteraction test it first.
    */
   private UI_ModeMain modeMain = null;
   // Ends the background loop while the single view, which runs its own loop on the same flag word, is open.
   private boolean stopProcess = false;
   /**
    * Display size in pixels, read in onCreate before any view is built. All text sizes, spacings,
    * row heights and the grid cell size below are computed from these two numbers.
    */
   private int screenWidth = 0;
   private int screenHeight = 0;
   /**
    * Scanned by scanAlbum() on the background loop. The path is the external storage root
    * followed by "/DCIM/WiFiCamera/", where UI_ModeMain saves the downloaded files.
    */
   private String rootPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/WiFiCamera/";
   /**
    * Null means the grid must be built anew: initGrid only builds when this is null, and both case
    * 1026 and initViews null it to force a rebuild on the next 1026.
    */
   private GridView gridView = null;
   private LinearLayout toolbarLayout = null;
   private FrameLayout controlSettingLayout = null;
   private LinearLayout menuLayout = null;
   private LinearLayout menuBgLayout = null;
   private LinearLayout chooseTabLayout = null;
   private LinearLayout bottomLayout = null;
   private Button controlModeButton = null;
   private Button browseCameraModeButton = null;
   private Button geotaggingModeButton = null;
   private Button browsePictureModeButton = null;
   private Button settingButton = null;
   private Button deleteButton = null;
   private Button cancelButton = null;
   private Button selectAllButton = null;
   private TextView titleText = null;
   private TextView deleteNumberText = null;
   /**
    * Built by initGrid over albumPaths, selectedFlags and fileTypes. After the flags change,
    * setViewMode(browseMode) followed by refresh() redraws the cells.
    */
   private FileGridAdapter gridAdapter = null;
   /**
    * Result of the latest folder scan, sorted by full path. scanAlbum writes it on the background
    * loop, and case 1026 reads it on the UI thread and may adopt this very list as albumPaths.
    */
   private ArrayList<String> filePaths = null;
   /**
    * Paths the scanner reports for removal. scanAlbum deletes each of these files right after the
    * scan, before the page hears the result.
    */
   private ArrayList<String> deletePaths = null;
   private WifiManager wifiManager = null;
   /**
    * Full wake lock taken on each setup pass. It is released by pause message 4, by case 21 before
    * the single view opens, or by case 6 if it is still held.
    */
   private PowerManager.WakeLock wakeLock = null;
   /**
    * Index-aligned with appState.settings.albumPaths and fileTypes. Any removal has to be applied
    * to all three at the same index.
    */
   private ArrayList<Boolean> selectedFlags = null;
   /**
    * One entry per album path, set by initGrid from the file extension: 3 for mp4, 2 for avi, 1
    * for mov and 0 for anything else. Type 0 marks the entries that share mode may select.
    */
   private ArrayList<Integer> fileTypes = null;
   private ListView menuListView = null;
   /**
    * Set to 1 while the settings menu is open (case 1037) and back to 0 when case 1036 closes it.
    * The back key checks it before browseMode.
    */
   private int menuMode = 0;
   private CheckListAdapter menuAdapter = null;
   /**
    * Menu labels in display order: share photo, share movie, delete. Like menuOptionDisabled it is
    * static, and it is built once together with menuListView.
    */
   private static ArrayList<String> menuOptions = null;
   // true marks a menu option that cannot be chosen
   private static ArrayList<Boolean> menuOptionDisabled = null;
   /**
    * Selection behaviour. 0 browses and opens the single view on a tap, 1 is delete selection
    * (case 1039) and 2 is share selection (case 1038). The bottom button sends 1045 in mode 1 and
    * 1047 in any other mode.
    */
   private int browseMode = 0;
   /**
    * Icon beside the bottom button. It gets the share or the delete image from selectAction
    * whenever the bottom controls are built.
    */
   private ImageView deleteShareIcon = null;
   /**
    * Handler() with no argument binds to the looper of the thread creating it, so these cases run
    * on the UI thread. releaseViews() nulls this field, and handleAction then drops
    * messages.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         UI_ModeMain.log("UI_BrowseLocalMultiMain", "BrowseLocalMultiHandler_MSG: 0x" + Integer.toHexString(msg.what), 1);
         // Codes with no case below are only logged. Many cases end by enabling the full key mask
         // 0x0FFFFFFF, because the tap that sent them disabled every key.
         switch(msg.what) {
         case 1:
            // Disconnects the Wi-Fi link only when the connection state is 4, and clears that
            // state before the process is killed. Sent by the permission notice too, before case 2
            // has set modeMain.
            if (UI_BrowseLocalMultiMain.this.modeMain != null && UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 4) {
               UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState = 0;
               UI_BrowseLocalMultiMain.this.wifiManager.disconnect();
            }

            if (UI_BrowseLocalMultiMain.this.modeMain != null)
               UI_BrowseLocalMultiMain.this.modeMain.stopIdleCheck();
            android.os.Process.killProcess(android.os.Process.myPid());
            break;
         case 2:
            // Setup runs after the permission check on every resume, including a return from the
            // single view. It must therefore cope with running again: it takes a new wake lock and
            // rebuilds the view references each time.
            PowerManager pm = (PowerManager)UI_BrowseLocalMultiMain.this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A new lock is acquired on each pass, and message 4 releases it on pause.
            UI_BrowseLocalMultiMain.this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lexiconda");
            UI_BrowseLocalMultiMain.this.wakeLock.acquire();
            // modeMain is assigned before any statement below reads it, so these assignments
            // cannot be reordered.
            UI_BrowseLocalMultiMain.this.modeMain = (UI_ModeMain)UI_BrowseLocalMultiMain.this.getApplication();
            UI_BrowseLocalMultiMain.this.modeMain.appState.browseLocalMultiState = 0;
            UI_BrowseLocalMultiMain.this.modeMain.setCurrentScreen(UI_BrowseLocalMultiMain.this);
            UI_BrowseLocalMultiMain.this.modeMain.setListScreen(UI_BrowseLocalMultiMain.this);
            UI_BrowseLocalMultiMain.this.wifiManager = (WifiManager)UI_BrowseLocalMultiMain.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // initViews uses the screen size from onCreate, the drawables loaded there and
            // modeMain.fileDeleted, so it has to run after modeMain is set.
            UI_BrowseLocalMultiMain.this.initViews();
            // Starts a new loop only when there is none, when the existing thread carries another
            // page's name, or when it has ended (after a failed status read). Otherwise the
            // running loop is reused.
            if(UI_BrowseLocalMultiMain.this.modeMain.processThread == null || UI_BrowseLocalMultiMain.this.modeMain.processThread != null && !UI_BrowseLocalMultiMain.this.modeMain.processThread.getName().equals("BrowseLocalMultiProcess") || !UI_BrowseLocalMultiMain.this.modeMain.processThread.isAlive()) {
               UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags = 0L;
               UI_BrowseLocalMultiMain.this.stopProcess = false;
               UI_BrowseLocalMultiMain.this.modeMain.processThread = new Thread(UI_BrowseLocalMultiMain.this.processRunnable);
               UI_BrowseLocalMultiMain.this.modeMain.processThread.start();
               // The thread name compared in the condition above is set here, after start(). The
               // new loop reads stopProcess, which was reset to false just before.
               UI_BrowseLocalMultiMain.this.modeMain.processThread.setName("BrowseLocalMultiProcess");
            }

            // 0x0FFFFFFF enables every key bit, and pendingAction -1 means no tap is waiting for a
            // connection to finish.
            UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            UI_BrowseLocalMultiMain.this.modeMain.pendingAction = -1L;
            UI_BrowseLocalMultiMain.this.modeMain.startIdleCheck();
            // In this state the page offers to receive images (34, whose button sends 23) instead
            // of scanning. Only the else branch starts the album scan through 1025.
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 4 && UI_BrowseLocalMultiMain.this.modeMain.appState.selection.cameraMode == 2) {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(34);
            } else {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(1025);
            }
            break;
         case 4:
            // Pause path. Page state 1 keeps onPause from sending this again, and the wake lock
            // taken in case 2 is released here.
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(0);
            UI_BrowseLocalMultiMain.this.modeMain.appState.browseLocalMultiState = 1;
            UI_BrowseLocalMultiMain.this.wakeLock.release();
            break;
         case 6:
            // Leaves for the page in appState.launchIntent. The buttons are disabled first so nothing
            // else can be pressed during the switch.
            UI_BrowseLocalMultiMain.this.modeMain.setCurrentScreen(null);
            if(UI_BrowseLocalMultiMain.this.gridView != null) {
               UI_BrowseLocalMultiMain.this.gridView.setEnabled(false);
            }

            UI_BrowseLocalMultiMain.this.controlModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.browseCameraModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.geotaggingModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.browsePictureModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.modeMain.appState.browseLocalMultiState = 3;
            // Dropping the shared list makes the next visit of this page adopt a fresh scan,
            // through the first branch of case 1026 that handles a null albumPaths.
            UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths = null;
            if(!UI_BrowseLocalMultiMain.this.modeMain.isSwitching) {
               UI_BrowseLocalMultiMain.this.modeMain.isSwitching = true;
               // Page state 3 skips message 4, so the wake lock is released here, unless a pause
               // has already released it.
               if(UI_BrowseLocalMultiMain.this.wakeLock.isHeld()) {
                  UI_BrowseLocalMultiMain.this.wakeLock.release();
               }

               UI_BrowseLocalMultiMain.this.startActivity(UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent);
               UI_BrowseLocalMultiMain.this.finish();
            } else {
               // Another page is still switching, so this message is posted again every 100 ms
               // until isSwitching is cleared, as this page's onDestroy does.
               UI_BrowseLocalMultiMain.this.handleAction(6, 100L);
            }
            break;
         case 16:
            // Cases 16, 17, 22, 23 and 32 share one pattern: they store the target page in
            // launchIntent, then send 6 to leave through the common path.
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_WelcomeMain.class);
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(6);
            break;
         case 17:
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_RemoteCtrlMain.class);
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(6);
            break;
         case 18:
            // Cases 18 and 25 test the link state the same way. A camera mode other than 0 or -1,
            // or connect state 0, shows the hint and re-enables the keys. Connect state 4 goes
            // ahead. Any other state shows the connecting notice and starts the guard thread, and
            // case 4354 later replays the tap stored in pendingAction.
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.selection.cameraMode != 0 && UI_BrowseLocalMultiMain.this.modeMain.appState.selection.cameraMode != -1 || UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 0) {
               UI_BrowseLocalMultiMain.this.modeMain.pendingAction = -1L;
               UiDialog.showAlertWithButton(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.connect_to_camera_hint), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.ok), 0);
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            } else if(UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 4) {
               UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
               UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_BrowseDSCMultiMain.class);
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(6);
            } else {
               UiDialog.showAlert(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.connecting));
               UI_BrowseLocalMultiMain.this.modeMain.startGuardThread();
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }
            break;
         case 21:
            // Opens the single-image view on top of this page without finishing it. Page state 1
            // is set before the start so onPause skips message 4, and the wake lock is released
            // here as message 4 does; case 2 takes it again on the return.
            UI_BrowseLocalMultiMain.this.wakeLock.release();
            UI_BrowseLocalMultiMain.this.controlModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.browseCameraModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.geotaggingModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.browsePictureModeButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.settingButton.setEnabled(false);
            UI_BrowseLocalMultiMain.this.modeMain.appState.browseLocalMultiState = 1;
            UI_BrowseLocalMultiMain.this.stopProcess = true;
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_BrowseLocalSingleMain.class);
            // The page is not finished, so on return onResume runs the permission check and setup
            // 2 again. Setup then starts a new loop if processThread is no longer this page's live
            // loop.
            UI_BrowseLocalMultiMain.this.startActivity(UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent);
            break;
         case 22:
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_GeoTaggingMain.class);
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(6);
            break;
         case 23:
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_ReceiveFileMain.class);
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(6);
            break;
         case 25:
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.selection.cameraMode != 0 && UI_BrowseLocalMultiMain.this.modeMain.appState.selection.cameraMode != -1 || UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 0) {
               UI_BrowseLocalMultiMain.this.modeMain.pendingAction = -1L;
               UiDialog.showAlertWithButton(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.connect_to_camera_hint), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.ok), 0);
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            } else if(UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 4) {
               // For flag 2 the loop reads the camera status. A successful read sends 17, which
               // opens the remote control page, and a failed read sends 4353.
               UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags |= 2L;
            } else {
               UiDialog.showAlert(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.connecting));
               UI_BrowseLocalMultiMain.this.modeMain.startGuardThread();
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }
            break;
         case 32:
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent = new Intent();
            UI_BrowseLocalMultiMain.this.modeMain.appState.launchIntent.setClass(UI_BrowseLocalMultiMain.this, UI_TimeSyncMain.class);
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(6);
            break;
         case 34:
            // The button of this dialog sends 23, which opens the receive page.
            UiDialog.showAlertWithButton(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.receive_img_from_camera), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.start), 23);
            break;
         case 35:
            // This is a status refresh only: the loop stores the camera values without changing
            // the page.
            UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags |= 4096L;
            break;
         case 1025:
            // Page state 2049 holds while the scan runs, and case 1026 sets it back to 0.
            UI_BrowseLocalMultiMain.this.modeMain.appState.browseLocalMultiState = 2049;
            UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags |= 1L;
            break;
         case 1026:
            UI_BrowseLocalMultiMain.this.titleText.setVisibility(View.INVISIBLE);
            UI_BrowseLocalMultiMain.this.settingButton.setVisibility(View.VISIBLE);
            UI_ModeMain.log("UI_BrowseLocalMultiMain", "listOriginalFilePath:" + UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths, 1);
            // Example: on the first visit albumPaths is null, so the 12 scanned paths become
            // albumPaths and initGrid below builds 12 cells.
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths == null) {
               UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths = UI_BrowseLocalMultiMain.this.filePaths;
               UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.size());
            } else if(UI_BrowseLocalMultiMain.this.filePaths.size() < UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.size()) {
               // A scan shorter than the held list, say 10 files against 12, means files are gone.
               // The scanned list then replaces albumPaths, the grid is rebuilt and the deletion
               // mark is cleared.
               UI_ModeMain.log("UI_BrowseLocalMultiMain", "listOriginalFilePath:" + UI_BrowseLocalMultiMain.this.filePaths.size() + " sBrowse.listOriginalFilePath:" + UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.size(), 1);
               UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths = UI_BrowseLocalMultiMain.this.filePaths;
               UI_BrowseLocalMultiMain.this.gridAdapter.clearImages();
               // The adapter and the flag lists hold the old list, so initGrid below builds them anew.
               UI_BrowseLocalMultiMain.this.gridView = null;
               UI_BrowseLocalMultiMain.this.modeMain.postDelayedAction(1046, 500L);
               UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.size());
               UI_BrowseLocalMultiMain.this.modeMain.fileDeleted = false;
            } else if(UI_BrowseLocalMultiMain.this.modeMain.fileDeleted) {
               // albumPaths is not touched in this branch. Each index in modeMain.deletedPositions
               // is removed from selectedFlags and fromfileTypes in list order, and the positions
               // are then cleared.
               for(int i = 0; i < UI_BrowseLocalMultiMain.this.modeMain.deletedPositions.size(); ++i) {
                  UI_ModeMain.log("UI_BrowseLocalMultiMain", "modeMain.deleteList.size() : " + UI_BrowseLocalMultiMain.this.modeMain.deletedPositions.size(), 1);
                  if(UI_BrowseLocalMultiMain.this.selectedFlags != null) {
                     UI_BrowseLocalMultiMain.this.selectedFlags.remove(UI_BrowseLocalMultiMain.this.modeMain.deletedPositions.get(i).intValue());
                  }

                  if(UI_BrowseLocalMultiMain.this.fileTypes != null) {
                     UI_BrowseLocalMultiMain.this.fileTypes.remove(UI_BrowseLocalMultiMain.this.modeMain.deletedPositions.get(i).intValue());
                  }
               }

               UI_BrowseLocalMultiMain.this.modeMain.deletedPositions.clear();
               if(UI_BrowseLocalMultiMain.this.gridAdapter != null) {
                  UI_BrowseLocalMultiMain.this.gridAdapter.clearImages();
               }

               // The grid refreshes at 500 ms. It is shown again at 1000 ms, because initViews hid
               // it when fileDeleted was set.
               UI_BrowseLocalMultiMain.this.modeMain.postDelayedAction(1046, 500L);
               UI_BrowseLocalMultiMain.this.modeMain.postDelayedAction(1050, 1000L);
               UI_BrowseLocalMultiMain.this.modeMain.fileDeleted = false;
            } else {
               // With the same number of files or more than the held list and nothing deleted, the
               // held albumPaths stays in place and only the counter is refreshed.
               UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.size());
            }

            // Builds the grid only when gridView is null, which is the first load, a shorter scan, or
            // after initViews dropped it.
            UI_BrowseLocalMultiMain.this.initGrid();
            // Page state 0 ends the scan phase that 1025 started.
            UI_BrowseLocalMultiMain.this.modeMain.appState.browseLocalMultiState = 0;
            break;
         case 1034:
            UiDialog.showAlert(UI_BrowseLocalMultiMain.this, false, false, null, null);
            UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            break;
         case 1036:
            if(UI_BrowseLocalMultiMain.this.gridView != null) {
               UI_BrowseLocalMultiMain.this.gridView.setEnabled(true);
            }

            UI_BrowseLocalMultiMain.this.menuLayout.setVisibility(View.INVISIBLE);
            // The selection bars are swapped back for the toolbar only when both are showing,
            // which happens only after a selection mode was opened.
            if(UI_BrowseLocalMultiMain.this.chooseTabLayout != null && UI_BrowseLocalMultiMain.this.chooseTabLayout.getVisibility() == View.VISIBLE && UI_BrowseLocalMultiMain.this.bottomLayout.getVisibility() == View.VISIBLE) {
               UI_BrowseLocalMultiMain.this.chooseTabLayout.setVisibility(View.INVISIBLE);
               UI_BrowseLocalMultiMain.this.bottomLayout.setVisibility(View.INVISIBLE);
               UI_BrowseLocalMultiMain.this.controlSettingLayout.setVisibility(View.VISIBLE);
               UI_BrowseLocalMultiMain.this.toolbarLayout.setVisibility(View.VISIBLE);
            }

            UI_BrowseLocalMultiMain.this.settingButton.setEnabled(true);
            UI_BrowseLocalMultiMain.this.browseMode = 0;
            UI_BrowseLocalMultiMain.this.menuMode = 0;
            // Clears every selection flag and returns the adapter to plain view. This is skipped
            // when no grid has been built yet.
            if(UI_BrowseLocalMultiMain.this.gridAdapter != null && UI_BrowseLocalMultiMain.this.selectedFlags != null) {
               UI_BrowseLocalMultiMain.this.gridAdapter.setViewMode(UI_BrowseLocalMultiMain.this.browseMode);

               for(int i = 0; i < UI_BrowseLocalMultiMain.this.selectedFlags.size(); ++i) {
                  UI_BrowseLocalMultiMain.this.selectedFlags.set(i, Boolean.valueOf(false));
               }

               UI_BrowseLocalMultiMain.this.gridAdapter.refresh();
               GlobalFlags.selectAllNext = false;
            }

            // The "share movie" menu option sets videoOnly, so closing the menu opens the single
            // view at index 0 instead of re-enabling the buttons.
            if(UI_BrowseLocalMultiMain.this.modeMain.videoOnly) {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(21);
            } else {
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }
            break;
         case 1037:
            UI_BrowseLocalMultiMain.this.menuMode = 1;
            UI_BrowseLocalMultiMain.this.showMenu();
            break;
         case 1038:
            UI_BrowseLocalMultiMain.this.menuLayout.setVisibility(View.INVISIBLE);
            // Share mode: the toolbar is hidden and the bottom bar is built with the share label,
            // because the menu set selectAction 0. The counter shows how many cells are already
            // selected.
            UI_BrowseLocalMultiMain.this.gridView.setEnabled(true);
            UI_BrowseLocalMultiMain.this.controlSettingLayout.setVisibility(View.INVISIBLE);
            UI_BrowseLocalMultiMain.this.toolbarLayout.setVisibility(View.INVISIBLE);
            UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.selectedFlags.size());
            UI_BrowseLocalMultiMain.this.browseMode = 2;
            UI_BrowseLocalMultiMain.this.gridAdapter.setViewMode(UI_BrowseLocalMultiMain.this.browseMode);
            UI_BrowseLocalMultiMain.this.gridAdapter.refresh();
            UI_BrowseLocalMultiMain.this.initBottomControls();
            UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            UI_BrowseLocalMultiMain.this.settingButton.setEnabled(true);
            GlobalFlags.selectAllNext = true;
            break;
         case 1039:
            // Delete mode works like 1038 but uses browseMode 1, so any file, including a cell
            // whose thumbnail failed to load, can be toggled.
            UI_BrowseLocalMultiMain.this.gridView.setEnabled(true);
            UI_BrowseLocalMultiMain.this.menuLayout.setVisibility(View.INVISIBLE);
            UI_BrowseLocalMultiMain.this.controlSettingLayout.setVisibility(View.INVISIBLE);
            UI_BrowseLocalMultiMain.this.toolbarLayout.setVisibility(View.INVISIBLE);
            UI_BrowseLocalMultiMain.this.browseMode = 1;
            UI_BrowseLocalMultiMain.this.initBottomControls();
            UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.selectedFlags.size());
            UI_BrowseLocalMultiMain.this.settingButton.setEnabled(true);
            GlobalFlags.selectAllNext = true;
            break;
         case 1040:
            // Deletes the files at once. 500 ms later, 1046 resumes the adapter and 1036 leaves
            // delete mode.
            UI_BrowseLocalMultiMain.this.deleteSelectedFiles();
            UI_BrowseLocalMultiMain.this.modeMain.postDelayedAction(1046, 500L);
            break;
         case 1043:
            // setAllSelected skips movies in share mode. The button then offers unselect-all, and
            // the counter shows the new total.
            UI_BrowseLocalMultiMain.this.setAllSelected(true);
            UI_BrowseLocalMultiMain.this.gridAdapter.setViewMode(UI_BrowseLocalMultiMain.this.browseMode);
            UI_BrowseLocalMultiMain.this.gridAdapter.refresh();
            GlobalFlags.selectAllNext = false;
            UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.selectedFlags.size());
            UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            break;
         case 1044:
            // Clears every flag in either mode, so the button offers select-all again.
            UI_BrowseLocalMultiMain.this.setAllSelected(false);
            UI_BrowseLocalMultiMain.this.gridAdapter.refresh();
            GlobalFlags.selectAllNext = true;
            UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.selectedFlags.size());
            UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            break;
         case 1045:
            // Counts the selected cells. With none, the tap only re-enables the keys. Otherwise
            // the dialog's Delete button sends 1040 and its Cancel button sends 1036.
            int deleteCount = 0;
            if(UI_BrowseLocalMultiMain.this.selectedFlags != null) {
               for(int i = 0; i < UI_BrowseLocalMultiMain.this.selectedFlags.size(); ++i) {
                  if(UI_BrowseLocalMultiMain.this.selectedFlags.get(i).booleanValue()) {
                     ++deleteCount;
                  }
               }
            }

            if(deleteCount > 0) {
               String[] buttonStrings = new String[]{UI_BrowseLocalMultiMain.this.getResources().getString(R.string.delete), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.cancel)};
               int[] buttonMessages = new int[]{1040, 1036};
               UiDialog.showAlertTwoButtons(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.delete_selected_file), buttonStrings, buttonMessages);
            } else {
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }
            break;
         case 1046:
            UI_BrowseLocalMultiMain.this.gridAdapter.resume();
            // Always ends by sending 1036, so the page returns to plain browsing. With an empty
            // album it first shows the no-image title through 1049.
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.size() == 0) {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(1049);
            }

            UI_BrowseLocalMultiMain.this.modeMain.sendAction(1036);
            GlobalFlags.selectAllNext = false;
            break;
         case 1047:
            // Selected paths are collected in grid order. A share of cells 0 and 2 sends those two
            // files in that order.
            ArrayList<String> shares = new ArrayList();

            for(int i = 0; i < UI_BrowseLocalMultiMain.this.selectedFlags.size(); ++i) {
               if(UI_BrowseLocalMultiMain.this.selectedFlags.get(i).booleanValue()) {
                  shares.add(UI_BrowseLocalMultiMain.this.modeMain.appState.settings.albumPaths.get(i));
               }
            }

            if(shares.size() > 0) {
               Intent intent = UI_BrowseLocalMultiMain.this.createShareIntent(shares);
               // Request code 2 is answered in onActivityResult, which posts 1048 to leave share
               // mode. The keys stay disabled until that happens.
               UI_BrowseLocalMultiMain.this.startActivityForResult(intent, 2);
            } else {
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }
            break;
         case 1048:
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(1036);
            break;
         case 1049:
            // Empty album view: the no-image title takes the place of the menu button.
            UI_BrowseLocalMultiMain.this.titleText.setVisibility(View.VISIBLE);
            UI_BrowseLocalMultiMain.this.settingButton.setVisibility(View.INVISIBLE);
            break;
         case 1050:
            if(UI_BrowseLocalMultiMain.this.gridView != null) {
               UI_BrowseLocalMultiMain.this.gridView.setVisibility(View.VISIBLE);
            }
            break;
         case 1051:
            // The permission check runs on each resume. It ends either in setup message 2 once
            // every permission is granted, or in the system request.
            UI_BrowseLocalMultiMain.this.checkPermissions();
            break;
         case 4353:
            // Handled only while connect state is 4, so a repeated message does nothing. The
            // camera session is closed only in AP mode, and then the link state is reset and Wi-Fi
            // is disconnected before the offline notice is shown.
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState == 4) {
               UI_BrowseLocalMultiMain.this.modeMain.appState.selection.connectState = 0;
               if(UI_BrowseLocalMultiMain.this.modeMain.apMode) {
                  UI_BrowseLocalMultiMain.this.modeMain.camera.stopUdpReceive();
                  UI_BrowseLocalMultiMain.this.modeMain.camera.closeSession();
               }

               UI_BrowseLocalMultiMain.this.modeMain.reset();
               UI_BrowseLocalMultiMain.this.wifiManager.disconnect();
               UI_BrowseLocalMultiMain.this.modeMain.stopIdleCheck();
               UiDialog.showAlertWithButton(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.connect_offline), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.ok), 0);
            }
            break;
         case 4354:
            UiDialog.showAlert(UI_BrowseLocalMultiMain.this, false, false, null, null);
            // Replays the tap stored in pendingAction: 2 was the remote shutter button (25) and 4
            // was the camera link button (18). Any other value only closes the dialog.
            if(UI_BrowseLocalMultiMain.this.modeMain.pendingAction == 2L) {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(25);
            } else if(UI_BrowseLocalMultiMain.this.modeMain.pendingAction == 4L) {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(18);
            }
            break;
         case 4355:
            // Drops the waiting tap so that a later 4354 replays nothing, and shows the connect
            // hint.
            UI_BrowseLocalMultiMain.this.modeMain.pendingAction = -1L;
            UiDialog.showAlertWithButton(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.connect_to_camera_hint), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.ok), 0);
            break;
         case 4357:
            // The locked notice has button message 1, which ends the app. Every key bit is
            // disabled while it is shown.
            UiDialog.showAlertWithButtonLocked(UI_BrowseLocalMultiMain.this, true, false, null, UI_BrowseLocalMultiMain.this.getResources().getString(R.string.massstorage_hint), UI_BrowseLocalMultiMain.this.getResources().getString(R.string.ok), 1, true);
            UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
         }

      }
   };
   // Background loop handling the process flag bits: 1 = load file list, 2 = query camera status for remote shutter, 0x1000 = refresh camera status
   public Runnable processRunnable = new Runnable() {
      @Override
      public void run() {
         // Runs until stopProcess is set, by case 21 or onDestroy. When no flag is set it polls
         // every 20 ms.
         while(UI_BrowseLocalMultiMain.this.modeMain != null && !UI_BrowseLocalMultiMain.this.stopProcess) {
            if(UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags == 0L) {
               try {
                  Thread.sleep(20L);
               } catch (InterruptedException e) {
                  UI_ModeMain.log("UI_BrowseLocalMultiMain", "BrowseLocalMultiProcess sleep Exception", 0);
                  e.printStackTrace();
               }
            } else {
               UI_ModeMain.log("UI_BrowseLocalMultiMain", "BrowseLocalMultiProcess Flag: 0x" + Long.toHexString(UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags), 0);
               // Only one job runs per pass, in the order flag 1, then 2, then 0x1000. With 1 and
               // 2 both set, the scan runs first and the status read happens on the next pass.
               if((UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags & 1L) > 0L) {
                  // XOR clears the bit because it was just tested as set. It is cleared before the
                  // job runs, so a new request set during the job is kept for a later pass.
                  UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags ^= 1L;
                  UI_BrowseLocalMultiMain.this.scanAlbum();
               } else {
                  PacketHeader header;
                  if((UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags & 2L) > 0L) {
                     UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags ^= 2L;
                     // A non-null header has its six values copied into appState.config before 17
                     // leaves for the remote control page.
                     header = UI_BrowseLocalMultiMain.this.modeMain.camera.getDeviceStatus();
                     if(header != null) {
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.battery = header.battery;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.remainNum = header.remainNum;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.timestamp = header.timestamp;
                        UI_BrowseLocalMultiMain.this.modeMain.sendAction(17);
                     } else {
                        UI_BrowseLocalMultiMain.this.modeMain.sendAction(4353);
                        // break exits the while loop, not the if, so this thread ends right after
                        // sending 4353.
                        break;
                     }
                  } else if((UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags & 4096L) > 0L) {
                     // Same status read as flag 2, but it only stores and logs the values and
                     // stays on this page.
                     UI_BrowseLocalMultiMain.this.modeMain.appState.processFlags ^= 4096L;
                     header = UI_BrowseLocalMultiMain.this.modeMain.camera.getDeviceStatus();
                     if(header != null) {
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.battery = header.battery;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.remainNum = header.remainNum;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                        UI_BrowseLocalMultiMain.this.modeMain.appState.config.timestamp = header.timestamp;
                        UI_ModeMain.log("UI_BrowseLocalMultiMain", "modeMain.gsUI.sSetup.nRemainNum:" + UI_BrowseLocalMultiMain.this.modeMain.appState.config.remainNum, 2);
                     } else {
                        UI_BrowseLocalMultiMain.this.modeMain.sendAction(4353);
                        break;
                     }
                  }
               }
            }
         }

      }
   };
   /**
    * Ordinals of every ImageId this page draws. onCreate loads them all, the init methods fetch
    * them through getDrawable, and releaseImages frees them and nulls this array, so they are
    * loaded once per page instance.
    */
   private int[] toolbarResIds = new int[]{ImageId.BROWSE_MULTI_TOOLBAR_BG.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_SELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_UNSELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_DISABLE.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_GEOTAGGING_SELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_GEOTAGGING_UNSELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_MYALBUM_SELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_SELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_UNSELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_DISABLE.ordinal(), ImageId.BROWSE_MULTI_SETTING_BG.ordinal(), ImageId.BROWSE_MULTI_SETTING_SELECT.ordinal(), ImageId.BROWSE_MULTI_SETTING_UNSELECT.ordinal(), ImageId.BROWSE_MULTI_SETTINGCHOOSE_BG.ordinal(), ImageId.BROWSE_MULTI_SELECTALL_SELECT.ordinal(), ImageId.BROWSE_MULTI_SELECTALL_UNSELECT.ordinal(), ImageId.BROWSE_MULTI_UNSELECTALL_SELECT.ordinal(), ImageId.BROWSE_MULTI_UNSELECTALL_UNSELECT.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_DELETE.ordinal(), ImageId.BROWSE_MULTI_TOOLBAR_SHARE.ordinal()};

   /**
    * Opens the settings menu for case 1037. The grid is disabled while the menu shows, and case
    * 1036 enables it again.
    */
   private void showMenu() {
      if(this.gridView != null) {
         this.gridView.setEnabled(false);
      }

      int i;
      if(menuOptionDisabled == null) {
         menuOptionDisabled = new ArrayList();
      }

      boolean hasMovie = false;

      // hasMovie turns true at the first path whose extension is not jpg: for [a.jpg, b.MP4] the
      // loop stops at index 1. A path with no dot yields its whole lowercased path as the
      // extension, which also counts as a movie.
      for(i = 0; i < this.modeMain.appState.settings.albumPaths.size(); ++i) {
         String filePath = this.modeMain.appState.settings.albumPaths.get(i);
         String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
         if(!extension.equals("jpg")) {
            hasMovie = true;
            break;
         }
      }

      // The disabled list is refilled in place for share photo, share movie and delete. Share
      // movie is disabled only when every album file is a jpg.
      menuOptionDisabled.clear();
      if(hasMovie) {
         menuOptionDisabled.add(Boolean.valueOf(false));
         menuOptionDisabled.add(Boolean.valueOf(false));
         menuOptionDisabled.add(Boolean.valueOf(false));
      } else {
         menuOptionDisabled.add(Boolean.valueOf(false));
         menuOptionDisabled.add(Boolean.valueOf(true));
         menuOptionDisabled.add(Boolean.valueOf(false));
      }

      this.menuLayout.setVisibility(View.VISIBLE);
      // The list view and its adapter are built on the first opening only. Later openings only
      // refresh the adapter.
      if(this.menuListView == null) {
         menuOptions = new ArrayList();
         menuOptions.add(this.getResources().getString(R.string.option_share_photo));
         menuOptions.add(this.getResources().getString(R.string.option_share_movie));
         menuOptions.add(this.getResources().getString(R.string.delete));
         TextView title = (TextView)this.findViewById(R.id.browsePicture_menu_title);
         title.setText(R.string.setting);
         // Title size in sp is screenHeight / 50 in whole pixels, divided by density and rounded.
         // Example: 1920 / 50 = 38, 38 / 3.0 = 12.67, and adding 0.5 then truncating gives 13.
         i = (int)((this.screenHeight / 50) / this.getResources().getDisplayMetrics().density + 0.5F);
         title.setTextSize(i);
         title.setPadding(this.screenWidth / 40, 0, 0, 0);
         this.menuListView = (ListView)this.findViewById(R.id.browsePicture_menu_listOption);
         this.menuListView.setEnabled(true);
         this.menuListView.setBackgroundColor(0);
         // The row height passed to the adapter is 4/47 of the screen height. For 1920 that is
         // 7680 / 47 = 163 px.
         this.menuAdapter = new CheckListAdapter(this, menuOptions, menuOptionDisabled, this.screenHeight * 4 / 47);
         this.menuListView.setAdapter(this.menuAdapter);
         this.menuListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               // Returning true for ACTION_MOVE consumes drags, so the three-row list never
               // scrolls, while taps still reach the item click listener.
               return event.getAction() == MotionEvent.ACTION_MOVE;
            }
         });
         this.menuListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowID) {
               // Taps on disabled options are ignored. Option 0 enters share mode and option 2
               // enters delete mode. Option 1 sets videoOnly and index 0 and relies on case 1036
               // seeing videoOnly.
               if(!UI_BrowseLocalMultiMain.menuOptionDisabled.get(position).booleanValue()) {
                  if(position == 0) {
                     UI_BrowseLocalMultiMain.this.modeMain.appState.emptyConfig.selectAction = 0;
                     UI_BrowseLocalMultiMain.this.modeMain.sendAction(1038);
                  } else if(position == 1) {
                     UI_BrowseLocalMultiMain.this.modeMain.videoOnly = true;
                     UI_BrowseLocalMultiMain.this.modeMain.appState.settings.currentIndex = 0;
                     UI_BrowseLocalMultiMain.this.modeMain.sendAction(1036);
                  } else {
                     UI_BrowseLocalMultiMain.this.modeMain.appState.emptyConfig.selectAction = 1;
                     UI_BrowseLocalMultiMain.this.modeMain.sendAction(1039);
                  }
               }

            }
         });
      } else {
         this.menuAdapter.refresh();
      }

   }

   /**
    * Shows the number of true selectedFlags followed by a space, for example "2 " for [true,
    * false, true]. With checkmode 0 or no flag list it shows "0 ".
    */
   private void updateCountText(int checkmode, int total) {
      int count = 0;
      if(checkmode != 0 && this.selectedFlags != null) {
         for(int i = 0; i < this.selectedFlags.size(); ++i) {
            if(this.selectedFlags.get(i).booleanValue()) {
               ++count;
            }
         }
      }

      UI_ModeMain.log("UI_BrowseLocalMultiMain", "setCountText:" + count, 2);
      this.deleteNumberText.setText(count + " ");
   }

   /**
    * Selecting in share mode (2) marks only type-0 entries and leaves the flags of movies as they
    * were. In the other modes, and whenever flags are cleared, every entry is set. Always returns
    * true.
    */
   private boolean setAllSelected(boolean selected) {
      for(int i = 0; i < this.selectedFlags.size(); ++i) {
         if(selected) {
            if(this.browseMode == 2) {
               if(this.fileTypes.get(i).intValue() == 0) {
                  this.selectedFlags.set(i, Boolean.valueOf(true));
               }
            } else {
               this.selectedFlags.set(i, Boolean.valueOf(true));
            }
         } else {
            this.selectedFlags.set(i, Boolean.valueOf(false));
         }
      }

      return true;
   }

   /**
    * Requests the whole PermissionList.PERMISSIONS set (request code 300) as soon as one is denied, where
    * -1 is PERMISSION_DENIED. When all are granted it goes straight to setup message 2.
    */
   private void checkPermissions() {
      String[] permissions = PermissionList.PERMISSIONS;
      int count = permissions.length;

      // Checks each permission in turn and asks for the full set at the first denial. The answer
      // arrives in onRequestPermissionsResult, which sends setup 2 itself.
      for(int i = 0; i < count; ++i) {
         String permission = permissions[i];
         if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, PermissionList.PERMISSIONS, 300);
            return;
         }
      }

      this.handleAction(2, 0L);
   }

   /**
    * Must run before any init method calls ImageLoader.getDrawable on these ids. onCreate calls it
    * before the first setup message can arrive.
    */
   private void loadToolbarImages() {
      ImageLoader.loadImages(this, this.toolbarResIds);
   }

   /**
    * Runs once, from onDestroy. View backgrounds are cleared first, then the image set is released
    * and toolbarResIds is nulled, so this must not run twice.
    */
   private void releaseImages() {
      this.menuBgLayout.setBackgroundDrawable(null);
      this.toolbarLayout.setBackgroundDrawable(null);
      this.controlModeButton.setBackgroundDrawable(null);
      this.browseCameraModeButton.setBackgroundDrawable(null);
      this.geotaggingModeButton.setBackgroundDrawable(null);
      this.browsePictureModeButton.setBackgroundDrawable(null);
      this.controlSettingLayout.setBackgroundDrawable(null);
      this.settingButton.setBackgroundDrawable(null);
      if(this.deleteShareIcon != null) {
         this.deleteShareIcon.setBackgroundDrawable(null);
      }

      if(this.chooseTabLayout != null) {
         this.chooseTabLayout.setBackgroundDrawable(null);
      }

      if(this.bottomLayout != null) {
         this.bottomLayout.setBackgroundDrawable(null);
      }

      ImageLoader.releaseImages(this.toolbarResIds);
      this.toolbarResIds = null;
   }

   /**
    * Drops views, listeners and lists. Nulling handler makes later handleAction calls do
    * nothing.
    */
   private void releaseViews() {
      // The grid is cut from its adapter and listeners before the reference is dropped. The
      // bottom-bar buttons exist only if a selection mode was opened, hence their null checks.
      if(this.gridView != null) {
         this.gridView.setAdapter(null);
         this.gridView.setOnItemClickListener(null);
         this.gridView.setOnItemLongClickListener(null);
         this.gridView = null;
      }

      this.toolbarLayout = null;
      this.controlModeButton.setOnTouchListener(null);
      this.controlModeButton.setOnClickListener(null);
      this.controlModeButton = null;
      this.browseCameraModeButton.setOnTouchListener(null);
      this.browseCameraModeButton.setOnClickListener(null);
      this.browseCameraModeButton = null;
      this.geotaggingModeButton.setOnTouchListener(null);
      this.geotaggingModeButton.setOnClickListener(null);
      this.geotaggingModeButton = null;
      this.browsePictureModeButton.setOnTouchListener(null);
      this.browsePictureModeButton.setOnClickListener(null);
      this.browsePictureModeButton = null;
      this.settingButton.setOnTouchListener(null);
      this.settingButton.setOnClickListener(null);
      this.settingButton = null;
      if(this.deleteButton != null) {
         this.deleteButton.setOnTouchListener(null);
         this.deleteButton.setOnClickListener(null);
         this.deleteButton = null;
      }

      if(this.cancelButton != null) {
         this.cancelButton.setOnTouchListener(null);
         this.cancelButton.setOnClickListener(null);
         this.cancelButton = null;
      }

      if(this.selectAllButton != null) {
         this.selectAllButton.setOnTouchListener(null);
         this.selectAllButton.setOnClickListener(null);
         this.selectAllButton = null;
      }

      this.menuLayout = null;
      this.menuBgLayout = null;
      this.deleteNumberText = null;
      if(this.gridAdapter != null) {
         this.gridAdapter.destroy();
         this.gridAdapter = null;
      }

      this.filePaths = null;
      this.wifiManager = null;
      this.wakeLock = null;
      this.selectedFlags = null;
      this.fileTypes = null;
      this.handler = null;
      this.processRunnable = null;
   }

   /**
    * Builds the toolbar, menu and text parts on every setup pass. The grid itself is left to
    * initGrid, which runs after the scan.
    */
   private void initViews() {
      this.initMenuLayout();
      this.initToolbar();
      this.initSettingLayout();
      this.initRemoteShutterButton();
      this.initCameraLinkButton();
      this.initGeotaggingButton();
      this.initAlbumButton();
      this.initSettingButton();
      this.initDeleteCountText();
      this.initTitleText();
      // After a deletion the existing grid is hidden and its reference dropped, so initGrid in
      // case 1026 builds a fresh one over the trimmed lists.
      if(this.modeMain.fileDeleted) {
         this.gridView = (GridView)this.findViewById(R.id.browsePicture_gridview);
         this.gridView.setVisibility(View.INVISIBLE);
         this.gridView = null;
      }

   }

   private void initDeleteCountText() {
      this.deleteNumberText = (TextView)this.findViewById(R.id.browsePicture_DeleteNumber);
      float scale = this.getResources().getDisplayMetrics().density;
      // Counter size is (screenHeight / 32) / density, truncated: 1920 / 32 = 60, and 60 / 3.0
      // gives 20 sp.
      int textSize = (int)((this.screenHeight / 32) / scale);
      this.deleteNumberText.setTextSize(textSize);
      this.deleteNumberText.setText("");
   }

   /**
    * Hidden until 1049 reports an empty album. Its size is (screenHeight / 25) / density,
    * truncated: 1920 gives 76 / 3.0, which is 25 sp.
    */
   private void initTitleText() {
      this.titleText = (TextView)this.findViewById(R.id.browsePicture_TitleText);
      this.titleText.setVisibility(View.INVISIBLE);
      float scale = this.getResources().getDisplayMetrics().density;
      int textSize = (int)((this.screenHeight / 25) / scale);
      this.titleText.setTextSize(textSize);
      this.titleText.setText(R.string.no_image);
   }

   /**
    * Runs on the background loop for flag 1. It replaces filePaths with a new list, so case 1026
    * always compares a fresh scan against the held albumPaths.
    */
   private void scanAlbum() {
      this.filePaths = null;
      this.filePaths = new ArrayList();
      this.filePaths.clear();
      this.deletePaths = new ArrayList();
      this.deletePaths.clear();
      MediaFileScanner scanner = new MediaFileScanner();
      // The scanner fills both lists from rootPath: files to show go into filePaths and files to
      // remove go into deletePaths.
      scanner.scanDirectory(this.rootPath, this.filePaths, this.deletePaths);
      // String.compareTo orders by character code, so "IMG_10.jpg" sorts before "IMG_9.jpg" and
      // uppercase names come before lowercase ones.
      Collections.sort(this.filePaths, new Comparator() {
         public int compareStrings(String a, String b) {
            return a.compareTo(b);
         }

         @Override
         public int compare(Object a, Object b) {
            return this.compareStrings((String)a, (String)b);
         }
      });

      for(int i = 0; i < this.deletePaths.size(); ++i) {
         UI_ModeMain.log("UI_BrowseLocalMultiMain", "delete path:" + this.deletePaths.get(i) + "  size : " + this.deletePaths.size(), 2);
         File file = new File(this.deletePaths.get(i));
         file.delete();
      }

      // An empty scan shows the no-image title through 1049, unless a file was deleted, because
      // then 1026 must still trim the flag lists.
      if(!this.modeMain.fileDeleted && this.filePaths.size() == 0) {
         this.modeMain.sendAction(1049);
      } else {
         this.modeMain.sendAction(1026);
      }

   }

   /**
    * True when every selectable cell is selected. In share mode, movies and cells whose thumbnail
    * failed are skipped: flags [true, false] with types [0, 3] give true. An empty list also gives
    * true.
    */
   private boolean isAllSelected() {
      boolean allSelected = true;

      for(int i = 0; i < this.selectedFlags.size(); ++i) {
         if(this.browseMode == 2) {
            if(!this.selectedFlags.get(i).booleanValue() && this.fileTypes.get(i).intValue() == 0 && !this.gridAdapter.isLoadFailed(i)) {
               allSelected = false;
               break;
            }
         } else if(!this.selectedFlags.get(i).booleanValue()) {
            allSelected = false;
            break;
         }
      }

      return allSelected;
   }

   /**
    * Runs on the UI thread for 1040. Each selected path goes through the media store, the image
    * table for jpg and the video table otherwise. A row matched by path is deleted by content id,
    * and when no row matches, the file is deleted directly.
    */
   private void deleteSelectedFiles() {
      for(int i = 0; i < this.selectedFlags.size(); ++i) {
         if(this.selectedFlags.get(i).booleanValue()) {
            String filePath = this.modeMain.appState.settings.albumPaths.get(i);
            File file = new File(filePath);
            String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
            if(extension.equals("jpg")) {
               Uri uri = Uri.fromFile(file);
               String[] projection = new String[]{"_id"};
               String[] selectionArgs = new String[]{filePath};
               if(uri != null) {
                  // Looks up the _id of the row whose _data column equals the path. Only the first
                  // match is used.
                  Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", selectionArgs, null);
                  if(cursor != null && cursor.moveToFirst()) {
                     long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                     UI_ModeMain.log("UI_BrowseLocalMultiMain", "Delete image id : " + id, 2);
                     Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                     this.getContentResolver().delete(deleteUri, null, null);
                  } else {
                     file.delete();
                  }

                  if(cursor != null) {
                     cursor.close();
                  }
               }
            } else {
               Uri uri = Uri.fromFile(file);
               String[] projection = new String[]{"_id"};
               String[] selectionArgs = new String[]{filePath};
               if(uri != null) {
                  Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", selectionArgs, null);
                  if(cursor != null && cursor.moveToFirst()) {
                     long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                     UI_ModeMain.log("UI_BrowseLocalMultiMain", "Delete video id : " + id, 2);
                     Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                     this.getContentResolver().delete(deleteUri, null, null);
                  } else {
                     file.delete();
                  }

                  if(cursor != null) {
                     cursor.close();
                  }
               }
            }
         }
      }

      this.gridAdapter.clearImages();

      // Removal runs from the end so that earlier indexes stay valid. With cells 1 and 3 of 5
      // selected, index 3 goes first and then index 1; in forward order the second target would
      // have moved to index 2.
      for(int i = this.selectedFlags.size() - 1; i >= 0; --i) {
         if(this.selectedFlags.get(i).booleanValue()) {
            this.modeMain.appState.settings.albumPaths.remove(i);
            this.selectedFlags.remove(i);
            this.fileTypes.remove(i);
         }
      }

   }

   /**
    * The menu overlay closes on any touch-down by sending 1036, and the touch listener returns
    * false so the view still handles the event.
    */
   private void initMenuLayout() {
      this.menuLayout = (LinearLayout)this.findViewById(R.id.browsePicture_menu_layout);
      this.menuBgLayout = (LinearLayout)this.findViewById(R.id.browsePicture_menu_bg);
      this.menuLayout.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(1036);
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE) {
               ;
            }

            if(event.getAction() == MotionEvent.ACTION_UP) {
               ;
            }

            return false;
         }
      });
      // The empty click listener makes the overlay clickable, so it takes the whole gesture
      // instead of letting it reach the grid behind it.
      this.menuLayout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });
   }

   public Intent createShareIntent(ArrayList<String> paths) {
      Uri uri = null;
      Intent intent = null;
      if(paths.size() > 1) {
         intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      } else {
         intent = new Intent(Intent.ACTION_SEND);
      }

      intent.setType("image/*");
      if(paths.size() > 1) {
         ArrayList<Uri> files = new ArrayList();
         files.clear();

         for(int i = 0; i < paths.size(); ++i) {
            File file = new File(paths.get(i));
            uri = Uri.fromFile(file);
            // From API 24 (N) on, the file Uri is replaced by a FileProvider content Uri, and read
            // and write grants are added for the receiving app.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
               uri = FileProvider.getUriForFile(this, "info.mlap.wificamera.fileprovider", file);
            }

            files.add(uri);
         }

         intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
      } else {
         File file = new File(paths.get(0));
         uri = Uri.fromFile(file);
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "info.mlap.wificamera.fileprovider", file);
         }

         intent.putExtra(Intent.EXTRA_STREAM, uri);
      }

      return intent;
   }

   /**
    * Builds the grid from the current albumPaths when gridView is null. All flags start false, and
    * the types come from the extensions. With a grid present it does nothing, so a caller forces a
    * rebuild by nulling gridView first.
    */
   public void initGrid() {
      if(this.gridView == null) {
         this.updateCountText(1, this.modeMain.appState.settings.albumPaths.size());
         this.selectedFlags = new ArrayList();
         this.fileTypes = new ArrayList();

         for(int i = 0; i < this.modeMain.appState.settings.albumPaths.size(); ++i) {
            this.selectedFlags.add(Boolean.valueOf(false));
            String filePath = this.modeMain.appState.settings.albumPaths.get(i);
            // Takes the extension after the last dot, lowercased: "CLIP.MOV" gives mov and type 1.
            String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
            if(extension.equals("mp4")) {
               this.fileTypes.add(Integer.valueOf(3));
            } else if(extension.equals("avi")) {
               this.fileTypes.add(Integer.valueOf(2));
            } else if(extension.equals("mov")) {
               this.fileTypes.add(Integer.valueOf(1));
            } else {
               this.fileTypes.add(Integer.valueOf(0));
            }
         }

         this.gridView = (GridView)this.findViewById(R.id.browsePicture_gridview);
         // The cell size is 2/15 of the screen height, 256 px on a 1920 px display. The three
         // lists are passed in, and the page later edits them and calls refresh().
         this.gridAdapter = new FileGridAdapter(this, this.modeMain.appState.settings.albumPaths, this.selectedFlags, this.fileTypes, this.screenHeight * 2 / 15, true);
         this.gridView.setAdapter(this.gridAdapter);
         // Four columns, with spacing of width / 75 across and height / 100 down, for example 14
         // and 19 px on a 1080 x 1920 display.
         this.gridView.setNumColumns(4);
         this.gridView.setPadding(0, 0, 0, 0);
         this.gridView.setHorizontalSpacing(this.screenWidth / 75);
         this.gridView.setVerticalSpacing(this.screenHeight / 100);
         this.gridView.setOnItemClickListener(new GridItemClickListener());
      }

   }

   /**
    * Entry point for every page message: it takes a Message from the handler's pool, sets the code
    * and queues it after delayms, where 0 means the next turn of the UI loop.
    */
   @Override
   public void handleAction(int what, long delayms) {
      if(this.handler != null) {
         Message msg = this.handler.obtainMessage();
         msg.what = what;
         this.handler.sendMessageDelayed(msg, delayms);
      }

   }

   /**
    * The toolbar and the setting panel are made visible on each setup, which undoes the selection
    * modes that hid them.
    */
   public void initToolbar() {
      this.toolbarLayout = (LinearLayout)this.findViewById(R.id.browsePicture_ToolbarLayout);
      this.toolbarLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_BG));
      this.toolbarLayout.setVisibility(View.VISIBLE);
   }

   public void initSettingLayout() {
      this.controlSettingLayout = (FrameLayout)this.findViewById(R.id.browsePicture_ControlSettingLayout);
      this.controlSettingLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SETTING_BG));
      this.controlSettingLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Builds the bottom selection bar for 1038 and 1039. It reads selectAction, so the menu must
    * set selectAction before sending either code.
    */
   public void initBottomControls() {
      this.initChooseTab();
      this.initBottomLayout();
      this.initDeleteButton();
      this.initCancelButton();
      this.initSelectAllButton();
   }

   public void initChooseTab() {
      this.chooseTabLayout = (LinearLayout)this.findViewById(R.id.browsePicture_ChooseTabLayout);
      this.chooseTabLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SETTINGCHOOSE_BG));
      this.chooseTabLayout.setVisibility(View.VISIBLE);
   }

   public void initBottomLayout() {
      this.bottomLayout = (LinearLayout)this.findViewById(R.id.browseCamera_ButtomLayout);
      this.bottomLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_BG));
      this.bottomLayout.setVisibility(View.VISIBLE);
   }

   /**
    * The menu button stays hidden until 1026 shows it after a scan that found files. Its key bit
    * is 0x80000.
    */
   public void initSettingButton() {
      this.settingButton = (Button)this.findViewById(R.id.browsePicture_settingButton);
      this.settingButton.setVisibility(View.INVISIBLE);
      this.settingButton.setEnabled(true);
      this.settingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SETTING_UNSELECT));
      this.settingButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // Press pattern shared by the toolbar buttons. On ACTION_DOWN (0) the button shows its
            // pressed image, and disableKey is given every bit but its own, so the onClick
            // check on that bit still passes. Dragging outside the bounds restores all buttons,
            // and returning false lets onClick fire.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(524288L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.disableKey(267911167L);
               UI_BrowseLocalMultiMain.this.settingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SETTING_SELECT));
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.settingButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.settingButton.getHeight())) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(524288L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
               UI_BrowseLocalMultiMain.this.settingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SETTING_UNSELECT));
            }

            if(event.getAction() == MotionEvent.ACTION_UP) {
               UI_BrowseLocalMultiMain.this.settingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SETTING_UNSELECT));
            }

            return false;
         }
      });
      this.settingButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // A finished tap disables every key, and they stay disabled while the menu is open
            // until 1036 closes it.
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(524288L)) {
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(1037);
            }

         }
      });
   }

   public void initDeleteButton() {
      this.deleteButton = (Button)this.findViewById(R.id.browseCamera_DeleteButton);
      // selectAction 0 is the share mode picked from the menu and 1 is delete. The same button sends
      // 1045 or 1047 depending on browseMode.
      if(this.modeMain.appState.emptyConfig.selectAction == 0) {
         this.deleteButton.setText(R.string.share);
      } else {
         this.deleteButton.setText(R.string.delete);
      }

      // Unlike the toolbar buttons this one has no pressed image. Its key bit is 0x200000,
      // disableKey gets the full mask minus that bit, and dragging out re-enables all keys only
      // while the bit is still set.
      this.deleteButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(2097152L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.disableKey(266338303L);
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.deleteButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.deleteButton.getHeight()) && UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(2097152L)) {
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }

            return false;
         }
      });
      this.deleteButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(2097152L)) {
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               if(UI_BrowseLocalMultiMain.this.browseMode == 1) {
                  UI_BrowseLocalMultiMain.this.modeMain.sendAction(1045);
               } else {
                  UI_BrowseLocalMultiMain.this.modeMain.sendAction(1047);
               }
            }

         }
      });
   }

   /**
    * Cancel leaves either selection mode through 1036. It is guarded by key bit 0x400000 and uses
    * the same press pattern as the bottom button.
    */
   public void initCancelButton() {
      this.cancelButton = (Button)this.findViewById(R.id.browseCamera_CancelButton);
      this.cancelButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(4194304L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.disableKey(264241151L);
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.cancelButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.cancelButton.getHeight()) && UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(4194304L)) {
               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
            }

            return false;
         }
      });
      this.cancelButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(4194304L)) {
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(1036);
            }

         }
      });
   }

   /**
    * Builds the bottom icon and the select-all toggle. The toggle starts with the select-all
    * image, and GlobalFlags.selectAllNext, which 1038 and 1039 set true, decides what a tap does.
    */
   public void initSelectAllButton() {
      this.deleteShareIcon = (ImageView)this.findViewById(R.id.browsePicture_DeleteShareIcon);
      if(this.modeMain.appState.emptyConfig.selectAction == 0) {
         this.deleteShareIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_SHARE));
      } else {
         this.deleteShareIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_DELETE));
      }

      this.selectAllButton = (Button)this.findViewById(R.id.browsePicture_selectAllButton);
      this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SELECTALL_UNSELECT));
      this.selectAllButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(1048576L)) {
                  return false;
               }

               // 267386879 is 0x0FFFFFFF without 0x100000 (1048576). GlobalFlags.selectAllNext true
               // means the next tap selects all, so the pressed image follows that.
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(267386879L);
               if(GlobalFlags.selectAllNext) {
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SELECTALL_SELECT));
               } else {
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_UNSELECTALL_SELECT));
               }
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.selectAllButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.selectAllButton.getHeight())) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(1048576L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
               if(GlobalFlags.selectAllNext) {
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SELECTALL_UNSELECT));
               } else {
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_UNSELECTALL_UNSELECT));
               }
            }

            if(event.getAction() == MotionEvent.ACTION_UP) {
               ;
            }

            return false;
         }
      });
      this.selectAllButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(1048576L)) {
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               // The image is swapped to the opposite action before the message, because 1043 and
               // 1044 flip GlobalFlags.selectAllNext.
               if(GlobalFlags.selectAllNext) {
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_UNSELECTALL_UNSELECT));
                  UI_BrowseLocalMultiMain.this.modeMain.sendAction(1043);
               } else {
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SELECTALL_UNSELECT));
                  UI_BrowseLocalMultiMain.this.modeMain.sendAction(1044);
               }
            }

         }
      });
   }

   /**
    * Remote shutter button, key bit 2. Its text size is (screenHeight / 60) / density, rounded:
    * 1920 gives 32 / 3.0 + 0.5, which is 11 sp. The other toolbar buttons use the same formula.
    */
   public void initRemoteShutterButton() {
      this.controlModeButton = (Button)this.findViewById(R.id.browsePicture_ControlModeButton);
      this.controlModeButton.setEnabled(true);
      float scale = this.getResources().getDisplayMetrics().density;
      int textSize = (int)((this.screenHeight / 60) / scale + 0.5F);
      this.controlModeButton.setTextSize(textSize);
      this.controlModeButton.setText(R.string.remote_shutter);
      this.controlModeButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      this.controlModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_UNSELECT));
      this.controlModeButton.setTextColor(this.getResources().getColor(R.color.gray6));
      this.controlModeButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(2L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435453L);
               UI_BrowseLocalMultiMain.this.controlModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_SELECT));
               UI_BrowseLocalMultiMain.this.controlModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray7));
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.controlModeButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.controlModeButton.getHeight())) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(2L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
               UI_BrowseLocalMultiMain.this.controlModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_UNSELECT));
               UI_BrowseLocalMultiMain.this.controlModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray6));
            }

            if(event.getAction() == MotionEvent.ACTION_UP) {
               UI_BrowseLocalMultiMain.this.controlModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_REMOTESHUTTER_UNSELECT));
               UI_BrowseLocalMultiMain.this.controlModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray6));
            }

            return false;
         }
      });
      this.controlModeButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // pendingAction 2 lets 4354 repeat this tap once a connection has been made.
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(2L)) {
               UI_BrowseLocalMultiMain.this.modeMain.pendingAction = 2L;
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(25);
            }

         }
      });
   }

   /**
    * Camera link button, key bit 4. Its tap stores pendingAction 4 and sends 18, which opens the
    * camera album page only with a live link.
    */
   public void initCameraLinkButton() {
      this.browseCameraModeButton = (Button)this.findViewById(R.id.browsePicture_BrowseCameraModeButton);
      this.browseCameraModeButton.setEnabled(true);
      float scale = this.getResources().getDisplayMetrics().density;
      int textSize = (int)((this.screenHeight / 60) / scale + 0.5F);
      this.browseCameraModeButton.setTextSize(textSize);
      this.browseCameraModeButton.setText(R.string.camera_link);
      this.browseCameraModeButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      this.browseCameraModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_UNSELECT));
      this.browseCameraModeButton.setTextColor(this.getResources().getColor(R.color.gray6));
      this.browseCameraModeButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(4L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435451L);
               UI_BrowseLocalMultiMain.this.browseCameraModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_SELECT));
               UI_BrowseLocalMultiMain.this.browseCameraModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray7));
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.browseCameraModeButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.browseCameraModeButton.getHeight())) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(4L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
               UI_BrowseLocalMultiMain.this.browseCameraModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_UNSELECT));
               UI_BrowseLocalMultiMain.this.browseCameraModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray6));
            }

            if(event.getAction() == MotionEvent.ACTION_UP) {
               UI_BrowseLocalMultiMain.this.browseCameraModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_CAMERALINK_UNSELECT));
               UI_BrowseLocalMultiMain.this.browseCameraModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray6));
            }

            return false;
         }
      });
      this.browseCameraModeButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(4L)) {
               UI_BrowseLocalMultiMain.this.modeMain.pendingAction = 4L;
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(18);
            }

         }
      });
   }

   /**
    * Geotagging button, key bit 8. Its tap goes straight to the geotagging page through 22, with
    * no link check.
    */
   public void initGeotaggingButton() {
      this.geotaggingModeButton = (Button)this.findViewById(R.id.browsePicture_GeotaggingModeButton);
      this.geotaggingModeButton.setEnabled(true);
      float scale = this.getResources().getDisplayMetrics().density;
      int textSize = (int)((this.screenHeight / 60) / scale + 0.5F);
      this.geotaggingModeButton.setTextSize(textSize);
      this.geotaggingModeButton.setText(R.string.geotagging);
      this.geotaggingModeButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      this.geotaggingModeButton.setTextColor(this.getResources().getColor(R.color.gray6));
      this.geotaggingModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_GEOTAGGING_UNSELECT));
      this.geotaggingModeButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(8L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435447L);
               UI_BrowseLocalMultiMain.this.geotaggingModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_GEOTAGGING_SELECT));
               UI_BrowseLocalMultiMain.this.geotaggingModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray7));
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0.0F || event.getX() > UI_BrowseLocalMultiMain.this.geotaggingModeButton.getWidth() || event.getY() < 0.0F || event.getY() > UI_BrowseLocalMultiMain.this.geotaggingModeButton.getHeight())) {
               if(!UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(8L)) {
                  return false;
               }

               UI_BrowseLocalMultiMain.this.modeMain.enableKey(268435455L);
               UI_BrowseLocalMultiMain.this.geotaggingModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_GEOTAGGING_UNSELECT));
               UI_BrowseLocalMultiMain.this.geotaggingModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray6));
            }

            if(event.getAction() == MotionEvent.ACTION_UP) {
               UI_BrowseLocalMultiMain.this.geotaggingModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_GEOTAGGING_UNSELECT));
               UI_BrowseLocalMultiMain.this.geotaggingModeButton.setTextColor(UI_BrowseLocalMultiMain.this.getResources().getColor(R.color.gray6));
            }

            return false;
         }
      });
      this.geotaggingModeButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(8L)) {
               UI_BrowseLocalMultiMain.this.modeMain.pendingAction = 8L;
               UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
               UI_BrowseLocalMultiMain.this.modeMain.sendAction(22);
            }

         }
      });
   }

   /**
    * Album button for this page. It is drawn in its selected look and given no listeners, so taps
    * on it do nothing.
    */
   public void initAlbumButton() {
      this.browsePictureModeButton = (Button)this.findViewById(R.id.browsePicture_BrowsePictureModeButton);
      float scale = this.getResources().getDisplayMetrics().density;
      int textSize = (int)((this.screenHeight / 60) / scale + 0.5F);
      this.browsePictureModeButton.setTextSize(textSize);
      this.browsePictureModeButton.setText(R.string.my_albums);
      this.browsePictureModeButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      this.browsePictureModeButton.setTextColor(this.getResources().getColor(R.color.gray7));
      this.browsePictureModeButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_TOOLBAR_MYALBUM_SELECT));
   }

   /**
    * Request code 2 is the share chooser started by 1047. 200 ms after it returns, 1048 leaves
    * share mode through 1036. Other codes are ignored.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "onActivityResult requestCode:" + requestCode, 1);
      switch(requestCode) {
      case 2:
         if(this.modeMain != null) {
            this.modeMain.postDelayedAction(1048, 200L);
         }
         break;
      default:
         break;
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Reads the screen size and loads the toolbar images. The rest of setup waits for onResume and
    * the permission check.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.layout_browse_picture_multi);
      // getWidth and getHeight give the display size in pixels, used by every size formula on the
      // page.
      Display display = ((WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      this.screenWidth = display.getWidth();
      this.screenHeight = display.getHeight();
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "onCreate", 0);
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "mRootPath=" + this.rootPath, 1);
      this.loadToolbarImages();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "onDestroy", 1);
      // Case 2 sets up the views and modeMain; a denied permission keeps it from running.
      if(this.modeMain == null) {
         return;
      }

      // Images go first because releaseImages clears backgrounds through view fields that
      // releaseViews then nulls.
      this.releaseImages();
      this.releaseViews();
      System.gc();
      // Clearing the flag lets the next page start. stopProcess ends the background loop's while
      // condition; modeMain stays set, since a pass of the loop may still be reading it.
      this.modeMain.isSwitching = false;
      this.stopProcess = true;
   }

   /**
    * Back first closes the menu, then leaves a selection mode, and only in plain browsing with key
    * bit 1 enabled returns to the welcome page. Back is consumed in every case, and other keys go
    * to the base class.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
         if(this.modeMain != null) {
            if(this.menuMode > 0) {
               UI_ModeMain.log("UI_BrowseLocalMultiMain", "KEYCODE_BACK ", 1);
               this.modeMain.sendAction(1036);
            } else if(this.browseMode > 0) {
               this.browseMode = 0;
               this.gridAdapter.setViewMode(this.browseMode);
               this.setAllSelected(false);
               this.modeMain.sendAction(1036);
            } else if(this.modeMain.isKeyEnabled(1L)) {
               this.modeMain.pendingAction = 1L;
               this.modeMain.disableKey(268435455L);
               this.modeMain.sendAction(16);
            }
         }
         break;
      default:
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   /**
    * Sends pause message 4 only in the normal state. State 3 (leaving through 6) and state 1
    * (already paused, or opening the single view) skip it, so the wake lock is released once.
    */
   @Override
   public void onPause() {
      super.onPause();
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "onPause ", 1);
      if(this.modeMain != null) {
         if(this.modeMain.appState.browseLocalMultiState != 3 && this.modeMain.appState.browseLocalMultiState != 1) {
            this.handleAction(4, 0L);
         }

      }
   }

   /**
    * Any denied entry shows a locked notice with button message 1, and the rationale flag picks
    * its wording. An empty result skips the loop and runs setup 2.
    */
   @Override
   public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if(permissions.length != 0) {
         for(int i = 0; i < permissions.length; ++i) {
            if(grantResults[i] != 0) {
               boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
               if(showRationale) {
                  UiDialog.showAlertWithButtonLocked(this, true, false, null, this.getResources().getString(R.string.permission_deny_msg), this.getResources().getString(R.string.ok), 1, true);
               } else {
                  UiDialog.showAlertWithButtonLocked(this, true, false, null, this.getResources().getString(R.string.permissions_disabled_permanently), this.getResources().getString(R.string.ok), 1, true);
               }

               return;
            }
         }
      }

      this.handleAction(2, 0L);
   }

   /**
    * Every resume, including the first and the return from the single view, starts at the
    * permission check.
    */
   @Override
   protected void onResume() {
      super.onResume();
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "onResume", 1);
      this.handleAction(1051, 0L);
   }

   @Override
   public void onStop() {
      super.onStop();
      UI_ModeMain.log("UI_BrowseLocalMultiMain", "onStop ", 1);
   }

   /**
    * Any touch or key marks the idle checker active once setup has set modeMain.
    */
   @Override
   public void onUserInteraction() {
      super.onUserInteraction();
      if(this.modeMain != null && this.modeMain.idleChecker != null) {
         this.modeMain.idleChecker.markActive();
      }

   }

   /**
    * Grid tap handling. In plain mode a tap opens the single view at that position, and in a
    * selection mode it toggles the flag of that cell.
    */
   private class GridItemClickListener implements OnItemClickListener {
      private GridItemClickListener() {
      }

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowID) {
         if(UI_BrowseLocalMultiMain.this.browseMode != 0) {
            // Toggling is refused for a movie in share mode, and for a cell whose thumbnail failed
            // except in delete mode. Example: in share mode a jpg toggles and an mp4 (type 3) does
            // not; in delete mode both toggle.
            if((UI_BrowseLocalMultiMain.this.browseMode != 2 || UI_BrowseLocalMultiMain.this.fileTypes.get(position).intValue() <= 0) && (!UI_BrowseLocalMultiMain.this.gridAdapter.isLoadFailed(position) || UI_BrowseLocalMultiMain.this.browseMode == 1)) {
               UI_BrowseLocalMultiMain.this.selectedFlags.set(position, Boolean.valueOf(!UI_BrowseLocalMultiMain.this.selectedFlags.get(position).booleanValue()));
               // Keeps the select-all button in step: selecting the last selectable cell switches
               // it to unselect-all, and clearing any cell switches it back.
               if(GlobalFlags.selectAllNext) {
                  if(UI_BrowseLocalMultiMain.this.isAllSelected()) {
                     GlobalFlags.selectAllNext = false;
                     UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_UNSELECTALL_UNSELECT));
                  }
               } else if(!UI_BrowseLocalMultiMain.this.isAllSelected()) {
                  GlobalFlags.selectAllNext = true;
                  UI_BrowseLocalMultiMain.this.selectAllButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_MULTI_SELECTALL_UNSELECT));
               }

               UI_BrowseLocalMultiMain.this.gridAdapter.setViewMode(UI_BrowseLocalMultiMain.this.browseMode);
               UI_BrowseLocalMultiMain.this.gridAdapter.refresh();
               UI_BrowseLocalMultiMain.this.updateCountText(1, UI_BrowseLocalMultiMain.this.selectedFlags.size());
            }
         } else if(UI_BrowseLocalMultiMain.this.modeMain.isKeyEnabled(262144L)) {
            UI_BrowseLocalMultiMain.this.modeMain.pendingAction = 262144L;
            UI_BrowseLocalMultiMain.this.modeMain.disableKey(268435455L);
            Log.v("UI_BrowseLocalMultiMain", "enter single mode ");
            UI_BrowseLocalMultiMain.this.modeMain.appState.settings.currentIndex = position;
            UI_BrowseLocalMultiMain.this.modeMain.sendAction(21);
         }

      }
   }
}
