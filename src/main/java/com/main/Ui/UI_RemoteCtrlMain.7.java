package com.main.Ui;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.main.camera.DeviceInfo;
import com.main.camera.PacketHeader;

import java.io.File;
import java.util.ArrayList;

public class UI_RemoteCtrlMain extends BaseActivity {
	private UI_ModeMain mUI_ModeMain;

	private final static String TAG = "UI_RemoteCtrlMain";
	
	private LinearLayout layoutEighth = null;
	private LinearLayout bottomLayout = null;
	private FrameLayout evIcon = null,
                        frameLayoutC = null,
                        frameLayoutD = null,
						focusIcon = null,
                        bottomFrame = null,
                        batteryIcon = null,
                        flashMenuLayout = null;

	Bitmap bitmaps[] = new Bitmap[2];
	
	
	ArrayList<String> fileNames2 = null;

	ArrayList<String> exposureModeOptions = null;
	ArrayList<String> itemsS = null;


	//获取DSC信息	
	private boolean getInitialDCSInfo() 
	{
    	UI_ModeMain.log(TAG, "getInitialDCSInfo start", Log.DEBUG);
    	int nIndex = -1;
    	PacketHeader pHeader = mUI_ModeMain.cameraCtrl.getDscStatus();
    	if(pHeader != null) {
    		// The status packet's header fields are reused: type carries battery, dataSize the
    		// remaining count, position the remaining video seconds, version and reserved the zoom
    		// steps.
    		mUI_ModeMain.data.camSettings.battery = pHeader.type;			
    		mUI_ModeMain.data.camSettings.remainNum = pHeader.dataSize;
    		mUI_ModeMain.data.camSettings.remainVideoSec = pHeader.position;
    		mUI_ModeMain.data.camSettings.opticalZoomStep = pHeader.version;
    		mUI_ModeMain.data.camSettings.digitalZoomStep = pHeader.reserved;
    		
    		UI_ModeMain.log(TAG, "nBattery:" + mUI_ModeMain.data.camSettings.battery + " nRemainNum:" + mUI_ModeMain.data.camSettings.remainNum + 
    				" nRemainVideoSec:" + mUI_ModeMain.data.camSettings.remainVideoSec + " nOpticalZoomStep:" + mUI_ModeMain.data.camSettings.opticalZoomStep +
    				  " nDigitalZoomStep:" + mUI_ModeMain.data.camSettings.digitalZoomStep + "", Log.VERBOSE);
    		
    		int val[] = mUI_ModeMain.cameraCtrl.getZoomRange();
    		if(val != null) {
    			mUI_ModeMain.data.camSettings.zoomMin = val[0];
    			mUI_ModeMain.data.camSettings.zoomMax = val[1];

				if (mUI_ModeMain.serverGuid.contains("VSE1200Z") || mUI_ModeMain.serverGuid.contains("VSD2200Z") || mUI_ModeMain.serverGuid.contains("MTD2200S"))
					mUI_ModeMain.data.camSettings.extraMode = mUI_ModeMain.cameraCtrl.getExtraMode();

				// Each table maps a camera code to the stored index by position, e.g. exposure
				// bias 5 gives exposureBiasIndex 4. A code missing from the table leaves the index
				// unchanged and is not treated as a failure.
				int val1[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};    //曝光补偿
				nIndex = mUI_ModeMain.cameraCtrl.getExposureBias();
				if (-1 != nIndex) {
					for (int i = 0; i < val1.length; i++) {
						if (val1[i] == nIndex) {
							mUI_ModeMain.data.camSettings.exposureBiasIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCExposureBias:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}


				// Timer mode is read only for these four models; the model list differs from the
				// extra-mode list above by VSF1200Z.
				if (!mUI_ModeMain.serverGuid.contains("VSE1200Z") && !mUI_ModeMain.serverGuid.contains("VSF1200Z") && !mUI_ModeMain.serverGuid.contains("VSD2200Z") && !mUI_ModeMain.serverGuid.contains("MTD2200S")){
					;
				}
				else {
					int val3[] = {1, 2, 3, 4};
					nIndex = mUI_ModeMain.cameraCtrl.getTimerMode();
					if (-1 != nIndex) {
						for (int i = 0; i < val3.length; i++) {
							if (val3[i] == nIndex) {
								mUI_ModeMain.data.camSettings.timerModeIndex = i;
								UI_ModeMain.log(TAG, "WiFi_GetTimerMode:" + i, Log.DEBUG);
								break;
							}
						}
					}
					else {
						return false;
					}
				}

				int val5[] = {1, 2, 3, 4};					//对焦模式
				nIndex = mUI_ModeMain.cameraCtrl.getFocusMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val5.length; i++) {
						if (val5[i] == nIndex) {
							mUI_ModeMain.data.camSettings.focusModeIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCFocusMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// The size table depends on the model, but only the first entry and entries 5 and
				// 6 differ, so e.g. "3264x2448" is index 1 on every model. The match is an exact
				// string comparison.
				String temp[];					//照片大小
				if (mUI_ModeMain.serverGuid.contains("VSE1200Z"))
					temp = new String[] {"4896x3672", "3264x2448", "2592x1944", "2048x1536", "640x480", "4896x3264", "4896x2754", "1920x1080", "2992x2992"};
				else
					temp = new String[] {"5152x3864", "3264x2448", "2592x1944", "2048x1536", "640x480", "5152x3435", "5152x2898", "1920x1080", "2992x2992"};
				String tmp = mUI_ModeMain.cameraCtrl.getImageSize();
				if (null != tmp) {
					for (int i = 0; i < temp.length; i++) {
						if (temp[i].equals(tmp) == true) {
							mUI_ModeMain.data.camSettings.imageSizeIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCImageSize:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}


				int val2[] = {1, 2, 3};						//照片品质
				nIndex = mUI_ModeMain.cameraCtrl.getQualityMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val2.length; i++) {
						if (val2[i] == nIndex) {
							mUI_ModeMain.data.camSettings.qualityIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCQualityMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val4[] = {1, 2, 3, 4, 5, 6, 7};			//白平衡
				nIndex = mUI_ModeMain.cameraCtrl.getWhiteBalanceMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val4.length; i++) {
						if (val4[i] == nIndex) {
							mUI_ModeMain.data.camSettings.whiteBalanceIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCWhiteBalanceMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val420[] = {1, 2, 3, 4, 5, 6, 7, 8};			//ISO
				nIndex = mUI_ModeMain.cameraCtrl.getIsoMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val420.length; i++) {
						if (val420[i] == nIndex) {
							mUI_ModeMain.data.camSettings.isoIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCISOMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val240[] = {1, 2, 3, 4};			//Max ISO
				nIndex = mUI_ModeMain.cameraCtrl.getMaxIsoMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val240.length; i++) {
						if (val240[i] == nIndex) {
							mUI_ModeMain.data.camSettings.maxIsoIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCMaxISOMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val123[] = {1, 2, 3};			//测光
				nIndex = mUI_ModeMain.cameraCtrl.getMeteringMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val123.length; i++) {
						if (val123[i] == nIndex) {
							mUI_ModeMain.data.camSettings.meteringIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCMeteringMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// Codes start at 2 here: 3 gives afAreaIndex 1, and 1 matches nothing.
				int val2311[] = {2, 3};	  //AF Area
				nIndex = mUI_ModeMain.cameraCtrl.getAfAreaMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val2311.length; i++) {
						if (val2311[i] == nIndex) {
							mUI_ModeMain.data.camSettings.afAreaIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCAFAreaMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val31[] = {1, 2}; 	// AF Lamp
				nIndex = mUI_ModeMain.cameraCtrl.getAfLampMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val31.length; i++) {
						if (val31[i] == nIndex) {
							mUI_ModeMain.data.camSettings.afLampIndex = i;
							UI_ModeMain.log(TAG, "WiFi_SetDSCAFLampMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val3121[] = {1, 2, 3};			//DateStamp
				nIndex = mUI_ModeMain.cameraCtrl.getDateStampMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val3121.length; i++) {
						if (val3121[i] == nIndex) {
							mUI_ModeMain.data.camSettings.dateStampIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCDateStampMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val21[] = {1, 2}; 	// 照片增稳
				nIndex = mUI_ModeMain.cameraCtrl.getPhotoStabilizerMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val21.length; i++) {
						if (val21[i] == nIndex) {
							mUI_ModeMain.data.camSettings.photoStabilizerIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCStabilizerMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val22[] = {1, 2}; 	// DV质量
				nIndex = mUI_ModeMain.cameraCtrl.getVideoQuality();
				UI_ModeMain.log(TAG, "sam, VideoQuality" + nIndex, Log.DEBUG);
				if (-1 != nIndex) {
					for (int i = 0; i < val22.length; i++) {
						if (val22[i] == nIndex) {
							mUI_ModeMain.data.camSettings.videoQualityIndex = i;
							UI_ModeMain.log(TAG, "In RemoteCtrl Process WiFi_GetDSCVideoQuality:"+ i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val217[] = {1, 2}; 	// 视频增稳
				nIndex = mUI_ModeMain.cameraCtrl.getVideoStabilizerMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val217.length; i++) {
						if (val217[i] == nIndex) {
							mUI_ModeMain.data.camSettings.videoStabilizerIndex = i;
							UI_ModeMain.log(TAG, "WiFi_GetDSCStabilizerMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				int val218[] = {1, 2}; 	// 连续自动对焦模式
				nIndex = mUI_ModeMain.cameraCtrl.getContinuousAfMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val218.length; i++) {
						if (val218[i] == nIndex) {
							mUI_ModeMain.data.camSettings.continuousAfIndex = i;
							UI_ModeMain.log(TAG, "WiFi_SetDSCContinuousAFMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}

				// The order is not ascending, so 32769 gives index 3 and 2 gives index 4.
				int val219[] = {1, 4, 3, 32769, 2}; // 闪光灯模式
				nIndex =  mUI_ModeMain.cameraCtrl.getFlashMode();
				if (-1 != nIndex) {
					for (int i = 0; i < val219.length; i++) {
						if (val219[i] == nIndex) {
							mUI_ModeMain.data.camSettings.flashModeIndex = i;
							// This tests the flashCover stored before this call, since the fresh
							// value is read only below. A cover of 0 forces the last entry, index
							// 4, whatever the camera reported.
							if (mUI_ModeMain.data.camSettings.flashCover == 0)
								mUI_ModeMain.data.camSettings.flashModeIndex = 4;
							UI_ModeMain.log(TAG, "In getInitialDSCInfo WiFi_GetDSCFlashMode:" + i, Log.DEBUG);
							break;
						}
					}
				}
				else {
					return false;
				}


				// FlashCover模式
				mUI_ModeMain.data.camSettings.flashCover = mUI_ModeMain.cameraCtrl.getFlashCoverMode();
				if(mUI_ModeMain.data.camSettings.flashCover != -1){
					UI_ModeMain.log(TAG, "WiFi_GetFlashCoverMode:" + mUI_ModeMain.data.camSettings.flashCover, Log.DEBUG);
					UI_ModeMain.log(TAG, "getInitialDCSInfo end", Log.DEBUG);
					return true;
				}
				else{
					// Only a flash cover failure posts an event; the other failures return
					// silently.
					mUI_ModeMain.postEvent(4353);
					return false;
				}
    		}
    	}
    			
    	// Reached when the status packet or the zoom range is null.
    	return false;
	}

	/**
	 * Clearing the field lets other code test for null to see whether a timer is running; a second
	 * call does nothing.
	 */
	private void cancelTimer() {
		if (mUI_ModeMain.timer != null) {
			mUI_ModeMain.timer.cancel();
			mUI_ModeMain.timer = null;
		}
	}

	// 复制目标文件对象
	private int copyTargetObject(boolean android){
		int winRet;
		int tarObjHande = mUI_ModeMain.cameraCtrl.selectedObject.handle;
		
		UI_ModeMain.log(TAG, "tarObjHande : " + tarObjHande, Log.VERBOSE);
		// The handle must be set before each 770 command, because getObjectInfo reports on
		// whichever object was selected last.
		mUI_ModeMain.cameraCtrl.setTargetHandle(tarObjHande);
		winRet = mUI_ModeMain.sendCommand(770, 30, 0);
		if(winRet > 0)
		{
		}
		else
		{
			DeviceInfo objInfo = mUI_ModeMain.cameraCtrl.getObjectInfo();
			// The target's name is kept now, since getObjectInfo reports on the parent after the
			// next selection.
			final String tarObjName = objInfo.objectName;
			int parentHandle = objInfo.parentHandle;
			
			UI_ModeMain.log(TAG, "parentHandle : " + parentHandle, Log.VERBOSE);
			mUI_ModeMain.cameraCtrl.setTargetHandle(parentHandle);
			winRet = mUI_ModeMain.sendCommand(770, 30, 0);
			if(winRet > 0)
			{
			}
			else
			{
				String parentObjName = mUI_ModeMain.cameraCtrl.getObjectInfo().objectName;
				
				UI_ModeMain.log(TAG, "parentName : " + parentObjName, Log.VERBOSE);
				
				// An earlier quickview is removed first, so a failed transfer cannot leave the
				// previous image in its place.
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.camapp/temp/quickview.jpg");
				if(file.exists()){
					file.delete();
				}
				
				// The target is selected again because the parent was selected last, and the
				// quickview and download requests refer to tarObjHande.
				mUI_ModeMain.cameraCtrl.setTargetHandle(tarObjHande);
				winRet = mUI_ModeMain.sendCommand(770, 30, 0);
				if(winRet > 0){
					
				}else{
					UI_ModeMain.log(TAG, "Path :" + mUI_ModeMain.data.storage.remoteRoot +parentObjName, Log.VERBOSE);
					mUI_ModeMain.cameraCtrl.setTransferPaths(mUI_ModeMain.data.storage.remoteRoot +parentObjName+"/",Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.example.camapp/temp/");
					mUI_ModeMain.cameraCtrl.setQuickviewFile(tarObjHande,"quickview.jpg");
					
					winRet = mUI_ModeMain.sendCommand(771, 30, 0);
					if(winRet > 0)
					{

					}
					else
					{
						mUI_ModeMain.postEvent(534);
						if (android) {
							// The download uses the remote path with "NIKON/" appended to the
							// parent folder name and writes to localDir, not to the temp folder
							// used for the quickview.
							mUI_ModeMain.cameraCtrl.setTransferPaths(mUI_ModeMain.data.storage.remoteRoot +parentObjName+"NIKON/",mUI_ModeMain.data.storage.localDir);
							mUI_ModeMain.cameraCtrl.setDownloadFile(tarObjHande,tarObjName);
							winRet = mUI_ModeMain.sendCommand(773, 30, 0);
						}
					}
				}
			}
		}
		return winRet;
	}
}
