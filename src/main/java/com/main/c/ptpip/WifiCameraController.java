package com.main.c.ptpip;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import app.log.RtspClient;
import app.rtsp.data.PacketBuffer;

import com.main.camera.ControllerSettings;
import com.main.camera.DeviceInfo;
import com.main.camera.EncodedFrame;
import com.main.camera.Offsets;
import com.main.camera.PacketHeader;
import com.main.camera.StreamState;
import com.main.gps.GpsLocator;
import com.main.gps.TrackPoint;

import java.net.SocketException;

public class WifiCameraController
{
	public final String		version	= "0.1B.00";

	public boolean			resetIndex		= true;
	public PtpipCamera		ptpCamera			= null;
	public DeviceInfo		objectInfo;

	private Thread			setupThread, workerThread;
	private Runnable		playRtspTask, stopRtspTask;

	boolean					eventReceived;
	long					lastEventTime;

	public WifiCameraController()
	{
		this.objectInfo = new DeviceInfo();
		this.setupThread = null;
		this.workerThread = null;
		this.playRtspTask = new Runnable()
		{
			public void run()
			{
				WifiCameraController.this.ptpCamera.client.playRtsp(WifiCameraController.this.ptpCamera.wifiParam.cmdSocket);
			}
		};
		this.stopRtspTask = new Runnable()
		{
			public void run()
			{
				WifiCameraController.this.ptpCamera.client.stopRtsp(WifiCameraController.this.ptpCamera.wifiParam.cmdSocket);
			}
		};
		PtpIpClient.log("WiFi_VERSION:v" + this.version);
		this.ptpCamera = new PtpipCamera();
	}

	private ControllerSettings getWifiParam()
	{
		return this.ptpCamera.wifiParam;
	}

	public boolean isUdpReceiving()
	{
		return this.ptpCamera.wifiParam.udpReceiver.receiving;
	}

	public EncodedFrame getUdpFrame()
	{
		EncodedFrame frame = new EncodedFrame();
		if (this.ptpCamera.wifiParam.udpReceiver == null)
		{
			frame = null;
		}
		else
		{
			UdpReceiver.FrameBuffer buffer = this.ptpCamera.wifiParam.udpReceiver.getCurrentFrame();
			// no frame before the first one arrives
			if (buffer == null)
			{
				return null;
			}
			frame.data = buffer.data;
			frame.length = buffer.length;
		}
		return frame;
	}

	public boolean cancelOperation()
	{
		return this.ptpCamera.cancelOperation();
	}

	public int getRtspStatus()
	{
		return this.ptpCamera.client.commandFailed ? 2 : this.ptpCamera.wifiParam.rtspClient.getPlayState();
	}

	public void stopRtspStream()
	{
		this.workerThread = new Thread(this.stopRtspTask);
		this.workerThread.start();
		// wait for the stop request to finish
		while (this.workerThread.isAlive())
		{
		}
		this.workerThread = null;
		if (this.ptpCamera.wifiParam.rtspClient != null)
		{
			this.ptpCamera.wifiParam.rtspClient.pause();
			this.ptpCamera.wifiParam.rtspActive = false;
			this.lastEventTime = SystemClock.elapsedRealtime();
			this.eventReceived = false;
		}
	}

