/*
 * Drives a connected camera remotely from one screen: live preview, shutter and self-timer, movie
 * recording, zoom, flash and a settings menu. The work is split between remoteHandler on the main
 * thread and the remoteCtrlLoop worker thread. The handler owns the views and moves
 * modeMain.appState.remoteCtrlState through numbered messages. The worker polls bits in
 * modeMain.appState.processFlags and makes the camera calls. The two share that flag word and the
 * config fields, and they signal each other through modeMain.sendAction and postDelayedAction.
 * Touch handlers gate each control with modeMain.isKeyEnabled bits and lock the others with
 * disableKey until a later message enables them again.
 */
package com.main.Ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.main.camera.DeviceInfo;
import com.main.camera.EncodedFrame;
import com.main.camera.PacketHeader;
import com.main.ui.HotkeyMenu;
import com.main.ui.MainMenuAdapter;
import com.main.ui.SubMenuAdapter;
import com.main.ui.VerticalSeekBar;
import com.main.util.ImageLoader.ImageId;
import com.main.util.ImageLoader;
import com.main.util.UiDialog;
import info.mlap.wificamera.R;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The views are looked up in init() when message 2 runs, not in onCreate, so any code that touches
 * a view must run after case 2. Most non-view state is shared with the worker thread through
 * modeMain, whose appState.config holds the camera values that both threads read and write.
 */
public class UI_RemoteCtrlMain extends BaseActivity
{
	/**
	 * The application object, cast from getApplication() in case 2 and set to null at the end of
	 * onDestroy. It carries remoteCtrlState, processFlags, config, the camera object and the key
	 * mask. Code that can run before case 2 or after onDestroy must test it for null, as case 515
	 * does. Cases 540 and 541 repost themselves every 200 ms until it is set.
	 */
	private UI_ModeMain modeMain;
    /** 手机屏幕的宽度和高度 */
	private int screenWidth = 0;
	/**
	 * Text sizes are derived from screenHeight and the display density. Example: screenHeight 1280
	 * at density 2.0 gives 1280/60 = 21 by integer division, then 21/2.0 = 10.5, and adding 0.5
	 * and truncating gives 11 for the toolbar labels. Menu titles use /50 in place of /60, and the
	 * countdown digits use /14.
	 */
	private int screenHeight = 0;
	/**
	 * Receives each decoded live-view frame in case 515. Case 518 sets it to null, so no frame is
	 * shown between a capture and the restart of live view.
	 */
	private ImageView previewView = null;
	/**
	 * Shows quickViewBitmap once loadQuickView has decoded it. setupRemoteType starts it invisible
	 * and empty.
	 */
	private ImageView thumbFrameView = null;
	private LinearLayout menuPanel = null;
	private LinearLayout menuBackground = null;
	private LinearLayout subMenuPanel = null;

	private LinearLayout subMenuBackground = null;
	private LinearLayout flashPanel = null;
	private LinearLayout zoomPanel = null;

	private LinearLayout controlSettingLayout = null;
	private LinearLayout cameraVdoSwitchLayout = null;
	private LinearLayout topLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;
	private LinearLayout centerLayout = null;
	private LinearLayout statusLayout = null;
	/**
	 * Eight digit cells for the "[%6d]" string that showShutterLayout builds from remainNum: a
	 * bracket, six right-aligned digits or spaces, then a bracket. remainNum must stay below
	 * 1000000. A larger value makes the string longer than eight characters, and drawDigits then
	 * indexes past the array.
	 */
	private FrameLayout[] remainNumberCells = null;
	private LinearLayout menuLayout = null;

	/**
	 * Seven cells for the elapsed recording time in "H:MM:SS" form, written by drawTimer. The hour
	 * has a single cell.
	 */
	private FrameLayout[] recordTimeCells = null;
	/**
	 * Nine cells for the remaining time in "[H:MM:SS]" form, written by drawLimit.
	 * updateRecordProgress caps the value so the hour stays one digit.
	 */
	private FrameLayout[] remainTimeCells = null;
	private FrameLayout topFrame = null;
	private FrameLayout selfTimerIcon = null;
	private FrameLayout leftFrame = null;
	private FrameLayout rightFrame = null;
	private FrameLayout centerFrame = null;
	private FrameLayout menuFrame = null;
	private FrameLayout statusFrame = null;
	private FrameLayout overlayFrame = null;
	/**
	 * Created by the first prepareZoomPanel call. Its progress is 100 minus the zoom position in
	 * percent, so 100 is full wide and 0 is full tele. Case 539 moves it after each zoom step, and
	 * release() releases it and sets it to null.
	 */
	private VerticalSeekBar zoomBar = null;
	private FrameLayout seekBarFrame = null;

	/**
	 * Built once by refreshFlashMenu. Later calls only reselect the current flashMode and reapply
	 * the item locks.
	 */
	private HotkeyMenu flashMenuView = null;
	private Button flashButton = null;
	private Button backButton = null;
	private Button shutterButton = null;
	private Button menuButton = null;
	private Button modeButton = null;
	private Button settingsButton = null;

	/**
	 * Visible from setupWaitBar until case 514 hides it once live view runs. Case 518 shows it
	 * again while live view restarts after a capture.
	 */
	private ProgressBar loadingBar = null;
	private Button recordButton = null;

	private LinearLayout toolBar = null;
	private Button photoButton = null;
	private Button videoButton = null;
	private Button playbackButton = null;
	private Button remoteShutterButton = null;
    // 状态信息栏
	private TextView statusText = null;
	private TextView timeText = null;
	private ArrayList<String> mainMenuItems = null;
	private ArrayList<String> subMenuItems = null;
	private ArrayList<String> hotkeyItems = null;

	private ListView optionList = null;
	private ListView subMenuList = null;
	private MainMenuAdapter adapterFirst = null;
	private SubMenuAdapter subMenuAdapter = null;
	/**
	 * The two flags start in opposite states: firstFlashButtonDraw true, isRecording false.
	 */
	private boolean firstFlashButtonDraw = true;
	/**
	 * Written on the main thread and read by the worker. Case 528 sets it before raising 0x10, so
	 * the worker's 0x10 branch does not end the screen. Case 531 clears it once the recording is
	 * saved, and 514 clears it when errorCode is 1. While it is set, the 0x8000 branch skips 537
	 * and the back key sends 530 in place of 16.
	 */
	private boolean isRecording = false;
	/**
	 * showSubMenu also sets this to 2 while the submenu list is shown. The back key, setup button,
	 * flash button and zoom button each choose their message from it. The worker reads it in the
	 * 0x400 branch and in sendSetting, where 3 means the flash menu made the change.
	 */
	private int openPanel = 0;
	/**
	 * The main-menu row last clicked, or 0 after a flash-menu click. saveOption uses it to choose
	 * the config field that receives the submenu position, and the worker passes it to
	 * sendSetting. It must still hold the same row when flag 0x400 is processed.
	 */
	private int selectedSetting = 0;
	/**
	 * Seconds left on the self-timer. Case 516 sets it to 10 or 2, each 523 tick lowers it by one,
	 * and a cancel in 516 sets it back to 0. Case 537 redraws the photo icons and shutter only
	 * while it is 0, so a running countdown is not redrawn over.
	 */
	private int countdownSeconds = 0;

	/**
	 * Two decode slots that case 515 uses in turn, so the bitmap on screen is never the one being
	 * recycled. release() and onDestroy recycle whatever is left in both.
	 */
	Bitmap[] bitmaps = new Bitmap[2];
	Bitmap bitmap = null;
	/**
	 * Shared by live-view decoding in case 515 and by loadQuickView. Both set the same options
	 * before each decode, and release() sets it to null.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	private int selectedIndex = 0;
	private WifiManager wifiManager = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * State of the two-shot self-timer (timerMode 3). It is -1 when idle, 1 while the first 10 s
	 * countdown and its shot are in progress, and 2 during the second 2 s countdown. Case 542 and
	 * a cancelled countdown reset it to -1. Case 523 resets it when the last shot starts, and case
	 * 514 resets a leftover 2.
	 */
	private int doubleTimerStep = -1;
	/**
	 * The remaining video seconds, copied in case 529 when a recording starts. Each 538 tick
	 * compares recordTime with it and sends 530 once the recording has used all of it. Example:
	 * with 120 s left, the recording stops on the 120th tick.
	 */
	private long savedRecordTime = 0;
	ArrayList<String> evCompensationOptions = null;

	ArrayList<String> focusModes = null;
	ArrayList<String> qualityOptions = null;

	ArrayList<String> maxIsoOptions = null;
	ArrayList<String> afAreaOptions = null;
	ArrayList<String> afLampModes = null;
	ArrayList<String> exposureModeOptions = null;
	ArrayList<String> dateStampModes = null;

	ArrayList<String> windCutOptions = null;
	ArrayList<String> continuousAfOptions = null;
	ArrayList<String> whiteBalanceOptions = null;
	ArrayList<String> isoOptions = null;
	ArrayList<String> imageSizeOptions = null;
	ArrayList<String> imageQualityOptions = null;
	ArrayList<String> videoSizeOptions = null;
	ArrayList<String> meteringOptions = null;
	ArrayList<String> driveModeOptions = null;
	ArrayList<String> timerOptions = null;
	ArrayList<String> sceneModeOptions = null;
	ArrayList<String> colorEffectOptions = null;
	long timeRemaining = 0;
	long lastStatusTime = 0;

	long lastClickTime = 0;
	/**
	 * The slot of bitmaps that the next frame decodes into. Case 515 flips it 0, 1, 0, and so on,
	 * after each frame.
	 */
	int bufferIndex = 0;
	/**
	 * Set when the first shot of timer mode 3 starts in case 523, and cleared only by case 542.
	 * While it is set, noPhotoLeft and noCaptureLeft no longer require two remaining shots. The
	 * next zero reached in 523 then takes the branch that resets timerMode to 0.
	 */
	boolean secondTimerShot = false;

    private static final String TAG = "UI_RemoteCtrlMain";
    
    private LinearLayout zoomBarLayout = null; 
    private LinearLayout movieLayout = null;		
    private LinearLayout captureInfoLayout = null;
    private FrameLayout countdownLayout = null;
  
    private Button setupButton = null; 
    private Button zoomButton = null;		
    private Button teleButton = null;
    private Button wideButton = null;
    private Button thumbButton = null;
    private Button cameraButton = null; 
    // 相机连接、地图标记以及 我的相册按钮
    private Button cameraLinkButton = null;	
    private Button geotaggingButton = null; 
    private Button myAlbumButton = null;	
    // 拍摄Timer
    private TextView countdownText = null;

    ArrayList <String> movieSettingNames = null;			   
    ArrayList <String> selfTimerOptions = null;
    ArrayList <String> extraItems = null;
    ArrayList <String> isoSpeedOptions = null;
    ArrayList <String> listItems = null;
    ArrayList <String> menuItems = null;
    ArrayList <String> valueItems = null;
    ArrayList <String> movieSizeOptions = null;
    
    long elapsedTicks =0;

