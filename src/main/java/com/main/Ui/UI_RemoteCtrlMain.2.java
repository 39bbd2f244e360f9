package com.main.Ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.main.camera.EncodedFrame;
import com.main.ui.MainMenuAdapter;
import com.main.ui.VerticalSeekBar;
import com.main.util.ImageLoader;
import com.main.util.UiDialog;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Remote control screen with live preview, shutter, self-timer, movie recording and settings
 * panels, all driven by message codes through remoteHandler.
 */
public class UI_RemoteCtrlMain extends BaseActivity {
    private static final String TAG = "UI_RemoteCtrlMain";
    private UI_ModeMain modeMain;
    
    private int screenWidth = 0;
    private int screenHeight = 0; 
    private ImageView previewView = null;
    private ImageView imageViewSecond = null;
    private LinearLayout layoutFirst = null; 
    private LinearLayout layoutSecond = null;
    private LinearLayout settingsPanel = null; 
    private LinearLayout flashLayout = null;   
    private LinearLayout flashLayout2 = null;
    private LinearLayout albumPanel = null; 
    private LinearLayout layoutSeventh = null; 
    private LinearLayout bottomLayout = null;
    private LinearLayout cameraVdoSwitchLayout = null; 
    private LinearLayout movieLayout = null;		
    private LinearLayout captureInfoLayout = null;
    private FrameLayout countdownLayout = null;
  
    private VerticalSeekBar dataHolder = null;		
    private Button setupButton = null; 
    private Button flashButton = null;		
    private Button buttonThird = null;		
    private Button buttonFourth = null;
    private Button buttonFifth = null;
    private Button buttonSixth = null;
    private ProgressBar loadingBar = null;
    private Button buttonSeventh = null; 
    private Button albumButton = null; 
    private Button cameraLinkButton = null;	
    private Button geotaggingButton = null; 
    private Button myAlbumButton = null;	
    private TextView countdownText = null;
    private TextView statusText = null; 
    private ListView optionList = null; 
    private MainMenuAdapter adapterFirst = null; 
    private boolean flagSecond = false;    
    private int counterFirst = 0; 			    
    private int countdownSeconds = 0;
    Bitmap[] bitmaps = new Bitmap[2]; 
    Bitmap bitmap = null; 
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options(); 
    private WifiManager wifiManager = null; 
    private PowerManager.WakeLock wakeLock = null; 
    private int stateIndex = -1;	
    private long savedRecordTime = 0; 

    ArrayList <String> fileNames = null;			   
    ArrayList <String> evCompensationOptions = null;	  
    ArrayList <String> cachedItems = null;
    ArrayList <String> folderNames = null;
    ArrayList <String> extraItems = null;
    ArrayList <String> fileNames2 = null;
    ArrayList <String> dateNames = null;
    ArrayList <String> listItems = null;
    ArrayList <String> afAreaOptions = null;		    
    ArrayList <String> dateStampModes = null;
    ArrayList <String> menuItems = null;
    ArrayList <String> valueItems = null;
    ArrayList <String> cameraNames = null;
    ArrayList <String> videoNames = null;
    