	public int pollPlaybackEvent()
	{
		int ret = 1;
		if (this.ptpCamera.client.commandFailed == true)
		{
			ret = 2;
		}
		else
		{
			int status;
			if (this.ptpCamera.wifiParam.rtspClient != null)
			{
				status = this.ptpCamera.wifiParam.rtspClient.getConnectionStatus();
				if (status > 0)
				{
					this.ptpCamera.wifiParam.rtspClient.release();
					this.ptpCamera.wifiParam.rtspClient = null;
				}
			}
			else
			{
				status = 1;
			}
			if (!this.eventReceived)
			{
				if (status == 1)
				{
					if ((this.ptpCamera.wifiParam.eventQueue.size() > 0) && (this.ptpCamera.wifiParam.eventQueue.get(0).code == 51716))
					{
						this.ptpCamera.wifiParam.eventQueue.remove(0);
						PtpIpClient.log("event get!!");
						this.eventReceived = true;
					}
					else
					{
						// another event is not the one awaited
						if (this.ptpCamera.wifiParam.eventQueue.size() > 0)
						{
							this.ptpCamera.wifiParam.eventQueue.remove(0);
						}
						if (this.ptpCamera.handleException(this.ptpCamera.client.commandFailed))
						{
							ret = 2;
						}
						else
						{
							// give up once the socket timeout has passed without the event
							if (((SystemClock.elapsedRealtime() - this.lastEventTime) > ptpCamera.wifiParam.socketTimeout)
								&& (ptpCamera.wifiParam.socketTimeout != 0))
							{
								ptpCamera.handleException(this.ptpCamera.client.commandFailed);
								ret = 2;
							}
							else
							{
								ret = 0;
							}
						}
					}
				}
				else
				{
					ret = status;
				}
			}
		}
		return ret;
	}

	public EncodedFrame getRtspFrame()
	{
		EncodedFrame frame = new EncodedFrame();
		if (this.ptpCamera.wifiParam.rtspClient == null)
		{
			frame = null;
		}
		else
		{
			PacketBuffer buffer = this.ptpCamera.wifiParam.rtspClient.getCurrentFrame();
			// no frame before the first one arrives, nor once the client is released
			if ((buffer == null) || (buffer.data == null))
			{
				return null;
			}
			frame.data = buffer.data;
			frame.length = buffer.length;
		}
		return frame;
	}

	public boolean initiateRecord()
	{
		return this.ptpCamera.initiateRecord();
	}

	public boolean terminateRecord()
	{
		return this.ptpCamera.terminateRecord();
	}

	public boolean setDateTime()
	{
		return this.ptpCamera.setDateTime();
	}

	public String getDscDateTime()
	{
		String dateTime = this.ptpCamera.getDateTime();
		PtpIpClient.log("Get_DSC_ImageSize str:" + dateTime);
		return dateTime;
	}

	public String getDscImageSize()
	{
		String imageSize = this.ptpCamera.getImageSize();
		PtpIpClient.log("WiFi_GetDSCDateTime str:" + imageSize);
		return imageSize;
	}

	public boolean startLiveView()
	{
		return this.ptpCamera.startLiveView();
	}

	public boolean stopLiveView()
	{
		return this.ptpCamera.stopLiveView();
	}

	public int getVideoQuality()
	{
		return this.ptpCamera.getVideoQuality();
	}

	public int getExposureBias()
	{
		return this.ptpCamera.getExposureBias();
	}

	public int getFlashMode()
	{
		return this.ptpCamera.getFlashMode();
	}

	public int getWhiteBalanceMode()
	{
		return this.ptpCamera.getWhiteBalanceMode();
	}

	public int getFunctionalMode()
	{
		return this.ptpCamera.getFunctionalMode();
	}

	public int getFocusMode()
	{
		return this.ptpCamera.getFocusMode();
	}

	public int getMeteringMode()
	{
		return this.ptpCamera.getMeteringMode();
	}

	public int getFocalLength()
	{
		return this.ptpCamera.getFocalLength();
	}

	public int[] getZoomRange()
	{
		return this.ptpCamera.getZoomRange();
	}

	public int getQualityMode()
	{
		return this.ptpCamera.getQualityMode();
	}

	public int getIsoMode()
	{
		return this.ptpCamera.getIsoMode();
	}

	public int getMaxIsoMode()
	{
		return this.ptpCamera.getMaxIsoMode();
	}

	public String getDeviceName()
	{
		return this.ptpCamera.wifiParam.deviceName;
	}

	public void setPort(int port)
	{
		this.ptpCamera.wifiParam.port = port;
	}

