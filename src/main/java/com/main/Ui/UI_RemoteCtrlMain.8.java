package com.main.Ui;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.ui.SubMenuAdapter;
import info.mlap.wificamera.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UI_RemoteCtrlMain extends BaseActivity 
{
	private UI_ModeMain modeMain;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private LinearLayout settingsPanel = null;
	private LinearLayout auxPanel = null;
	private LinearLayout extraPanel = null;
	private ArrayList<String> flashItems = null;
	private ListView flashListView = null;
	private SubMenuAdapter adapterSecond = null;
	private int counterFirst = 0;
	private int counterSecond = 0;
	private FrameLayout[] cellFrames = null;
	private FrameLayout[] altCellFrames = null;
	private FrameLayout frameLayoutMain = null;
	ArrayList<String> cachedItems = null;
	ArrayList<String> fileNames2 = null;
	ArrayList<String> folderNames = null;
	ArrayList<String> meteringOptions = null;			
	ArrayList<String> stabilizerOptions = null;
	private void setDisplayMode(int nMode)
	{
		int nIndex = 0;
		TextView textView = null;
		String tempStr = null;
		counterFirst = 2;
		// The list is cleared and refilled rather than replaced, so it stays the same object that
		// was handed to the adapter on first use. Every option list has to be non-null by now, or
		// addAll throws.
		flashItems.clear();
		if (modeMain.bRecType == false)
		{
			switch (nMode)
			{
				case 0: //EV compensation
					flashItems.addAll(0, exposureModeOptions);
					tempStr = getResources().getString(R.string.EV_compensation);
					nIndex = modeMain.deviceInfo.settings.evCompensation;
					break;
				case 1: //Self-timer
					flashItems.addAll(0, cachedItems);
					tempStr = getResources().getString(R.string.selftimer);
					nIndex = modeMain.deviceInfo.settings.selfTimer;
					break;
				case 2: //Focus
					flashItems.addAll(0, focusModes);
					tempStr = getResources().getString(R.string.focus);
					nIndex = modeMain.deviceInfo.settings.focus;
					break;
				case 3: //Photo size
					flashItems.addAll(0, cachedFiles);
					tempStr = getResources().getString(R.string.photosize);
					nIndex = modeMain.deviceInfo.settings.photoSize;
					break;
				case 4: //Quality
					flashItems.addAll(0, folderNames);
					tempStr = getResources().getString(R.string.quality);
					nIndex = modeMain.deviceInfo.settings.quality;
					break;
				case 5: //White balance
					flashItems.addAll(0, whiteBalanceOptions);
					tempStr = getResources().getString(R.string.white_balance);
					nIndex = modeMain.deviceInfo.settings.whiteBalance;
					break;
				case 6: //ISO
					flashItems.addAll(0, fileNames2);
					tempStr = getResources().getString(R.string.ISO);
					nIndex = modeMain.deviceInfo.settings.iso;
					break;
				case 7: //Max ISO (auto)
					flashItems.addAll(0, dateNames);
					tempStr = getResources().getString(R.string.maxISO_auto);
					nIndex = modeMain.deviceInfo.settings.maxIsoAuto;
					break;
				case 8: //Metering
					flashItems.addAll(0, meteringOptions);
					tempStr = getResources().getString(R.string.metering);
					nIndex = modeMain.deviceInfo.settings.metering;
					break;
				case 9: //AF area
					flashItems.addAll(0, afAreaOptions);
					tempStr = getResources().getString(R.string.AF_area);
					nIndex = modeMain.deviceInfo.settings.afArea;
					break;
				case 10: //AF lamp
					flashItems.addAll(0, afLampModes);
					tempStr = getResources().getString(R.string.AF_lamp);
					nIndex = modeMain.deviceInfo.settings.afLamp;
					break;
				case 11: //Date stamp
					flashItems.addAll(0, dateStampModes);
					tempStr = getResources().getString(R.string.date_stamp);
					nIndex = modeMain.deviceInfo.settings.dateStamp;
					break;
				case 12: //Stabilizer
					flashItems.addAll(0, stabilizerOptions);
					tempStr = getResources().getString(R.string.stabilizer);
					nIndex = modeMain.deviceInfo.settings.stabilizer;
					break;
				case 13: //Synchronous save
					flashItems.addAll(0, synchronousSaveOptions);
					tempStr = getResources().getString(R.string.synchronous_save);
					nIndex = modeMain.deviceInfo.settings.synchronousSave;
					break;
			}
		} else {
			if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
			{
				switch (nMode)
				{
					case 0: //Movie mode
						flashItems.addAll(0, cameraNames);
						tempStr = getResources().getString(R.string.movie_mode);
						nIndex = modeMain.deviceInfo.settings.movieMode;
						break;
					case 1: //Wind cut
						flashItems.addAll(0, videoNames);
						tempStr = getResources().getString(R.string.wind_cut);
						nIndex = modeMain.deviceInfo.settings.windCut;
						break;
					case 2: //Continuous AF
						flashItems.addAll(0, continuousAfOptions);
						tempStr = getResources().getString(R.string.continuous_AF);
						nIndex = modeMain.deviceInfo.settings.continuousAf;
						break;
					default:
						break;
				}
			} else {
				// Other models have no movie mode entry, so the list starts at wind cut
				switch (nMode+1)
				{
					case 1: //Wind cut
						flashItems.addAll(0, videoNames);
						tempStr = getResources().getString(R.string.wind_cut);
						nIndex = modeMain.deviceInfo.settings.windCut;
						break;
					case 2: //Continuous AF
						flashItems.addAll(0, continuousAfOptions);
						tempStr = getResources().getString(R.string.continuous_AF);
						nIndex = modeMain.deviceInfo.settings.continuousAf;
						break;
					default:
						break;
				}
			}				
		}
		textView = (TextView) findViewById(R.id.remoteControl_submenu_title);
		textView.setText(tempStr);
		// screenHeight/50 is integer division and runs before the float divide; +0.5f then rounds.
		// For example, a height of 1920 at density 3.0 gives 38/3.0+0.5 = 13.17, so the size is
		// 13.
		textView.setTextSize( (int)(screenHeight/50/getResources().getDisplayMetrics().density+0.5f) );
		textView.setPadding(screenWidth/40, 0, 0, 0);
	    if (flashListView == null)
	    {
			flashListView = (ListView) findViewById(R.id.remoteControl_submenu_listOption); 
			flashListView.setBackgroundColor(Color.TRANSPARENT);
			// The adapter and list view are made only on the first call, with a row height of
			// screenHeight/12 (160 for a height of 1920). Later calls only move the selection.
			adapterSecond = new SubMenuAdapter(UI_RemoteCtrlMain.this, flashItems, screenHeight/12);
		    flashListView.setAdapter(adapterSecond); // Sets the adapter
		    flashListView.requestFocusFromTouch();
		    flashListView.setSelection(nIndex);
		    adapterSecond.select(nIndex);
		    adapterSecond.refresh();
	    }
	    else
	    {
	    	adapterSecond.select(nIndex);
	    	adapterSecond.refresh();
	    	flashListView.requestFocusFromTouch();
	    	flashListView.setSelection(nIndex);
	    }
	    settingsPanel.setVisibility(View.VISIBLE); // Now visible
	    // Stores and applies the option picked from the submenu list
	    flashListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    	{
	    		// Clicks are ignored unless bit 0x100000 is set.
	    		if (modeMain.isFlagSet(0x100000L) == true)
	    		{
	    			modeMain.setFlags(0xfffffffL);
	    			// The setting is stored before the events below are posted, so they act on the
	    			// newly picked value.
	    			saveOption(position);
	    			adapterSecond.select(position);
	    			adapterSecond.refresh();
	    			updateDisplayItems();
	    			if (modeMain.bRecType == false)
		    		{
		    	 		if (modeMain.serverGuid.contains("VSE1200Z"))
		    	 		{
		    	 			if (counterSecond == 13)
		    	 			{
		    	 				modeMain.postEvent(563);
		    	 			} else
		    	 			{
		    	 				modeMain.postEvent(533);
		    	 			}
		    	 		} else
		    	 		{
		    	 			// On models other than VSE1200Z, self-timer posts 537 and then also
		    	 			// 563. Synchronous save posts 563, and every other option posts 533.
		    	 			if (counterSecond == 1)
		    	 			{
		    	 				modeMain.postEvent(537);
		    	 			}
		    	 			if (counterSecond != 1 && counterSecond != 13)
		    	 			{
		    	 				modeMain.postEvent(533);
		    	 			} else
		    	 			{
		    	 				modeMain.postEvent(563);
		    	 			}
		    	 		}
		    		} else
		    		{
		    			modeMain.postEvent(533);
		    		}
                }
	    	}
	    });
	}
	// Sends the stored value of the given option to the camera
	private boolean isModeAvailable(int nOption)
	{
		UI_ModeMain.log("UI_RemoteCtrlMain", "InMenu:" + counterFirst + " bRecType:" +  modeMain.bRecType + " selectOption:" + nOption, 2);
		boolean result=false;
		if (counterFirst == 3)
		{
			switch(nOption)
			{
				// When counterFirst is 3, only option 0 is handled. captureMode must lie in 0..4
				// to index the mapping array.
				case 0:
					result=modeMain.cameraCommand.isExposable( new int[]{1, 4, 3, 32769, 2}[modeMain.deviceInfo.settings.captureMode] );
					break;
				default:
					break;
		 	}
		} else {
			if (modeMain.bRecType == false)
			{
				// Each stored setting is an index into a literal array, so a value past the
				// array's length throws ArrayIndexOutOfBoundsException. An option with no case
				// here, such as 13, returns false.
				switch(nOption)
				{
					case 0:// EV compensation
						result=modeMain.cameraCommand.isFocusable( new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}[modeMain.deviceInfo.settings.evCompensation] );
						break;
					case 1:// Self-timer
						// Self-timer is sent only for these three models; on any other model the
						// result stays false.
						if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
			    		{
							result=modeMain.cameraCommand.isCaptureReady( new int[]{1, 2, 3, 4}[modeMain.deviceInfo.settings.selfTimer] );
			    		}
						break;
					case 2:// Focus
						result=modeMain.cameraCommand.isWifiReady( new int[]{1, 2, 3, 4}[modeMain.deviceInfo.settings.focus] );
						// The focusStep reset runs only for focus index 2, after the command has
						// been sent.
						if (modeMain.deviceInfo.settings.focus==2)
						{
							modeMain.deviceInfo.settings.focusStep = 0;
						}
						break;
					case 3:// Photo size
						String strResolutionName[]={};
						// The first model string that matches picks the table. MTD2200S has ten
						// sizes and the others nine, so the same photoSize index can mean a
						// different size on each model.
						if (modeMain.serverGuid.contains("VSE1200Z"))
		    	        {
		    				strResolutionName = new String[]{"4896x3672", "3264x2448", "2592x1944", "2048x1536", "640x480", "4896x3264", "4896x2754", "1920x1080", "2992x2992"};
		    	        } else if (modeMain.serverGuid.contains("VSF1200Z"))
		    	        {
		    	        	strResolutionName = new String[]{"5152x3864", "3264x2448", "2592x1944", "2048x1536", "640x480", "5152x3435", "5152x2898", "1920x1080", "2992x2992"};
		    	        } else if (modeMain.serverGuid.contains("VSD1200Z"))
		    	        {
		    	        	strResolutionName = new String[]{"4608x3456", "3264x2448", "2592x1944", "2048x1536", "640x480", "4608x3072", "4608x2592", "1920x1080", "2992x2992"};
		    	        } else if (modeMain.serverGuid.contains("VSD2200Z"))
			    		{
			    			strResolutionName = new String[]{"4608x3456", "3264x2448", "2592x1944", "2048x1536", "640x480", "4608x3072", "4608x2592", "1920x1080", "2992x2992"};
			    		} else if (modeMain.serverGuid.contains("MTD2200S"))
		    	        {
			    			strResolutionName = new String[]{"5152x3864", "4608x3456", "3264x2448", "2592x1944", "2048x1536", "640x480", "4608x3072", "4608x2592", "1920x1080", "2992x2992"};
		    	        } else {
		    	        	strResolutionName = new String[]{"5152x3864", "3264x2448", "2592x1944", "2048x1536", "640x480", "5152x3435", "5152x2898", "1920x1080", "2992x2992"};
		    	        }
						result=modeMain.cameraCommand.login(strResolutionName[modeMain.deviceInfo.settings.photoSize]);
						break;
					case 4:// Quality 
						result=modeMain.cameraCommand.isTimeReady( new int[]{1, 2, 3}[modeMain.deviceInfo.settings.quality] );
						break;
					case 5:// White Balance 
						result=modeMain.cameraCommand.isFlashReady( new int[]{1, 2, 3, 4, 5, 6}[modeMain.deviceInfo.settings.whiteBalance] );
						break;
					case 6://Set ISO
						result=modeMain.cameraCommand.isLensReady( new int[]{1, 2, 3, 4, 5, 6, 7, 8}[modeMain.deviceInfo.settings.iso] );
						break;
					case 7://Max ISO (auto)
						result=modeMain.cameraCommand.isVersionReady( new int[]{1, 2, 3, 4}[modeMain.deviceInfo.settings.maxIsoAuto] );
						break;
					case 8://Metering
						result=modeMain.cameraCommand.isStorageReady( new int[]{1, 2, 3}[modeMain.deviceInfo.settings.metering] );
						break;
					case 9://AF area
						// AF area index 0 is sent as 2 and index 1 as 3.
						result=modeMain.cameraCommand.isSizeReady( new int[]{2, 3}[modeMain.deviceInfo.settings.afArea] );
						break;
					case 10: //AF lamp 
						result=modeMain.cameraCommand.isAudioReady( new int[]{1, 2}[modeMain.deviceInfo.settings.afLamp] );
						break;
					case 11: //Date stamp
						result=modeMain.cameraCommand.isCancelReady( new int[]{1, 2, 3}[modeMain.deviceInfo.settings.dateStamp] );
						break;
					case 12: //Stabilizer
						result=modeMain.cameraCommand.isDeviceReady( new int[]{1, 2}[modeMain.deviceInfo.settings.stabilizer] );
						break;
			 	}
			} else {
				if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
				{
					switch(nOption)
					{
						case 0:// Movie Mode
							UI_ModeMain.log("UI_RemoteCtrlMain", "taylor, WiFi_SetDSCVideoQuality", 2);
							result=modeMain.cameraCommand.isMovieReady( new int[]{1, 2}[modeMain.deviceInfo.settings.movieMode] );
							break;
						case 1://Wind Cut
							result=modeMain.cameraCommand.isInfoReady( new int[]{1, 2}[modeMain.deviceInfo.settings.windCut] );
							break;
						case 2://Continuous AF 
							result=modeMain.cameraCommand.isPartialReady( new int[]{1, 2}[modeMain.deviceInfo.settings.continuousAf] );
							break;
				 	}
				} else {
					// This uses the same one-step shift as setDisplayMode for models without a
					// movie mode.
					switch(nOption+1)
					{
						case 1://Wind Cut
							result=modeMain.cameraCommand.isInfoReady( new int[]{1, 2}[modeMain.deviceInfo.settings.windCut] );
							break;
						case 2://Continuous AF 
							result=modeMain.cameraCommand.isPartialReady( new int[]{1, 2}[modeMain.deviceInfo.settings.continuousAf] );
							break;
				 	}
				}
			}
		}
		return result;
	}
	private void drawTimer(String strTime)
	{
		if (strTime != null)
		{
			applyLayoutStyle(strTime, cellFrames);
		}
	}
	Bitmap bitmaps[] = new Bitmap[2];
	Bitmap bitmap = null;
	ArrayList<String> fileNames = null;
	ArrayList<String> extraOptions = null;
	ArrayList<String> cachedFiles = null;
	ArrayList<String> focusModes = null;
	ArrayList<String> dateNames = null;
	ArrayList<String> whiteBalanceOptions = null;
	ArrayList<String> dateStampModes = null;
	ArrayList<String> continuousAfOptions = null;
	ArrayList<String> synchronousSaveOptions = null;
	ArrayList<String> afLampModes = null;
	ArrayList<String> exposureModeOptions = null;
	ArrayList<String> cameraNames = null;
	ArrayList<String> afAreaOptions = null;
	ArrayList<String> videoNames = null;
	// Shows each character of the text as a digit image in the matching cell
	private void applyLayoutStyle(String strTime, FrameLayout[] frameLayouts)
	{
		UI_ModeMain.log("UI_RemoteCtrlMain", "time:" + strTime + " frameLayouts:" + frameLayouts.length, 2);
		// frameLayouts needs at least strTime.length() cells, or this throws
		// ArrayIndexOutOfBoundsException. A null strTime fails in the log call above, which is why
		// drawTimer and drawLimit check for null.
		for (int j=0; j<strTime.length(); j++)
		{
			// The position of the character in strDigitName selects the drawable, so
			// digitDrawables must follow the same order and hold at least 13 entries. Any other
			// character, such as a space, clears the cell's background.
			int k = strDigitName.indexOf(strTime.substring(j, j+1));
			if (k!=-1)
			{
				frameLayouts[j].setBackgroundDrawable(digitDrawables[k]);
			} else {
				frameLayouts[j].setBackgroundDrawable(null);
			}
		}
	}
	private BitmapDrawable[] digitDrawables = null;
	private String strDigitName = "0123456789:[]";
	private void updateRecordProgress(boolean isRecord, long lTime, long lCnt)
	{
		if (isRecord == true)
		{
			// Nine spaces blank every limit cell, matching the length of "[h:mm:ss]". For example,
			// 3725 seconds is drawn as "1:02:05" in the seven timer cells.
			drawLimit("         ");
			frameLayoutMain.setVisibility(View.VISIBLE);
			drawTimer(String.format("%01d:%02d:%02d", (lTime/3600), ((lTime/60)%60), (lTime%60)));
		}else
		{
			frameLayoutMain.setVisibility(View.INVISIBLE);
			drawTimer("       ");
			// The count is capped at 35999 seconds, which prints as "[9:59:59]", so the text never
			// grows past nine characters and always fits the nine limit cells.
			if ( lCnt>(10*3600-1) )
			{
				lCnt = (10*3600-1);
			}
			drawLimit(String.format("[%01d:%02d:%02d]", (lCnt/3600), ((lCnt/60)%60), (lCnt%60)));
		}
	}
	private FrameLayout[] frameLayouts = null;
	private void drawStatus(String strText)
	{
		applyLayoutStyle(strText, frameLayouts);
	}
	private void drawLimit(String strTime)
	{
		if (strTime != null)
		{
			applyLayoutStyle(strTime, altCellFrames);
		}
	}
	private void setCaptureUiEnabled(boolean enable)
	{
		if (enable)
		{
			modeMain.recordTimer = new Timer();
			// The first tick comes after one second and then one per second. It runs on the
			// Timer's own thread and counts seconds only while bRecType is true.
			modeMain.recordTimer.scheduleAtFixedRate(new TimerTask()
			{
				public void run()
				{
					if (modeMain.bRecType==true)
					{
						modeMain.recordSeconds = modeMain.recordSeconds + 1 ;
						modeMain.postEvent(538);
					}
				}
			}, 1000, 1000);
		} else {
			// Dropping the reference after cancel makes a second disable call do nothing.
			if (modeMain.recordTimer!=null)
			{
				modeMain.recordTimer.cancel();
				modeMain.recordTimer = null;
			}
		}
	}
	private void saveOption(int position)
	{
		UI_ModeMain.log("UI_RemoteCtrlMain", "saveParameter:", 2);
		if (modeMain.bRecType == false)
		{
			// counterSecond picks the setting, and position is stored as the list index, which
			// isModeAvailable later uses to index its arrays.
			switch(counterSecond)
		  	{ 
		  		case 0: //EV compensation
		  			modeMain.deviceInfo.settings.evCompensation = position;
		  			break;
		  		case 1: //Self-timer
		  			modeMain.deviceInfo.settings.selfTimer = position;
		  			break;
		  		case 2: //Focus
		  			modeMain.deviceInfo.settings.focus = position;
		  			break;
		  		case 3: //Photo size
		  			modeMain.deviceInfo.settings.photoSize = position;
		  			break;
		  		case 4: //Quality
		  			modeMain.deviceInfo.settings.quality = position;
		  			break;
		  		case 5: //White balance
		  			modeMain.deviceInfo.settings.whiteBalance = position;
		  			break;
		  		case 6: //ISO
		  			modeMain.deviceInfo.settings.iso = position;
		  			break;
		  		case 7: //Max ISO (auto)
		  			modeMain.deviceInfo.settings.maxIsoAuto = position; 
		  			break;
		  		case 8: //Metering
		  			modeMain.deviceInfo.settings.metering = position;
		  			break;
		  		case 9: //AF area 
		  			modeMain.deviceInfo.settings.afArea = position;
		  			break;
		  		case 10: //AF lamp
		  			modeMain.deviceInfo.settings.afLamp = position;
		  			break;
		  		case 11: //Date stamp
		  			modeMain.deviceInfo.settings.dateStamp = position;
		  			break;
		  		case 12: //Stabilizer
		  			modeMain.deviceInfo.settings.stabilizer = position;
		  			break;
		  		case 13: //Synchronous save
		  			modeMain.deviceInfo.settings.synchronousSave = position;
		  			break;
		  	}
		} else {
			if (modeMain.serverGuid.contains("VSE1200Z")||modeMain.serverGuid.contains("VSD2200Z")||modeMain.serverGuid.contains("MTD2200S"))
			{
				switch(counterSecond)
			  	{ 
			  		case 0: //Movie mode
			  			modeMain.deviceInfo.settings.movieMode = position; 
			  			break;
			  		case 1: //Wind cut
			  			modeMain.deviceInfo.settings.windCut = position; 
			  			break;
			  		case 2: //Continuous AF
			  			modeMain.deviceInfo.settings.continuousAf = position; 
			  			break;
			  	}
			} else {
				// This uses the same shift as setDisplayMode, so index 0 stores wind cut on models
				// without a movie mode.
				switch(counterSecond+1)
			  	{ 
			  		case 1: //Wind cut
			  			modeMain.deviceInfo.settings.windCut = position; 
			  			break;
			  		case 2: //Continuous AF
			  			modeMain.deviceInfo.settings.continuousAf = position; 
			  			break;
			  	}
			}
		}
	}
}