    /**
     * Runs on the main thread. Each message code moves modeMain.appState.remoteCtrlState and sets status.flags
     * bits, and updates the views to match.
     */
    private Handler remoteHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);

            // Case 515 arrives once per live-view frame, so logging it would add a line for every
            // frame. Every other message code is logged in hex.
            if (msg.what != 515)
            {
                UI_ModeMain.log(TAG, "RemoteCtrlHandler_MSG: 0x" + Integer.toHexString(msg.what), 0);
            }

            switch(msg.what)
            {
            // Ends the application. A live connection (connectState 4) is marked closed and Wi-Fi
            // is disconnected, the idle check stops, and then the process is killed.
            case 1:
                if(modeMain.appState.selection.connectState==4)
                {
                    modeMain.appState.selection.connectState = 0;
                    wifiManager.disconnect();
                }
                modeMain.stopIdleCheck();
                android.os.Process.killProcess(android.os.Process.myPid());	
                break;
            case 2:
                // onCreate posts this with no delay, so the rest of the setup runs after onCreate
                // has returned.
                wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                // A full wake lock is held while this screen is active. Case 6 releases it before
                // starting the next activity, onDestroy when the screen ends another way.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Larkspur"); 
                wakeLock.acquire();
                modeMain = (UI_ModeMain)getApplication();
                modeMain.appState.remoteCtrlState = 0;	
                // Registers this activity with modeMain as the current screen and clears the list
                // screen. Case 6 sets the current screen back to null before it leaves.
                modeMain.setCurrentScreen(UI_RemoteCtrlMain.this);			
                modeMain.setListScreen(null); 				
                // Clears the error code that case 514 checks for the value 1.
                modeMain.errorCode=-1;			
                // init(), the option lists and many branches call serverGuid.contains, which
                // throws on null, so without a GUID the screen returns to the welcome screen.
                // restartPending makes the next message 6 return at once. onDestroy then skips
                // clearBackgrounds and release, because menuBackground was never looked up.
                if(UI_ModeMain.serverGuid==null)
                {
                    modeMain.restartPending=true; 
                    Intent welcomeIntent = new Intent(UI_RemoteCtrlMain.this,UI_WelcomeMain.class);
                    UI_RemoteCtrlMain.this.startActivity(welcomeIntent);  
                    UI_RemoteCtrlMain.this.finish();
                    return;
                }
                // init() must finish before the worker starts, because the worker's first result
                // posts 513, which writes to the views that init() looks up.
                init();	
                // Drops flags left by an earlier screen, so the worker's first pass sees only the
                // 0x1 flag that 535 raises.
                modeMain.appState.processFlags = 0;
                // The thread is kept in modeMain, so onDestroy can interrupt it and
                // ensureWorkingThreadEnd can end it when the screen leaves.
                modeMain.workingThread = new Thread(remoteCtrlLoop);
                modeMain.workingThread.start();
                modeMain.workingThread.setName("RemoteCtrlProcess");
                modeMain.startIdleCheck();
                // Every key stays locked from here until case 514 enables them once live view
                // runs. Message 535 follows 200 ms later and raises the worker's 0x1 flag.
                modeMain.disableKey(268435455L);
                modeMain.postDelayedAction(535, 200);
                break;            
            case 6:				
                // After case 2 has sent the screen back to the welcome screen, the first message 6
                // only clears restartPending and returns.
                if(modeMain.restartPending)
                {
                    modeMain.restartPending=false;
                    return;
                }	
                modeMain.setCurrentScreen(null); 	
                // Every control is disabled, and remoteCtrlState becomes 3, a value set nowhere
                // else in this class, so no button can start new work while the next screen
                // starts.
                cameraButton.setEnabled(false);
                remoteShutterButton.setEnabled(false);
                cameraLinkButton.setEnabled(false);
                myAlbumButton.setEnabled(false);
                setupButton.setEnabled(false);
                flashButton.setEnabled(false);
                zoomButton.setEnabled(false);
                if (teleButton != null)
                    teleButton.setEnabled(false);
                if (wideButton != null)
                    wideButton.setEnabled(false);
                thumbButton.setEnabled(false);
                modeMain.appState.remoteCtrlState = 3;
                // isSwitching allows only one switch at a time. The first 6 sets it, releases the
                // wake lock taken in case 2, starts the stored intent and finishes, and onDestroy
                // clears the flag again. A 6 that finds the flag already set reposts itself every
                // 100 ms until it is cleared.
                if(!modeMain.isSwitching)
                {
                    modeMain.isSwitching=true;
                    wakeLock.release();	
                    // launchIntent is the target set by cases 16, 18, 20 or 22.
                    startActivity(modeMain.appState.launchIntent);									
                    finish();
                }
                else
                {
                    handleAction(6,100);
                }	
                break;
            // Returns to the welcome screen. movieMode is reset and state 520 is set. With a live
            // connection, the worker's 0x10 branch stops live view and then calls
            // ensureWorkingThreadEnd(6), because the state is not 518. Without a connection, that
            // call is made here directly.
            case 16: {
                modeMain.movieMode = false;
                modeMain.appState.remoteCtrlState = 520;
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_RemoteCtrlMain.this, UI_WelcomeMain.class);
                if (modeMain.appState.selection.connectState == 4) {
                    modeMain.appState.processFlags |= 0x10L;
                    break;
                }
                modeMain.ensureWorkingThreadEnd(6);
                break;
            }
            // Cases 18, 20 and 22 differ only in the target screen. Each raises 0x10 whether or
            // not a connection exists. The worker's 0x10 branch skips the stream stop when
            // connectState is not 4, and it calls ensureWorkingThreadEnd(6) when the state (520
            // here) is not 518 and isRecording is false.
            case 18: {
                modeMain.appState.remoteCtrlState = 520;
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_RemoteCtrlMain.this, UI_BrowseDSCMultiMain.class);
                modeMain.appState.processFlags |= 0x10L;
                break;
            }
            case 20: {
                modeMain.appState.remoteCtrlState = 520;
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_RemoteCtrlMain.this, UI_BrowseLocalMultiMain.class);
                modeMain.appState.processFlags |= 0x10L;
                break;
            }
            case 22: {
                modeMain.appState.remoteCtrlState = 520;
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_RemoteCtrlMain.this, UI_GeoTaggingMain.class);
                modeMain.appState.processFlags |= 0x10L;
                break;
            }
            // Asks the worker for a status refresh through flag 0x8000. The refreshed values come
            // back as 537 unless a recording is running.
            case 35:
                modeMain.appState.processFlags |= 0x8000L;
                break;
            // Runs after the worker's 0x1 pass has read the camera settings, and again from 518
            // after every capture. It shows the info strip for the current mode and refreshes the
            // zoom, mode-switch and shutter buttons. It then sets state 514 and flag 0x8, so the
            // worker starts live view and answers with 514.
            case 513:
                if (modeMain.movieMode) {
                    recordInfoLayout.setVisibility(View.VISIBLE);
                    captureInfoLayout.setVisibility(View.INVISIBLE);
                    updateRecordProgress(false, 0, modeMain.appState.config.remainVideoSec);
                } else {
                    recordInfoLayout.setVisibility(View.INVISIBLE);
                    captureInfoLayout.setVisibility(View.VISIBLE);
                    showShutterLayout();
                }
                setupZoomButton();
                setupCameraVdoSwitch();
                setupCameraButton();
                modeMain.appState.remoteCtrlState = 514;
                modeMain.appState.processFlags |= 8L;
                break;
            // Live view is running. errorCode 1 leaves through message 16 with isRecording
            // cleared. Otherwise the state becomes 515, in which frames are drawn and zoom and
            // capture requests are accepted, and the keys locked since case 2 or the last capture
            // are enabled again.
            case 514:
                if (modeMain.errorCode == 1) {
                    isRecording = false;
                    modeMain.sendAction(16);
                    break;
                }
                modeMain.appState.remoteCtrlState = 515;
                loadingBar.setVisibility(View.INVISIBLE);
                if (modeMain.appState.config.timerMode == 3) {
                    // Second shot of the timer mode 3 sequence. It returns before enableKey, so the
                    // controls stay disabled between the two shots.
                    if (doubleTimerStep == 1) {
                        modeMain.sendAction(516);
                        break;
                    }
                    if (doubleTimerStep == 2)
                        doubleTimerStep = -1;
                }
                modeMain.enableKey(268435455L);			
                break;        
            // Decodes and shows one live-view frame. The worker's 0x8 and 0x800 branches gave the
            // camera this handler and the id 515 through setConfig.
            case 515: {						  

                // modeMain is set to null at the end of onDestroy, so a 515 that arrives after
                // that must stop here.
                if (modeMain == null || modeMain.appState == null)
                    break;
                int state = modeMain.appState.remoteCtrlState;
                // Frames are shown only in states 515 (live view idle), 521 (a setting is being
                // sent after 533) and 522 (self-timer countdown), and only while liveViewEnabled
                // is set. In any other state the frame is not decoded.
                if (((state != 515) && (state != 521) && (state != 522)) || (!modeMain.liveViewEnabled))
                    break;
                
                // Removes any other queued 515 messages, so a backlog becomes this one decode
                // rather than one decode per queued message.
                remoteHandler.removeMessages(515);

                // Full-size decode. inPurgeable and inInputShareable let the platform reclaim the
                // pixel data of these short-lived bitmaps.
                decodeOptions.inSampleSize = 1;
                decodeOptions.inPurgeable = true;  
                decodeOptions.inInputShareable = true;  

                // inNativeAlloc is not present on every platform version
                try {
                    Field  field= BitmapFactory.Options.class.getField( "inNativeAlloc");
                    field.setBoolean(decodeOptions, true);
                } catch (IllegalArgumentException e) {
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                } catch (NoSuchFieldException e) {
                }

                // AP mode reads frames from the UDP receiver and the other mode from the RTSP
                // stream. Both branches then decode, swap slots and count frames the same way.
                if (modeMain.apMode) {
                    EncodedFrame frame = modeMain.camera.getUdpFrame();
                    if (frame != null) {                       
                        // decodeByteArray returns null for data it cannot decode, which leaves the
                        // slot empty and shows no image for that frame.
                        bitmaps[bufferIndex] = BitmapFactory.decodeByteArray(frame.data, 0, frame.length, decodeOptions);
                        previewView.setImageBitmap(bitmaps[bufferIndex]);
                        previewView.invalidate();
		            
                        // switch to the other buffer and free its old bitmap
                        bufferIndex = (bufferIndex + 1) % 2; 
                        if (bitmaps[bufferIndex]!=null)
                        { 
                            if (bitmaps[bufferIndex].isRecycled() == false)
                                bitmaps[bufferIndex].recycle();
                            bitmaps[bufferIndex] = null;
                        }
                        else
                            UI_ModeMain.log(TAG, "decode error!!", 0);

                        // decodedFrameCount counts decoded frames. A forced collection runs on every
                        // fifth count except multiples of 150: 5, 10, ..., 145 and 155 collect,
                        // while 0 and 150 do not.
                        if (modeMain.decodedFrameCount%150  == 0)
                        {
                            if (isRecording == false)
                            {
                            }
                        }
                        else if (modeMain.decodedFrameCount%5  == 0)
                        {
                            System.gc();
                        } 
				                                
                        // The count is kept in modeMain rather than in this activity, so the
                        // collection schedule above continues across screens.
                        modeMain.decodedFrameCount++;
                    }					
                    else
                    {
                        UI_ModeMain.log(TAG, "buffer null!!", 0);
                    }
                }

                else                 
                {
                    EncodedFrame frame = modeMain.camera.getRtspFrame();
                    if (frame != null) {

                        bitmaps[bufferIndex] = BitmapFactory.decodeByteArray(frame.data, 0, frame.length, decodeOptions);
                        previewView.setImageBitmap(bitmaps[bufferIndex]);
                        previewView.invalidate();
		            
                        // switch to the other buffer and free its old bitmap
                        bufferIndex = (bufferIndex + 1) % 2; 
                        if (bitmaps[bufferIndex]!=null)
                        { 
                            if (bitmaps[bufferIndex].isRecycled() == false)
                                bitmaps[bufferIndex].recycle();
                            bitmaps[bufferIndex] = null;
                        } 
                        else 
                            UI_ModeMain.log(TAG, "decode error!!", 0);
			            
                        if (modeMain.decodedFrameCount%150  == 0)
                        {
                            if (isRecording == false)
                            {
                            }
                        }
                        else if (modeMain.decodedFrameCount%5  == 0)
                        {
                            System.gc();
                        } 
				                                
                        modeMain.decodedFrameCount++;
                    }					
                    else
                    {
                        UI_ModeMain.log(TAG, "buffer null!!", 0);
                    }
                }
                break;
            }	        
            // Starts a photo. The flash check comes first. A running countdown is then cancelled
            // if there is one; otherwise the timer mode chooses between a countdown and an
            // immediate capture. This is reached from 542, from the worker's 0x1000 branch, from
            // 514 for the second shot of timer mode 3, and from the 0x2000 branch as a retry.
            case 516: {						
                
                UI_ModeMain.log(TAG, "REMOTE_CTRL_SHUTTER RemainNumber:" + modeMain.appState.config.remainNum + " timer option:" + modeMain.appState.config.timerMode, 1);
                UI_ModeMain.log(TAG, "nFlashCharge : " + modeMain.appState.config.flashCharge, 2);			
                // Outside AP mode, a raised flash (flashCover 1) that is not set to off (flashMode
                // 4) needs flashCharge 1. The worker's 0x1000 branch read the charge just before
                // it sent 516. Without a charge the keys are enabled again and no photo is taken.
                if (!modeMain.apMode)
                {
                    if ( modeMain.appState.config.flashCover == 1 && modeMain.appState.config.flashMode != 4 &&
                            modeMain.appState.config.flashCharge != 1 )
                    {
                        modeMain.enableKey(268435455L);
                        break;
                    }
                }
                
                // Pressing the shutter again during a countdown arrives here through 542. The
                // countdown state 522 drops back to 515, the next 523 tick is removed, and the
                // double-timer state is reset, so no photo is taken.
                if (modeMain.appState.remoteCtrlState == 522) {
                    modeMain.appState.remoteCtrlState = 515;
                    remoteHandler.removeMessages(523);
                    countdownLayout.setVisibility(View.INVISIBLE);
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownSeconds = 0;
                    doubleTimerStep = -1;                    
                    enableControls();
                    modeMain.enableKey(268435455L);
                    break;
                }

                // timerMode 1 counts down 10 s and timerMode 2 counts down 2 s. Mode 0, or any
                // other value, leaves countdownSeconds at 0 and shoots at once.
                countdownSeconds = 0;                
                if (modeMain.appState.config.timerMode == 1) {
                    countdownSeconds = 10; 
                    
                } else if (modeMain.appState.config.timerMode == 2) {
                    countdownSeconds = 2; 
                    
                } else if (modeMain.appState.config.timerMode == 3) 
                {
                    // Timer mode 3 takes two shots. The first press starts a 10 s countdown with
                    // doubleTimerStep 1. Case 514 sees doubleTimerStep 1 and calls 516 again, which
                    // starts a 2 s countdown with doubleTimerStep 2.
                    if (doubleTimerStep == -1)
                    {
                        doubleTimerStep = 1;
                        countdownSeconds = 10;                      
                    }
                    else if (doubleTimerStep ==1)
                    {
                        doubleTimerStep = 2;
                        countdownSeconds = 2; 
                    }
                }

                // During a countdown, only the camera button's own bit (4194304 = 0x400000) is
                // enabled, so the shutter can cancel it. State 522 keeps live-view frames drawing
                // and makes 523 accept its ticks.
                if (countdownSeconds > 0) {
                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownText.setText("");
                    countdownText.setVisibility(View.VISIBLE);
                    disableControls();
                    modeMain.appState.remoteCtrlState = 522;
                    modeMain.enableKey(4194304L);
                    modeMain.sendAction(523);
                } 
                else 
                {
                    // Immediate capture. Flag 0x10 comes before 0x2000 in the worker's else-if
                    // chain, so live view stops before the capture. State 518 keeps the 0x10
                    // branch from ending the screen.
                    modeMain.appState.remoteCtrlState = 518;
                    UiDialog.showSpinnerDialog(UI_RemoteCtrlMain.this, true, false, getResources().getString(R.string.capturing)); 
                    modeMain.appState.processFlags |= 0x2000L;
                    modeMain.appState.processFlags |= 0x10L;
                }
                
                break;				
            }			
            // Posted by the worker when synchronousSave is 0. It shows the downloading spinner
            // while the 0x4000 branch copies the photo with download set to true and then sends
            // 518.
            case 517: {	
								
                UiDialog.showSpinnerDialog(UI_RemoteCtrlMain.this, true, false, getResources().getString(R.string.downloading)); 
                modeMain.appState.remoteCtrlState = 519;
                modeMain.appState.processFlags |= 0x4000L;
                break;
            }
            // The capture is finished. The preview is blanked and the wait bar is shown until live
            // view returns, and the spinner closes. State 514 is set, and 513 restarts live view
            // through the worker's 0x8 branch. hasFiles records that a new file now exists on the
            // camera.
            case 518: {							
				
                modeMain.appState.selection.hasFiles = true;
                previewView.setImageBitmap(null);
                loadingBar.setVisibility(View.VISIBLE);
                
                UiDialog.showSpinnerDialog(UI_RemoteCtrlMain.this, false, false,  "");
                modeMain.appState.remoteCtrlState = 514;      
                                              
                // noPhotoLeft() true shows the folder text and noCaptureLeft() true shows the
                // memory-full text. Either one leaves the shutter disabled.
                if (noPhotoLeft()) 
                {
                    cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                    cameraButton.setEnabled(false);
                    statusText.setText(R.string.folder_not_create);
                    statusText.setVisibility(View.VISIBLE);
                }
                else if (noCaptureLeft()) 
                {
                    cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                    cameraButton.setEnabled(false);
                    statusText.setText(R.string.memory_full);
                    statusText.setVisibility(View.VISIBLE);
                }             
                modeMain.startIdleCheck();  
                modeMain.sendAction(513);   
                break;
            }
            // The tele key was pressed (0x207 = 519). Flag 0x40 makes the worker zoom in one step
            // per pass for as long as the flag stays set, so holding the key keeps zooming.
            case 519: {
                modeMain.appState.processFlags |= 0x40L;  
                break;
            }
            // The tele key was released (0x208 = 520). This clears 0x40 with XOR and enables the
            // keys again. If the flag is already clear, nothing changes, because an XOR on a clear
            // bit would set it.
            case 520: {
                if ((modeMain.appState.processFlags & 0x40L) > 0) {
                    modeMain.appState.processFlags ^= 0x40L;
                    modeMain.enableKey(268435455L);
                }                
                break;
            }
            // The wide key was pressed (0x209 = 521). Flag 0x100 zooms out one step per worker
            // pass while it stays set.
            case 521: {
                modeMain.appState.processFlags |= 0x100L;
                break;
            }
            // The wide key was released (0x20A = 522). This mirrors 520 for flag 0x100.
            case 522: {
                if ((modeMain.appState.processFlags & 0x100L) > 0) {
                    modeMain.appState.processFlags ^= 0x100L;
                    modeMain.enableKey(268435455L);
                }
                
                break;
            }
            // One self-timer tick per second. The current number is shown, then lowered, and 523
            // is posted again after 1000 ms. The capture starts on the tick that shows 0. Example:
            // a count of 2 shows 2, 1 and 0 over about two seconds.
            case 523:
                
                // After a cancel in 516 the state is 515, so a tick that is still queued stops
                // here.
                if (modeMain.appState.remoteCtrlState != 522)
                    break;
                countdownText.setText("" + countdownSeconds);

                // The countdown is over. The shutter-only mask set in 516 is removed, the controls
                // come back, and the capture starts the same way as in the immediate branch of
                // 516.
                if (countdownSeconds == 0) {
                    modeMain.disableKey(4194304L);
                    countdownLayout.setVisibility(View.INVISIBLE);
                    countdownText.setVisibility(View.INVISIBLE);
                    enableControls();
                    modeMain.appState.remoteCtrlState = 518;
                    UiDialog.showSpinnerDialog(UI_RemoteCtrlMain.this, true, false, getResources().getString(R.string.capturing));
                    modeMain.appState.processFlags |= 0x2000L;
                    modeMain.appState.processFlags |= 0x10L;  
                    
                    if (!secondTimerShot && modeMain.appState.config.timerMode == 3) {
                        secondTimerShot = true; 
                        countdownSeconds=2;
                        modeMain.sendAction(523);
                    }
                    else
                    {
                        // After the last shot, timerMode in config is set back to 0, so the next
                        // shutter press shoots without a countdown unless the setting is chosen
                        // again.
                        modeMain.appState.config.timerMode = 0;
                        doubleTimerStep=-1;
                    }
                } 
                else 
                {
                    countdownSeconds--;                    
                    handleAction(523, 1000);
                }                  
                break;   
            case 524: {

                UiDialog.showAlert(UI_RemoteCtrlMain.this, false, false,null,null); 
                modeMain.enableKey(268435455L);                
                break;
            }            
            case 528: {
                // A recording starts only if time remains and none is running. isRecording marks a
                // running recording and is cleared again in 531.
                if (modeMain.appState.config.remainVideoSec > 0 && !isRecording) {
                    // A recording starts. State 523 is set, and the setup button, mode switch and
                    // toolbar buttons are disabled while zoom stays enabled.
                    modeMain.appState.remoteCtrlState = 523;
                    setupButton.setEnabled(false);
                    setupButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_DISABLE));

                    cameraVdoSwitchLayout.setEnabled(false);
                    cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO_DISABLE));

                    cameraLinkButton.setEnabled(false);
                    cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_DISABLE));
                    cameraLinkButton.setTextColor(getResources().getColor(R.color.gray5));

                    geotaggingButton.setEnabled(false);
                    geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_DISABLE));
                    geotaggingButton.setTextColor(getResources().getColor(R.color.gray5));

                    myAlbumButton.setEnabled(false);
                    myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_DISABLE));
                    myAlbumButton.setTextColor(getResources().getColor(R.color.gray5));

                    zoomButton.setEnabled(true);
                    zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
                    // isRecording is set before the flags are raised, so the worker's 0x10 branch,
                    // which runs first, does not end the screen. The 0x800 branch then starts the
                    // recording and restarts live view.
                    isRecording = true;
                    modeMain.appState.processFlags |= 0x10L;
                    modeMain.appState.processFlags |= 0x800L;
                    break;
                }
                // When no time is left or a recording is already running, only the keys are
                // enabled again.
                modeMain.enableKey(268435455L);
                break;
            }
            // Posted 500 ms after the worker's 0x800 branch started the recording. The elapsed
            // time resets, the time left on the card becomes the limit savedRecordTime, and a
            // one-second timer starts sending 538.
            case 529: {
                modeMain.appState.remoteCtrlState = 515;
                modeMain.enableKey(268435455L);
                updateRecordProgress(true, 0, modeMain.appState.config.remainVideoSec);
                modeMain.recordTime = 0;
                savedRecordTime = modeMain.appState.config.remainVideoSec;
                setRecordTimerRunning(true);
                break;
            }
            // Stops a recording. It comes from the camera button (0x212 = 530), from 538 when the
            // limit is reached, or from the back key. The timer stops and the keys lock. The
            // worker then stops live view (0x10) before it ends and saves the recording (0x20),
            // finishing with 537 and 531. isRecording stays set until 531, so the 0x10 branch does
            // not end the screen.
            case 530: {
                
                setRecordTimerRunning(false);
                modeMain.disableKey(268435455L);
                modeMain.appState.remoteCtrlState = 524;
                modeMain.appState.processFlags |= 0x10L;
                modeMain.appState.processFlags |= 0x20L;
                break;
            }
            // The recording is saved. Its final length is shown against the new remaining time,
            // the clock resets, the toolbar and setup controls come back, and flag 0x8 restarts
            // live view. With less than one second left on the card, the record key stays
            // disabled.
            case 531: {

                updateRecordProgress(false, modeMain.recordTime, modeMain.appState.config.remainVideoSec);
                modeMain.appState.selection.hasFiles = true;
                modeMain.recordTime = 0;
                isRecording = false;
                if (modeMain.appState.config.remainVideoSec < 1)
                {
                    cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                    cameraButton.setEnabled(false);
                }
                
                // zoomState 2 disables the zoom button here, as setupZoomButton does, because case
                // 528 left the button enabled during the recording.
                if (modeMain.appState.config.zoomState == 2)
                {
                    zoomButton.setEnabled(false);
                    zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_DISABLE)); 
                }
                setupButton.setEnabled(true);
                setupButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
                 
                cameraVdoSwitchLayout.setEnabled(true);
                cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO));
          
                cameraLinkButton.setEnabled(true);
                cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
                cameraLinkButton.setTextColor(getResources().getColor(R.color.gray6));
                
                geotaggingButton.setEnabled(true);
                geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
                geotaggingButton.setTextColor(getResources().getColor(R.color.gray6));
               
                myAlbumButton.setEnabled(true);
                myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
                myAlbumButton.setTextColor(getResources().getColor(R.color.gray6));
                modeMain.appState.processFlags |= 8L;
                break;
            }
                
            // The photo/movie switch, sent by the switch's touch handler after it locked every
            // key. The phone-side mode flips, and the matching info strip and backgrounds are
            // shown. Flag 0x2 then has the worker reread the flash and zoom state and send 544,
            // which enables the keys again.
            case 532:{
                
                if (modeMain.movieMode) {
                    modeMain.movieMode = false;
                    flashButton.setVisibility(View.VISIBLE);
                    recordInfoLayout.setVisibility(View.INVISIBLE);
                    captureInfoLayout.setVisibility(View.VISIBLE);
                    cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER));
                    controlSettingLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_SHUTTER_BG));
                }
                else
                {
                    modeMain.movieMode = true;
                    flashButton.setVisibility(View.INVISIBLE);
                    recordInfoLayout.setVisibility(View.VISIBLE);
                    captureInfoLayout.setVisibility(View.INVISIBLE);
                    cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO));
                    controlSettingLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_MOVIE_BG));
                    updateRecordProgress(false, modeMain.recordTime, modeMain.appState.config.remainVideoSec);
                }
                setupZoomButton();
                setupCameraButton();                	                    
                updateStatusBar();    
                modeMain.appState.processFlags |= 2L;
                break;
            }
            // A menu choice was stored by saveOption or by the flash menu. State 521 keeps frames
            // drawing while the worker's 0x400 branch sends the choice with sendSetting and
            // answers with 563 or 566, followed by 537.
            case 533: {
                modeMain.appState.remoteCtrlState = 521;
                modeMain.appState.processFlags |= 0x400L;
                break;
            }
            // Posted by copyTargetObject once the thumbnail is in the temp folder.
            case 534: {
                loadQuickView();
                break;
            }
            // Posted 200 ms after case 2. State 513 and flag 0x1 start the worker's first pass,
            // which reads the camera settings.
            case 535: {
                modeMain.appState.remoteCtrlState = 513;
                modeMain.appState.processFlags |= 1L;
                break;
            }
            // Redraws after a status read. Movie mode redraws the time strip. Photo mode redraws
            // the icons and the shutter button unless a countdown is running. Both refresh the
            // warning text.
            case 537: {
                if (modeMain.movieMode) {
                    updateRecordProgress(false, modeMain.recordTime, modeMain.appState.config.remainVideoSec);
                } else if (countdownSeconds == 0) {
                    showShutterLayout();
                    setupCameraButton();
                }
                updateStatusBar();
                break;
            }
            // The record timer sends this once a second. A recordTime at or above savedRecordTime
            // stops the recording with 530. The elapsed time is drawn in either case.
            case 538:{
                if (modeMain.recordTime>=savedRecordTime)
                {
                    modeMain.sendAction(530);
                }
                updateRecordProgress(true,modeMain.recordTime,modeMain.appState.config.remainVideoSec);
                break;
            }
            case 539: {
                
                // The zoom pointer, as a percentage with integer division: step 3 of a range of 10
                // gives 100 - 300/10 = 70. A camera that reports no zoom range (0) leaves it at
                // wide (100).
                if (modeMain.appState.config.mode == 0)
                    zoomBar.setProgress(100 - ((modeMain.appState.config.digitalZoomStep + modeMain.appState.config.opticalZoomStep ) * 100) / Math.max(1, modeMain.appState.config.maxOpticalZoomStep + modeMain.appState.config.maxDigitalZoomStep));
                else
                    zoomBar.setProgress(100 - ( modeMain.appState.config.opticalZoomStep * 100 ) / modeMain.appState.config.maxDigitalZoomStep);                
                break;
            }
            // The camera reported the flash cover as open, through the id 540 given to setConfig.
            // flashCover becomes 1, the flash menu unlocks, and flag 0x4 has the worker reread the
            // flash mode.
            case 540: {                
                if (modeMain != null) {
                    modeMain.appState.processFlags |= 4L;
                    modeMain.appState.config.flashCover = 1;
                    refreshFlashMenu();
                } 
                else {
                    handleAction(540, 200);
                }
                break;
            }
            // The cover was reported closed. flashCover 0 locks every flash item except off, and
            // flag 0x4 has the worker reread the flash mode.
            case 541: {
                if (modeMain != null) {
                    modeMain.appState.processFlags |= 4L;
                    modeMain.appState.config.flashCover = 0;
                    refreshFlashMenu();
                } 
                else {
                    handleAction(541, 200);
                }
                break;
            }
            // The shutter was pressed in photo mode (0x21E = 542). The double-timer state is
            // reset, and then 516 runs at once, with one exception. Outside AP mode, with the
            // flash cover open and the flash not set to off, flag 0x1000 has the worker read the
            // charge first and send 516 itself.
            case 542: {
                doubleTimerStep = -1;  
                secondTimerShot = false;
                if (!modeMain.apMode) { 

                    if (modeMain.appState.config.flashCover == 1
                            && modeMain.appState.config.flashMode != 4) {
                        modeMain.appState.processFlags |= 0x1000L;
                    }
                    else
                        modeMain.sendAction(516);
                }
                else
                    modeMain.sendAction(516);
                break;
            }
            // Redraws the flash button and menu after the worker has read the flash mode in its
            // 0x2 or 0x4 branch.
            case 543: {
                setupFlashButton();
                refreshFlashMenu();
                break;
            }
            // Sent at the end of the worker's 0x2 pass to enable the keys that the photo/movie
            // switch locked.
            case 544: {
                modeMain.enableKey(268435455L);                
                break;
            }                 
            case 560: {
                // openPanel records which panel is open: 1 for setup, 3 for the flash panel, 4
                // for the album panel and 0 for none.
                openPanel = 1;
                prepareOptionList();
                mainMenuList.setEnabled(true);
                menuPanel.setVisibility(View.VISIBLE);
                // Only the setup button's bit and bit 1, which onKeyDown checks, stay enabled:
                // 2097152 + 1 = 2097153.
                modeMain.enableKey(2097153L);
                break;
            }
            // Closes the main menu. The back key and the setup button send this while openPanel is
            // 1.
            case 561: {
                modeMain.appState.remoteCtrlState = 515;
                openPanel = 0;
                menuPanel.setVisibility(View.INVISIBLE);
                modeMain.enableKey(268435455L);
                break;
            }
            // Returns from the submenu to the main menu. The back key sends this, and so does the
            // worker after a setting was applied. openPanel goes back to 1, the photo icons are
            // redrawn from the possibly changed config, and the main list is unmarked and enabled
            // again.
            case 563: {     
                
                modeMain.appState.remoteCtrlState = 515;
                setupZoomButton();           
                openPanel = 1;
                       
                if(!modeMain.movieMode)   
                {                	
                    recordInfoLayout.setVisibility(View.INVISIBLE);
                    captureInfoLayout.setVisibility(View.VISIBLE);
                    showShutterLayout();                    
                }

                subMenuPanel.setVisibility(View.INVISIBLE);
                if(mainMenuAdapter!=null)
                {
                    mainMenuAdapter.reset();
                    mainMenuAdapter.refresh();
                }             
                if(mainMenuList!=null)
                  mainMenuList.setEnabled(true); 
               
                modeMain.enableKey(2097153L);
                break;            
            }
            // Closes both menu levels at once. Touches on either panel send this, as does the
            // setup button while the submenu is open.
            case 564: {
                openPanel = 0;
                menuPanel.setVisibility(View.INVISIBLE);
                subMenuPanel.setVisibility(View.INVISIBLE);
                modeMain.enableKey(268435455L);
                break;
            }
            // The flash button was clicked with no panel open (0x235 = 565). The menu is refreshed
            // before the panel becomes visible.
            case 565: {
                openPanel = 3;
                refreshFlashMenu();
                flashPanel.setVisibility(View.VISIBLE);
                // 34144257 = 0x2000000 (flash button) + 524288 (flash menu items) + 65536 (flash
                // panel touch) + 1 (back key), so only the flash controls and the back key work
                // while the panel is open.
                modeMain.enableKey(34144257L);
                break;
            }
            // Closes the flash panel. This comes from the flash button, a panel touch, the back
            // key, or the worker once the new flash mode has been sent.
            case 566: {
                modeMain.appState.remoteCtrlState = 515;
                openPanel = 0;
                setupFlashButton();
                flashPanel.setVisibility(View.INVISIBLE);
                modeMain.enableKey(268435455L);
                break;
            }
            // The zoom button was clicked with no panel open (0x237 = 567). prepareZoomPanel
            // builds the bar and the tele and wide keys on first use.
            case 567: {
                openPanel = 4;
                prepareZoomPanel();
                zoomPanel.setVisibility(View.VISIBLE);
                // 92274689 = 0x4000000 (zoom button and panel) + 0x1000000 (wide key) + 0x800000
                // (tele key) + 1 (back key).
                modeMain.enableKey(92274689L);
                break;
            }
            case 568: {
                openPanel = 0;
                zoomPanel.setVisibility(View.INVISIBLE);
                modeMain.enableKey(268435455L);
                break;
            }
            // The connection was lost. Any failing worker step sends this. It acts only while
            // connectState is 4 and then sets it to 0, so a second 4353 does nothing. The record
            // timer stops, errorCode becomes 64, the idle check stops and Wi-Fi disconnects. In AP
            // mode the UDP receiver is also stopped and the session closed.
            case 4353: {
                if (modeMain.appState.selection.connectState == 4)
                {
                    setRecordTimerRunning(false);
                    modeMain.errorCode = 64; 
                    UiDialog.showAlertWithButton(UI_RemoteCtrlMain.this,true,false,null,
                            getResources().getString(R.string.connect_offline), 
                            getResources().getString(R.string.ok), 16);
                    modeMain.appState.selection.connectState=0;                    
                    modeMain.stopIdleCheck();
                    wifiManager.disconnect();                   
                    if (modeMain.apMode)
                    {
                        modeMain.camera.stopUdpReceive();
                        modeMain.camera.closeSession();
                    }
                }
                break;
            }
            // A battery warning. The record timer is cancelled before the dialog appears.
            case 4356: {
                cancelTimer();
                UiDialog.showAlertWithButton(UI_RemoteCtrlMain.this,true,false,null,
                        "DSC battery low",
                        getResources().getString(R.string.ok), 16);
                break;
            }
            // Shows a locked dialog and locks every key.
            case 4357: {
                 
                UiDialog.showAlertWithButtonLocked(UI_RemoteCtrlMain.this,true,false,null,
                        getResources().getString(R.string.massstorage_hint),
                        getResources().getString(R.string.ok), 1, true);

                modeMain.disableKey(268435455L);
                break;
            }

            default:
                break;
            }
        }
    };

    private int currentIndex = 0;

    private LinearLayout remoteTypeLayout = null;
    private LinearLayout layoutNinth = null;

    ArrayList<String> photoSizeOptions = null;
    ArrayList<String> itemsN = null;
    ArrayList<String> itemsT = null;

    // Worker loop: handles one pending request flag per pass; a failure reports 4353 and ends the loop.
    public Runnable remoteCtrlLoop = new Runnable() {
        @Override
        public void run() {
            // The last waitAction or copyTargetObject result; it starts at 0. Every check treats a
            // value above 0 as a failure. The 0x8 branch reuses the previous value when no
            // connection exists.
            int result = 0;
            // Besides endRequested, any return in the branches below also ends this worker.
            while (!modeMain.endRequested) {
                // With no flag set, the loop sleeps 20 ms and polls again, and an interrupt such
                // as the one onDestroy sends ends it here. Each branch clears its own bit with XOR
                // right after testing it. That clears the bit only because the bit was just seen
                // set. One branch runs per pass, chosen by its position in the else-if chain, not
                // by the bit's value.
                if (modeMain.appState.processFlags == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess sleep Exception", 0);
                        e.printStackTrace();
                        return;
                    }
                } else {
                    UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess Flag: 0x" + Long.toHexString(modeMain.appState.processFlags), 0);
                    // The first pass, raised by 535. Outside AP mode the flash cover is read; in
                    // AP mode a session is opened instead. Remote control mode 1 is then set, and
                    // getInitialDCSInfo fills config. Success sends 513; any failure sends 4353
                    // and ends the worker.
                    if ((modeMain.appState.processFlags & 0x1) > 0) {
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x1;
                        // Get Flash Cover Mode
                        if (!modeMain.apMode) {
                            modeMain.appState.config.flashCover = modeMain.camera.getFlashCover();
                            if (modeMain.appState.config.flashCover == -1) {
                                modeMain.sendAction(4353);
                                return;
                            }
                            UI_ModeMain.log("UI_RemoteCtrlMain", "WiFi_GetFlashCoverMode:" + modeMain.appState.config.flashCover, 3);
                        } else {
                            if (!modeMain.camera.openSession()) {
                                modeMain.sendAction(4353);
                                return;
                            }
                        }
                        if (!modeMain.camera.setRemoteControlMode(1)) {
                            modeMain.sendAction(4353);
                            return;
                        } else {
                            if (getInitialDCSInfo()) {
                                modeMain.sendAction(513);
                            } else {
                                modeMain.sendAction(4353);
                                return;
                            }
                        }
                    } else if ((modeMain.appState.processFlags & 0x2) > 0) {
                        // Raised by the photo/movie switch (532). This rereads the cover and the
                        // flash mode, returns zoom to step 0, and for three models rereads the
                        // video quality. It then sends 544 to enable the keys again.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x2;
                        modeMain.appState.config.flashCover = modeMain.camera.getFlashCover();
                        if (modeMain.appState.config.flashCover == -1) {
                            modeMain.sendAction(4353);
                            return;
                        } else {
                            // The position in this table is the UI index stored in config.flashMode. For
                            // example, a device code of 3 gives config.flashMode = 2. A code missing
                            // from the table leaves config.flashMode unchanged. This table must match
                            // the one in the 0x4 branch.
                            int[] flashModes = {1, 4, 3, 32769, 2};
                            int flashMode = modeMain.camera.getFlashMode();
                            if (flashMode != -1) {
                                for (int j = 0; j < flashModes.length; j++) {
                                    if (flashModes[j] == flashMode) {
                                        modeMain.appState.config.flashMode = j;
                                        // When flashCover is 0, the index is forced to 4, the
                                        // slot for device code 2, whatever code matched. This only
                                        // happens when some code matched.
                                        if (modeMain.appState.config.flashCover == 0) {
                                            modeMain.appState.config.flashMode = 4;
                                        }
                                        UI_ModeMain.log("UI_RemoteCtrlMain", "In getInitialDSCInfo WiFi_GetDSCFlashMode:" + j, 3);
                                        break;
                                    }
                                }
                                modeMain.sendAction(543);
                                // Moving by the negative of the current zoom step returns to step 0.
                                // For example, a step of 5 sends setZoom(-5). The step is
                                // reset to 0 even if the move fails. That failure reports 4353 but
                                // does not end the loop.
                                boolean ret = modeMain.camera.setZoom(-modeMain.appState.config.opticalZoomStep);
                                modeMain.appState.config.opticalZoomStep = 0;
                                if (!ret) {
                                    modeMain.sendAction(4353);
                                }
                                // Video quality is only read for servers whose GUID contains one
                                // of these model strings. Quality 1 maps to index 0 and quality 2
                                // to index 1. Any other value leaves movieSize unchanged.
                                if (UI_ModeMain.serverGuid.contains("VSE1200Z") ||
                                        UI_ModeMain.serverGuid.contains("VSD2200Z") ||
                                        UI_ModeMain.serverGuid.contains("MTD2200S")) {
                                    int[] qualities = {1, 2};
                                    int quality = modeMain.camera.getVideoQuality();
                                    if (quality == -1) {
                                        modeMain.sendAction(4353);
                                        return;
                                    } else {
                                        for (int j = 0; j < qualities.length; j++) {
                                            if (qualities[j] == quality) {
                                                modeMain.appState.config.movieSize = j;
                                                UI_ModeMain.log("UI_RemoteCtrlMain", "In RemoteCtrl Process WiFi_GetDSCVideoQuality:" + j, 3);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // 544 enables the keys that the switch's touch handler locked.
                                modeMain.sendAction(544);
                            } else {
                                // A flash mode of -1 ends the worker here without sending a
                                // message.
                                return;
                            }
                        }
                    } else if ((modeMain.appState.processFlags & 0x4) > 0) {
                        // Raised by 540 and 541 after the cover moved. Only the flash mode is
                        // reread, and it is mapped with the same table. The cover-closed override
                        // from the 0x2 branch is not applied here.
                        int[] flashModes = {1, 4, 3, 32769, 2};
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x4;
                        int flashMode = modeMain.camera.getFlashMode();
                        if (flashMode != -1) {
                            for (int j = 0; j < flashModes.length; j++) {
                                if (flashModes[j] == flashMode) {
                                    modeMain.appState.config.flashMode = j;
                                    UI_ModeMain.log("UI_RemoteCtrlMain", "In RemoteCtrl Process WiFi_GetDSCFlashMode:" + j, 3);
                                    break;
                                }
                            }
                            modeMain.sendAction(543);
                        } else {
                            modeMain.sendAction(4353);
                            return;
                        }
                    } else if ((modeMain.appState.processFlags & 0x8) > 0) {
                        // Raised by 513 and 531 to start live view. When connected, AP mode starts
                        // live view and the UDP receiver, and other modes start the RTSP stream.
                        // waitAction(513, 30, 9000) must then return 0 or less for 514 to follow.
                        // Without a connection, result keeps its previous value.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x8;
                        if (modeMain.appState.selection.connectState == 4) {
                            // The progress handler is registered before playback starts, so the
                            // 515, 540 and 541 progress messages reach remoteHandler.
                            modeMain.camera.setConfig(remoteHandler, 515, 0, 0, 540, 541, 0, 0, 0);
                            if (modeMain.apMode) {
                                if (!modeMain.camera.startLiveView()) {
                                    modeMain.sendAction(4353);
                                    return;
                                }
                                modeMain.camera.startUdpReceive();
                            } else {
                                modeMain.camera.startRtspStream(0);
                            }
                            result = modeMain.waitAction(513, 30, 9000);
                        }
                        if (result <= 0) {
                            modeMain.sendAction(514);
                        } else {
                            modeMain.sendAction(4353);
                            return;
                        }
                    } else if ((modeMain.appState.processFlags & 0x10) > 0) {

                        // Raised whenever live view must stop: before a capture (516, 523), at a
                        // recording start or stop (528, 530), and at a screen change (16, 18, 20,
                        // 22). When connected, AP mode checks stopLiveView and stops the receiver,
                        // while RTSP waits on 521 twice. A positive wait result fails with 4353.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x10;
                        if (modeMain.appState.selection.connectState == 4) {
                            if (modeMain.apMode) {
                                if (!modeMain.camera.stopLiveView()) {
                                    modeMain.sendAction(4353);
                                    return;
                                } else {
                                    modeMain.camera.stopUdpReceive();
                                }
                            } else {
                                modeMain.camera.stopRtspStream();
                                result = modeMain.waitAction(521, 30, 0);
                                if (result > 0) {
                                    modeMain.sendAction(4353);
                                    return;
                                }
                            }
                            result = modeMain.waitAction(521, 30, 0);
                            if (result > 0) {
                                modeMain.sendAction(4353);
                                return;
                            }
                        }
                        // The popup is shown only when the state is not 518 and isRecording is
                        // false.
                        if (modeMain.appState.remoteCtrlState != 518 && !isRecording) {
                            modeMain.ensureWorkingThreadEnd(6);
                        }
                    } else if ((modeMain.appState.processFlags & 0x20) > 0) {
                        // Raised by 530 after 0x10 has stopped live view. terminateRecord ends the
                        // recording, copyTargetObject(false) fetches its thumbnail, and the status
                        // header refreshes config before 537 and 531 are sent.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x20;
                        if (!modeMain.camera.terminateRecord()) {
                            modeMain.sendAction(4353);
                            return;
                        }
                        result = copyTargetObject(false);
                        if (result > 0) {
                            modeMain.sendAction(4353);
                            return;
                        }
                        // Each header field is copied into the setup fields. Note that
                        // header.opticalZoomStep is stored as config.opticalZoomStep.
                        PacketHeader header = modeMain.camera.getDeviceStatus();
                        if (header != null) {
                            modeMain.appState.config.battery = header.battery;
                            modeMain.appState.config.remainNum = header.remainNum;
                            modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                            modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                            modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                            modeMain.appState.config.timestamp = header.timestamp;
                            UI_ModeMain.log("UI_RemoteCtrlMain", "modeMain.appState.config.remainNum:" + modeMain.appState.config.remainNum, 2);
                            modeMain.sendAction(537);
                            modeMain.sendAction(531);
                        } else {
                            modeMain.sendAction(4353);
                            return;
                        }
                    } else if ((modeMain.appState.processFlags & 0x40) > 0) {

                        // Raised by 519. The bit is not cleared here, so one zoom-in step runs per
                        // pass until 520 clears it. Outside state 515, or at maxOpticalZoomStep,
                        // the pass only sleeps 200 ms. While the bit stays set, branches later in
                        // the chain are not reached.
                        if (modeMain.appState.remoteCtrlState == 515 && (modeMain.appState.config.opticalZoomStep < modeMain.appState.config.maxOpticalZoomStep)) {
                            boolean ret = modeMain.camera.setZoom(1);
                            if (!ret) {
                                modeMain.sendAction(4353);
                                return;
                            } else {
                                // AP mode counts the step locally. Other modes read it back from
                                // the camera's status header, together with the other header
                                // values.
                                if (modeMain.apMode) {
                                    modeMain.appState.config.opticalZoomStep = modeMain.appState.config.opticalZoomStep + 1;
                                } else {
                                    PacketHeader header = modeMain.camera.getDeviceStatus();
                                    if (header == null) {
                                        modeMain.sendAction(4353);
                                        return;
                                    }
                                    modeMain.appState.config.battery = header.battery;
                                    modeMain.appState.config.remainNum = header.remainNum;
                                    modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                                    modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                                    modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                                    modeMain.appState.config.timestamp = header.timestamp;
                                    modeMain.sendAction(539);
                                }
                                modeMain.sendAction(539);
                            }
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess sleep Exception", 0);
                                e.printStackTrace();
                            }
                        }
                    } else if ((modeMain.appState.processFlags & 0x80) > 0) {
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x80;
                    } else if ((modeMain.appState.processFlags & 0x100) > 0) {
                        // Raised by 521. This mirrors the 0x40 branch: it zooms out one step per
                        // pass while the bit stays set and the step is above 0, but its idle wait
                        // is 20 ms. Case 522 clears the bit.
                        if (modeMain.appState.remoteCtrlState == 515 && (modeMain.appState.config.opticalZoomStep > 0)) {
                            boolean ret = modeMain.camera.setZoom(-1);
                            if (!ret) {
                                modeMain.sendAction(4353);
                                return;
                            } else {
                                if (modeMain.apMode) {
                                    modeMain.appState.config.opticalZoomStep = modeMain.appState.config.opticalZoomStep - 1;
                                    if (modeMain.appState.config.opticalZoomStep < 0) {
                                        modeMain.appState.config.opticalZoomStep = 0;
                                    }
                                } else {
                                    PacketHeader header = modeMain.camera.getDeviceStatus();
                                    if (header == null) {
                                        modeMain.sendAction(4353);
                                        return;
                                    }
                                    modeMain.appState.config.battery = header.battery;
                                    modeMain.appState.config.remainNum = header.remainNum;
                                    modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                                    modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                                    modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                                    modeMain.appState.config.timestamp = header.timestamp;
                                    modeMain.sendAction(539);
                                }
                                modeMain.sendAction(539);
                            }
                        } else {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess sleep Exception", 0);
                                e.printStackTrace();
                            }
                        }
                    } else if ((modeMain.appState.processFlags & 0x200) > 0) {
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x200;
                    } else if ((modeMain.appState.processFlags & 0x400) > 0) {
                        // Raised by 533. sendSetting applies the row in selectedSetting, or the
                        // flash mode when openPanel is 3. A false result sends 4353 and ends the
                        // worker.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x400;

                        // With openPanel at 3, message 566 is sent only when selectedSetting is
                        // 0, and nothing is sent for other values. Any other openPanel sends
                        // 563. In every case the header read follows.
                        if (sendSetting(selectedSetting)) {
                            if (openPanel == 3) {
                                if (selectedSetting == 0) {
                                    modeMain.sendAction(566);
                                }
                            } else {
                                modeMain.sendAction(563);
                            }
                            // Only remainNum is taken from the header here, and 537 then redraws
                            // the count.
                            PacketHeader header = modeMain.camera.getDeviceStatus();
                            if (header != null) {
                                modeMain.appState.config.remainNum = header.remainNum;
                                modeMain.sendAction(537);
                            } else {
                                modeMain.sendAction(4353);
                                return;
                            }
                        } else {
                            modeMain.sendAction(4353);
                            return;
                        }
                    } else if ((modeMain.appState.processFlags & 0x1000) > 0) {
                        // Raised by 542 outside AP mode when the flash is up and not set to off.
                        // The charge is stored for 516, which checks it. A value of -1 reports
                        // 4353, but unlike most failures the worker keeps running.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x1000;
                        modeMain.appState.config.flashCharge = modeMain.camera.getFlashCharge();
                        if (modeMain.appState.config.flashCharge != -1) {
                            modeMain.sendAction(516);
                        } else {
                            modeMain.sendAction(4353);
                        }
                    } else if ((modeMain.appState.processFlags & 0x2000) > 0) {

                        // Raised together with 0x10 by 516 or 523 in state 518. capture() is
                        // followed by waitAction(519, 30, 0). A result of 0 or less means the
                        // capture is done and the status is read. Results 1 and 2 report 4353, 3
                        // retries 516 after 500 ms, and other positive values end the step with
                        // nothing more.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x2000;
                        UI_ModeMain.log("UI_RemoteCtrlMain", "OriginalPath " + modeMain.appState.emptyConfig.originalPath, 1);
                        modeMain.camera.capture(false, false, "");
                        result = modeMain.waitAction(519, 30, 0);
                        if (result <= 0) {
                            PacketHeader header = modeMain.camera.getDeviceStatus();
                            if (header != null) {
                                modeMain.appState.config.battery = header.battery;
                                modeMain.appState.config.remainNum = header.remainNum;
                                modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                                modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                                modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                                modeMain.appState.config.timestamp = header.timestamp;
                                modeMain.sendAction(537);
                                // When synchronousSave is 0, the capture is only announced with 517.
                                // Otherwise the object is copied first, and 518 follows 100 ms
                                // later.
                                if (modeMain.appState.config.synchronousSave == 0) {
                                    modeMain.sendAction(517);
                                } else {
                                    // Synchronous save: only the thumbnail is fetched (download
                                    // false) before 518 completes the capture.
                                    result = copyTargetObject(false);
                                    if (result > 0) {
                                        modeMain.sendAction(4353);
                                        return;
                                    } else {
                                        modeMain.postDelayedAction(518, 100);
                                    }
                                }
                            } else {
                                modeMain.sendAction(4353);
                                return;
                            }
                        } else {
                            if (result == 1) {
                                modeMain.sendAction(4353);
                            } else if (result == 2) {
                                modeMain.sendAction(4353);
                            } else if (result == 3) {
                                modeMain.postDelayedAction(516, 500);
                            }
                        }
                    } else if ((modeMain.appState.processFlags & 0x800) > 0) {
                        // Raised by 528 after 0x10. initiateRecord starts the recording. Live view
                        // then restarts as in the 0x8 branch, though only the RTSP wait is
                        // checked, and 529 is posted 500 ms later to start the clock.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x800;
                        if (!modeMain.camera.initiateRecord()) {
                            modeMain.sendAction(4353);
                            return;
                        }
                        modeMain.camera.setConfig(remoteHandler, 515, 0, 0, 540, 541, 0, 0, 0);
                        if (modeMain.apMode) {
                            if (!modeMain.camera.startLiveView()) {
                                modeMain.sendAction(4353);
                                return;
                            }
                            modeMain.camera.startUdpReceive();
                        } else {
                            modeMain.camera.startRtspStream(0);
                            result = modeMain.waitAction(513, 30, 9000);
                            if (result > 0) {
                                modeMain.sendAction(4353);
                                return;
                            }
                        }
                        modeMain.postDelayedAction(529, 500);
                    } else if ((modeMain.appState.processFlags & 0x4000) > 0) {
                        // Raised by 517. copyTargetObject(true) fetches the thumbnail and the full
                        // file, and then 518 completes the capture.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x4000;
                        result = copyTargetObject(true);
                        if (result > 0) {
                            modeMain.sendAction(4353);
                            return;
                        }
                        modeMain.sendAction(518);
                    } else if ((modeMain.appState.processFlags & 0x8000) > 0) {
                        // Raised by message 35: a full read of the status header.
                        modeMain.appState.processFlags = modeMain.appState.processFlags ^ 0x8000;
                        PacketHeader header = modeMain.camera.getDeviceStatus();
                        if (header != null) {
                            modeMain.appState.config.battery = header.battery;
                            modeMain.appState.config.remainNum = header.remainNum;
                            modeMain.appState.config.remainVideoSec = header.remainVideoSec;
                            modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
                            modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
                            modeMain.appState.config.timestamp = header.timestamp;
                            UI_ModeMain.log("UI_RemoteCtrlMain", "modeMain.appState.config.remainNum:" + modeMain.appState.config.remainNum, 2);
                            // While isRecording is set, the header is still stored, but 537 is not
                            // sent.
                            if (!isRecording) {
                                modeMain.sendAction(537);
                            }
                        } else {
                            modeMain.sendAction(4353);
                            return;
                        }
                    }
                }
            }
        }
    };


	private LinearLayout recordInfoLayout;
	private LinearLayout remainNumberLayout;
	private LinearLayout recordTimeLayout;
	private FrameLayout recPoint;
	private FrameLayout evIcon;
	private FrameLayout isoModeIcon;
	private FrameLayout whiteBalanceIcon;
	private FrameLayout focusIcon;
	private FrameLayout batteryIcon;
	/**
	 * Index k holds the image for character k of strDigitName "0123456789:[]"; for example ':' is
	 * 10 and ']' is 12. loadStatusDrawables fills it and clearBackgrounds empties it.
	 */
	private BitmapDrawable[] digitDrawables = null;
	private String digitChars = "0123456789:[]";
	/**
	 * The ordinals of every image this screen draws. loadStatusDrawables loads them all during
	 * onCreate, and clearBackgrounds releases them and then sets the array to null.
	 */
	private int[] imageIds = {
			ImageLoader.ImageId.REMOTE_CONTROL_BG.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_THUMBFRAME.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_PRESS.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_RECORD_KEY_PRESS.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_SETUP_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_SETUP_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_FLASH_AUTO_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_AUTO_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_FLASH_EYE_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_EYE_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_FLASH_OFF_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_OFF_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_FLASH_ON_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_ON_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_FLASH_SL_SELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_FLASH_SL_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_ZOOMBAR_BG.ordinal(),ImageLoader.ImageId.REMOTE_CONTROL_TELEBAR.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_WIDEBAR.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO_DISABLE.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_SHUTTER_BG.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_MOVIE_BG.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_FLASH_MENU_BG.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_REC_POINT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_0.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_1.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_2.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_3.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_4.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_5.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_6.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_7.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_8.ordinal(), 
			ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_9.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_COLON.ordinal(), ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_LEFT_SQUARE_BRACKET.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_RIGHT_SQUARE_BRACKET.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_EMPTY.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_FULL.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_HALF.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_LOW.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_0.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE03.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE07.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE10.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE13.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE17.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE20.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE03.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE07.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE10.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE13.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE17.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE20.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_AF.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_INFINITY.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_MACRO.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_SUPERMACRO.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_AUTO.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_100.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_125.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_200.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_400.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_800.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_1600.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_3200.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_6400.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_2.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_10.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_DOUBLE.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_AUTO.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_CLOUDY.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_CUSTOM.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_DAYLIGHT.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_FLUORESCENT_1.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_FLUORESCENT_2.ordinal(),
			ImageLoader.ImageId.REMOTESHUTTER_CAMERASTATUS_WB_TUNGSTEN.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_BG.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_SELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_DISABLE.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_SELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_DISABLE.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_SELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_DISABLE.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_REMOTESHUTTER_SELECT.ordinal(),
			ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_FLASH_STANDBY.ordinal(),
		};

		int mMyState = 0;
		boolean stateFlag = false;
		
		/**
		 * Looks up the zoom panel. A press on it closes the panel with 568 when the zoom bit is
		 * enabled. The listener returns false, so the panel's own touch handling still runs.
		 */
		private void setupZoomLayout(){
	        zoomPanel = (LinearLayout) findViewById(R.id.remoteControl_zoom_layout);
	        zoomPanel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, final MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Zooming is only handled when the mode allows it
						if(!modeMain.isKeyEnabled(0x04000000L)){
 		 			 		return false;
 		 			 	}
						modeMain.sendAction(568);
					}
		             if (event.getAction() == MotionEvent.ACTION_MOVE) {
		                
		             }
		             if (event.getAction() == MotionEvent.ACTION_UP) {
		             }
		             
		             return false;
				}
	        }); 
	        
	        // The empty click listener makes the panel clickable, so presses on it are consumed by
	        // the panel and do not fall through to the views behind it.
	        zoomPanel.setOnClickListener(new View.OnClickListener() {          
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		/**
		 * Looks up the movie-mode time strip and collects its digit cells. The strip stays hidden
		 * until case 513 or 532 shows it in movie mode.
		 */
		private void setupRecordInfo() {
			int i = 0;
			recordInfoLayout = (LinearLayout) findViewById(R.id.remoteControl_recordInfoLayout);
			recordInfoLayout.setBackgroundColor(Color.BLACK);
			recordInfoLayout.setVisibility(View.INVISIBLE);
			recordTimeLayout = (LinearLayout) findViewById(R.id.remoteControl_recordTimeLayout);
			recPoint = (FrameLayout) findViewById(R.id.remoteControl_recordTimeRecPoint);
			recPoint.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_REC_POINT));
			// Order matters: drawDigits writes character j into cell j, so "1:02:05" fills hour 1,
			// colon, 0, 2, colon, 0, 5.
			int[] ids = { 
					R.id.remoteControl_recordTimeHour,
					R.id.remoteControl_recordTimeColon0, R.id.remoteControl_recordTimeMin0, R.id.remoteControl_recordTimeMin1, R.id.remoteControl_recordTimeColon1,
					R.id.remoteControl_recordTimeSec0, R.id.remoteControl_recordTimeSec1
				};
			recordTimeCells = new FrameLayout[ids.length];
			for (int i2 = 0; i2 < ids.length; i2++)
				recordTimeCells[i2] = (FrameLayout) findViewById(ids[i2]);
			int[] idr = { 
					R.id.remoteControl_remainTimeLeftSquare, R.id.remoteControl_remainTimeHour,
					R.id.remoteControl_remainTimeColon0, R.id.remoteControl_remainTimeMin0, R.id.remoteControl_remainTimeMin1,
					R.id.remoteControl_remainTimeColon1, R.id.remoteControl_remainTimeSec0, R.id.remoteControl_remainTimeSec1, 
					R.id.remoteControl_remainTimeRightSquare
				};
			// Nine cells: index 0 is the left bracket and 8 the right bracket, with the same hour,
			// colon, minute, colon, second order as recordTimeCells in between.
			remainTimeCells = new FrameLayout[idr.length];
			for (; i < idr.length; i++) 
				remainTimeCells[i] = (FrameLayout) findViewById(idr[i]);
		}
		
		/**
		 * Looks up the photo-mode strip: the setting icons, the battery icon and the cells for the
		 * remaining-shot count.
		 */
		private void setupCaptureInfo() {
			captureInfoLayout = (LinearLayout) findViewById(R.id.remoteControl_captureInfoLayout);
			remainNumberLayout = (LinearLayout) findViewById(R.id.remoteControl_RemainNumberLayout);
			captureInfoLayout.setBackgroundColor(Color.BLACK);
			evIcon = (FrameLayout) findViewById(R.id.remoteControl_evIcon);
			isoModeIcon = (FrameLayout) findViewById(R.id.remoteControl_isoIcon);
			whiteBalanceIcon = (FrameLayout) findViewById(R.id.remoteControl_wbIcon);
			focusIcon = (FrameLayout) findViewById(R.id.remoteControl_focusIcon);
			selfTimerIcon = (FrameLayout) findViewById(R.id.remoteControl_timerIcon);
			batteryIcon = (FrameLayout) findViewById(R.id.remoteControl_batteryIcon);
			// Example: remainNum 42 gives "[    42]". Cells 0 and 7 get the brackets, the four
			// spaces clear cells 1 to 4, and cells 5 and 6 show 4 and 2.
			int[] ids = {
					R.id.remoteControl_RemainNumber0, R.id.remoteControl_RemainNumber1,
					R.id.remoteControl_RemainNumber2, R.id.remoteControl_RemainNumber3,
					R.id.remoteControl_RemainNumber4, R.id.remoteControl_RemainNumber5,
					R.id.remoteControl_RemainNumber6, R.id.remoteControl_RemainNumber7
				};
			remainNumberCells = new FrameLayout[ids.length];
			for (int i = 0; i < ids.length; i++)
				remainNumberCells[i] = (FrameLayout) findViewById(ids[i]);
		}

    private ImageView preview = null;
    private ImageView quickView = null;
    private LinearLayout menuFirst = null;
    private LinearLayout menuSecond = null;
    private LinearLayout menuThird = null;
    private LinearLayout menuFourth = null;
    private LinearLayout menuFifth = null;
    private FrameLayout isoIcon = null;
    private FrameLayout wbIcon = null;
    private FrameLayout timerIcon = null;
    private FrameLayout flashMenuLayout = null;
    private ArrayList<String> itemsL = null;
    private ArrayList<String> itemsR = null;
    private ListView mainMenuList = null;
    private MainMenuAdapter mainMenuAdapter = null;

    Bitmap quickViewBitmap = null;
    BitmapFactory.Options options1 = new BitmapFactory.Options();
    ArrayList<String> itemsD = null;
    ArrayList<String> itemsV = null;
    ArrayList<String> itemsC = null;
    ArrayList<String> deviceIp = null;
    ArrayList<String> subitemsIso = null;

    /**
     * Draws the photo-mode status from config: EV, ISO, white balance, self-timer, focus, flash,
     * battery and the remaining-shot count. An index with no case keeps the icon it had. Each case
     * order follows the option list of the same setting in initOptionLists, so the icon and the
     * menu text agree.
     */
    private void showShutterLayout(){
        switch (modeMain.appState.config.exposure) //EV
        {
            case 0://+2.0
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE20));
                break;
            case 1://+1.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE17));
                break;
            case 2://+1.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE13));
                break;
            case 3://+1.00
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE10));
                break;
            case 4://+0.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE07));
                break;
            case 5://+0.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE03));
                break;
            case 6://0
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_0));
                break;
            case 7://-0.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE03));
                break;
            case 8://-0.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE07));
                break;
            case 9://-1.00
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE10));
                break;
            case 10://-1.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE13));
                break;
            case 11://-1.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE17));
                break;
            case 12://-2.0
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE20));
                break;
        }

        switch (modeMain.appState.config.iso){
            case 0:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_AUTO));
                break;
            case 1:
                // Index 1 shows ISO 125 on the two models whose ISO list in initOptionLists also
                // has 125 at index 1, and ISO 100 on the others.
                if (modeMain.serverGuid.contains("VSD2200Z") ||
                        modeMain.serverGuid.contains("MTD2200S")) {
                    isoModeIcon.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_125));
                } else {
                    isoModeIcon.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_100));
                }
                break;
            case 2:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_200));
                break;
            case 3:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_400));
                break;
            case 4:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_800));
                break;
            case 5:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_1600));
                break;
            case 6:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_3200));
                break;
            case 7:
                isoModeIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_6400));
                break;
        }

        switch (modeMain.appState.config.whiteBalance){
            case 0:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_AUTO));
                break;
            case 1:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_DAYLIGHT));
                break;
            case 2:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_CLOUDY));
                break;
            case 3:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_TUNGSTEN));
                break;
            case 4:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_FLUORESCENT_1));
                break;
            case 5:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_FLUORESCENT_2));
                break;
            case 6:
                whiteBalanceIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_CUSTOM));
                break;

        }

        // timerMode 0 clears the icon rather than drawing one.
        switch (modeMain.appState.config.timerMode) {
            case 0:
                selfTimerIcon.setBackgroundDrawable(null);
                break;
            case 1:
                selfTimerIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_10));
                break;
            case 2:
                selfTimerIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_2));
                break;
            case 3:
                selfTimerIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_DOUBLE));
                break;

        }

        switch (modeMain.appState.config.focusMode) {
            case 0:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_AF));
                break;
            case 1:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_MACRO));
                break;
            case 2:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_SUPERMACRO));
                break;
            case 3:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_INFINITY));
                break;
        }

        // The icon follows flashMode only when flashCover is 1 and the button is enabled; in
        // every other case it shows off.
        if (modeMain.appState.config.flashCover == 1 && flashButton.isEnabled()) {
            switch (modeMain.appState.config.flashMode) {
                case 0:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));
                    break;
                case 1:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));
                    break;
                case 2:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));
                    break;
                case 3:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));
                    break;
                case 4:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
                    break;

            }
        } else {
            flashButton.setBackgroundDrawable(ImageLoader
                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
        }
        // these models report the battery as a level 0..3, the others as a percentage
        if (modeMain.serverGuid.contains("VSE1200Z") ||
                modeMain.serverGuid.contains("VSF1200Z") ||
                modeMain.serverGuid.contains("VSD2200Z") ||
                modeMain.serverGuid.contains("MTD2200S")) {
            switch (modeMain.appState.config.battery) {
            case 3:
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_FULL));
                break;
            case 2:
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_HALF));
                break;
            case 1:
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_LOW));
                break;
            default:   
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_EMPTY));
                break;
            }
            
        } else {
            // Percentage thresholds: 70 shows full, 40 half, 10 low, and 0 or less empty.
            if (modeMain.appState.config.battery > 65) {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_FULL));
            } else if (modeMain.appState.config.battery > 15) {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_HALF));
            } else if (modeMain.appState.config.battery > 0) {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_LOW));
            } else {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_EMPTY));
            }
        }
        
        drawStatus(String.format("[%6d]", modeMain.appState.config.remainNum));

    }
    
    /**
     * Shows the thumbnail that copyTargetObject saved as quickview.jpg in the temp folder, and
     * makes the thumb button usable. The old bitmap is recycled only after the view has let go of
     * it. decodeFile returns null when the file is missing or unreadable; the frame then stays
     * empty, and the thumb button only enables the keys again rather than leaving.
     */
    private void loadQuickView(){
        thumbButton.setVisibility(View.VISIBLE);
        thumbButton.setEnabled(true);
        thumbFrameView.setVisibility(View.VISIBLE);
        thumbFrameView.setImageBitmap(null);
        if(quickViewBitmap != null){
            quickViewBitmap.recycle();
            quickViewBitmap = null;
        }
        decodeOptions.inSampleSize = 1;
        // 让系统自动调度内存
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // the field is hidden on some platform versions, so it is set by reflection
        try {
            Field nativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
            nativeAllocField.setBoolean(decodeOptions, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        quickViewBitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/com.example.camapp/temp/quickview.jpg",decodeOptions);
        thumbFrameView.setImageBitmap(quickViewBitmap);
    }
    private void setupControlModeButton() {

        remoteShutterButton = (Button) findViewById(R.id.remoteControl_ControlModeButton);
        // Enabled only while connectState is 4. It is drawn with the select drawable, while the
        // other three toolbar buttons start unselected.
        remoteShutterButton.setEnabled(modeMain.appState.selection.connectState == 4);
        int fontSize = (int) (screenHeight / 60 / getResources().
                getDisplayMetrics().density + 0.5f);
        remoteShutterButton.setTextSize(fontSize);
        remoteShutterButton.setText(R.string.remote_shutter);
        remoteShutterButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        remoteShutterButton.setTextColor(getResources().getColor(R.color.gray7));
        remoteShutterButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_REMOTESHUTTER_SELECT));

    }
    
    // true when no shot is left in photo mode (a double self-timer needs two)
    private boolean noPhotoLeft() {
        // In video mode this is always false whatever the counts. When secondTimerShot is set the
        // two-shot rule for the double self-timer is skipped, so only zero remaining shots counts.
        return ((modeMain.appState.config.remainNum < 1) || ((modeMain.appState.config.remainNum < 2)
                && (modeMain.appState.config.timerMode == 3) && !secondTimerShot)) && !modeMain.movieMode;
    }

    // true when no photo is left in photo mode or no video is left in video mode
    private boolean noCaptureLeft() {
        // Photo and video mode use separate counters. The two-photo rule applies only to the
        // double self-timer (timerMode 3) in photo mode, and secondTimerShot turns it off.
        // Example: remainNum 1, timerMode 3, secondTimerShot false gives true; with
        // timerMode 1 it gives false.
        return ((!this.modeMain.movieMode && ((modeMain.appState.config.remainNum < 1)
                || ((modeMain.appState.config.remainNum < 2) && (modeMain.appState.config.timerMode == 3) && !this.secondTimerShot))) ||
                (this.modeMain.movieMode && (modeMain.appState.config.remainVideoSec < 1)));
    }
    
    /**
     * Fills menuItems with the setting names for the current mode and displayItems with their
     * current values, then builds the main list on the first call or resets it on later calls. Row
     * positions must follow the order that saveOption, showSubMenu and sendSetting switch on,
     * because a click's position becomes selectedSetting.
     */
    private void prepareOptionList() {
        menuItems.clear();
        if (!modeMain.movieMode){
            menuItems.addAll(0, photoSettingNames);
        } else {
            menuItems.addAll(0, movieSettingNames);
        }
        updateDisplayItems();
        // init title
        TextView textview = (TextView) findViewById(R.id.remoteControl_menu_title);
        textview.setText(R.string.setting);
        int fontSize = (int) (screenHeight / 50 / getResources().
                getDisplayMetrics().density + 0.5f);
        textview.setTextSize(fontSize);
        textview.setPadding(screenWidth / 40, 0, 0, 0);

        // The list and adapter are created once. Later calls reset the marks, refresh the list and
        // scroll back to the top.
        if (mainMenuList == null) {
            mainMenuList = (ListView) findViewById(R.id.remoteControl_menu_listOption);
            mainMenuList.setBackgroundColor(Color.TRANSPARENT);
            mainMenuAdapter = new MainMenuAdapter(this, menuItems, displayItems,
                    screenHeight / 12);
            mainMenuList.setAdapter(mainMenuAdapter);

        } else {
            mainMenuAdapter.reset();
            mainMenuAdapter.refresh();
            mainMenuList.requestFocusFromTouch();
            mainMenuList.setSelection(0);
        }

        // The listener is set again on each call, replacing the previous one.
        mainMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {

                selectedSetting = position;
                mainMenuAdapter.markSelected(position);
                mainMenuAdapter.refresh();
                // The main list stays disabled while the submenu is open, and 563 enables it
                // again. 1179648 = 0x100000 (submenu items) + 131072 (submenu panel touch); these
                // are the only bits left enabled.
                mainMenuList.setEnabled(false);
                modeMain.enableKey(1179648L);
                showSubMenu(position);
            }
        });
    }
    /**
     * Builds the flash menu on first use, with the cover deciding which items are locked. Later
     * calls only reselect the item for the current flashMode. Cases 540, 541, 543 and 565 call
     * this, so the menu follows the cover and mode changes the camera reports.
     */
    private void refreshFlashMenu(){
        if (flashMenuLayout == null) {
            flashMenuLayout = (FrameLayout) findViewById(R.id.remoteControl_flashMenu);

            flashMenuLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_MENU_BG));
            // Three drawables per item, in unselect, select and disable order. So itemIcons.length
            // / 3 = 5 items, one for each itemTexts entry and each flashMode index.
            int[] itemIcons = { R.drawable.remote_shutter_flash_menu_auto_unselect,
                    R.drawable.remote_shutter_flash_menu_auto_select,
                    R.drawable.remoteshutter_flashmenu_auto_disable,
                    R.drawable.remote_shutter_flash_menu_eye_unselect,
                    R.drawable.remote_shutter_flash_menu_eye_select,
                    R.drawable.remoteshutter_flashmenu_eye_disable,
                    R.drawable.remote_shutter_flash_menu_on_unselect,
                    R.drawable.remote_shutter_flash_menu_on_select,
                    R.drawable.remoteshutter_flashmenu_on_disable,
                    R.drawable.remote_shutter_flash_menu_sl_unselect,
                    R.drawable.remote_shutter_flash_menu_sl_select,
                    R.drawable.remoteshutter_flashmenu_sl_disable,
                    R.drawable.remote_shutter_flash_menu_off_unseelct,
                    R.drawable.remote_shutter_flash_menu_off_select,
                    R.drawable.remoteshutter_flashmenu_off_disable };
            String[] itemTexts = {
                    this.getResources().getString(R.string.flash_auto_flash),
                    this.getResources().getString(R.string.flash_red_eye_reduction),
                    this.getResources().getString(R.string.flash_forced_on),
                    this.getResources().getString(R.string.flash_slow_sync),
                    this.getResources().getString(R.string.flash_forced_off) };

            // With the cover open (flashCover 1) no item is locked. Otherwise the first four are
            // locked and only the last (off) can be picked.
            boolean[] locked = new boolean[]{false,false,false,false,false};
            if((modeMain.appState.config.flashCover == 1)){
                locked = new boolean[]{false,false,false,false,false};
            }else{
                locked = new boolean[]{true,true,true,true,false};
            }
            
            // True only for the exact locale string zh_CN. HotkeyMenu receives it as its last
            // argument.
            boolean isChina = 
                    (Locale.getDefault().toString().equals("zh_CN"))? true : false;
            UI_ModeMain.log("UI_RemoteCtrlMain", "Locale getDefault(): " + Locale.getDefault() + " " + isChina, 2);
            flashMenuView = new HotkeyMenu(this, flashMenuLayout, itemIcons, itemTexts,
                    getResources().
                    getString(R.string.remote_shutter_flash), itemIcons.length / 3,
                    modeMain.appState.config.flashMode,  screenHeight / 45, locked, isChina);
            flashMenuView
                    .setItemClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // The flash type changes only when isKeyEnabled returns true; otherwise the
                            // click does nothing.
                            if(modeMain.isKeyEnabled(524288L))
                            {
                                // The pressed index follows the itemTexts order, 0 auto, 1
                                // red-eye, 2 forced on, 3 slow sync, 4 off. This is the same order
                                // the flashMode switch in showShutterLayout uses, so both lists
                                // must change together.
                                modeMain.appState.config.flashMode =
                                        flashMenuView.getPressedIndex();
                                UI_ModeMain.log("UI_RemoteCtrlMain", "setOnClickListener nFlashType:"
                                        + modeMain.appState.config.flashMode,
                                    3);

                                // Every key stays locked until the worker's 0x400 pass. That pass
                                // sees openPanel 3 and selectedSetting 0, sends the mode, and
                                // posts 566 to close the panel and enable the keys.
                                modeMain.disableKey(
                                        268435455L);
                                
                                selectedSetting = 0;
                                openPanel = 3;
                                modeMain.sendAction(533);
                            }

                        }
                    });
        } else {
            // The same lock rule as on creation, reapplied on each later call so a cover change
            // from 540 or 541 shows up.
            boolean[] locked = new boolean[]{false,false,false,false,false};
            if((modeMain.appState.config.flashCover == 1)){
                locked = new boolean[]{false,false,false,false,false};
            }else{
                locked = new boolean[]{true,true,true,true,false};
            }
            flashMenuView.select(
                    modeMain.appState.config.flashMode, locked);
        }
    }
    
    private LinearLayout mainLayout = null;
    private LinearLayout contentLayout = null;
    private LinearLayout toolbarLayout = null;
    private LinearLayout subLayout = null;
    private ArrayList<String> displayItems = null;
    ArrayList<String> photoSettingNames = null;
    ArrayList<String> stabilizerOptions = null;
    ArrayList<String> synchronousSaveOptions = null;

    /**
     * Rebuilds displayItems from config in the same order as menuItems. Each get uses the stored
     * index, so an index past the end of its list throws. For example, maxIso 3 exists only on the
     * two models whose max ISO list has a fourth entry.
     */
    private void updateDisplayItems() {
        displayItems.clear();
        if (!this.modeMain.movieMode) {
            displayItems.add(evCompensationOptions.get(this.modeMain.appState.config.exposure));
            displayItems.add(selfTimerOptions.get(this.modeMain.appState.config.timerMode));
            displayItems.add(focusModes.get(this.modeMain.appState.config.focusMode));
            displayItems.add(photoSizeOptions.get(this.modeMain.appState.config.photoSize));
            displayItems.add(qualityOptions.get(this.modeMain.appState.config.quality));
            displayItems.add(whiteBalanceOptions.get(this.modeMain.appState.config.whiteBalance));
            displayItems.add(isoSpeedOptions.get(this.modeMain.appState.config.iso));
            displayItems.add(maxIsoOptions.get(this.modeMain.appState.config.maxIso));
            displayItems.add(meteringOptions.get(this.modeMain.appState.config.metering));
            displayItems.add(afAreaOptions.get(this.modeMain.appState.config.afArea));
            displayItems.add(afLampModes.get(this.modeMain.appState.config.afLamp));
            displayItems.add(dateStampModes.get(this.modeMain.appState.config.dateStamp));
            displayItems.add(stabilizerOptions.get(this.modeMain.appState.config.stabilizer));
            displayItems.add(synchronousSaveOptions.get(this.modeMain.appState.config.synchronousSave));
        } else if (UI_ModeMain.serverGuid.contains("VSE1200Z")
                || UI_ModeMain.serverGuid.contains("VSD2200Z")
                || UI_ModeMain.serverGuid.contains("MTD2200S")) {
            // only these models offer a movie size setting
            displayItems.add(movieSizeOptions.get(this.modeMain.appState.config.movieSize));
            // Movie size takes index 0 here, so wind cut and continuous AF move down one place,
            // matching the three-entry movieSettingNames list.
            displayItems.add(windCutOptions.get(this.modeMain.appState.config.windCut));
            displayItems.add(continuousAfOptions.get(this.modeMain.appState.config.continuousAf));
        } else {
            displayItems.add(windCutOptions.get(this.modeMain.appState.config.windCut));
            displayItems.add(continuousAfOptions.get(this.modeMain.appState.config.continuousAf));
        }
    }

    /**
     * Builds the setting names and the option lists. A position in each option list is the config
     * index stored for that setting. Several lists depend on the model string in serverGuid, which
     * case 2 has already checked is not null.
     */
    private void initOptionLists() {
        photoSettingNames = new ArrayList<String>();
        photoSettingNames.add(getResources().getString(R.string.EV_compensation));
        photoSettingNames.add(getResources().getString(R.string.selftimer));
        photoSettingNames.add(getResources().getString(R.string.focus));
        photoSettingNames.add(getResources().getString(R.string.photosize));
        photoSettingNames.add(getResources().getString(R.string.quality));
        photoSettingNames.add(getResources().getString(R.string.white_balance));
        photoSettingNames.add(getResources().getString(R.string.ISO));
        photoSettingNames.add(getResources().getString(R.string.maxISO_auto));
        photoSettingNames.add(getResources().getString(R.string.metering));
        photoSettingNames.add(getResources().getString(R.string.AF_area));
        photoSettingNames.add(getResources().getString(R.string.AF_lamp));
        photoSettingNames.add(getResources().getString(R.string.date_stamp));
        photoSettingNames.add(getResources().getString(R.string.stabilizer));
        photoSettingNames.add(getResources().getString(R.string.synchronous_save));

        // Three models get a movie-mode row first, for three movie rows in all. The other models
        // have two rows, which is why showSubMenu, sendSetting and saveOption shift by one for
        // them.
        if (UI_ModeMain.serverGuid.contains("VSE1200Z")
                || UI_ModeMain.serverGuid.contains("VSD2200Z")
                || UI_ModeMain.serverGuid.contains("MTD2200S")) {
            movieSettingNames = new ArrayList<String>();
            movieSettingNames.add(getResources().getString(R.string.movie_mode));
            movieSettingNames.add(getResources().getString(R.string.wind_cut));
            movieSettingNames.add(getResources().getString(R.string.continuous_AF));
        } else {
            movieSettingNames = new ArrayList<String>();
            movieSettingNames.add(getResources().getString(R.string.wind_cut));
            movieSettingNames.add(getResources().getString(R.string.continuous_AF));
        }

        evCompensationOptions = new ArrayList<String>();
        evCompensationOptions.add(getResources().getString(R.string.EV_20p));
        evCompensationOptions.add(getResources().getString(R.string.EV_17p));
        evCompensationOptions.add(getResources().getString(R.string.EV_13p));
        evCompensationOptions.add(getResources().getString(R.string.EV_10p));
        evCompensationOptions.add(getResources().getString(R.string.EV_07p));
        evCompensationOptions.add(getResources().getString(R.string.EV_03p));
        evCompensationOptions.add(getResources().getString(R.string.EV_0));
        evCompensationOptions.add(getResources().getString(R.string.EV_03m));
        evCompensationOptions.add(getResources().getString(R.string.EV_07m));
        evCompensationOptions.add(getResources().getString(R.string.EV_10m));
        evCompensationOptions.add(getResources().getString(R.string.EV_13m));
        evCompensationOptions.add(getResources().getString(R.string.EV_17m));
        evCompensationOptions.add(getResources().getString(R.string.EV_20m));

        selfTimerOptions = new ArrayList<String>();
        selfTimerOptions.add(getResources().getString(R.string.off));
        selfTimerOptions.add(getResources().getString(R.string.selftimer_10sec));
        selfTimerOptions.add(getResources().getString(R.string.selftimer_2sec));
        selfTimerOptions.add(getResources().getString(R.string.selftimer_double));

        focusModes = new ArrayList<String>();
        focusModes.add(getResources().getString(R.string.focus_autofocus));
        focusModes.add(getResources().getString(R.string.focus_macro));
        focusModes.add(getResources().getString(R.string.focus_super_macro));
        focusModes.add(getResources().getString(R.string.focus_infinity));

        // MTD2200S gets two top sizes, so its list has 10 entries while the others have 9. Each
        // length matches that model's size table in sendSetting.
        photoSizeOptions = new ArrayList<String>();
        if (UI_ModeMain.serverGuid.contains("MTD2200S")) {
            photoSizeOptions.add(getResources().getString(R.string.photosize_20M));
            photoSizeOptions.add(getResources().getString(R.string.photosize_16M));
        } else if (UI_ModeMain.serverGuid.contains("VSF3500Z") || UI_ModeMain.serverGuid.contains("VSF1200Z")) {
            photoSizeOptions.add(getResources().getString(R.string.photosize_20M));
        } else if (UI_ModeMain.serverGuid.contains("VSE1200Z")) {
            photoSizeOptions.add(getResources().getString(R.string.photosize_18M));
        } else {
            photoSizeOptions.add(getResources().getString(R.string.photosize_16M));
        }

        photoSizeOptions.add(getResources().getString(R.string.photosize_8M));
        photoSizeOptions.add(getResources().getString(R.string.photosize_5M));
        photoSizeOptions.add(getResources().getString(R.string.photosize_3M));
        photoSizeOptions.add(getResources().getString(R.string.photosize_VGA));
        photoSizeOptions.add(getResources().getString(R.string.photosize_3_2));

        if (UI_ModeMain.serverGuid.contains("VSF3500Z") || UI_ModeMain.serverGuid.contains("VSF1200Z")) {
            photoSizeOptions.add(getResources().getString(R.string.photosize_16_9_14M));
        } else if (UI_ModeMain.serverGuid.contains("VSE1200Z")) {
            photoSizeOptions.add(getResources().getString(R.string.photosize_16_9_13M));
        } else {
            photoSizeOptions.add(getResources().getString(R.string.photosize_16_9_10M));
        }

        photoSizeOptions.add(getResources().getString(R.string.photosize_16_9_2M));
        photoSizeOptions.add(getResources().getString(R.string.photosize_1_1));

        qualityOptions = new ArrayList<String>();
        qualityOptions.add(getResources().getString(R.string.quality_superfine));
        qualityOptions.add(getResources().getString(R.string.quality_fine));
        qualityOptions.add(getResources().getString(R.string.quality_normal));

        whiteBalanceOptions = new ArrayList<String>();
        whiteBalanceOptions.add(getResources().getString(R.string.auto));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_daylight));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_cloudy));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_tungsten));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_FL1));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_FL2));

        // Eight entries. Index 1 is 125 on VSD2200Z and MTD2200S and 100 elsewhere, matching
        // showShutterLayout.
        isoSpeedOptions = new ArrayList<String>();
        isoSpeedOptions.add(getResources().getString(R.string.auto));
        if (UI_ModeMain.serverGuid.contains("VSD2200Z")) {
            isoSpeedOptions.add(getResources().getString(R.string.ISO_125));
        } else if (UI_ModeMain.serverGuid.contains("MTD2200S")) {
            isoSpeedOptions.add(getResources().getString(R.string.ISO_125));
        } else {
            isoSpeedOptions.add(getResources().getString(R.string.ISO_100));
        }

        isoSpeedOptions.add(getResources().getString(R.string.ISO_200));
        isoSpeedOptions.add(getResources().getString(R.string.ISO_400));
        isoSpeedOptions.add(getResources().getString(R.string.ISO_800));
        isoSpeedOptions.add(getResources().getString(R.string.ISO_1600));
        isoSpeedOptions.add(getResources().getString(R.string.ISO_3200));
        isoSpeedOptions.add(getResources().getString(R.string.ISO_6400));

        // Three entries, or four on VSD2200Z and MTD2200S.
        maxIsoOptions = new ArrayList<String>();
        maxIsoOptions.add(getResources().getString(R.string.maxISO_200));
        maxIsoOptions.add(getResources().getString(R.string.maxISO_400));
        maxIsoOptions.add(getResources().getString(R.string.maxISO_800));
        if (UI_ModeMain.serverGuid.contains("VSD2200Z")) {
            maxIsoOptions.add(getResources().getString(R.string.maxISO_1600));
        } else if (UI_ModeMain.serverGuid.contains("MTD2200S")) {
            maxIsoOptions.add(getResources().getString(R.string.maxISO_1600));
        }

        meteringOptions = new ArrayList<String>();
        meteringOptions.add(getResources().getString(R.string.metering_muti));
        meteringOptions.add(getResources().getString(R.string.metering_center));
        meteringOptions.add(getResources().getString(R.string.metering_spot));

        afAreaOptions = new ArrayList<String>();
        afAreaOptions.add(getResources().getString(R.string.AF_area_wide));
        afAreaOptions.add(getResources().getString(R.string.AF_area_center));

        afLampModes = new ArrayList<String>();
        afLampModes.add(getResources().getString(R.string.AF_lamp_auto));
        afLampModes.add(getResources().getString(R.string.off));

        dateStampModes = new ArrayList<String>();
        dateStampModes.add(getResources().getString(R.string.date_stamp_date));
        dateStampModes.add(getResources().getString(R.string.date_stamp_date_time));
        dateStampModes.add(getResources().getString(R.string.off));

        stabilizerOptions = new ArrayList<String>();
        stabilizerOptions.add(getResources().getString(R.string.on));
        stabilizerOptions.add(getResources().getString(R.string.off));

        synchronousSaveOptions = new ArrayList<String>();
        synchronousSaveOptions.add(getResources().getString(R.string.on));
        synchronousSaveOptions.add(getResources().getString(R.string.off));

        movieSizeOptions = new ArrayList<String>();
        movieSizeOptions.add(getResources().getString(R.string.movie_1080_30p));
        movieSizeOptions.add(getResources().getString(R.string.movie_720_30p));

        windCutOptions = new ArrayList<String>();
        windCutOptions.add(getResources().getString(R.string.on));
        windCutOptions.add(getResources().getString(R.string.off));

        continuousAfOptions = new ArrayList<String>();
        continuousAfOptions.add(getResources().getString(R.string.on));
        continuousAfOptions.add(getResources().getString(R.string.off));
    }

    /**
     * Greys out every control except the shutter while a self-timer countdown runs; case 516 calls
     * it and enableControls undoes it. The flash drawable keeps the current flashMode, or shows
     * off when the cover is closed.
     */
    private void disableControls() {
        if (modeMain.appState.config.flashCover == 1) {
            switch (modeMain.appState.config.flashMode) {
                case 0:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_DISABLE));
                    break;
                case 1:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_DISABLE));
                    break;
                case 2:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_DISABLE));
                    break;
                case 3:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_DISABLE));
                    break;
                case 4:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_DISABLE));
                    break;
                default:
                    break;
            }
        } else {
            flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_DISABLE));
        }

        flashButton.setEnabled(false);
        zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_DISABLE));
        zoomButton.setEnabled(false);
        setupButton.setEnabled(false);
        setupButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_SETUP_DISABLE));

        cameraVdoSwitchLayout.setEnabled(false);
        cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER_DISABLE));

        cameraLinkButton.setEnabled(false);
        cameraLinkButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_DISABLE));
        cameraLinkButton.setTextColor(this.getResources().getColor(
                R.color.gray5));
        geotaggingButton.setEnabled(false);
        geotaggingButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_DISABLE));
        geotaggingButton.setTextColor(this.getResources().getColor(
                R.color.gray5));

        myAlbumButton.setEnabled(false);
        myAlbumButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_DISABLE));
        myAlbumButton.setTextColor(this.getResources().getColor(
                R.color.gray5));
    }

    /**
     * Restores what disableControls changed, when a countdown ends in 523 or is cancelled in 516.
     * The flash and zoom buttons are enabled here without checking any state.
     */
    private void enableControls() {
        if (modeMain.appState.config.flashCover == 1) {
            switch (modeMain.appState.config.flashMode) {
                case 0:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));
                    break;
                case 1:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));
                    break;
                case 2:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));
                    break;
                case 3:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));
                    break;
                case 4:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
                    break;
                default:
                    break;
            }
        } else {
            flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
        }

        flashButton.setEnabled(true);

        zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
        zoomButton.setEnabled(true);

        setupButton.setEnabled(true);
        setupButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_SETUP_UNSELECT));

        cameraVdoSwitchLayout.setEnabled(true);
        cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER));

        cameraLinkButton.setEnabled(true);
        cameraLinkButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
        cameraLinkButton.setTextColor(this.getResources().getColor(
                R.color.gray7));
        geotaggingButton.setEnabled(true);
        geotaggingButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
        geotaggingButton.setTextColor(this.getResources().getColor(
                R.color.gray7));

        myAlbumButton.setEnabled(true);
        myAlbumButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
        myAlbumButton.setTextColor(this.getResources().getColor(
                R.color.gray7));
    }

	private UI_ModeMain mUI_ModeMain;

	ArrayList<String> itemsS = null;

	//获取DSC信息	
	private boolean getInitialDCSInfo() 
	{
    	// Runs on the worker during the 0x1 pass. It reads the status header and zoom range, then
    	// every setting the menus show, storing each one as an index into its option list. It
    	// returns false on a null header, a null zoom range, a null image size or any -1 read, and
    	// the worker turns false into 4353.
    	UI_ModeMain.log(TAG, "getInitialDCSInfo start", Log.DEBUG);
    	int code = -1;
    	PacketHeader header = modeMain.camera.getDeviceStatus();
    	if(header != null) {
    		// The status packet's header fields are copied: battery, remainNum the
    		// remaining count, remainVideoSec the remaining video seconds, opticalZoomStep and digitalZoomStep the zoom
    		// steps.
    		modeMain.appState.config.battery = header.battery;			
    		modeMain.appState.config.remainNum = header.remainNum;
    		modeMain.appState.config.remainVideoSec = header.remainVideoSec;
    		modeMain.appState.config.opticalZoomStep = header.opticalZoomStep;
    		modeMain.appState.config.digitalZoomStep = header.digitalZoomStep;
    		
    		UI_ModeMain.log(TAG, "nBattery:" + modeMain.appState.config.battery + " nRemainNum:" + modeMain.appState.config.remainNum + 
    				" nRemainVideoSec:" + modeMain.appState.config.remainVideoSec + " nOpticalZoomStep:" + modeMain.appState.config.opticalZoomStep +
    				  " nDigitalZoomStep:" + modeMain.appState.config.digitalZoomStep + "", Log.VERBOSE);
    		
    		// zoomRange[0] becomes maxOpticalZoomStep and zoomRange[1] becomes maxDigitalZoomStep.
    		// In mode 0 their sum is the zoom bar's divisor.
    		int zoomRange[] = modeMain.camera.getZoomRange();
    		if(zoomRange != null) {
    			modeMain.appState.config.maxOpticalZoomStep = zoomRange[0];
    			modeMain.appState.config.maxDigitalZoomStep = zoomRange[1];

				// extraMode is read only for these three models. setupCameraVdoSwitch and
				// setupCameraButton enable the movie controls only when it is 1.
				if (modeMain.serverGuid.contains("VSE1200Z") || modeMain.serverGuid.contains("VSD2200Z") || modeMain.serverGuid.contains("MTD2200S"))
					modeMain.appState.config.extraMode = modeMain.camera.getRecordingCapability();

				// Each table maps a camera code to the stored index by position, e.g. exposure
				// bias 5 gives config.exposure 4. A code missing from the table leaves the index
				// unchanged and is not treated as a failure.
				int evCodes[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};    //曝光补偿
				code = modeMain.camera.getExposureBias();
				if (-1 != code) {
					for (int i = 0; i < evCodes.length; i++) {
						if (evCodes[i] == code) {
							modeMain.appState.config.exposure = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCExposureBias:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// The timer mode is read only for four models. On the others, timerMode keeps its
				// earlier value.
				if (!modeMain.serverGuid.contains("VSE1200Z") && !modeMain.serverGuid.contains("VSF1200Z") && !modeMain.serverGuid.contains("VSD2200Z") && !modeMain.serverGuid.contains("MTD2200S")){
					;
				}
				else {
					int timerCodes[] = {1, 2, 3, 4};
					code = modeMain.camera.getTimerMode();
					if (-1 != code) {
						for (int i = 0; i < timerCodes.length; i++) {
							if (timerCodes[i] == code) {
								modeMain.appState.config.timerMode = i;
								UI_ModeMain.log(TAG, "WiFi_GetTimerMode:" + i, Log.DEBUG);
								break;
							}
						}
					}
					else {
						return false;
					}
				}

				int focusCodes[] = {1, 2, 3, 4};					//对焦模式
				code = modeMain.camera.getFocusMode();
				if (-1 != code) {
					for (int i = 0; i < focusCodes.length; i++) {
						if (focusCodes[i] == code) {
							modeMain.appState.config.focusMode = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCFocusMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// Sizes are matched as exact strings. VSE1200Z has its own table, and every other
				// model uses the second table here.
				String imageSizes[];					//照片大小
				if (modeMain.serverGuid.contains("VSE1200Z"))
					imageSizes = new String[] {"4896x3672", "3264x2448", "2592x1944", "2048x1536", "640x480", "4896x3264", "4896x2754", "1920x1080", "2992x2992"};
				else
					imageSizes = new String[] {"5152x3864", "3264x2448", "2592x1944", "2048x1536", "640x480", "5152x3435", "5152x2898", "1920x1080", "2992x2992"};
				String imageSize = modeMain.camera.getDscImageSize();
				if (null != imageSize) {
					for (int i = 0; i < imageSizes.length; i++) {
						if (imageSizes[i].equals(imageSize) == true) {
							modeMain.appState.config.photoSize = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCImageSize:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int qualityCodes[] = {1, 2, 3};						//照片品质
				code = modeMain.camera.getQualityMode();
				if (-1 != code) {
					for (int i = 0; i < qualityCodes.length; i++) {
						if (qualityCodes[i] == code) {
							modeMain.appState.config.quality = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCQualityMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int whiteBalanceCodes[] = {1, 2, 3, 4, 5, 6, 7};			//白平衡
				code = modeMain.camera.getWhiteBalanceMode();
				if (-1 != code) {
					for (int i = 0; i < whiteBalanceCodes.length; i++) {
						if (whiteBalanceCodes[i] == code) {
							modeMain.appState.config.whiteBalance = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCWhiteBalanceMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int isoCodes[] = {1, 2, 3, 4, 5, 6, 7, 8};			//ISO
				code = modeMain.camera.getIsoMode();
				if (-1 != code) {
					for (int i = 0; i < isoCodes.length; i++) {
						if (isoCodes[i] == code) {
							modeMain.appState.config.iso = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCISOMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int maxIsoCodes[] = {1, 2, 3, 4};			//Max ISO
				code = modeMain.camera.getMaxIsoMode();
				if (-1 != code) {
					for (int i = 0; i < maxIsoCodes.length; i++) {
						if (maxIsoCodes[i] == code) {
							modeMain.appState.config.maxIso = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCMaxISOMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int meteringCodes[] = {1, 2, 3};			//测光
				code = modeMain.camera.getMeteringMode();
				if (-1 != code) {
					for (int i = 0; i < meteringCodes.length; i++) {
						if (meteringCodes[i] == code) {
							modeMain.appState.config.metering = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCMeteringMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// Codes start at 2 here: 3 gives config.afArea 1, and 1 matches nothing.
				int afAreaCodes[] = {2, 3};	  //AF Area
				code = modeMain.camera.getAfAreaMode();
				if (-1 != code) {
					for (int i = 0; i < afAreaCodes.length; i++) {
						if (afAreaCodes[i] == code) {
							modeMain.appState.config.afArea = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCAFAreaMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int afLampCodes[] = {1, 2}; 	// AF Lamp
				code = modeMain.camera.getAfLampMode();
				if (-1 != code) {
					for (int i = 0; i < afLampCodes.length; i++) {
						if (afLampCodes[i] == code) {
							modeMain.appState.config.afLamp = i;
							UI_ModeMain.log(TAG, "WiFi_SetDSCAFLampMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int dateStampCodes[] = {1, 2, 3};			//DateStamp
				code = modeMain.camera.getDateStampMode();
				if (-1 != code) {
					for (int i = 0; i < dateStampCodes.length; i++) {
						if (dateStampCodes[i] == code) {
							modeMain.appState.config.dateStamp = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCDateStampMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int stabilizerCodes[] = {1, 2}; 	// 照片增稳
				code = modeMain.camera.getStabilizerMode();
				if (-1 != code) {
					for (int i = 0; i < stabilizerCodes.length; i++) {
						if (stabilizerCodes[i] == code) {
							modeMain.appState.config.stabilizer = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCStabilizerMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// Read for every model here, although the 0x2 branch reads it for only three
				// models. A -1 fails the whole read.
				int movieSizeCodes[] = {1, 2}; 	// DV质量
				code = modeMain.camera.getVideoQuality();
				UI_ModeMain.log(TAG, "sam, VideoQuality" + code, Log.DEBUG);
				if (-1 != code) {
					for (int i = 0; i < movieSizeCodes.length; i++) {
						if (movieSizeCodes[i] == code) {
							modeMain.appState.config.movieSize = i;
							UI_ModeMain.log(TAG, "In RemoteCtrl Process WiFi_GetDSCVideoQuality:"+ i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int windCutCodes[] = {1, 2}; 	// 视频增稳
				code = modeMain.camera.getWindCutMode();
				if (-1 != code) {
					for (int i = 0; i < windCutCodes.length; i++) {
						if (windCutCodes[i] == code) {
							modeMain.appState.config.windCut = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCStabilizerMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int continuousAfCodes[] = {1, 2}; 	// 连续自动对焦模式
				code = modeMain.camera.getContinuousAfMode();
				if (-1 != code) {
					for (int i = 0; i < continuousAfCodes.length; i++) {
						if (continuousAfCodes[i] == code) {
							modeMain.appState.config.continuousAf = i;
							UI_ModeMain.log(TAG, "WiFi_SetDSCContinuousAFMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int flashCodes[] = {1, 4, 3, 32769, 2}; // 闪光灯模式
				code =  modeMain.camera.getFlashMode();
				if (-1 != code) {
					for (int i = 0; i < flashCodes.length; i++) {
						if (flashCodes[i] == code) {
							modeMain.appState.config.flashMode = i;
							// A closed cover (0) forces the last entry, index 4, whatever the
							// camera reported; the cover is read here, as in AP mode none is
							// stored yet on the first opening.
							if (modeMain.camera.getFlashCover() == 0)
								modeMain.appState.config.flashMode = 4;
							UI_ModeMain.log(TAG, "In getInitialDSCInfo WiFi_GetDSCFlashMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// FlashCover模式
				modeMain.appState.config.flashCover = modeMain.camera.getFlashCover();
				if(modeMain.appState.config.flashCover != -1){
					UI_ModeMain.log(TAG, "WiFi_GetFlashCoverMode:" + modeMain.appState.config.flashCover, Log.DEBUG);
					UI_ModeMain.log(TAG, "getInitialDCSInfo end", Log.DEBUG);
					return true;
				}
				else{
					modeMain.sendAction(4353);
					return false;
				}
    		}
    	}
    			
    	return false;
	}

	/**
	 * Stops the record timer the same way as setRecordTimerRunning(false). It runs before the
	 * battery warning.
	 */
	private void cancelTimer() {
		if (modeMain.recordTimer != null) {
			modeMain.recordTimer.cancel();
			modeMain.recordTimer = null;
		}
	}

	// 复制目标文件对象
	private int copyTargetObject(boolean download){
		// Fetches the newest capture's thumbnail, and with download true the file itself. It
		// returns the last waitAction result, where a value above 0 means a step failed and the
		// remaining steps are skipped. The steps: select the target object (wait 770), select its
		// parent for the folder name, select the target again, download the thumbnail as
		// quickview.jpg (wait 771), post 534, and then optionally fetch the file (wait 773).
		int result;
		// Read once at the start, before any request that could change the camera's current
		// object.
		int targetHandle = modeMain.camera.ptpCamera.targetObjectHandle;
		
		UI_ModeMain.log(TAG, "tarObjHande : " + targetHandle, Log.VERBOSE);
		modeMain.camera.getObjectInfoByHandle(targetHandle);
		result = modeMain.waitAction(770, 30, 0);
		if(result > 0)
		{
		}
		else
		{
			// After a successful wait, the current object info describes the object just selected,
			// so the name and parent must be read before the next selection.
			DeviceInfo objInfo = modeMain.camera.getCurrentObjectInfo();
			final String targetName = objInfo.fileName;
			int parentHandle = objInfo.parentObject;
			
			UI_ModeMain.log(TAG, "parentHandle : " + parentHandle, Log.VERBOSE);
			modeMain.camera.getObjectInfoByHandle(parentHandle);
			result = modeMain.waitAction(770, 30, 0);
			if(result > 0)
			{
			}
			else
			{
				String parentObjName = modeMain.camera.getCurrentObjectInfo().fileName;
				
				UI_ModeMain.log(TAG, "parentName : " + parentObjName, Log.VERBOSE);
				
				// An old quickview.jpg is deleted first, so a failed thumbnail download leaves no
				// file and loadQuickView shows nothing old.
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.camapp/temp/quickview.jpg");
				if(file.exists()){
					file.delete();
				}
				
				// The target is selected again because the parent was selected last, and the
				// quickview and download requests refer to targetHandle.
				modeMain.camera.getObjectInfoByHandle(targetHandle);
				result = modeMain.waitAction(770, 30, 0);
				if(result > 0){
					
				}else{
					UI_ModeMain.log(TAG, "Path :" + modeMain.appState.settings.savePath +parentObjName, Log.VERBOSE);
					modeMain.camera.setStorePath(modeMain.appState.settings.savePath +parentObjName+"/",Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.example.camapp/temp/");
					modeMain.camera.downloadThumbnailByHandle(targetHandle,"quickview.jpg");
					
					result = modeMain.waitAction(771, 30, 0);
					if(result > 0)
					{

					}
					else
					{
						// 534 is posted before the full download starts, so the thumbnail can be
						// shown while the file is still being fetched.
						modeMain.sendAction(534);
						if (download) {
							// The download writes to savePath with "NIKON/" appended to the
							// parent folder name, not to the temp folder
							// used for the quickview.
							modeMain.camera.setStorePath(modeMain.appState.settings.savePath +parentObjName+"NIKON/",modeMain.appState.settings.thumbPath);
							modeMain.camera.getObjectByHandle(targetHandle,targetName);
							result = modeMain.waitAction(773, 30, 0);
						}
					}
				}
			}
		}
		return result;
	}

	private LinearLayout auxPanel = null;
	private LinearLayout extraPanel = null;
	private ArrayList<String> subMenuOptions = null;
	private void showSubMenu(int row)
	{
		// The row's current config index, which the option list highlights and scrolls to.
		int selection = 0;
		TextView textView = null;
		String title = null;
		// openPanel 2 makes the back key send 563 and the setup button send 564.
		openPanel = 2;
		subMenuOptions.clear();
		if (modeMain.movieMode == false)
		{
			switch (row)
			{
				case 0: //EV compensation
					subMenuOptions.addAll(0, evCompensationOptions);
					title = getResources().getString(R.string.EV_compensation);
					selection = modeMain.appState.config.exposure;
					break;
				case 1: //Self-timer
					subMenuOptions.addAll(0, selfTimerOptions);
					title = getResources().getString(R.string.selftimer);
					selection = modeMain.appState.config.timerMode;
					break;
				case 2: //Focus
					subMenuOptions.addAll(0, focusModes);
					title = getResources().getString(R.string.focus);
					selection = modeMain.appState.config.focusMode;
					break;
				case 3: //Photo size
					subMenuOptions.addAll(0, photoSizeOptions);
					title = getResources().getString(R.string.photosize);
					selection = modeMain.appState.config.photoSize;
					break;
				case 4: //Quality
					subMenuOptions.addAll(0, qualityOptions);
					title = getResources().getString(R.string.quality);
					selection = modeMain.appState.config.quality;
					break;
				case 5: //White balance
					subMenuOptions.addAll(0, whiteBalanceOptions);
					title = getResources().getString(R.string.white_balance);
					selection = modeMain.appState.config.whiteBalance;
					break;
				case 6: //ISO
					subMenuOptions.addAll(0, isoSpeedOptions);
					title = getResources().getString(R.string.ISO);
					selection = modeMain.appState.config.iso;
					break;
				case 7: //Max ISO (auto)
					subMenuOptions.addAll(0, maxIsoOptions);
					title = getResources().getString(R.string.maxISO_auto);
					selection = modeMain.appState.config.maxIso;
					break;
				case 8: //Metering
					subMenuOptions.addAll(0, meteringOptions);
					title = getResources().getString(R.string.metering);
					selection = modeMain.appState.config.metering;
					break;
				case 9: //AF area
					subMenuOptions.addAll(0, afAreaOptions);
					title = getResources().getString(R.string.AF_area);
					selection = modeMain.appState.config.afArea;
					break;
				case 10: //AF lamp
					subMenuOptions.addAll(0, afLampModes);
					title = getResources().getString(R.string.AF_lamp);
					selection = modeMain.appState.config.afLamp;
					break;
				case 11: //Date stamp
					subMenuOptions.addAll(0, dateStampModes);
					title = getResources().getString(R.string.date_stamp);
					selection = modeMain.appState.config.dateStamp;
					break;
				case 12: //Stabilizer
					subMenuOptions.addAll(0, stabilizerOptions);
					title = getResources().getString(R.string.stabilizer);
					selection = modeMain.appState.config.stabilizer;
					break;
				case 13: //Synchronous save
					subMenuOptions.addAll(0, synchronousSaveOptions);
					title = getResources().getString(R.string.synchronous_save);
					selection = modeMain.appState.config.synchronousSave;
					break;
			}
		} else {
			if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
			{
				switch (row)
				{
					case 0: //Movie mode
						subMenuOptions.addAll(0, movieSizeOptions);
						title = getResources().getString(R.string.movie_mode);
						selection = modeMain.appState.config.movieSize;
						break;
					case 1: //Wind cut
						subMenuOptions.addAll(0, windCutOptions);
						title = getResources().getString(R.string.wind_cut);
						selection = modeMain.appState.config.windCut;
						break;
					case 2: //Continuous AF
						subMenuOptions.addAll(0, continuousAfOptions);
						title = getResources().getString(R.string.continuous_AF);
						selection = modeMain.appState.config.continuousAf;
						break;
					default:
						break;
				}
			} else {
				// Other models have no movie mode entry, so the list starts at wind cut
				switch (row+1)
				{
					case 1: //Wind cut
						subMenuOptions.addAll(0, windCutOptions);
						title = getResources().getString(R.string.wind_cut);
						selection = modeMain.appState.config.windCut;
						break;
					case 2: //Continuous AF
						subMenuOptions.addAll(0, continuousAfOptions);
						title = getResources().getString(R.string.continuous_AF);
						selection = modeMain.appState.config.continuousAf;
						break;
					default:
						break;
				}
			}				
		}
		textView = (TextView) findViewById(R.id.remoteControl_submenu_title);
		textView.setText(title);
		// Title size example: screenHeight 1280 at density 2.0 gives 1280/50 = 25, then 25/2.0 =
		// 12.5, and adding 0.5 and truncating gives 13.
		textView.setTextSize( (int)(screenHeight/50/getResources().getDisplayMetrics().density+0.5f) );
		textView.setPadding(screenWidth/40, 0, 0, 0);
	    // The list and adapter are created once. Later calls reuse them with the refilled
	    // subMenuOptions.
	    if (subMenuList == null)
	    {
			subMenuList = (ListView) findViewById(R.id.remoteControl_submenu_listOption); 
			subMenuList.setBackgroundColor(Color.TRANSPARENT);
			subMenuAdapter = new SubMenuAdapter(UI_RemoteCtrlMain.this, subMenuOptions, screenHeight/12);
		    subMenuList.setAdapter(subMenuAdapter); // Sets the adapter
		    subMenuList.requestFocusFromTouch();
		    subMenuList.setSelection(selection);
		    subMenuAdapter.select(selection);
		    subMenuAdapter.refresh();
	    }
	    else
	    {
	    	subMenuAdapter.select(selection);
	    	subMenuAdapter.refresh();
	    	subMenuList.requestFocusFromTouch();
	    	subMenuList.setSelection(selection);
	    }
	    subMenuPanel.setVisibility(View.VISIBLE); // Now visible
	    // Stores and applies the option picked from the submenu list
	    subMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    	{
	    		// 0x100000 is one of the two bits the main-list click enabled. All keys are then
	    		// locked, and a later 563 enables the setup and back bits again.
	    		if (modeMain.isKeyEnabled(0x100000L) == true)
	    		{
	    			modeMain.disableKey(0xfffffffL);
	    			saveOption(position);
	    			subMenuAdapter.select(position);
	    			subMenuAdapter.refresh();
	    			updateDisplayItems();
	    			// In photo mode, row 13 (synchronous save) has no camera command and returns
	    			// at once with 563. On VSE1200Z, every other row goes to the worker through
	    			// 533. On other models, row 1 (self-timer) only redraws the icons with 537 and
	    			// returns with 563, and the remaining rows use 533. Movie mode always uses
	    			// 533.
	    			if (modeMain.movieMode == false)
		    		{
		    	 		if (modeMain.serverGuid.contains("VSE1200Z"))
		    	 		{
		    	 			if (selectedSetting == 13)
		    	 			{
		    	 				modeMain.sendAction(563);
		    	 			} else
		    	 			{
		    	 				modeMain.sendAction(533);
		    	 			}
		    	 		} else
		    	 		{
		    	 			if (selectedSetting == 1)
		    	 			{
		    	 				modeMain.sendAction(537);
		    	 			}
		    	 			if (selectedSetting != 1 && selectedSetting != 13)
		    	 			{
		    	 				modeMain.sendAction(533);
		    	 			} else
		    	 			{
		    	 				modeMain.sendAction(563);
		    	 			}
		    	 		}
		    		} else
		    		{
		    			modeMain.sendAction(533);
		    		}
                }
	    	}
	    });
	}
	// Sends the stored value of the given option to the camera
	private boolean sendSetting(int option)
	{
		// Runs on the worker from the 0x400 branch and returns the camera's answer; false makes
		// the worker send 4353. Each array maps a config index back to a camera code, the reverse
		// of the tables in getInitialDCSInfo. For example, exposure index 4 sends code 5. An
		// option with no case returns false.
		UI_ModeMain.log("UI_RemoteCtrlMain", "InMenu:" + openPanel + " bRecType:" +  modeMain.movieMode + " selectOption:" + option, 2);
		boolean result=false;
		if (openPanel == 3)
		{
			switch(option)
			{
				// When openPanel is 3, only option 0 is handled. flashMode must lie in 0..4
				// to index the mapping array.
				case 0:
					result=modeMain.camera.setFlashMode( new int[]{1, 4, 3, 32769, 2}[modeMain.appState.config.flashMode] );
					break;
				default:
					break;
		 	}
		} else {
			if (modeMain.movieMode == false)
			{
				switch(option)
				{
					case 0:// EV compensation
						result=modeMain.camera.setExposureBias( new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}[modeMain.appState.config.exposure] );
						break;
					case 1:// Self-timer
						// Only these three models send the timer mode. On other models, result
						// stays false.
						if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
			    		{
							result=modeMain.camera.setTimerMode( new int[]{1, 2, 3, 4}[modeMain.appState.config.timerMode] );
			    		}
						break;
					case 2:// Focus
						result=modeMain.camera.setFocusMode( new int[]{1, 2, 3, 4}[modeMain.appState.config.focusMode] );
						// Super macro (index 2) also resets focusStep to 0.
						if (modeMain.appState.config.focusMode==2)
						{
							modeMain.appState.config.focusStep = 0;
						}
						break;
					case 3:// Photo size
						// Each table must match photoSizeOptions for the same model in length and
						// order: 10 entries for MTD2200S and 9 for the rest. Example: photoSize 1
						// on MTD2200S sends "4608x3456".
						String imageSizes[]={};
						if (modeMain.serverGuid.contains("VSE1200Z"))
		    	        {
		    				imageSizes = new String[]{"4896x3672", "3264x2448", "2592x1944", "2048x1536", "640x480", "4896x3264", "4896x2754", "1920x1080", "2992x2992"};
		    	        } else if (modeMain.serverGuid.contains("VSF1200Z"))
		    	        {
		    	        	imageSizes = new String[]{"5152x3864", "3264x2448", "2592x1944", "2048x1536", "640x480", "5152x3435", "5152x2898", "1920x1080", "2992x2992"};
		    	        } else if (modeMain.serverGuid.contains("VSD1200Z"))
		    	        {
		    	        	imageSizes = new String[]{"4608x3456", "3264x2448", "2592x1944", "2048x1536", "640x480", "4608x3072", "4608x2592", "1920x1080", "2992x2992"};
		    	        } else if (modeMain.serverGuid.contains("VSD2200Z"))
			    		{
			    			imageSizes = new String[]{"4608x3456", "3264x2448", "2592x1944", "2048x1536", "640x480", "4608x3072", "4608x2592", "1920x1080", "2992x2992"};
			    		} else if (modeMain.serverGuid.contains("MTD2200S"))
		    	        {
			    			imageSizes = new String[]{"5152x3864", "4608x3456", "3264x2448", "2592x1944", "2048x1536", "640x480", "4608x3072", "4608x2592", "1920x1080", "2992x2992"};
		    	        } else {
		    	        	imageSizes = new String[]{"5152x3864", "3264x2448", "2592x1944", "2048x1536", "640x480", "5152x3435", "5152x2898", "1920x1080", "2992x2992"};
		    	        }
						result=modeMain.camera.setImageSize(imageSizes[modeMain.appState.config.photoSize]);
						break;
					case 4:// Quality 
						result=modeMain.camera.setQualityMode( new int[]{1, 2, 3}[modeMain.appState.config.quality] );
						break;
					case 5:// White Balance 
						result=modeMain.camera.setWhiteBalanceMode( new int[]{1, 2, 3, 4, 5, 6}[modeMain.appState.config.whiteBalance] );
						break;
					case 6://Set ISO
						result=modeMain.camera.setIsoMode( new int[]{1, 2, 3, 4, 5, 6, 7, 8}[modeMain.appState.config.iso] );
						break;
					case 7://Max ISO (auto)
						result=modeMain.camera.setMaxIsoMode( new int[]{1, 2, 3, 4}[modeMain.appState.config.maxIso] );
						break;
					case 8://Metering
						result=modeMain.camera.setMeteringMode( new int[]{1, 2, 3}[modeMain.appState.config.metering] );
						break;
					case 9://AF area
						result=modeMain.camera.setAfAreaMode( new int[]{2, 3}[modeMain.appState.config.afArea] );
						break;
					case 10: //AF lamp 
						result=modeMain.camera.setAfLampMode( new int[]{1, 2}[modeMain.appState.config.afLamp] );
						break;
					case 11: //Date stamp
						result=modeMain.camera.setDateStampMode( new int[]{1, 2, 3}[modeMain.appState.config.dateStamp] );
						break;
					case 12: //Stabilizer
						result=modeMain.camera.setStabilizerMode( new int[]{1, 2}[modeMain.appState.config.stabilizer] );
						break;
			 	}
			} else {
				if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
				{
					switch(option)
					{
						case 0:// Movie Mode
							UI_ModeMain.log("UI_RemoteCtrlMain", "taylor, WiFi_SetDSCVideoQuality", 2);
							result=modeMain.camera.setVideoQuality( new int[]{1, 2}[modeMain.appState.config.movieSize] );
							break;
						case 1://Wind Cut
							result=modeMain.camera.setWindCutMode( new int[]{1, 2}[modeMain.appState.config.windCut] );
							break;
						case 2://Continuous AF 
							result=modeMain.camera.setContinuousAfMode( new int[]{1, 2}[modeMain.appState.config.continuousAf] );
							break;
				 	}
				} else {
					// This uses the same one-step shift as showSubMenu for models without a
					// movie mode.
					switch(option+1)
					{
						case 1://Wind Cut
							result=modeMain.camera.setWindCutMode( new int[]{1, 2}[modeMain.appState.config.windCut] );
							break;
						case 2://Continuous AF 
							result=modeMain.camera.setContinuousAfMode( new int[]{1, 2}[modeMain.appState.config.continuousAf] );
							break;
				 	}
				}
			}
		}
		return result;
	}
	/**
	 * Writes a seven-character "H:MM:SS" string into recordTimeCells.
	 */
	private void drawTimer(String text)
	{
		if (text != null)
		{
			drawDigits(text, recordTimeCells);
		}
	}
	ArrayList<String> extraOptions = null;
	// Shows each character of the text as a digit image in the matching cell
	private void drawDigits(String text, FrameLayout[] cells)
	{
		UI_ModeMain.log("UI_RemoteCtrlMain", "time:" + text + " frameLayouts:" + cells.length, 2);
		// cells needs at least text.length() entries, or this throws
		// ArrayIndexOutOfBoundsException. A null text fails in the log call above, which is why
		// drawTimer and drawLimit check for null.
		for (int j=0; j<text.length(); j++)
		{
			// A character that is not in strDigitName, such as a space, clears its cell. That is
			// how the padding in "[    42]" and the all-blank strings are drawn.
			int k = strDigitName.indexOf(text.substring(j, j+1));
			if (k!=-1)
			{
				cells[j].setBackgroundDrawable(digitDrawables[k]);
			} else {
				cells[j].setBackgroundDrawable(null);
			}
		}
	}
	private String strDigitName = "0123456789:[]";
	/**
	 * Draws the movie-mode time strip. While recording, the limit is blanked and the elapsed time
	 * shown; otherwise the timer is blanked and the remaining time shown in brackets. Example:
	 * elapsed 3725 s gives 3725/3600 = 1, (3725/60)%60 = 2 and 3725%60 = 5, drawn as 1:02:05.
	 */
	private void updateRecordProgress(boolean recording, long elapsed, long remaining)
	{
		if (recording == true)
		{
			// Nine spaces clear all nine limit cells.
			drawLimit("         ");
			recPoint.setVisibility(View.VISIBLE);
			drawTimer(String.format("%01d:%02d:%02d", (elapsed/3600), ((elapsed/60)%60), (elapsed%60)));
		}else
		{
			recPoint.setVisibility(View.INVISIBLE);
			// Seven spaces clear all seven timer cells.
			drawTimer("       ");
			// The limit is capped at 35999 s, shown as [9:59:59], so the hour fits its single
			// cell. A value of 40000 s would otherwise need a two-digit hour and a tenth cell.
			if ( remaining>(10*3600-1) )
			{
				remaining = (10*3600-1);
			}
			drawLimit(String.format("[%01d:%02d:%02d]", (remaining/3600), ((remaining/60)%60), (remaining%60)));
		}
	}
	/**
	 * Called from showShutterLayout with the eight-character "[%6d]" string.
	 */
	private void drawStatus(String text)
	{
		drawDigits(text, remainNumberCells);
	}
	/**
	 * Writes a nine-character "[H:MM:SS]" string into remainTimeCells.
	 */
	private void drawLimit(String text)
	{
		if (text != null)
		{
			drawDigits(text, remainTimeCells);
		}
	}
	/**
	 * Starts or stops the one-second recording clock. The clock is kept in modeMain.recordTimer,
	 * so cancelTimer can stop it too.
	 */
	private void setRecordTimerRunning(boolean enable)
	{
		if (enable)
		{
			modeMain.recordTimer = new Timer();
			// The first tick comes after one second and then one per second. It runs on the
			// Timer's own thread and counts seconds only while movieMode is true.
			modeMain.recordTimer.scheduleAtFixedRate(new TimerTask()
			{
				public void run()
				{
					if (modeMain.movieMode==true)
					{
						// recordTime is written here on the timer thread, and read and reset on
						// the main thread in 529, 531 and 538.
						modeMain.recordTime = modeMain.recordTime + 1 ;
						modeMain.sendAction(538);
					}
				}
			}, 1000, 1000);
		} else {
			if (modeMain.recordTimer!=null)
			{
				modeMain.recordTimer.cancel();
				modeMain.recordTimer = null;
			}
		}
	}
	private void saveOption(int position)
	{
		// Stores only the phone-side index. The camera gets the value later, when 533 makes the
		// worker call sendSetting with the same selectedSetting.
		UI_ModeMain.log("UI_RemoteCtrlMain", "saveParameter:", 2);
		if (modeMain.movieMode == false)
		{
			// selectedSetting picks the setting, and position is stored as the list index, which
			// sendSetting later uses to index its arrays.
			switch(selectedSetting)
		  	{ 
		  		case 0: //EV compensation
		  			modeMain.appState.config.exposure = position;
		  			break;
		  		case 1: //Self-timer
		  			modeMain.appState.config.timerMode = position;
		  			break;
		  		case 2: //Focus
		  			modeMain.appState.config.focusMode = position;
		  			break;
		  		case 3: //Photo size
		  			modeMain.appState.config.photoSize = position;
		  			break;
		  		case 4: //Quality
		  			modeMain.appState.config.quality = position;
		  			break;
		  		case 5: //White balance
		  			modeMain.appState.config.whiteBalance = position;
		  			break;
		  		case 6: //ISO
		  			modeMain.appState.config.iso = position;
		  			break;
		  		case 7: //Max ISO (auto)
		  			modeMain.appState.config.maxIso = position; 
		  			break;
		  		case 8: //Metering
		  			modeMain.appState.config.metering = position;
		  			break;
		  		case 9: //AF area 
		  			modeMain.appState.config.afArea = position;
		  			break;
		  		case 10: //AF lamp
		  			modeMain.appState.config.afLamp = position;
		  			break;
		  		case 11: //Date stamp
		  			modeMain.appState.config.dateStamp = position;
		  			break;
		  		case 12: //Stabilizer
		  			modeMain.appState.config.stabilizer = position;
		  			break;
		  		case 13: //Synchronous save
		  			modeMain.appState.config.synchronousSave = position;
		  			break;
		  	}
		} else {
			if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
			{
				switch(selectedSetting)
			  	{ 
			  		case 0: //Movie mode
			  			modeMain.appState.config.movieSize = position; 
			  			break;
			  		case 1: //Wind cut
			  			modeMain.appState.config.windCut = position; 
			  			break;
			  		case 2: //Continuous AF
			  			modeMain.appState.config.continuousAf = position; 
			  			break;
			  	}
			} else {
				// This uses the same shift as showSubMenu, so index 0 stores wind cut on models
				// without a movie mode.
				switch(selectedSetting+1)
			  	{ 
			  		case 1: //Wind cut
			  			modeMain.appState.config.windCut = position; 
			  			break;
			  		case 2: //Continuous AF
			  			modeMain.appState.config.continuousAf = position; 
			  			break;
			  	}
			}
		}
	}

	private LinearLayout layoutTenth = null;

	private FrameLayout zoomBarContainer = null;


	ArrayList<String> itemsK = null;

	/**
	 * Loads every image listed in imageIds and builds digitDrawables in strDigitName order.
	 * onCreate calls it before posting message 2, so the images are loaded when init() runs.
	 */
	private void loadStatusDrawables() {
		ImageLoader.loadImages(this, imageIds);
		digitDrawables = new BitmapDrawable[] { ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_0),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_1),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_2),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_3),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_4),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_5),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_6),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_7),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_8),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_9),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_COLON),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_LEFT_SQUARE_BRACKET),
				ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_RIGHT_SQUARE_BRACKET) };
	}
	/**
	 * Detaches each view's background before ImageLoader.releaseImages frees the shared images.
	 * onDestroy calls it before release(), which uses the same views and then sets them to null.
	 */
	private void clearBackgrounds() {
		menuBackground.setBackgroundDrawable(null);
		subMenuBackground.setBackgroundDrawable(null);
		thumbButton.setBackgroundDrawable(null);
		remoteTypeLayout.setBackgroundDrawable(null);
		thumbFrameView.setBackgroundDrawable(null);
		controlSettingLayout.setBackgroundDrawable(null);
		cameraVdoSwitchLayout.setBackgroundDrawable(null);
		setupButton.setBackgroundDrawable(null);
		cameraButton.setBackgroundDrawable(null);
		flashButton.setBackgroundDrawable(null);
		zoomButton.setBackgroundDrawable(null);
		if (teleButton != null) {
			teleButton.setBackgroundDrawable(null);
		}
		if (wideButton != null) {
			wideButton.setBackgroundDrawable(null);
		}
		if (flashMenuLayout != null) {
			flashMenuLayout.setBackgroundDrawable(null);
		}
		if (zoomBarLayout != null) {
			zoomBarLayout.setBackgroundDrawable(null);
		}
		toolBar.setBackgroundDrawable(null);
		remoteShutterButton.setBackgroundDrawable(null);
		cameraLinkButton.setBackgroundDrawable(null);
		geotaggingButton.setBackgroundDrawable(null);
		myAlbumButton.setBackgroundDrawable(null);
		recPoint.setBackgroundDrawable(null);
		evIcon.setBackgroundDrawable(null);
		isoModeIcon.setBackgroundDrawable(null);
		whiteBalanceIcon.setBackgroundDrawable(null);
		selfTimerIcon.setBackgroundDrawable(null);
		batteryIcon.setBackgroundDrawable(null);
		for (int i = 0; i < recordTimeCells.length; i++) {
			recordTimeCells[i].setBackgroundDrawable(null);
		}
		// The drawable slots are cleared and the array dropped, so drawDigits must not run after
		// this point.
		for (int i = 0; i < digitDrawables.length; i++) {
			digitDrawables[i] = null;
		}
		digitDrawables = null;
		ImageLoader.releaseImages(imageIds);
		imageIds = null;
	}

	/**
	 * Assumes init() has run. Most views are dereferenced without a null check; only teleButton,
	 * wideButton, zoomBar, flashMenuLayout, flashMenuView and subMenuAdapter are checked.
	 */
	private void release() {
		// Recycles both frame slots and the quickview bitmap, then detaches the listeners and
		// drops the references, so the destroyed activity can be garbage collected.
		if (bitmaps != null) {
			if ((bitmaps[0] != null) && !bitmaps[0].isRecycled()) {
				bitmaps[0].recycle();
				bitmaps[0] = null;
			}
			if ((bitmaps[1] != null) && !bitmaps[1].isRecycled()) {
				bitmaps[1].recycle();
				bitmaps[1] = null;
			}
		}
		if (quickViewBitmap != null) {
			quickViewBitmap.recycle();
			quickViewBitmap = null;
		}
		previewView = null;
		menuPanel = null;
		menuBackground = null;
		subMenuPanel = null;
		subMenuBackground = null;
		flashPanel = null;
		zoomPanel = null;
		remoteTypeLayout = null;
		thumbFrameView = null;
		controlSettingLayout = null;
		// Each anonymous listener holds a reference to this activity, so the listeners are
		// detached before the fields are set to null.
		setupButton.setOnTouchListener(null);
		setupButton = null;
		flashButton.setOnTouchListener(null);
		flashButton = null;
		zoomBarLayout = null;
		zoomBarContainer = null;
		if (zoomBar != null) {
			zoomBar.release();
		}
		zoomBar = null;
		zoomButton.setOnTouchListener(null);
		zoomButton.setOnClickListener(null);
		zoomButton = null;
		if (teleButton != null) {
			teleButton.setOnTouchListener(null);
			teleButton.setOnClickListener(null);
			teleButton = null;
		}
		if (wideButton != null) {
			wideButton.setOnTouchListener(null);
			wideButton.setOnClickListener(null);
			wideButton = null;
		}
		cameraButton.setOnTouchListener(null);
		cameraButton = null;
		cameraVdoSwitchLayout.setOnTouchListener(null);
		cameraVdoSwitchLayout = null;
		toolBar = null;
		remoteShutterButton.setOnTouchListener(null);
		remoteShutterButton.setOnClickListener(null);
		remoteShutterButton = null;
		cameraLinkButton.setOnTouchListener(null);
		cameraLinkButton.setOnClickListener(null);
		cameraLinkButton = null;
		geotaggingButton.setOnTouchListener(null);
		geotaggingButton.setOnClickListener(null);
		geotaggingButton = null;
		myAlbumButton.setOnTouchListener(null);
		myAlbumButton.setOnClickListener(null);
		myAlbumButton = null;
		countdownText = null;
		loadingBar = null;
		decodeOptions = null;
		wifiManager = null;
		wakeLock = null;
		// With remoteHandler null, handleAction() becomes a no-op, so messages posted after
		// teardown are dropped.
		remoteHandler = null;
		// The running Thread keeps its own reference to the Runnable, so setting this field to
		// null does not stop the worker; onDestroy interrupts it.
		remoteCtrlLoop = null;
		if (subMenuAdapter != null) {
			subMenuAdapter.recycleDrawables();
			subMenuAdapter = null;
		}
		mainMenuAdapter = null;
		if (flashMenuLayout != null) {
			flashMenuLayout.setBackgroundDrawable(null);
			flashMenuLayout = null;
		}
		if (flashMenuView != null) {
			flashMenuView.release();
			flashMenuView = null;
		}
		menuItems = null;
		displayItems = null;
		subMenuOptions = null;
		mainMenuList = null;
		subMenuList = null;
		itemsD = null;
		movieSettingNames = null;
		evCompensationOptions = null;
		selfTimerOptions = null;
		focusModes = null;
		photoSizeOptions = null;
		qualityOptions = null;
		itemsK = null;
		isoSpeedOptions = null;
		maxIsoOptions = null;
		itemsN = null;
		afAreaOptions = null;
		afLampModes = null;
		exposureModeOptions = null;
		dateStampModes = null;
		itemsS = null;
		itemsT = null;
		movieSizeOptions = null;
		windCutOptions = null;
		continuousAfOptions = null;
		layoutTenth = null;
		recordTimeLayout = null;
		recPoint = null;
		recordTimeCells = null;
		remainTimeCells = null;
		evIcon = null;
		isoModeIcon = null;
		whiteBalanceIcon = null;
		selfTimerIcon = null;
		batteryIcon = null;
	}

	private void setupMenuPanel() {
		menuPanel = (LinearLayout) findViewById(R.id.remoteControl_menu_layout);
		menuBackground = (LinearLayout) findViewById(R.id.remoteControl_menu_bg);
		// A press on the menu panel closes both levels with 564. Unlike the submenu and flash
		// panels, no key bit is checked first.
		menuPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					modeMain
							.sendAction(564);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
		// The same clickable rule as the zoom panel: the empty listener keeps presses from
		// reaching the views behind the panel.
		menuPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Looks up the submenu panel. A press on it closes both menu levels with 564, but only while
	 * the submenu panel bit is enabled.
	 */
	private void setupSubmenuLayout() {
		subMenuPanel = (LinearLayout) findViewById(R.id.remoteControl_submenu_layout);
		subMenuBackground = (LinearLayout) findViewById(R.id.remoteControl_submenu_bg);
		subMenuPanel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// When isKeyEnabled refuses, nothing is sent and the touch is left unhandled.
					if (!modeMain
							.isKeyEnabled(131072L)) {
						return false;
					}
					modeMain
							.sendAction(564);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
		subMenuPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Looks up the flash panel. A press on it closes the panel with 566 when the panel bit is
	 * enabled.
	 */
	private void setupFlashPanel() {
		flashPanel = (LinearLayout) findViewById(R.id.remoteControl_flash_layout);
		flashPanel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 65536 is one of the bits that case 565 enables when the flash panel opens.
					if (!modeMain
							.isKeyEnabled(65536L)) {
						return false;
					}
					modeMain
							.sendAction(566);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
		flashPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Looks up and styles every view and builds the option lists. It runs once, from case 2 on the
	 * main thread, after modeMain is set. The three lists created first are the ones that
	 * prepareOptionList and showSubMenu refill in place.
	 */
	public void init() {
		menuItems = new ArrayList<String>();
		displayItems = new ArrayList<String>();
		subMenuOptions = new ArrayList<String>();
		setupMenuPanel();
		setupSubmenuLayout();
		setupFlashPanel();
		setupZoomLayout();
		initOptionLists();
		setupWaitBar();
		setupPreview();
		setupTimerCount();
		updateStatusBar();
		setupControlSettingButton();
		setupRemoteType();
		setupCameraVdoSwitch();
		setupZoomButton();
		setupFlashButton();
		setupCameraButton();
		setupThumbButton();
		setupRecordInfo();
		setupCaptureInfo();
		setupToolBar();
		setupControlSettingLayout();
		setupControlModeButton();
		setupCameraLinkButton();
		setupGeotaggingButton();
		setupAlbumButton();
	}

	@Override
	public void handleAction(int what, long delayMillis) {
		if (remoteHandler != null) {
			Message message = remoteHandler.obtainMessage();
			message.what = what;
			remoteHandler.sendMessageDelayed(message, delayMillis);
		}
	}

	public void setupPreview() {

		previewView = (ImageView) findViewById(R.id.remoteControl_Preview);
		previewView.setBackgroundColor(getResources().getColor(R.color.black));
	}

	public void setupWaitBar() {
		loadingBar = (ProgressBar) findViewById(R.id.remoteControl_viewWaitBar);
		loadingBar.setVisibility(View.VISIBLE);
	}

	public void setupToolBar() {
		toolBar = (LinearLayout) findViewById(R.id.remoteControl_ToolBarLayout);
		toolBar.setBackgroundDrawable(ImageLoader
				.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_BG));
	}

	/**
	 * The background follows the current mode, and case 532 swaps it on every switch.
	 */
	public void setupControlSettingLayout() {
		controlSettingLayout = (LinearLayout) findViewById(R.id.remoteControl_ControlSettingLayout);
		controlSettingLayout.setVisibility(View.INVISIBLE);
		if (!modeMain.movieMode) {
			controlSettingLayout.setBackgroundDrawable(ImageLoader
					.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_SHUTTER_BG));
		} else {
			controlSettingLayout.setBackgroundDrawable(ImageLoader
					.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_MOVIE_BG));
		}
		controlSettingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the zoom bar only on the first call; later calls only move the pointer. Both branches
	 * multiply by 100 before the integer division so that small ratios are not lost. Mode 0 with
	 * optical step 3, digital step 0 and the range 0 to 10 gives 100 - 300/10 = 70, as message 539
	 * gives after each step; 3/10*100 would give 0.
	 */
	public void prepareZoomPanel() {
		// zoomBarLayout and zoomBar are assigned together below, so a non-null zoomBarLayout
		// means the seek bar exists. release() nulls both, so the next call builds them again.
		if (zoomBarLayout != null) {
			if (modeMain.appState.config.mode == 0) {
				zoomBar
						.setProgress(100
								- (modeMain.appState.config.digitalZoomStep + modeMain.appState.config.opticalZoomStep)
								* 100
								/ Math.max(1, modeMain.appState.config.maxOpticalZoomStep + modeMain.appState.config.maxDigitalZoomStep));
			} else {
				zoomBar.setProgress(100
						- modeMain.appState.config.opticalZoomStep * 100
						/ modeMain.appState.config.maxDigitalZoomStep);
			}
		} else {
			zoomBarLayout = (LinearLayout) findViewById(R.id.remoteControl_ZoomBarLayout);
			zoomBarLayout.setBackgroundDrawable(ImageLoader
					.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_ZOOMBAR_BG));
			zoomBarContainer = (FrameLayout) findViewById(R.id.remoteControl_seekbar_content_layout);
			zoomBar = new VerticalSeekBar(this, zoomBarContainer,
					R.drawable.remote_shutter_zoom_pointer, false);
			if (modeMain.appState.config.mode == 0) {
				zoomBar
						.setProgress(100
								- (modeMain.appState.config.digitalZoomStep + modeMain.appState.config.opticalZoomStep)
								* 100
								/ Math.max(1, modeMain.appState.config.maxOpticalZoomStep + modeMain.appState.config.maxDigitalZoomStep));
			} else {
				zoomBar.setProgress(100
						- modeMain.appState.config.opticalZoomStep * 100
						/ modeMain.appState.config.maxDigitalZoomStep);
			}
			setupZoomTeleButton();
			setupZoomWideButton();
		}
	}

	public void setupRemoteType() {
		remoteTypeLayout = (LinearLayout) findViewById(R.id.remoteControl_RemoteTypeLayout);
		remoteTypeLayout.setBackgroundDrawable(ImageLoader
				.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_BG));
		thumbFrameView = (ImageView) findViewById(R.id.remoteControl_ThumbFrame);
		thumbFrameView.setImageBitmap(null);
		thumbFrameView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The switch is shown only for three models. In movie mode it gets the video drawable and
	 * keeps its current enabled state. In photo mode it is enabled only when extraMode is 1. init
	 * and case 513 call this.
	 */
	public void setupCameraVdoSwitch() {
		cameraVdoSwitchLayout = (LinearLayout) findViewById(R.id.remoteControl_CameraVdoSwitchButton);
		if (!UI_ModeMain.serverGuid.contains("VSE1200Z")) {
			if (!UI_ModeMain.serverGuid.contains("VSD2200Z")) {
				if (!UI_ModeMain.serverGuid.contains("MTD2200S")) {
					cameraVdoSwitchLayout.setVisibility(View.INVISIBLE);
				} else {
					cameraVdoSwitchLayout.setVisibility(View.VISIBLE);
				}
			} else {
				cameraVdoSwitchLayout.setVisibility(View.VISIBLE);
			}
		} else {
			cameraVdoSwitchLayout.setVisibility(View.VISIBLE);
		}
		if (modeMain.movieMode) {
			cameraVdoSwitchLayout
					.setBackgroundDrawable(ImageLoader
							.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO));
		} else if (modeMain.appState.config.extraMode != 1) {
			cameraVdoSwitchLayout.setEnabled(false);
			cameraVdoSwitchLayout
					.setBackgroundDrawable(ImageLoader
							.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER_DISABLE));
		} else {
			cameraVdoSwitchLayout.setEnabled(true);
			cameraVdoSwitchLayout
					.setBackgroundDrawable(ImageLoader
							.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER));
		}
		cameraVdoSwitchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: a 200 x 90 switch reacts only to presses with x between 50 and 150 and
				// y between 30 and 60, the middle half across and the middle third down.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// only the central part of the switch reacts to a press
					if (event.getX() > cameraVdoSwitchLayout.getWidth() / 4
							&& event.getX() < cameraVdoSwitchLayout.getWidth() * 3 / 4
							&& event.getY() > cameraVdoSwitchLayout.getHeight() / 3
							&& event.getY() < cameraVdoSwitchLayout.getHeight() * 2 / 3) {
						// 134217728 = 0x8000000 is the switch's own bit. All keys then stay locked
						// until 544 at the end of the worker's 0x2 pass.
						if (!modeMain.isKeyEnabled(134217728L)) {
							return false;
						}
						modeMain.disableKey(268435455L);
						modeMain.sendAction(532);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!(event.getX() < 0) && !(event.getX() > cameraVdoSwitchLayout.getWidth()) && !(event.getY() < 0) && (event.getY() > cameraVdoSwitchLayout.getHeight())) {
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
	}

	public void setupControlSettingButton() {
		setupButton = (Button) findViewById(R.id.remoteControl_ControlSettingButton);
		setupButton.setBackgroundDrawable(ImageLoader
				.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
		setupButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!modeMain
							.isKeyEnabled(2097152L)) {
						return false;
					}
					// 266338303 = 268435455 - 2097152: every bit except this button's own, so the
					// click that follows still passes isKeyEnabled.
					modeMain.disableKey(266338303L);
					setupButton.setBackgroundDrawable(ImageLoader
							.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_SELECT));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if ((event.getX() < 0) || (event.getX() > setupButton.getWidth()) || (event.getY() < 0) || (event.getY() > setupButton.getHeight())) {
						if (!modeMain.isKeyEnabled(2097152L)){
							return false;
						}
						// Dragging outside the button enables all keys again and restores the
						// normal drawable.
						modeMain.enableKey(268435455L);
						setupButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setupButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
				}
				return false;
			}
		});
		setupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeMain
						.isKeyEnabled(2097152L)) {
					modeMain.disableKey(268435455L);
					// Only openPanel values 0, 1 and 2 send a command. Any other value leaves
					// the command set but sends nothing.
					if (openPanel == 0) {
						modeMain.sendAction(560);
					} else if (openPanel == 1) {
						modeMain.sendAction(561);
					} else if (openPanel == 2) {
						modeMain.sendAction(564);
					}
				}
			}
		});
	}

    private ImageView thumbView = null;
    Bitmap[] thumbBitmaps = new Bitmap[2];
    ArrayList<String> settingNames = null;
    ArrayList<String> settingValues = null;
    ArrayList<String> menuNames = null;
    ArrayList<String> menuValues = null;
    ArrayList<String> modeNames = null;
    ArrayList<String> modeValues = null;
    ArrayList<String> sizeNames = null;
    ArrayList<String> sizeValues = null;
    long firstTimestamp = 0L;
    long secondTimestamp = 0L;

    /**
     * 初始化并刷新闪光灯按钮
     */
    public void setupFlashButton() {
        // main->control flash
        if(flashButton == null) {
            // Listeners are attached only on the first call, while flashButton is still null.
            // Later calls from init, 543 and 566 only refresh the visibility and the drawable.
            flashButton = (Button) findViewById(R.id.remoteControl_ControlFlashButton);
            flashButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!modeMain.isKeyEnabled(0x2000000L))
                            return false;
                        // lock every control except this one while pressed
                        modeMain.disableKey(234881023L);
                        switch (modeMain.appState.config.flashMode) {
                            case 0:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_SELECT));   //auto pressed
                                break;
                            case 1:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_SELECT));  //redeye select
                                break;
                            case 2:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_SELECT));  //on select
                                break;
                            case 3:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_SELECT));    //slowsync select
                                break;
                            case 4:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_SELECT));  //off select
                                break;
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                        if (event.getX() < 0 || event.getX() > flashButton.getWidth()
                                || event.getY() < 0 || event.getY() > flashButton.getHeight()) {
                            if (!modeMain.isKeyEnabled(0x2000000L))
                                return false;
                            // Dragging off the button undoes the lock and the pressed look.
                            modeMain.enableKey(268435455L);
                            switch (modeMain.appState.config.flashMode) {
                                case 0:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));   //auto unpressed
                                    break;
                                case 1:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));  //redeye unselect
                                    break;
                                case 2:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));  //on unselect
                                    break;
                                case 3:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));    //slowsync unselect
                                    break;
                                case 4:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));  //off unselect
                                    break;
                            }
                        }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        switch (modeMain.appState.config.flashMode) {
                            case 0:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));  //auto unpressed
                                break;
                            case 1:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));  //redeye unselect
                                break;
                            case 2:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));  //on unselect
                                break;
                            case 3:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));    //slowsync unselect
                                break;
                            case 4:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));  //off unselect
                                break;
                        }
                    }

                    return false;
                }
            });

            flashButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 0x235 = 565 opens the flash panel, and 0x236 = 566 closes it.
                    if (modeMain.isKeyEnabled(0x2000000L)) {
                        // All controls, this one included, are locked before the command goes out.
                        // Only openPanel 0, which sends 0x235, or 3, which sends 0x236, sends
                        // anything here.
                        modeMain.disableKey(268435455L);

                        if (openPanel == 0) {
                            modeMain.sendAction(0x235);
                        } else if (openPanel == 3) {
                            modeMain.sendAction(0x236);
                        }
                    }
                }
            });
        }

        // Hidden in movie mode, as case 532 also does when switching modes.
        if(modeMain.movieMode) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }

        // The very first call shows the standby drawable whatever the camera state. Later calls
        // show the flashMode drawable when flashCover is 1 and the off drawable otherwise.
        if (firstFlashButtonDraw) {
            flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_FLASH_STANDBY));
            firstFlashButtonDraw = false;
        } else {
            if (modeMain.appState.config.flashCover == 1) {
                switch (modeMain.appState.config.flashMode) {
                    case 0:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));   //auto unpressed
                        break;
                    case 1:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));  //redeye unselect
                        break;
                    case 2:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));  //on unselect
                        break;
                    case 3:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));    //slowsync unselect
                        break;
                    case 4:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));  //off unselect
                        break;
                }
            } else
                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
        }
    }

    /**
     * 初始化并刷新变焦按钮
     */
    public void setupZoomButton() {
        // main->control zoom
        if (zoomButton == null) {
            // Listeners are attached only on the first call. Later calls from init, 513, 532 and
            // 563 only apply zoomState.
            zoomButton = (Button) findViewById(R.id.remoteControl_ControlZoomingButton);
            //zoom
            zoomButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!modeMain.isKeyEnabled(0x4000000L))
                            return false;
                        // 201326591 = 268435455 - 0x4000000: every bit except the zoom button's.
                        modeMain.disableKey(201326591L);
                        zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_SELECT));
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                        if (event.getX() < 0 || event.getX() > zoomButton.getWidth()
                                || event.getY() < 0 || event.getY() > zoomButton.getHeight()) {
                            if (!modeMain.isKeyEnabled(0x4000000L))
                                return false;
                            modeMain.enableKey(268435455L);
                            zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
                        }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
                    }
                    return false;
                }
            });

            zoomButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 0x237 = 567 opens the zoom panel, and 0x238 = 568 closes it.
                    if (modeMain.isKeyEnabled(0x4000000L)) {
                        modeMain.disableKey(268435455L);
                        // Only openPanel 0, which sends 0x237, or 4, which sends 0x238, sends a
                        // command.
                        if (openPanel == 0)
                            modeMain.sendAction(0x237);
                        else if (openPanel == 4)
                            modeMain.sendAction(0x238);
                    }
                }
            });
        }

        // zoomState 2 disables the button; any other value enables it.
        if (modeMain.appState.config.zoomState == 2) {
            zoomButton.setEnabled(false);
            zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_DISABLE));
        } else {
            zoomButton.setEnabled(true);
            zoomButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
        }
    }

    /**
     * 初始化tele按钮
     */
    public void setupZoomTeleButton() {
        // Called once, from prepareZoomPanel. A press sends 0x207 = 519, which raises the worker's
        // zoom-in flag. Dragging off or a click sends 0x208 = 520, which clears the flag and
        // enables the keys. So holding the key keeps zooming one step per worker pass.
        teleButton = (Button) findViewById(R.id.remoteControl_zoom_tele);
        teleButton.setBackgroundDrawable(null);
        teleButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isKeyEnabled(0x800000L))
                        return false;
                    // 260046847 = 268435455 - 0x800000: every bit except the tele key's.
                    modeMain.disableKey(260046847L);
                    modeMain.sendAction(0x207);
                    teleButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_TELEBAR));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    if (event.getX() < 0 || event.getX() > teleButton.getWidth()
                            || event.getY() < 0 || event.getY() > teleButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(0x800000L))
                            return false;
                        modeMain.enableKey(268435455L);
                        modeMain.sendAction(0x208);
                        teleButton.setBackgroundDrawable(null);
                    }
                if (event.getAction() == MotionEvent.ACTION_UP)
                    teleButton.setBackgroundDrawable(null);

                return false;
            }
        });

        teleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modeMain.isKeyEnabled(0x800000L))
                    modeMain.sendAction(0x208);
            }
        });

    }

    /**
     * 初始化Wide按钮
     */
    public void setupZoomWideButton() {
        // Mirrors the tele key: 0x209 = 521 starts zooming out through flag 0x100, and 0x20A = 522
        // stops it.
        wideButton = (Button) findViewById(R.id.remoteControl_zoom_wide);
        wideButton.setBackgroundDrawable(null);
        //MAIN->ZOOM_WIDE
        wideButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isKeyEnabled(0x1000000L))
                        return false;
                    // 251658239 = 268435455 - 0x1000000: every bit except the wide key's.
                    modeMain.disableKey(251658239L);
                    modeMain.sendAction(0x209);
                    wideButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_WIDEBAR));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    if (event.getX() < 0 || event.getX() > wideButton.getWidth()
                            || event.getY() < 0 || event.getY() > wideButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(0x1000000L))
                            return false;
                        modeMain.enableKey(268435455L);
                        modeMain.sendAction(0x20A);
                        wideButton.setBackgroundDrawable(null);
                    }
                if (event.getAction() == MotionEvent.ACTION_UP)
                    wideButton.setBackgroundDrawable(null);

                return false;
            }
        });

        wideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modeMain.isKeyEnabled(0x1000000L))
                    modeMain.sendAction(0x20A);
            }
        });
    }

    /**
     * 初始化照相机(拍照/录像)按钮
     */
    public void setupCameraButton() {
        if (cameraButton == null) {
            // Listeners are attached on the first call only. Later calls from init, 513, 532 and
            // 537 only recompute the enabled state and the drawable.
            cameraButton = (Button) findViewById(R.id.remoteControl_CameraButton);
            // main->control shutter
            cameraButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!modeMain.isKeyEnabled(0x400000L)) {
                            return false;
                        }

                        // 264241151 = 268435455 - 0x400000: every bit except the shutter's.
                        modeMain.disableKey(264241151L);

                        if (modeMain.movieMode) {
                            cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_PRESS));
                        } else {
                            cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_PRESS));
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() < 0 || event.getX() > cameraButton.getWidth()
                                || event.getY() < 0 || event.getY() > cameraButton.getHeight()) {
                            if (!modeMain.isKeyEnabled(0x400000L)) {
                                return false;
                            }
                            modeMain.enableKey(268435455L);

                            if (modeMain.movieMode) {
                                cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL));
                            } else {
                                cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL));
                            }
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (modeMain.movieMode) {
                            cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL));
                        } else {
                            cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL));
                        }
                    }

                    return false;
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (modeMain.isKeyEnabled(0x400000L)) {
                        // 0x210 = 528 starts a recording, 0x212 = 530 stops it, and 0x21E = 542
                        // takes a photo.
                        modeMain.disableKey(268435455L);
                        if (modeMain.movieMode) {
                            // In movie mode isRecording picks 0x212 over 0x210, while photo mode
                            // always sends 0x21E.
                            if (isRecording) {
                                modeMain.sendAction(0x212);
                            } else {
                                modeMain.sendAction(0x210);
                            }
                        } else {
                            modeMain.sendAction(0x21E);
                        }
                    }
                }
            });
        }

        // In movie mode the button is enabled only when the device is ready, noPhotoLeft() and
        // noCaptureLeft() both return false and extraMode is 1. Every other path shows the
        // disabled record drawable.
        if (modeMain.movieMode) {
            if (modeMain.camera.ptpCamera.wifiParam.ptpReady == true) {
                if (noPhotoLeft()) {
                    cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                    cameraButton.setEnabled(false);
                } else {
                    if (noCaptureLeft()) {
                        cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                        cameraButton.setEnabled(false);
                    } else {
                        if (modeMain.appState.config.extraMode == 1) {
                            cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL));
                            cameraButton.setEnabled(true);
                        } else {
                            cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                            cameraButton.setEnabled(false);
                        }
                    }
                }
            } else {
                cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                cameraButton.setEnabled(false);
            }
        } else {
            if (modeMain.camera.ptpCamera.wifiParam.ptpReady == true) {
                // In photo mode the button is enabled only when the device is ready, at least one
                // shot remains and noCaptureLeft() returns false.
                if (modeMain.appState.config.remainNum < 1L) {
                    cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                    cameraButton.setEnabled(false);
                } else {
                    if (noCaptureLeft()) {
                        cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                        cameraButton.setEnabled(false);
                    } else {
                        cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL));
                        cameraButton.setEnabled(true);
                    }
                }
            } else {
                cameraButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                cameraButton.setEnabled(false);
            }
        }
    }

    /**
     * 初始化thumb(缩略图)按钮
     */
    public void setupThumbButton() {
        // main->control thumb
        thumbButton = (Button) findViewById(R.id.remoteControl_ThumbButton);
        // Starts hidden and disabled. loadQuickView shows and enables it once a thumbnail exists.
        thumbButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_THUMBFRAME));
        thumbButton.setVisibility(View.INVISIBLE);
        thumbButton.setEnabled(false);
        thumbButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isKeyEnabled(0x40000L))
                        return false;
                    // 268173311 = 268435455 - 0x40000: every bit except the thumb button's.
                    modeMain.disableKey(268173311L);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    if (event.getX() < 0 || event.getX() > thumbButton.getWidth()
                            || event.getY() < 0 || event.getY() > thumbButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(0x40000L))
                            return false;
                        modeMain.enableKey(268435455L);
                    }
                return false;
            }
        });

        thumbButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (modeMain.isKeyEnabled(0x40000L)) {
                    modeMain.disableKey(268435455L);
                    // 0x12 = 18 sets UI_BrowseDSCMultiMain as the next screen, as the camera link
                    // button does. Without a decoded quickview, the keys are only enabled again.
                    if (quickViewBitmap != null) {
                        modeMain.sendAction(0x12);
                    } else {
                        modeMain.enableKey(268435455L);
                    }
                }
            }
        });
    }


    long lastTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_remote_control);

        WindowManager wm = (WindowManager) this.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getWidth and getHeight give the display size in pixels. Every text size and the
        // countdown badge are scaled from these two values.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        UI_ModeMain.log("UI_RemoteCtrlMain", "sdk version:" + Build.VERSION.SDK_INT + Build.MODEL, 0);
        // Hardware acceleration is requested from API 11 on, except on the one device model named
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Build.MODEL.equals("ME172V")) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            UI_ModeMain.log("UI_RemoteCtrlMain", "REMOTE CONTROL HW ACCELERATED", 0);
        }
        // The images are loaded before message 2, whose init() assigns them to the views.
        loadStatusDrawables();
        // The rest of the setup runs as message 2 once onCreate has returned.
        handleAction(2, 0L);
    } // onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        UI_ModeMain.log("UI_RemoteCtrlMain", "onDestroy ", 1);
        // 回收相关图像
        if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
            // The frame slots are recycled here whether or not resources are kept. release() below
            // also handles the quickview bitmap.
            bitmaps[0].recycle();
        }
        if (bitmaps[1] != null && !bitmaps[1].isRecycled()) {
            bitmaps[1].recycle();
        }
        // Case 6 releases the wake lock before it leaves; a screen that ends another way (no
        // server GUID, turned, closed by the system) releases it here.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // When keepResources is set, shared backgrounds and resources survive this activity; only
        // the two bitmaps above are always recycled. Without a server GUID case 2 left before
        // init(), so there are no views to clear.
        if (!modeMain.keepResources && menuBackground != null) {
            clearBackgrounds();
            release();
        }
        // 回收内存
        System.gc();
        // The worker ends on endRequested before a leave; one still waiting is ended by the
        // interrupt.
        if (modeMain.workingThread != null) {
            modeMain.workingThread.interrupt();
        }
        // the next screen may switch again
        modeMain.isSwitching = false;
        // Late 515 messages find modeMain null and return at their check.
        modeMain = null;
    } // onDestroy

    /**
     * 重写后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. With keys locked it does nothing. With a panel open it
        // closes that level: submenu 563, menu 561, zoom 568, flash 566. Otherwise it locks every
        // key and sets pendingAction to 1. It then leaves through 16, or sends 530 to stop a
        // recording that is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UI_ModeMain.log("UI_RemoteCtrlMain", "KEYCODE_BACK ", 1);
            if (modeMain != null) {
                if (!modeMain.isKeyEnabled(1L)) {
                    return true;
                } else {
                    // 这时有一些特殊处理
                    if (openPanel == 2) {
                        modeMain.sendAction(563);
                    } else if (openPanel == 1) {
                        modeMain.sendAction(561);
                    } else if (openPanel == 4) {
                        modeMain.sendAction(568);
                    } else if (openPanel == 3) {
                        modeMain.sendAction(566);
                    } else {
                        ////////////// 正常情况下的返回 ///////////////////
                        // 屏蔽所有操作
                        modeMain.disableKey(268435455L);
                        modeMain.pendingAction = 1L;
                        if (isRecording) {
                            modeMain.sendAction(530);
                        } else {
                            modeMain.sendAction(16);
                        }
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } // onKeyDown

    @Override
    public void onPause() {
        super.onPause();
        UI_ModeMain.log("UI_RemoteCtrlMain", "onPause ", 1);
        // Posts message 4 without delay; onResume posts message 3 the same way.
        handleAction(4, 0L);
    } // onPause

    @Override
    public void onResume() {
        super.onResume();
        UI_ModeMain.log("UI_RemoteCtrlMain", "onResume ", 1);
        handleAction(3, 0L);
    } // onResume

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Reports each touch or key press to modeMain.idleChecker. Case 2 starts that check, and
        // cases 1 and 4353 stop it.
        if (modeMain != null && modeMain.idleChecker != null) {
            modeMain.idleChecker.markActive();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }// onWindowFocusChanged

    /**
     * 相机连接按钮初始化
     */
    public void setupCameraLinkButton() {
        cameraLinkButton = (Button) findViewById(R.id.remoteControl_BrowseCameraModeButton);
        // 相机处于连接状态才有效
        cameraLinkButton.setEnabled(modeMain.appState.selection.connectState == 4);
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 60
                / getResources().getDisplayMetrics().density + 0.5f);
        cameraLinkButton.setTextSize(textSize);
        cameraLinkButton.setText(R.string.camera_link);
        cameraLinkButton.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        // 设置文字为灰色
        cameraLinkButton.setTextColor(getResources().getColor(
                R.color.gray6));
        // 设置按钮样式(unselected)
        cameraLinkButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
        // 设置按钮相应 手势的事件
        cameraLinkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 4 is this button's key bit, and the mask disabled next, 268435451, is
                    // 268435455 - 4.
                    if (!modeMain.isKeyEnabled(4L)) {
                        return false;
                    }
                    // 屏蔽除本按钮外的其他操作
                    modeMain.disableKey(268435451L);
                    // 设置为选中样式
                    cameraLinkButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_SELECT));
                    cameraLinkButton.setTextColor(getResources().getColor(
                            R.color.gray7));

                } // if : down  code

                // 手指移出按钮范围
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0
                            || event.getX() > cameraLinkButton.getWidth()
                            || event.getY() < 0
                            || event.getY() > cameraLinkButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(4L)) {
                            return false;
                        }
                        // 解除所有操作的屏蔽
                        modeMain.enableKey(268435455L);
                        cameraLinkButton
                                .setBackgroundDrawable(ImageLoader
                                        .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
                        cameraLinkButton.setTextColor(getResources().getColor(
                                R.color.gray6));
                    }
                } // if : move code

                // 抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cameraLinkButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
                    cameraLinkButton.setTextColor(getResources().getColor(
                            R.color.gray6));
                } // if : up code

                return false;
            } // onTouch
        });

        // 设置相机连接按钮点击后事件
        cameraLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modeMain.isKeyEnabled(4L)) {
                    // 屏蔽所有操作
                    modeMain.disableKey(268435455L);
                    // 处理 同步进入 modeMain 的下一个状态
                    modeMain.pendingAction = 4L;
                    // 18 stores UI_BrowseDSCMultiMain as the target and raises flag 0x10. The
                    // worker then stops live view and ends the screen.
                    modeMain.sendAction(18);
                }
            } // onClick
        });
    } // setupCameraLinkButton

    /**
     * 地图标记按钮初始化
     */
    public void setupGeotaggingButton() {
        geotaggingButton = (Button) findViewById(R.id.remoteControl_GeotaggingModeButton);
        // Enabled regardless of connection, while the camera link and remote shutter buttons
        // require connectState 4.
        geotaggingButton.setEnabled(true);
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 60
                / getResources().getDisplayMetrics().density + 0.5f);
        geotaggingButton.setTextSize(textSize);
        geotaggingButton.setText(R.string.geotagging);
        geotaggingButton.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        // 设置文字为灰色
        geotaggingButton.setTextColor(getResources().getColor(
                R.color.gray6));
        // 设置按钮样式(unselected)
        geotaggingButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));

        // 设置按钮相应 手势的事件
        geotaggingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 8 is this button's bit, and 268435447 = 268435455 - 8.
                    if (!modeMain.isKeyEnabled(8L)) {
                        return false;
                    }
                    // 屏蔽除本按钮外的其他操作
                    modeMain.disableKey(268435447L);
                    // 设置为选中样式
                    geotaggingButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_SELECT));
                    geotaggingButton.setTextColor(getResources().getColor(
                            R.color.gray7));

                } // if : down code

                // 手指移出按钮范围
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0
                            || event.getX() > geotaggingButton.getWidth()
                            || event.getY() < 0
                            || event.getY() > geotaggingButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(8L)) {
                            return false;
                        }
                        // 解除所有操作的屏蔽
                        modeMain.enableKey(268435455L);
                        geotaggingButton
                                .setBackgroundDrawable(ImageLoader
                                        .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
                        geotaggingButton.setTextColor(getResources().getColor(
                                R.color.gray6));
                    }
                } // if : move code

                // 抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    geotaggingButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
                    geotaggingButton.setTextColor(getResources().getColor(
                            R.color.gray6));
                } // if : up code

                return false;
            } // onTouch
        });

        // 设置地图标记点击后事件
        geotaggingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeMain.isKeyEnabled(8L)) {
                    // 屏蔽所有操作
                    modeMain.disableKey(268435455L);
                    // 处理 同步进入 modeMain 的下一个状态
                    modeMain.pendingAction = 8L;
                    // 22 targets UI_GeoTaggingMain through the same 0x10 path.
                    modeMain.sendAction(22);
                }
            } // onClick
        });

    } // setupGeotaggingButton

    /**
     * 我的相册按钮初始化
     */
    public void setupAlbumButton() {
        myAlbumButton = (Button) findViewById(R.id.remoteControl_BrowsePictureModeButton);
        // 设置按钮样式(unselected)
        myAlbumButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 60
                / getResources().getDisplayMetrics().density + 0.5f);
        myAlbumButton.setTextSize(textSize);
        myAlbumButton.setText(R.string.my_albums);
        myAlbumButton.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        // 设置文字为灰色
        myAlbumButton.setTextColor(getResources().getColor(
                R.color.gray6));

        // 设置按钮相应 手势的事件
        myAlbumButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 16 is this button's bit, and 268435439 = 268435455 - 16.
                    if (!modeMain.isKeyEnabled(16L)) {
                        return false;
                    }
                    // 屏蔽除本按钮外的其他操作
                    modeMain.disableKey(268435439L);
                    // 设置为选中样式
                    myAlbumButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_SELECT));
                    myAlbumButton.setTextColor(getResources().getColor(
                            R.color.gray7));

                } // if : down code

                // 手指移出按钮范围
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0
                            || event.getX() > myAlbumButton.getWidth()
                            || event.getY() < 0
                            || event.getY() > myAlbumButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(16L)) {
                            return false;
                        }
                        // 解除所有操作的屏蔽
                        modeMain.enableKey(268435455L);
                        myAlbumButton
                                .setBackgroundDrawable(ImageLoader
                                        .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
                        myAlbumButton.setTextColor(getResources().getColor(
                                R.color.gray6));
                    }
                } // if : move code

                // 抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    myAlbumButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
                    myAlbumButton.setTextColor(getResources().getColor(
                            R.color.gray6));
                } // if : up code

                return false;
            } // onTouch
        });

        // 设置我的相册按钮点击后事件
        myAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeMain.isKeyEnabled(16L)) {
                    // 屏蔽所有操作
                    modeMain.disableKey(268435455L);
                    // 处理 同步进入 modeMain 的下一个状态
                    modeMain.pendingAction = 16L;
                    // 20 targets UI_BrowseLocalMultiMain through the same 0x10 path.
                    modeMain.sendAction(20);
                }
            } // onClick
        });
    } // setupAlbumButton

    /**
     * 初始化显示倒计时的控件
     */
    public void setupTimerCount() {
        // text View
        countdownText = (TextView) findViewById(R.id.remoteControl_timerCountText);
        countdownText.setText("");
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 14
                / getResources().getDisplayMetrics().density + 0.5f);
        // Digit size example: 1280/14 = 91 by integer division, then 91/2.0 = 45.5, and adding 0.5
        // gives 46.
        countdownText.setTextSize(textSize);
        // 不显示
        countdownText.setVisibility(View.INVISIBLE);
        // frame layout
        countdownLayout = (FrameLayout) findViewById(R.id.remoteControl_timerCountBg);
        // The badge is square, one sixth of the screen width on each side. A screen 720 px wide
        // gives 120 x 120.
        countdownLayout.getLayoutParams().width = screenWidth / 6;
        countdownLayout.getLayoutParams().height = screenWidth / 6;
        countdownLayout.setVisibility(View.INVISIBLE);
    } // setupTimerCount

    /**
     * 更新警告信息文字
     */
    public void updateStatusBar() {
        // The view is looked up on the first call only. init calls this before any other code
        // writes a warning.
        if (statusText == null) {
            // get view
            statusText = (TextView) findViewById(R.id.remoteControl_warningMsgText);
            // set color black
            statusText.setBackgroundColor(Color.BLACK);
            // 设置字体大小文字
            int textSize = (int) (screenHeight / 40
                    / getResources().getDisplayMetrics().density + 0.5f);
            statusText.setTextSize(textSize);
        }
        // The checks run in order and the first match wins. A device that is not ready hides every
        // other warning, and the slow-card and no-card texts appear only in movie mode.
        if (!modeMain.camera.ptpCamera.wifiParam.ptpReady) {
            // SD card is locked
            statusText.setText(R.string.card_locked);
            statusText.setVisibility(View.VISIBLE);
        } else if (modeMain.appState.config.sdCardState == 2 && modeMain.movieMode) {
            // SD card is slow while recording
            statusText.setText(R.string.recording_slow_sdcard);
            statusText.setVisibility(View.VISIBLE);
        } else if (modeMain.appState.config.sdCardState == 3 && modeMain.movieMode) {
            // SD card is missing while recording
            statusText.setText(R.string.recording_without_sdcard);
            statusText.setVisibility(View.VISIBLE);
        } else if (noPhotoLeft()) {
            // 文件夹无法创建
            statusText.setText(R.string.folder_not_create);
            statusText.setVisibility(View.VISIBLE);
        } else if (noCaptureLeft()) {
            // 内存已满
            statusText.setText(R.string.memory_full);
            statusText.setVisibility(View.VISIBLE);
        } else {
            // With no warning, the text is cleared and hidden.
            statusText.setText("");
            statusText.setVisibility(View.INVISIBLE);            
        }
    } // updateStatusBar
    
}