	void startCommand(int objHandle, char command)
	{
		waitWhileBusy();
		this.ptpCamera.setPlaybackStatus(command);
		this.ptpCamera.wifiParam.playbackCommand = command;
		this.ptpCamera.setObjectHandle(objHandle);
		new Thread(this.ptpCamera.playbackTask).start();
	}

	public void getObjectInfo(int dirIndex, int objIndex)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectInfo:" + dirIndex + " " + objIndex);
		startObjectCommand(dirIndex, objIndex, '\u0015');
	}

	void startObjectCommand(int dirIndex, int objIndex, char command)
	{
		waitWhileBusy();
		if ((this.ptpCamera.wifiParam.dirIndex == dirIndex) && (!this.resetIndex))
		{
			this.ptpCamera.setPlaybackStatus('\u0011');
		}
		else
		{
			this.resetIndex = false;
			this.ptpCamera.setPlaybackStatus('\u0010');
			this.ptpCamera.wifiParam.dirIndex = checkDirIndex(dirIndex);
		}
		this.ptpCamera.wifiParam.objectIndex = checkObjectIndex(objIndex);
		this.ptpCamera.wifiParam.playbackCommand = command;
		new Thread(this.ptpCamera.playbackTask).start();
	}

	public void downloadThumbnail(int dirIndex, int objIndex, String fileName)
	{
		this.ptpCamera.wifiParam.objectName = fileName;
		startObjectCommand(dirIndex, objIndex, '\u0017');
	}

	public void downloadObjectPartial(int dirIndex, int objIndex, String fileName, int partSize)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectPartial:" + dirIndex + " " + objIndex + " partialSize:" + partSize);
		this.ptpCamera.wifiParam.objectName = fileName;
		this.ptpCamera.wifiParam.partialOffset = 0L;
		this.ptpCamera.wifiParam.partialSize = (partSize * 1024);
		this.ptpCamera.wifiParam.abortRequested = false;
		startObjectCommand(dirIndex, objIndex, '\u0014');
	}

	public void downloadThumbnailByHandle(int objHandle, String fileName)
	{
		this.ptpCamera.wifiParam.objectName = fileName;
		startCommand(objHandle, '\u0017');
	}

	public void downloadObjectPartialByHandle(int objHandle, String fileName, int partSize)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectPartialByHandle:" + objHandle + " partialSize:" + partSize);
		this.resetIndex = true;
		this.ptpCamera.wifiParam.objectName = fileName;
		this.ptpCamera.wifiParam.partialOffset = 0L;
		this.ptpCamera.wifiParam.partialSize = (partSize * 1024);
		startCommand(objHandle, '\u0014');
	}

	public void setWifiManager(WifiManager wifiManager)
	{
		this.ptpCamera.wifiParam.wifiManager = wifiManager;
	}

	public void setConfig(Handler handler, int frameMessage, int msgEvent16393, int msgEvent49153, int msgEvent51714On, int msgEvent51714Off, int msgEvent51715On, int msgEvent51715Off,
		int msgEvent16385)
	{
		this.ptpCamera.wifiParam.handler = handler;
		this.ptpCamera.wifiParam.frameMessage = frameMessage;
		this.ptpCamera.wifiParam.msgEvent16393 = msgEvent16393;
		this.ptpCamera.wifiParam.msgEvent49153 = msgEvent49153;
		this.ptpCamera.wifiParam.msgEvent51714On = msgEvent51714On;
		this.ptpCamera.wifiParam.msgEvent51714Off = msgEvent51714Off;
		this.ptpCamera.wifiParam.msgEvent51715On = msgEvent51715On;
		this.ptpCamera.wifiParam.msgEvent51715Off = msgEvent51715Off;
		this.ptpCamera.wifiParam.msgEvent16385 = msgEvent16385;
	}

	public void setSsid(String ssid)
	{
		this.ptpCamera.wifiParam.ssid = ssid;
	}

	public void setStorePath(String path, String thumbPath)
	{
		PtpIpClient.log("SetStorePath:" + path + "\n" + thumbPath);
		this.ptpCamera.wifiParam.storePath = path;
		this.ptpCamera.wifiParam.thumbPath = thumbPath;
	}

	public void setLogEnabled(boolean enabled)
	{
		PtpIpClient.logEnabled = enabled;
	}

	public void capture(boolean download, boolean nameFromCamera, String fileName)
	{
		if (this.ptpCamera.wifiParam.rtspActive)
		{
			int result;
			this.ptpCamera.wifiParam.eventQueue.clear();
			if (!this.ptpCamera.wifiParam.playbackMode)
			{
				stopRtspStream();
				while (true)
				{
					result = pollPlaybackEvent();
					if (result == 1)
					{
						break;
					}
					if (result == 2)
					{
						this.ptpCamera.client.commandFailed = true;
						this.ptpCamera.handleException(this.ptpCamera.client.commandFailed);
						this.ptpCamera.wifiParam.rtspActive = false;
						return;
					}
				}
				this.ptpCamera.wifiParam.rtspActive = false;
			}
			else
			{
				stopUdpReceive();
				this.ptpCamera.wifiParam.rtspActive = false;
			}
		}
		this.ptpCamera.wifiParam.objectMode = download;
		this.ptpCamera.wifiParam.useInfoFetch = nameFromCamera;
		this.ptpCamera.wifiParam.objectName = fileName;
		this.ptpCamera.setReplyCommand(' ');
		new Thread(this.ptpCamera.captureTask).start();
	}

	public void setGuid(byte[] guid)
	{
		this.ptpCamera.wifiParam.name = null;
		this.ptpCamera.wifiParam.guid = guid;
	}

	public boolean sendGpsData(TrackPoint point, int segmentIndex)
	{
		this.ptpCamera.wifiParam.trackPoint = GpsLocator.buildCoordinate(point.latitude, point.longitude, point.elevation, point.time);
		this.ptpCamera.wifiParam.segmentIndex = segmentIndex;
		this.ptpCamera.wifiParam.trackPoint.segment = this.ptpCamera.wifiParam.segmentIndex;
		this.ptpCamera.setGpsCommand('\0');
		new Thread(this.ptpCamera.gpsTask).start();
		PtpIpClient.log("Wait send GPS result");
		try
		{
			while (getWifiParam().gpsCommand != '\u0001')
			{
				if (getWifiParam().gpsCommand == '\u00ff')
				{
					PtpIpClient.log("Send fail");
					return false;
				}
				Thread.sleep(3L);
			}
			PtpIpClient.log("Send complete");
			return true;
		}
		catch (Exception e)
		{
			PtpIpClient.log("Exception in Wait send GPS result");
			e.printStackTrace();
			return false;
		}
	}

	public int getAfAreaMode()
	{
		return this.ptpCamera.getAfAreaMode();
	}

	public int getAfLampMode()
	{
		return this.ptpCamera.getAfLampMode();
	}

	public int getDateStampMode()
	{
		return this.ptpCamera.getDateStampMode();
	}

	public int getStabilizerMode()
	{
		return this.ptpCamera.getStabilizerMode();
	}

	public int getWindCutMode()
	{
		return this.ptpCamera.getWindCutMode();
	}

	public int getContinuousAfMode()
	{
		return this.ptpCamera.getContinuousAfMode();
	}

	public int getFlashCover()
	{
		return this.ptpCamera.getFlashCover();
	}

	public int getDscMode()
	{
		return this.ptpCamera.getDscMode();
	}

	public int getTimerMode()
	{
		return this.ptpCamera.getTimerMode();
	}

	public int getFlashCharge()
	{
		return this.ptpCamera.getFlashCharge();
	}

	public int getRecordingCapability()
	{
		return this.ptpCamera.getRecordingCapability();
	}

	public PacketHeader getDeviceStatus()
	{
		if (this.ptpCamera.getDeviceStatus())
		{
			PacketHeader header = new PacketHeader();
			header.length = this.ptpCamera.wifiParam.headerLength;
			header.battery = this.ptpCamera.wifiParam.headerBattery;
			header.sequence = this.ptpCamera.wifiParam.headerSequence;
			header.total = this.ptpCamera.wifiParam.headerTotal;
			header.remainNum = this.ptpCamera.wifiParam.headerRemainNum;
			header.remainVideoSec = this.ptpCamera.wifiParam.headerRemainVideoSec;
			header.opticalZoomStep = this.ptpCamera.wifiParam.headerOpticalZoomStep;
			header.digitalZoomStep = this.ptpCamera.wifiParam.headerDigitalZoomStep;
			header.timestamp = this.ptpCamera.wifiParam.headerTimestamp;
			return header;
		}
		return null;
	}

	public int[] getSelectObjectHandles()
	{
		return this.ptpCamera.getSelectObjectHandles();
	}

	public Offsets getRtspInfo()
	{
		return this.ptpCamera.getRtspInfo();
	}

	public StreamState getDeviceSettings()
	{
		return this.ptpCamera.getDeviceSettings();
	}

	public boolean ensureConnected()
	{
		if ((this.ptpCamera.wifiParam.rtspClient != null) && (this.ptpCamera.wifiParam.rtspClient.getConnectionStatus() == RtspClient.CONNECTION_ERROR))
		{
			this.ptpCamera.client.commandFailed = true;
			this.ptpCamera.handleException(this.ptpCamera.client.commandFailed);
			return false;
		}
		return checkWifiLink();
	}

	int checkObjectIndex(int index)
	{
		PtpIpClient.log("CheckobjectIndex:" + this.ptpCamera.wifiParam.objectCounts[this.ptpCamera.wifiParam.dirIndex] + " " + index);
		return this.ptpCamera.wifiParam.objectCounts[this.ptpCamera.wifiParam.dirIndex] <= index ? 0 : index;
	}

	public String getSsid()
	{
		String ssid = null;
		WifiInfo wifiInfo = this.ptpCamera.wifiParam.wifiManager.getConnectionInfo();
		if ((wifiInfo != null) && (wifiInfo.getSSID() != null))
		{
			ssid = wifiInfo.getSSID();
		}
		return ssid;
	}

	public void getObject(int dirIndex, int objIndex, String fileName)
	{
		PtpIpClient.log("WiFi_Playback_GetObject:" + dirIndex + " " + objIndex);
		this.ptpCamera.wifiParam.objectName = fileName;
		startObjectCommand(dirIndex, objIndex, '\u0013');
	}

	public void getObjectByHandle(int objHandle, String fileName)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectByHandle:" + objHandle);
		this.resetIndex = true;
		this.ptpCamera.wifiParam.objectName = fileName;
		startCommand(objHandle, '\u0013');
	}

	public void setDeviceIp(String ip)
	{
		this.ptpCamera.wifiParam.deviceIp = ip;
	}

	public int getJoinWifiStatus()
	{
		return getWifiParam().sendCommand == '\u00fc' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	int checkDirIndex(int index)
	{
		return this.ptpCamera.wifiParam.dirCount <= index ? 0 : index;
	}

	public void setDeviceName(String deviceName)
	{
		this.ptpCamera.wifiParam.deviceName = deviceName;
	}

	public void joinWifi()
	{
		this.ptpCamera.setSendCommand('\u0000');
		new Thread(this.ptpCamera.sendInitTask).start();
	}

	public void startRtspStream(int txMode)
	{
		this.workerThread = new Thread(this.playRtspTask);
		this.workerThread.start();
		// wait for the play request to finish
		while (this.workerThread.isAlive())
		{
		}
		this.workerThread = null;
		this.ptpCamera.wifiParam.rtspClient = new RtspClient(this.ptpCamera.wifiParam.deviceIp, 554, 65362, "rtsp://" + this.ptpCamera.wifiParam.deviceIp + "/MJPG");
		this.ptpCamera.wifiParam.rtspClient.setSocketTimeout(10000);
		if (PtpIpClient.logEnabled)
		{
			this.ptpCamera.wifiParam.rtspClient.setLogLevel(3);
		}
		else
		{
			this.ptpCamera.wifiParam.rtspClient.setLogLevel(0);
		}
		this.ptpCamera.wifiParam.rtspClient.setMessageHandler(this.ptpCamera.wifiParam.handler, this.ptpCamera.wifiParam.frameMessage);
		this.ptpCamera.wifiParam.rtspClient.play();
		this.ptpCamera.wifiParam.rtspActive = true;
	}

	public boolean setImageSize(String imageSize)
	{
		return this.ptpCamera.setImageSize(imageSize);
	}

	public int getPowerStatus()
	{
		return getWifiParam().sendCommand == '\u00fc' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	public void getObjectInfoByHandle(int objHandle)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectInfoByHandle:" + objHandle);
		startCommand(objHandle, '\u0015');
	}

	public void openPtpIp()
	{
		this.ptpCamera.setSendCommand('\u0001');
		new Thread(this.ptpCamera.sendInitTask).start();
	}

	public boolean setZoom(int zoomFactor)
	{
		return this.ptpCamera.setZoom(zoomFactor);
	}

	public int getOpenPtpIpStatus()
	{
		return getWifiParam().sendCommand == '\u00f0' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	public boolean setExposureBias(int biasValue)
	{
		return this.ptpCamera.setExposureBias(biasValue);
	}

	public void closePtpIp()
	{
		this.ptpCamera.setSendCommand('\u00ff');
		new Thread(this.ptpCamera.sendInitTask).start();
	}

	public boolean setTimerMode(int timerValue)
	{
		return this.ptpCamera.setTimerMode(timerValue);
	}

	public int getClosePtpIpStatus()
	{
		return getWifiParam().sendCommand == '\u00fe' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	public boolean setFlashMode(int flashMode)
	{
		return this.ptpCamera.setFlashMode(flashMode);
	}

	public int getCaptureStatus()
	{
		return getWifiParam().replyCommand == '\u0006' ? 1 : getWifiParam().replyCommand == '\u00fa' ? 2 : getWifiParam().replyCommand == '\u00fb' ? 3 : 0;
	}

	public boolean setWhiteBalanceMode(int wbMode)
	{
		return this.ptpCamera.setWhiteBalanceMode(wbMode);
	}

	public void readFolders()
	{
		this.resetIndex = true;
		if (this.ptpCamera.wifiParam.cmdSocket != null)
		{
			waitWhileBusy();
			this.ptpCamera.setPlaybackStatus('\u0001');
			new Thread(this.ptpCamera.playbackTask).start();
		}
	}

	public boolean setVideoQuality(int quality)
	{
		return this.ptpCamera.setVideoQuality(quality);
	}

	public int getFolderStatus()
	{
		return getWifiParam().playbackStatus == '\u0003' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : 0;
	}

	public boolean setRemoteControlMode(int remoteMode)
	{
		return this.ptpCamera.setRemoteControlMode(remoteMode);
	}

	public int getDirectoryCount()
	{
		return this.ptpCamera.wifiParam.dirCount;
	}

	public boolean setFunctionalMode(int funcMode)
	{
		return this.ptpCamera.setFunctionalMode(funcMode);
	}

	public boolean setAfAreaMode(int areaMode)
	{
		return this.ptpCamera.setAfAreaMode(areaMode);
	}

	public int[] getObjectCountsPerDir()
	{
		int i = 0;
		if (this.ptpCamera.wifiParam.dirCount == 0)
		{
			return null;
		}
		int[] counts = new int[this.ptpCamera.wifiParam.dirCount];
		while (i < this.ptpCamera.wifiParam.dirCount)
		{
			PtpIpClient.log("WifiParam.u32_PB_NumOfObjOfDirs[" + i + "]: " + this.ptpCamera.wifiParam.objectCounts[i]);
			counts[i] = this.ptpCamera.wifiParam.objectCounts[i];
			i++;
		}
		return counts;
	}

	public int getObjectInfoStatus()
	{
		return getWifiParam().playbackStatus == '\u0016' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : 0;
	}

	public boolean setAfLampMode(int lampMode)
	{
		return this.ptpCamera.setAfLampMode(lampMode);
	}

	public long getPartialDownloadKb()
	{
		return this.ptpCamera.wifiParam.partialOffset / 1024L;
	}

	public boolean setContinuousAfMode(int afMode)
	{
		return this.ptpCamera.setContinuousAfMode(afMode);
	}

	public void cancelPartialDownload()
	{
		PtpIpClient.log("WiFi_Playback_CancelPartialDownload");
		this.ptpCamera.abortDownload();
	}

	public boolean setDateStampMode(int stampMode)
	{
		return this.ptpCamera.setDateStampMode(stampMode);
	}

	public int getThumbnailStatus()
	{
		return getWifiParam().playbackStatus == '\u0016' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : getWifiParam().playbackStatus == '\u0018' ? 3 : 0;
	}

	public boolean setStabilizerMode(int stabilizerMode)
	{
		return this.ptpCamera.setStabilizerMode(stabilizerMode);
	}

	public DeviceInfo getCurrentObjectInfo()
	{
		this.objectInfo.storageId = this.ptpCamera.wifiParam.objectInfo.storageId;
		this.objectInfo.objectFormat = this.ptpCamera.wifiParam.objectInfo.objectFormat;
		this.objectInfo.protectionStatus = this.ptpCamera.wifiParam.objectInfo.protectionStatus;
		this.objectInfo.compressedSize = this.ptpCamera.wifiParam.objectInfo.compressedSize;
		this.objectInfo.thumbFormat = this.ptpCamera.wifiParam.objectInfo.thumbFormat;
		this.objectInfo.thumbCompressedSize = this.ptpCamera.wifiParam.objectInfo.thumbCompressedSize;
		this.objectInfo.thumbPixWidth = this.ptpCamera.wifiParam.objectInfo.thumbPixWidth;
		this.objectInfo.thumbPixHeight = this.ptpCamera.wifiParam.objectInfo.thumbPixHeight;
		this.objectInfo.imagePixWidth = this.ptpCamera.wifiParam.objectInfo.imagePixWidth;
		this.objectInfo.imagePixHeight = this.ptpCamera.wifiParam.objectInfo.imagePixHeight;
		this.objectInfo.imageBitDepth = this.ptpCamera.wifiParam.objectInfo.imageBitDepth;
		this.objectInfo.parentObject = this.ptpCamera.wifiParam.objectInfo.parentObject;
		this.objectInfo.associationType = this.ptpCamera.wifiParam.objectInfo.associationType;
		this.objectInfo.associationDesc = this.ptpCamera.wifiParam.objectInfo.associationDesc;
		this.objectInfo.sequenceNumber = this.ptpCamera.wifiParam.objectInfo.sequenceNumber;
		// later fields are only copied when the ObjectInfo was long enough to hold them
		if (this.ptpCamera.wifiParam.objectInfoLength > 51)
		{
			this.objectInfo.fileNameLength = this.ptpCamera.wifiParam.objectInfo.fileNameLength;
			this.objectInfo.fileName = this.ptpCamera.wifiParam.objectInfo.fileName;
		}
		else
		{
			this.objectInfo.fileNameLength = 0;
			this.objectInfo.fileName = null;
		}
		if (this.ptpCamera.wifiParam.objectInfoLength > 78)
		{
			this.objectInfo.captureDateLength = this.ptpCamera.wifiParam.objectInfo.captureDateLength;
			this.objectInfo.captureDate = this.ptpCamera.wifiParam.objectInfo.captureDate;
		}
		else
		{
			this.objectInfo.captureDateLength = 0;
			this.objectInfo.captureDate = null;
		}
		if (this.ptpCamera.wifiParam.objectInfoLength > 112)
		{
			this.objectInfo.modificationDateLength = this.ptpCamera.wifiParam.objectInfo.modificationDateLength;
			this.objectInfo.modificationDate = this.ptpCamera.wifiParam.objectInfo.modificationDate;
		}
		else
		{
			this.objectInfo.modificationDateLength = 0;
			this.objectInfo.modificationDate = null;
		}
		return this.objectInfo;
	}

	public boolean setQualityMode(int qualityMode)
	{
		return this.ptpCamera.setQualityMode(qualityMode);
	}

	void waitWhileBusy()
	{
		while (this.ptpCamera.wifiParam.inTransfer)
		{
			try
			{
				Thread.sleep(20L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean setIsoMode(int isoMode)
	{
		return this.ptpCamera.setIsoMode(isoMode);
	}

	public int getDownloadStatus()
	{
		return getWifiParam().playbackStatus == '\u0016' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : 0;
	}

	public boolean setWindCutMode(int windCutMode)
	{
		return this.ptpCamera.setWindCutMode(windCutMode);
	}

	public boolean checkWifiLink()
	{
		if (this.ptpCamera.wifiParam.wifiManager != null)
		{
			WifiInfo wifiInfo = this.ptpCamera.wifiParam.wifiManager.getConnectionInfo();
			if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (wifiInfo.getIpAddress() != 0 && ((wifiInfo.getSSID().equals(this.ptpCamera.wifiParam.ssid))
				|| (wifiInfo.getSSID().equals("\"" + this.ptpCamera.wifiParam.ssid + "\"")))))
			{
				return true;
			}
		}
		this.ptpCamera.client.commandFailed = true;
		this.ptpCamera.handleException(this.ptpCamera.client.commandFailed);
		return false;
	}

	public boolean setMaxIsoMode(int maxIso)
	{
		return this.ptpCamera.setMaxIsoMode(maxIso);
	}

	public boolean openSession()
	{
		if (this.ptpCamera.wifiParam.udpReceiver == null)
		{
			this.ptpCamera.wifiParam.udpReceiver = new UdpReceiver();
		}
		return this.ptpCamera.wifiParam.udpReceiver.openSocket(this.ptpCamera.wifiParam);
	}

	public boolean setFocusMode(int focusMode)
	{
		return this.ptpCamera.setFocusMode(focusMode);
	}

	public void closeSession()
	{
		if (this.ptpCamera.wifiParam.udpReceiver != null)
		{
			this.ptpCamera.wifiParam.udpReceiver.closeSocket();
		}
	}

	public boolean setMeteringMode(int meteringMode)
	{
		return this.ptpCamera.setMeteringMode(meteringMode);
	}

	public void startUdpReceive()
	{
		this.ptpCamera.wifiParam.udpReceiver.startReceive();
	}

	public boolean setTimeout(int timeoutMs)
	{
		if (this.ptpCamera.wifiParam.cmdSocket != null)
		{
			try
			{
				this.ptpCamera.wifiParam.cmdSocket.setSoTimeout(timeoutMs);
				this.ptpCamera.wifiParam.socketTimeout = timeoutMs;
				return true;
			}
			catch (SocketException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		PtpIpClient.log("WiFi_SetTimeout socket is null");
		return false;
	}

	public void stopUdpReceive()
	{
		if (this.ptpCamera.wifiParam.udpReceiver != null)
		{
			this.ptpCamera.wifiParam.udpReceiver.stopReceive();
		}
	}
}