    long elapsedTicks =0;
    long lastStatusTime =0;
    long lastClickTime=0;
    int bufferIndex = 0; 
    boolean flag = false;

  
    /**
     * Runs on the main thread. Each message code moves modeMain.status.state and sets status.flags
     * bits, and updates the views to match.
     */
    private Handler remoteHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);

            // 515 handles one preview frame per message, so logging it would log every frame.
            if (msg.what != 515)
            {
                UI_ModeMain.log(TAG, "RemoteCtrlHandler_MSG: 0x" + Integer.toHexString(msg.what), 0);
            }

            switch(msg.what)
            {
            case 1:
                if(modeMain.status.server.type==4)
                {
                    modeMain.status.server.type = 0;
                    wifiManager.disconnect();
                }
                // killProcess ends the process, so the server type reset, the Wi-Fi disconnect and
                // the release must all come before it.
                modeMain.release();
                android.os.Process.killProcess(android.os.Process.myPid());	
                break;
            case 2:
                wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                PowerManager pm2 = (PowerManager)getSystemService(Context.POWER_SERVICE);
                // A full wake lock is held while this screen is active. Case 6 releases it before
                // starting the next activity.
                wakeLock = pm2.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Larkspur"); 
                wakeLock.acquire();
                modeMain = (UI_ModeMain)getApplication();
                modeMain.status.state = 0;	
                modeMain.setActivity(UI_RemoteCtrlMain.this);			
                modeMain.setSubActivity(null); 				
                modeMain.errorCode=-1;			
                // Without a server GUID, this screen returns to the welcome screen. restartPending
                // makes the next case 6 message return without doing anything.
                if(UI_ModeMain.serverGuid==null)
                {
                    modeMain.restartPending=true; 
                    Intent itWelcomeMain = new Intent(UI_RemoteCtrlMain.this,UI_WelcomeMain.class);
                    UI_RemoteCtrlMain.this.startActivity(itWelcomeMain);  
                    UI_RemoteCtrlMain.this.finish();
                    return;
                }
                init();	
                modeMain.status.flags = 0;
                // init() runs before the worker thread starts and live view begins.
                modeMain.workerThread = new Thread(remoteCtrlLoop);
                modeMain.workerThread.start();
                modeMain.workerThread.setName("RemoteCtrlProcess");
                modeMain.startLiveView();
                modeMain.disableUi(268435455L);
                // After 200 ms, 535 moves the state to 513 and sets flag 1.
                modeMain.sendMessageDelayed(535, 200);
                break;            
            case 6:				
                // Consumes the one case 6 that follows a redirect from case 2 and clears the
                // marker.
                if(modeMain.restartPending)
                {
                    modeMain.restartPending=false;
                    return;
                }	
                modeMain.setActivity(null); 	
                buttonSeventh.setEnabled(false);
                albumButton.setEnabled(false);
                cameraLinkButton.setEnabled(false);
                myAlbumButton.setEnabled(false);
                setupButton.setEnabled(false);
                flashButton.setEnabled(false);
                buttonThird.setEnabled(false);
                // These two buttons may be null, so they are checked. The others are used
                // directly.
                if (buttonFourth != null)
                    buttonFourth.setEnabled(false);
                if (buttonFifth != null)
                    buttonFifth.setEnabled(false);
                buttonSixth.setEnabled(false);
                modeMain.status.state = 3;
                // Only one activity switch may be in progress. While another is running, this
                // message is posted again every 100 ms until the switch can go ahead.
                if(!modeMain.activitySwitching)
                {
                    modeMain.activitySwitching=true;
                    wakeLock.release();	
                    // nextIntent is the target set by cases 16, 18, 20 or 22.
                    startActivity(modeMain.status.nextIntent);									
                    finish();
                }
                else
                {
                    postDelayedMessage(6,100);
                }	
                break;
            case 16: {
                modeMain.movieMode = false;
                modeMain.status.state = 520;
                modeMain.status.nextIntent = new Intent();
                modeMain.status.nextIntent.setClass(UI_RemoteCtrlMain.this, UI_WelcomeMain.class);
                // With server type 4, the switch is only flagged with 0x10 rather than sent
                // straight to case 6.
                if (modeMain.status.server.type == 4) {
                    modeMain.status.flags |= 0x10L;
                    break;
                }
                modeMain.sendHandlerMessage(6);
                break;
            }
            case 18: {
                modeMain.status.state = 520;
                modeMain.status.nextIntent = new Intent();
                modeMain.status.nextIntent.setClass(UI_RemoteCtrlMain.this, UI_BrowseDSCMultiMain.class);
                modeMain.status.flags |= 0x10L;
                break;
            }
            case 20: {
                modeMain.status.state = 520;
                modeMain.status.nextIntent = new Intent();
                modeMain.status.nextIntent.setClass(UI_RemoteCtrlMain.this, UI_BrowseLocalMultiMain.class);
                modeMain.status.flags |= 0x10L;
                break;
            }
            case 22: {
                modeMain.status.state = 520;
                modeMain.status.nextIntent = new Intent();
                modeMain.status.nextIntent.setClass(UI_RemoteCtrlMain.this, UI_GeoTaggingMain.class);
                modeMain.status.flags |= 0x10L;
                break;
            }
            case 35:
                modeMain.status.flags |= 0x8000L;
                break;
            case 513:
                if (modeMain.movieMode) {
                    movieLayout.setVisibility(View.VISIBLE);
                    captureInfoLayout.setVisibility(View.INVISIBLE);
                    updateRecordProgress(false, 0, modeMain.status.camera.remainRecordTime);
                } else {
                    movieLayout.setVisibility(View.INVISIBLE);
                    captureInfoLayout.setVisibility(View.VISIBLE);
                    showShutterLayout();
                }
                refreshLayoutState();
                modeMain.status.state = 514;
                modeMain.status.flags |= 8L;
                break;
            case 514:
                // Error code 1 leaves this screen through case 16 instead of re-enabling the
                // controls.
                if (modeMain.errorCode == 1) {
                    flagSecond = false;
                    modeMain.sendMessage(16);
                    break;
                }
                modeMain.status.state = 515;
                loadingBar.setVisibility(View.INVISIBLE);
                if (modeMain.status.camera.timerMode == 3) {
                    // Second shot of the timer mode 3 sequence. It returns before enableUi, so the
                    // controls stay disabled between the two shots.
                    if (stateIndex == 1) {
                        modeMain.sendMessage(516);
                        break;
                    }
                    if (stateIndex == 2)
                        stateIndex = -1;
                }
                modeMain.enableUi(268435455L);			
                break;        
            case 515: {						  

                if (modeMain == null || modeMain.status == null)
                    break;
                int nF = modeMain.status.state;
                // Frames are decoded only while idle (515) or in states 521 and 522, and only
                // while live view is enabled. Any other state leaves the preview untouched.
                if (((nF != 515) && (nF != 521) && (nF != 522)) || (!modeMain.liveViewEnabled))
                    break;
                
                // Drops any further queued 515 messages, so that at most one frame decode is
                // pending no matter how often 515 is posted.
                remoteHandler.removeMessages(515);

                decodeOptions.inSampleSize = 1;
                decodeOptions.inPurgeable = true;  
                decodeOptions.inInputShareable = true;  

                // inNativeAlloc is not present on every platform version
                try {
                    // Any failure here only leaves the option unset. Decoding then goes ahead
                    // without it.
                    Field  field= BitmapFactory.Options.class.getField( "inNativeAlloc");
                    field.setBoolean(decodeOptions, true);
                } catch (IllegalArgumentException e) {
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                } catch (NoSuchFieldException e) {
                }

                if (modeMain.streamMode) {
                    EncodedFrame frame = modeMain.connection.getStreamFrame();
                    if (frame != null) {                       
                        // Two bitmap slots make a double buffer. The new frame is decoded into the
                        // current slot and shown, then the index moves to the other slot, which
                        // holds the previous frame and is no longer displayed, so it can be
                        // recycled. For example, with bufferIndex 0, frame N goes into slot 0 and
                        // is shown, the index becomes 1, and frame N-1 in slot 1 is freed.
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

                        // retryCount counts decoded frames. A forced collection runs on every
                        // fifth count except multiples of 150: 5, 10, ..., 145 and 155 collect,
                        // while 0 and 150 do not.
                        if (modeMain.retryCount%150  == 0)
                        {
                            if (flagSecond == false)
                            {
                            }
                        }
                        else if (modeMain.retryCount%5  == 0)
                        {
                            System.gc();
                        } 
				                                
                        modeMain.retryCount++;
                    }					
                    else
                    {
                        UI_ModeMain.log(TAG, "buffer null!!", 0);
                    }
                }

                else                 
                {
                    EncodedFrame frame = modeMain.connection.getPreviewFrame();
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
			            
                        if (modeMain.retryCount%150  == 0)
                        {
                            if (flagSecond == false)
                            {
                            }
                        }
                        else if (modeMain.retryCount%5  == 0)
                        {
                            System.gc();
                        } 
				                                
                        modeMain.retryCount++;
                    }					
                    else
                    {
                        UI_ModeMain.log(TAG, "buffer null!!", 0);
                    }
                }
                break;
            }	        
            case 516: {						
                
                UI_ModeMain.log(TAG, "REMOTE_CTRL_SHUTTER RemainNumber:" + modeMain.connection.deviceInfo.capacity.remainNumber + " timer option:" + modeMain.status.camera.timerMode, 1);
                UI_ModeMain.log(TAG, "nFlashCharge : " + modeMain.status.camera.flashCharge, 2);			
                if (!modeMain.streamMode)
                {
                    // Outside stream mode, a shot is refused when the flash is on, its mode is not
                    // 4 and it is not charged (flashCharge != 1). The UI is simply re-enabled.
                    if ( modeMain.status.camera.flashOn == 1 && modeMain.status.camera.flashMode != 4 &&
                            modeMain.status.camera.flashCharge != 1 )
                    {
                        modeMain.enableUi(268435455L);
                        break;
                    }
                }
                
                // A shutter message during a running countdown (state 522) cancels it. The
                // countdown is cleared and the UI is restored instead of taking a picture.
                if (modeMain.status.state == 522) {
                    modeMain.status.state = 515;
                    remoteHandler.removeMessages(523);
                    countdownLayout.setVisibility(View.INVISIBLE);
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownSeconds = 0;
                    stateIndex = -1;                    
                    enableControls();
                    modeMain.enableUi(268435455L);
                    break;
                }

                countdownSeconds = 0;                
                if (modeMain.status.camera.timerMode == 1) {
                    countdownSeconds = 10; 
                    
                } else if (modeMain.status.camera.timerMode == 2) {
                    countdownSeconds = 2; 
                    
                } else if (modeMain.status.camera.timerMode == 3) 
                {
                    // Timer mode 3 takes two shots. The first press starts a 10 s countdown with
                    // stateIndex 1. Case 514 sees stateIndex 1 and calls 516 again, which starts a
                    // 2 s countdown with stateIndex 2.
                    if (stateIndex == -1)
                    {
                        stateIndex = 1;
                        countdownSeconds = 10;                      
                    }
                    else if (stateIndex ==1)
                    {
                        stateIndex = 2;
                        countdownSeconds = 2; 
                    }
                }

                if (countdownSeconds > 0) {
                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownText.setText("");
                    countdownText.setVisibility(View.VISIBLE);
                    disableControls();
                    modeMain.status.state = 522;
                    // During the countdown only the bits in this mask are enabled.
                    modeMain.enableUi(4194304L);
                    modeMain.sendMessage(523);
                } 
                else 
                {
                    // No countdown, so the capture is requested at once. State 518 and flags
                    // 0x2000 and 0x10 are set together with the capturing dialog.
                    modeMain.status.state = 518;
                    UiDialog.show(UI_RemoteCtrlMain.this, true, false, getResources().getString(info.mlap.wificamera.R.string.capturing)); 
                    modeMain.status.flags |= 0x2000L;
                    modeMain.status.flags |= 0x10L;
                }
                
                break;				
            }			
            case 517: {	
								
                UiDialog.show(UI_RemoteCtrlMain.this, true, false, getResources().getString(info.mlap.wificamera.R.string.downloading)); 
                modeMain.status.state = 519;
                modeMain.status.flags |= 0x4000L;
                break;
            }
            case 518: {							
				
                modeMain.status.server.refreshNeeded = true;
                previewView.setImageBitmap(null);
                loadingBar.setVisibility(View.VISIBLE);
                
                UiDialog.show(UI_RemoteCtrlMain.this, false, false,  "");
                modeMain.status.state = 514;      
                                              
                // canShoot() true shows the folder text and canCapture() true shows the
                // memory-full text. Either one leaves the shutter disabled.
                if (canShoot()) 
                {
                    buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                    buttonSeventh.setEnabled(false);
                    statusText.setText(info.mlap.wificamera.R.string.folder_not_create);
                    statusText.setVisibility(View.VISIBLE);
                }
                else if (canCapture()) 
                {
                    buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                    buttonSeventh.setEnabled(false);
                    statusText.setText(info.mlap.wificamera.R.string.memory_full);
                    statusText.setVisibility(View.VISIBLE);
                }             
                // Live view restarts after each capture, and 513 then rebuilds the shutter or
                // movie layout.
                modeMain.startLiveView();  
                modeMain.sendMessage(513);   
                break;
            }
            case 519: {
                modeMain.status.flags |= 0x40L;  
                break;
            }
            case 520: {
                // XOR clears 0x40 only because the test above proves it is set. Without the test,
                // XOR would set the bit instead.
                if ((modeMain.status.flags & 0x40L) > 0) {
                    modeMain.status.flags ^= 0x40L;
                    modeMain.enableUi(268435455L);
                }                
                break;
            }
            case 521: {
                modeMain.status.flags |= 0x100L;
                break;
            }
            case 522: {
                // Same set-then-clear pairing as 519/520, here for bit 0x100 set by 521.
                if ((modeMain.status.flags & 0x100L) > 0) {
                    modeMain.status.flags ^= 0x100L;
                    modeMain.enableUi(268435455L);
                }
                
                break;
            }
            case 523:
                
                // A press during the countdown moves the state out of 522, and this check then
                // ends the tick chain.
                if (modeMain.status.state != 522)
                    break;
                countdownText.setText("" + countdownSeconds);

                if (countdownSeconds == 0) {
                    modeMain.disableUi(4194304L);
                    countdownLayout.setVisibility(View.INVISIBLE);
                    countdownText.setVisibility(View.INVISIBLE);
                    enableControls();
                    modeMain.status.state = 518;
                    UiDialog.show(UI_RemoteCtrlMain.this, true, false, getResources().getString(info.mlap.wificamera.R.string.capturing));
                    modeMain.status.flags |= 0x2000L;
                    modeMain.status.flags |= 0x10L;  
                    
                    if (!flag && modeMain.status.camera.timerMode == 3) {
                        flag = true; 
                        countdownSeconds=2;
                        modeMain.sendMessage(523);
                    }
                    else
                    {
                        // A self-timer shot is one-shot: the timer mode returns to 0 and the
                        // sequence index is cleared after the last shot.
                        modeMain.status.camera.timerMode = 0;
                        stateIndex=-1;
                    }
                } 
                else 
                {
                    countdownSeconds--;                    
                    postDelayedMessage(523, 1000);
                }                  
                break;   
            case 524: {

                UiDialog.show(UI_RemoteCtrlMain.this, false, false,null,null); 
                modeMain.enableUi(268435455L);                
                break;
            }            
            case 528: {
                // A recording starts only if time remains and none is running. flagSecond marks a
                // running recording and is cleared again in 531.
                if (modeMain.status.camera.remainRecordTime > 0 && !flagSecond) {
                    modeMain.status.state = 523;
                    setupButton.setEnabled(false);
                    setupButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_DISABLE));

                    cameraVdoSwitchLayout.setEnabled(false);
                    cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO_DISABLE));

                    cameraLinkButton.setEnabled(false);
                    // Countdown tick. It shows the value first and then decrements, so a start of
                    // 10 displays 10 down to 0 over eleven ticks about one second apart.
                    cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_DISABLE));
                    cameraLinkButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray5));

                    geotaggingButton.setEnabled(false);
                    geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_DISABLE));
                    geotaggingButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray5));

                    myAlbumButton.setEnabled(false);
                    myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_DISABLE));
                    myAlbumButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray5));

                    // Zoom stays usable while recording. Navigation, setup and the mode switch are
                    // disabled.
                    buttonThird.setEnabled(true);
                    buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
                    flagSecond = true;
                    modeMain.status.flags |= 0x10L;
                    modeMain.status.flags |= 0x800L;
                    break;
                }
                modeMain.enableUi(268435455L);
                break;
            }
            case 529: {
                modeMain.status.state = 515;
                modeMain.enableUi(268435455L);
                updateRecordProgress(true, 0, modeMain.status.camera.remainRecordTime);
                modeMain.recordTime = 0;
                // Remaining time at the start of recording. Case 538 measures the elapsed time
                // against it.
                savedRecordTime = modeMain.status.camera.remainRecordTime;
                setCaptureUiEnabled(true);
                break;
            }
            case 530: {
                
                setCaptureUiEnabled(false);
                modeMain.disableUi(268435455L);
                modeMain.status.state = 524;
                modeMain.status.flags |= 0x10L;
                modeMain.status.flags |= 0x20L;
                break;
            }
            case 531: {

                updateRecordProgress(false, modeMain.recordTime, modeMain.status.camera.remainRecordTime);
                modeMain.status.server.refreshNeeded = true;
                modeMain.recordTime = 0;
                flagSecond = false;
                // No recording time left, so the record key stays disabled until the remaining
                // time changes.
                if (modeMain.status.camera.remainRecordTime < 1)
                {
                    buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                    buttonSeventh.setEnabled(false);
                }
                
                if (modeMain.status.camera.zoomState == 2)
                {
                    buttonThird.setEnabled(false);
                    buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_ZOOMING_DISABLE)); 
                }
                setupButton.setEnabled(true);
                setupButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
                 
                cameraVdoSwitchLayout.setEnabled(true);
                cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO));
          
                cameraLinkButton.setEnabled(true);
                cameraLinkButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
                cameraLinkButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray6));
                
                geotaggingButton.setEnabled(true);
                geotaggingButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
                geotaggingButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray6));
               
                myAlbumButton.setEnabled(true);
                myAlbumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
                myAlbumButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray6));
                modeMain.status.flags |= 8L;
                break;
            }
                
            case 532:{
                
                // Toggles between still and movie mode. Flash is hidden in movie mode, and flag 2
                // is set in both directions.
                if (modeMain.movieMode) {
                    modeMain.movieMode = false;
                    flashButton.setVisibility(View.VISIBLE);
                    movieLayout.setVisibility(View.INVISIBLE);
                    captureInfoLayout.setVisibility(View.VISIBLE);
                    cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER));
                    bottomLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_SHUTTER_BG));
                }
                else
                {
                    modeMain.movieMode = true;
                    flashButton.setVisibility(View.INVISIBLE);
                    movieLayout.setVisibility(View.VISIBLE);
                    captureInfoLayout.setVisibility(View.INVISIBLE);
                    cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO));
                    bottomLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_MOVIE_BG));
                    updateRecordProgress(false, modeMain.recordTime, modeMain.status.camera.remainRecordTime);
                }
                refreshLayoutState();
                setupCameraButton();                	                    
                updateStatusBar();    
                modeMain.status.flags |= 2L;
                break;
            }
            case 533: {
                modeMain.status.state = 521;
                modeMain.status.flags |= 0x400L;
                break;
            }
            case 534: {
                handleSettingsChanged();
                break;
            }
            case 535: {
                modeMain.status.state = 513;
                modeMain.status.flags |= 1L;
                break;
            }
            case 537: {
                if (modeMain.movieMode) {
                    updateRecordProgress(false, modeMain.recordTime, modeMain.status.camera.remainRecordTime);
                } else if (countdownSeconds == 0) {
                    showShutterLayout();
                    setupCameraButton();
                }
                updateStatusBar();
                break;
            }
            case 538:{
                // Recording is stopped through 530 once the elapsed time reaches the remaining
                // time captured at start. For example, with savedRecordTime 120 the stop is sent
                // when recordTime reaches 120.
                if (modeMain.recordTime>=savedRecordTime)
                {
                    modeMain.sendMessage(530);
                }
                updateRecordProgress(true,modeMain.recordTime,modeMain.status.camera.remainRecordTime);
                break;
            }
            case 539: {
                
                // Percentage of storage used, with integer division: free 30 of 120 gives 100 -
                // 3000/120 = 75. Storage type 0 adds the secondary card to both sums. The divisor
                // must be non-zero, or the division throws ArithmeticException.
                if (modeMain.status.camera.storageType == 0)
                    dataHolder.setLevel(100 - ((modeMain.status.camera.freeSpaceSecondary + modeMain.status.camera.freeSpace ) * 100) / (modeMain.status.camera.totalSpaceSecondary + modeMain.status.camera.totalSpace));
                else
                    dataHolder.setLevel(100 - ( modeMain.status.camera.freeSpace * 100 ) / modeMain.status.camera.totalSpace);                
                break;
            }
            case 540: {                
                if (modeMain != null) {
                    modeMain.status.flags |= 4L;
                    modeMain.status.camera.flashOn = 1;
                    prepareSettingsPanel();
                } 
                else {
                    // modeMain is assigned in case 2. Until then this message is posted again
                    // every 200 ms.
                    postDelayedMessage(540, 200);
                }
                break;
            }
            case 541: {
                if (modeMain != null) {
                    modeMain.status.flags |= 4L;
                    modeMain.status.camera.flashOn = 0;
                    prepareSettingsPanel();
                } 
                else {
                    postDelayedMessage(541, 200);
                }
                break;
            }
            case 542: {
                // Starting a new shot resets the two-shot timer sequence.
                stateIndex = -1;  
                flag = false;
                if (!modeMain.streamMode) { 

                    if (modeMain.status.camera.flashOn == 1
                            && modeMain.status.camera.flashMode != 4) {
                        // With the flash on and flashMode not 4, outside stream mode, only flag
                        // 0x1000 is set and 516 is not sent from here.
                        modeMain.status.flags |= 0x1000L;
                    }
                    else
                        modeMain.sendMessage(516);
                }
                else
                    modeMain.sendMessage(516);
                break;
            }
            case 543: {
                updateSettingsList();
                prepareSettingsPanel();
                break;
            }
            case 544: {
                modeMain.enableUi(268435455L);                
                break;
            }                 
            case 560: {
                // counterFirst records which panel is open: 1 for setup, 3 for the flash panel, 4
                // for the album panel and 0 for none.
                counterFirst = 1;
                prepareSetupPanel();
                optionList.setEnabled(true);
                layoutFirst.setVisibility(View.VISIBLE);
                // While a panel is open, only the controls in the panel's mask are enabled.
                // Closing it restores the full mask.
                modeMain.enableUi(2097153L);
                break;
            }
            case 561: {
                modeMain.status.state = 515;
                counterFirst = 0;
                layoutFirst.setVisibility(View.INVISIBLE);
                modeMain.enableUi(268435455L);
                break;
            }
            case 563: {     
                
                modeMain.status.state = 515;
                refreshLayoutState();           
                counterFirst = 1;
                       
                if(!modeMain.movieMode)   
                {                	
                    movieLayout.setVisibility(View.INVISIBLE);
                    captureInfoLayout.setVisibility(View.VISIBLE);
                    showShutterLayout();                    
                }

                settingsPanel.setVisibility(View.INVISIBLE);
                if(adapterFirst!=null)
                {
                    adapterFirst.reset();
                    adapterFirst.refresh();
                }             
                if(optionList!=null)
                  optionList.setEnabled(true); 
               
                modeMain.enableUi(2097153L);
                break;            
            }
            case 564: {
                counterFirst = 0;
                layoutFirst.setVisibility(View.INVISIBLE);
                settingsPanel.setVisibility(View.INVISIBLE);
                modeMain.enableUi(268435455L);
                break;
            }
            case 565: {
                counterFirst = 3;
                prepareSettingsPanel();
                flashLayout2.setVisibility(View.VISIBLE);
                modeMain.enableUi(34144257L);
                break;
            }
            case 566: {
                modeMain.status.state = 515;
                counterFirst = 0;
                updateSettingsList();
                flashLayout2.setVisibility(View.INVISIBLE);
                modeMain.enableUi(268435455L);
                break;
            }
            case 567: {
                counterFirst = 4;
                prepareAlbumPanel();
                albumPanel.setVisibility(View.VISIBLE);
                modeMain.enableUi(92274689L);
                break;
            }
            case 568: {
                counterFirst = 0;
                albumPanel.setVisibility(View.INVISIBLE);
                modeMain.enableUi(268435455L);
                break;
            }
            case 4353: {
                if (modeMain.status.server.type == 4)
                {
                    setCaptureUiEnabled(false);
                    modeMain.errorCode = 64; 
                    UiDialog.show(UI_RemoteCtrlMain.this,true,false,null,
                            getResources().getString(info.mlap.wificamera.R.string.connect_offline), 
                            getResources().getString(info.mlap.wificamera.R.string.ok), 16);
                    // Resetting the type to 0 makes a repeated 4353 do nothing.
                    modeMain.status.server.type=0;                    
                    modeMain.release();
                    wifiManager.disconnect();                   
                    if (modeMain.streamMode)
                    {
                        modeMain.connection.stopStream();
                        modeMain.connection.closeStream();
                    }
                }
                break;
            }
            case 4356: {
                // A running countdown is cancelled before the low-battery dialog is shown.
                cancelTimer();
                UiDialog.show(UI_RemoteCtrlMain.this,true,false,null,
                        "DSC battery low",
                        getResources().getString(info.mlap.wificamera.R.string.ok), 16);
                break;
            }
            case 4357: {
                 
                UiDialog.show(UI_RemoteCtrlMain.this,true,false,null,
                        getResources().getString(info.mlap.wificamera.R.string.massstorage_hint),
                        getResources().getString(info.mlap.wificamera.R.string.ok), 1, true);

                // All controls stay disabled while the mass storage hint is displayed.
                modeMain.disableUi(268435455L);
                break;
            }

            default:
                break;
            }
        }
    };
}
