/*
 * Runs a test screen that sends single commands to the camera held by the application object and
 * shows each answer in an alert. onCreate posts message 2, whose handler case acquires a wake
 * lock, starts a flag-polling thread, registers the handler with the camera and wires eleven
 * buttons. Each button stores its index in actionIndex and starts a new thread running
 * actionRunnable. That thread calls the camera, stores the answer in chooseResult, actionSuccess
 * or resultText, and sends 4003, 4004 or 4005 so the handler shows that field. The back key sends
 * 16, which picks the welcome screen and passes 6 to modeMain.ensureWorkingThreadEnd; message 6
 * starts that screen and finishes this one.
 */
package com.main.Ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.main.camera.Offsets;
import com.main.camera.PacketHeader;
import com.main.camera.StreamState;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

public class UI_TestMain extends BaseActivity{

	/** Screen Data */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/** Frame Variable */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Set in Initialize and used only by the 4353 case to drop the current network.
	 */
	private WifiManager wifiManager = null;
	/**
	 * The application object cast to UI_ModeMain; it holds the shared app state, the camera and
	 * the working thread, and onDestroy sets it to null.
	 */
	private UI_ModeMain modeMain = null;

	/** Handler */
	
	private Handler handler = new Handler(){
		// Runs on the thread that created the activity, so every UI change here and in Initialize
		// happens there. The cases that return and those that break both end handling the same
		// way.
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			UI_ModeMain.log("UI_ReceiveFileMain", "TestHandler MSG: 0x"+Integer.toHexString(msg.what), 1);
			switch(msg.what){
			case 2:
				// Initialize must run before BindButtons, because the button threads dereference
				// modeMain, which Initialize assigns.
				Initialize();
				BindButtons();
				modeMain.postDelayedAction(6145, 300);
				break;
			case 6:
				modeMain.setCurrentScreen(null);
				modeMain.appState.receiveFileState = 3;
				// isSwitching stops a second switch while one is running; if it is already set,
				// message 6 is posted again 100 ms later and keeps retrying until onDestroy clears
				// the guard.
				if(modeMain.isSwitching==false)
				{
					modeMain.isSwitching = true;
					// The wake lock taken in Initialize is released here, or in onDestroy when the
					// screen ends another way.
					wakeLock.release();
					startActivity(modeMain.appState.launchIntent);
					finish();
				}
				else
					UI_TestMain.this.handleAction(6, 100);
				break;
			case 16:
				// Picks the next screen before the exit sequence starts, so message 6 finds
				// launchIntent set when it calls startActivity.
				modeMain.appState.launchIntent = new Intent();
				modeMain.appState.launchIntent.setClass(UI_TestMain.this, UI_WelcomeMain.class);
				modeMain.ensureWorkingThreadEnd(6);
				break;
			case 4001:
				UiDialog.showAlertWithButton(UI_TestMain.this, true, false, null, "gps event", "OK", 0);
				return ;
			case 4002:
				UiDialog.showAlertWithButton(UI_TestMain.this, true, false, null, "fileTransfer", "OK", 0);
				return ;
			case 4003:
				UiDialog.showAlertWithButton(UI_TestMain.this, true, false, null, "get choose:"+chooseResult, "OK", 0);
				return ;
			case 4004:
				UiDialog.showAlertWithButton(UI_TestMain.this, true, false, null, "action success:"+actionSuccess, "OK", 0);
				return ;
			case 4005:
				UiDialog.showAlertWithButton(UI_TestMain.this, true, false, null, "result str:"+resultText, "OK", 0);
				return ;
			case 4353:
				// Acts only when connectState is 4; it resets the state to 0 first, so a repeated
				// 4353 does nothing.
				if(modeMain.appState.selection.connectState==4)
				{
					modeMain.appState.selection.connectState = 0;
					modeMain.reset();
					wifiManager.disconnect();
					// The final argument is 16, the same code the back key sends.
					UiDialog.showAlertWithButton(UI_TestMain.this, true, false, null, "Receiving has been interrupted.", "OK", 16);
				}
				return ;
			}
			
		}
	};
	
	private void Initialize()
	{
		// A full wake lock keeps the screen on for as long as this screen is open. Each Initialize
		// call acquires one, so message 2 must run only once per activity.
		wakeLock = ((PowerManager)(getApplicationContext().getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lexiconda");
		wakeLock.acquire();
		wifiManager = (WifiManager)(getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		
		// The cast requires the manifest's application class to be UI_ModeMain; otherwise it
		// throws ClassCastException.
		modeMain = (UI_ModeMain)this.getApplication();
		// Resets the shared state that an earlier screen may have left behind, before the polling
		// thread starts reading processFlags.
		modeMain.appState.receiveFileState = 0;
		modeMain.setCurrentScreen(this);
		modeMain.appState.processFlags = 0;
		
		// The thread is kept in modeMain and runs until modeMain.endRequested is set, which
		// leaving through 16 does before the next screen starts.
		modeMain.workingThread = new Thread(flagPollRunnable);
		modeMain.workingThread.start();
		// Registers this screen's handler with the camera together with the codes it will use.
		modeMain.camera.setConfig(handler, 
					 4000, 
					 4001, 
					 4002, 0, 0, 0, 0, 0);
		modeMain.enableKey(0x0FFFFFFFL);
	}

    /** Flag Polling Thread */
    private Runnable flagPollRunnable = new Runnable(){
		// Sleeps 20 ms per pass while no flag is set. Only bit 0 is cleared here. While any other
		// bit is set, the loop logs on every pass without sleeping. It also ends once onDestroy has
		// nulled modeMain.
		public void run(){
			while(modeMain != null && !modeMain.endRequested){
				if(modeMain.appState.processFlags==0){
					try{ Thread.sleep(20); }
					catch(InterruptedException ee){ UI_ModeMain.log("UI_ReceiveFileMain", "ReceiveFileProcess sleep Exception", 0); ee.printStackTrace(); }
					continue;
				}
				UI_ModeMain.log("UI_ReceiveFileMain", "ReceiveFileProcess Flag: 0x"+Long.toHexString(modeMain.appState.processFlags), 1);
				// XOR clears bit 0 here only because the test above showed it set; for example
				// flags 0x5 become 0x4.
				if((modeMain.appState.processFlags&1L)>0)
					modeMain.appState.processFlags ^= 1L;
			}
		}
    };

	/***************************************************************************************************************
	 *   TEST TOOL
	 ***************************************************************************************************************/
    Button button00=null;
    Button button01=null;
    Button button02=null;
    Button button03=null;
    Button button04=null;
    Button button05=null;
    Button button06=null;
    Button button07=null;
    Button button08=null;
    Button button09=null;
    Button button10=null;
    
    int actionIndex = 0;
    /**
     * These result fields are written on an action thread and read by the handler on the UI
     * thread, with no lock between them.
     */
    private boolean actionSuccess;
    private int chooseResult;
    private String resultText;
    private Thread actionThread = null;
    private Runnable actionRunnable = new Runnable(){
        public void run(){
        	// actionIndex is read once the thread has started, so a second click before that point
        	// can change which branch runs.
        	if(actionIndex == 0)
        	{
        		chooseResult = modeMain.camera.getFocalLength();
                modeMain.sendAction(4003);
        	}
        	else if(actionIndex == 1)
        	{
        		actionSuccess = modeMain.camera.setRemoteControlMode(1);
                modeMain.sendAction(4004);
        	}
        	else if(actionIndex == 2)
        	{
        		chooseResult = modeMain.camera.getDscMode();
                modeMain.sendAction(4003);
        	}
        	else if(actionIndex == 3)
        	{
        		actionSuccess = modeMain.camera.initiateRecord();
                modeMain.sendAction(4004);
        	}
        	else if(actionIndex == 4)
        	{
        		resultText = modeMain.camera.getDscDateTime();
                modeMain.sendAction(4005);
        	}
        	else if(actionIndex == 5)
        	{
        		Offsets offsets = modeMain.camera.getRtspInfo();
        		resultText = "EncodeType:"+offsets.encodeType+"height:"+offsets.height+"width:"+offsets.width;
                modeMain.sendAction(4005);
        	}
        	else if(actionIndex == 6)
        	{
        		chooseResult = modeMain.camera.getFunctionalMode();
                modeMain.sendAction(4003);
        	}
        	else if(actionIndex == 7)
        	{
        		actionSuccess = modeMain.camera.setFunctionalMode(32770);
        		modeMain.sendAction(4004);
        	}
        	else if(actionIndex == 8)
        	{
        		PacketHeader packetHeader = modeMain.camera.getDeviceStatus();
        		// If the status call returns null, nothing is sent and no alert appears.
        		if(packetHeader!=null)
        		{
        			resultText = "RemainNum"+packetHeader.remainNum+" BatteryLevel:"+packetHeader.battery+
        					" RemainVideoSec:"+packetHeader.remainVideoSec+" OpticalZoomStep:"+packetHeader.opticalZoomStep;
        			modeMain.sendAction(4005);
        		}
        	}
        	else if(actionIndex == 9)
        	{
        		int[] zoomRange = modeMain.camera.getZoomRange();
        		// Reads elements 0 and 1 of the array that getZoomRange returns.
        		resultText = "zoom:"+zoomRange[0]+"dzoom:"+zoomRange[1];
                modeMain.sendAction(4005);
        	}
       	else if(actionIndex == 10)
    	{
		//**********    CHANGE PARA    **********//
    			modeMain.camera.setTimeout(6000);
    			// Maps the boolean result to 1 for success and 2 for failure. The timeout is
    			// raised to 6000 just for this call and then set back to 0.
    			chooseResult = modeMain.camera.setRemoteControlMode(1) ? 1 : 2;
    			modeMain.camera.setTimeout(0);
		//**********    RUN ACTION    **********//
    			modeMain.camera.setConfig(handler, 16392, 0, 0, 0, 0, 0, 0, 0);
    			// busy-wait until the result is 1 or 2
    			while (chooseResult!=1)
    			{
    	    			// The mapping step already set chooseResult to 1 or 2, so the loop ends on
    	    			// its first check.
    	    			if (chooseResult==2)
    	    				break;
    			}
    			try
    			{
        			Thread.sleep(2000);
    			}
    			catch (InterruptedException e) {
    				e.printStackTrace();
    			}
		//**********    GET FILE INFO    **********//
    			StreamState streamState=modeMain.camera.getDeviceSettings();
            // With three elements the text reads "NumberElements:3", and the alert sent at the end
            // shows this text.
            resultText = "NumberElements:"+streamState.elementCount;
            for (int i = 0; i < streamState.elementCount; i++)
    		{
            }
            try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        		modeMain.camera.capture(false, false, "");
        		// Polls the capture status until it reports 1 or 2, and calls getCaptureStatus
        		// again on each pass.
        		chooseResult = modeMain.camera.getCaptureStatus();
        		while(chooseResult!=1)
            	{
    				if (chooseResult==2)
    					break;
    				chooseResult = modeMain.camera.getCaptureStatus();
    			}
    		// Sends 4005, so the alert shows resultText, which still holds the element count.
    		modeMain.sendAction(4005);
    	}
    }
    };

	/**
	 * Must run after setContentView has inflated layout_test; otherwise findViewById returns null
	 * and setOnClickListener throws. Each button starts its own thread on the same shared
	 * runnable, so clicks close together can run camera calls at the same time.
	 */
	private void BindButtons(){
        button00=(Button)findViewById(R.id.Button00);
        button01=(Button)findViewById(R.id.Button01);
        button02=(Button)findViewById(R.id.Button02);
        button03=(Button)findViewById(R.id.Button03);
        button04=(Button)findViewById(R.id.Button04);
        button05=(Button)findViewById(R.id.Button05);
        button06=(Button)findViewById(R.id.Button06);
        button07=(Button)findViewById(R.id.Button07);
        button08=(Button)findViewById(R.id.Button08);
        button09=(Button)findViewById(R.id.Button09);
        button10=(Button)findViewById(R.id.Button10);
        button00.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 0;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button01.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 1;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button02.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 2;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button03.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 3;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button04.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 4;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button05.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 5;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button06.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 6;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button07.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 7;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button08.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 8;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button09.setOnClickListener( 
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 9;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
        button10.setOnClickListener(
         new Button.OnClickListener(){
          public void onClick(View v) {
        	  actionIndex = 10;
       		  actionThread = new Thread(actionRunnable);
       		  actionThread.start();
          }});
	}
	
	/** Post Delayed Message */
	@Override
	public void handleAction(int what, long delayTime){
		// Every message, including the delayed retry of 6, goes through this method, which queues
		// it on the UI thread.
		if(handler!=null){
			Message msg=handler.obtainMessage();
			msg.what=what;
			handler.sendMessageDelayed(msg,delayTime );
		}
	}
	
	/** Activity Override Methods */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view is set before message 2 is posted, so BindButtons can find the buttons
		// when the message runs.
		setContentView(R.layout.layout_test);
		Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    screenWidth = display.getWidth();
	    screenHeight = display.getHeight();
	    // A zero delay still queues the message, so Initialize runs after onCreate has returned
	    // rather than inside it.
	    handleAction(2, 0);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		UI_ModeMain.log("UI_ReceiveFileMain", "onDestroy ", 1);
		// Message 6 releases the wake lock before it leaves; a screen ended another way (turned,
		// closed by the system) releases it here.
		if (wakeLock.isHeld())
			wakeLock.release();
		// Clears the switch guard so a pending message 6 can proceed. modeMain is null after this,
		// which ends the polling thread; later handler messages that use it would fail.
		modeMain.isSwitching = false;
		modeMain = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue = false;
	    // Back is consumed and turned into message 16, so leaving the screen goes through the
	    // intent and thread-end sequence instead of the default finish.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	modeMain.sendAction(16);
	        returnValue = true;
	    }
	    else
	    {
	        returnValue = super.onKeyDown(keyCode, event);
	    }
	    return returnValue;	    
	}
	@Override
	public void onPause(){
		super.onPause();
		UI_ModeMain.log("UI_ReceiveFileMain", "onPause ", 1);
		// The handler has no case for 4 or 3, so these messages reach only its log line.
		handleAction(4, 0);
	}
	@Override
	public void onResume(){
		super.onResume();
		UI_ModeMain.log("UI_ReceiveFileMain", "onResume ", 1);
		handleAction(3, 0);
	}

}
