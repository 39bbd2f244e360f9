package com.main.Ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.main.util.ImageLoader;

import info.mlap.wificamera.R;

/**
 * Screen for the camera remote control. The setup methods below only look up and style views, so
 * they must run after the content view holding these ids is set; otherwise findViewById returns
 * null and the fields stay null.
 */
public class UI_RemoteCtrlMain extends BaseActivity {

	private LinearLayout albumPanel;
	private LinearLayout recordInfoLayout;
	private LinearLayout captureInfoLayout;
	private LinearLayout layoutThirteenth;
	private FrameLayout[] frameLayouts;
	private LinearLayout extraLayout;
	private FrameLayout frameLayoutMain;
	private FrameLayout[] cellFrames;
	private FrameLayout[] altCellFrames;
	private FrameLayout evIcon;
	private FrameLayout frameLayoutC;
	private FrameLayout frameLayoutD;
	private FrameLayout focusIcon;
	private FrameLayout bottomFrame; 
	private FrameLayout batteryIcon;
	/**
	 * Stays null until filled. Each character's index in digitChars is meant to line up with the
	 * 13 CAMERA_STATUS_NUMBER images in imageIds, which run in the same order: 0-9, colon, left
	 * bracket, right bracket. Keep both in step when either changes.
	 */
	private BitmapDrawable[] digitDrawables = null;
	private String digitChars = "0123456789:[]";
	/**
	 * Holds enum ordinals, not resource ids, so reordering or inserting ImageLoader.ImageId
	 * constants changes every value here.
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

	private UI_ModeMain modeMain;	
	Bitmap[] bitmaps = new Bitmap[2];
	Bitmap bitmap = null;
    
		int mMyState = 0;
		boolean stateFlag = false;
		
		private void setupZoomLayout(){
	        albumPanel = (LinearLayout) findViewById(R.id.remoteControl_zoom_layout);
	        // A second call replaces this listener rather than adding another.
	        albumPanel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, final MotionEvent p) {
					if (p.getAction() == MotionEvent.ACTION_DOWN) {
						// Zooming is only handled when the mode allows it
						if(!modeMain.isFlagEnabled(0x04000000L)){
 		 			 		return false;
 		 			 	}
						// Sent once per press, on ACTION_DOWN only; moving or lifting the finger
						// sends nothing more.
						modeMain.sendCommand(568);
					}
		             if (p.getAction() == MotionEvent.ACTION_MOVE) {
		                
		             }
		             if (p.getAction() == MotionEvent.ACTION_UP) {
		             }
		             
		             // Returning false lets the view's own touch handling run. Because the click
		             // listener below makes the panel clickable, that handling consumes
		             // ACTION_DOWN, so later MOVE and UP events still reach this listener.
		             return false;
				}
	        }); 
	        
	        // Setting even an empty click listener marks the panel clickable, which the touch
	        // handling above relies on.
	        albumPanel.setOnClickListener(new View.OnClickListener() {          
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		/**
		 * Binds the recording-time and remaining-time cells and hides the record info panel until
		 * it is needed.
		 */
		private void restartCapture() {
			int i = 0;
			recordInfoLayout = (LinearLayout) findViewById(R.id.remoteControl_recordInfoLayout);
			// Opaque black, as the 0xff alpha byte makes it.
			recordInfoLayout.setBackgroundColor(0xff000000);
			// INVISIBLE, not GONE, so the panel keeps its space and the layout does not shift when
			// it is shown.
			recordInfoLayout.setVisibility(View.INVISIBLE);
			extraLayout = (LinearLayout) findViewById(R.id.remoteControl_recordTimeLayout);
			frameLayoutMain = (FrameLayout) findViewById(R.id.remoteControl_recordTimeRecPoint);
			frameLayoutMain.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.REMOTE_CONTROL_REC_POINT));
			int[] ids = { 
					R.id.remoteControl_recordTimeHour,
					R.id.remoteControl_recordTimeColon0, R.id.remoteControl_recordTimeMin0, R.id.remoteControl_recordTimeMin1, R.id.remoteControl_recordTimeColon1,
					R.id.remoteControl_recordTimeSec0, R.id.remoteControl_recordTimeSec1
				};
			// Indexes follow the ids order: 0 hour, 1 colon, 2-3 minutes, 4 colon, 5-6 seconds, so
			// 7 cells with a single hour digit.
			cellFrames = new FrameLayout[ids.length];
			for (int i2 = 0; i2 < ids.length; i2++)
				cellFrames[i2] = (FrameLayout) findViewById(ids[i2]);
			int[] idr = { 
					R.id.remoteControl_remainTimeLeftSquare, R.id.remoteControl_remainTimeHour,
					R.id.remoteControl_remainTimeColon0, R.id.remoteControl_remainTimeMin0, R.id.remoteControl_remainTimeMin1,
					R.id.remoteControl_remainTimeColon1, R.id.remoteControl_remainTimeSec0, R.id.remoteControl_remainTimeSec1, 
					R.id.remoteControl_remainTimeRightSquare
				};
			// Nine cells: index 0 is the left bracket and 8 the right bracket, with the same hour,
			// colon, minute, colon, second order as cellFrames in between.
			altCellFrames = new FrameLayout[idr.length];
			// Reuses i, declared as 0 at the top of the method.
			for (; i < idr.length; i++) 
				altCellFrames[i] = (FrameLayout) findViewById(idr[i]);
		}
		
		/**
		 * Binds the capture status icons (EV, ISO, WB, focus, timer, battery) and the
		 * remaining-count digit cells, with an opaque black background on the panel.
		 */
		private void setupCaptureInfo() {
			captureInfoLayout = (LinearLayout) findViewById(R.id.remoteControl_captureInfoLayout);
			layoutThirteenth = (LinearLayout) findViewById(R.id.remoteControl_RemainNumberLayout);
			captureInfoLayout.setBackgroundColor(0xff000000);
			evIcon = (FrameLayout) findViewById(R.id.remoteControl_evIcon);
			frameLayoutC = (FrameLayout) findViewById(R.id.remoteControl_isoIcon);
			frameLayoutD = (FrameLayout) findViewById(R.id.remoteControl_wbIcon);
			focusIcon = (FrameLayout) findViewById(R.id.remoteControl_focusIcon);
			bottomFrame = (FrameLayout) findViewById(R.id.remoteControl_timerIcon);
			batteryIcon = (FrameLayout) findViewById(R.id.remoteControl_batteryIcon);
			int[] ids = {
					R.id.remoteControl_RemainNumber0, R.id.remoteControl_RemainNumber1,
					R.id.remoteControl_RemainNumber2, R.id.remoteControl_RemainNumber3,
					R.id.remoteControl_RemainNumber4, R.id.remoteControl_RemainNumber5,
					R.id.remoteControl_RemainNumber6, R.id.remoteControl_RemainNumber7
				};
			// Eight cells, indexed 0-7 in the order of the RemainNumber ids.
			frameLayouts = new FrameLayout[ids.length];
			for (int i = 0; i < ids.length; i++)
				frameLayouts[i] = (FrameLayout) findViewById(ids[i]);
		}
}
