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
	public final String		version	= new String("0.1B.00");

	public boolean			resetIndex		= true;
	public PtpipCamera		state			= null;
	public DeviceInfo		deviceInfo;

	private Thread			setupThread, workerThread;
	private Runnable		dscTimeTask, stopTask;

	boolean					eventReceived;
	long					lastEventTime;

	public WifiCameraController()
	{
		this.deviceInfo = new DeviceInfo();
		this.setupThread = null;
		this.workerThread = null;
		this.dscTimeTask = new Runnable()
		{
			public void run()
			{
				WifiCameraController.this.state.client.playRtsp(WifiCameraController.this.state.wifiParam.cmdSocket);
			}
		};
		this.stopTask = new Runnable()
		{
			public void run()
			{
				WifiCameraController.this.state.client.stopRtsp(WifiCameraController.this.state.wifiParam.cmdSocket);
			}
		};
		PtpIpClient.log("WiFi_VERSION:v" + this.version);
		this.state = new PtpipCamera();
	}

	private ControllerSettings getWifiParam()
	{
		return this.state.wifiParam;
	}

	public boolean isUdpReceiving()
	{
		return this.state.wifiParam.udpReceiver.receiving;
	}

	public EncodedFrame getUdpFrame()
	{
		EncodedFrame frame = new EncodedFrame();
		if (this.state.wifiParam.udpReceiver == null)
		{
			frame = null;
		}
		else
		{
			UdpReceiver.FrameBuffer buffer = this.state.wifiParam.udpReceiver.getCurrentFrame();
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
		return this.state.cancelOperation();
	}

	public int getRtspStatus()
	{
		return this.state.client.commandFailed ? 2 : this.state.wifiParam.rtspClient.getPlayState();
	}

	public void stopRtspStream()
	{
		this.workerThread = new Thread(this.stopTask);
		this.workerThread.start();
		// wait for the stop request to finish
		while (this.workerThread.isAlive())
		{
		}
		this.workerThread = null;
		if (this.state.wifiParam.rtspClient != null)
		{
			this.state.wifiParam.rtspClient.pause();
			this.state.wifiParam.rtspActive = false;
			this.lastEventTime = SystemClock.elapsedRealtime();
			this.eventReceived = false;
		}
	}

	public int pollPlaybackEvent()
	{
		int ret = 1;
		if (this.state.client.commandFailed == true)
		{
			ret = 2;
		}
		else
		{
			int status;
			if (this.state.wifiParam.rtspClient != null)
			{
				status = this.state.wifiParam.rtspClient.getConnectionStatus();
				if (status > 0)
				{
					this.state.wifiParam.rtspClient.release();
					this.state.wifiParam.rtspClient = null;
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
					if ((this.state.wifiParam.eventQueue.size() > 0) && (this.state.wifiParam.eventQueue.get(0).width == 51716))
					{
						this.state.wifiParam.eventQueue.remove(0);
						PtpIpClient.log("event get!!");
						this.eventReceived = true;
					}
					else
					{
						// another event is not the one awaited
						if (this.state.wifiParam.eventQueue.size() > 0)
						{
							this.state.wifiParam.eventQueue.remove(0);
						}
						if (this.state.handleException(this.state.client.commandFailed))
						{
							ret = 2;
						}
						else
						{
							// give up once the socket timeout has passed without the event
							if (((SystemClock.elapsedRealtime() - this.lastEventTime) > state.wifiParam.socketTimeout)
								&& (state.wifiParam.socketTimeout != 0))
							{
								state.handleException(this.state.client.commandFailed);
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
		if (this.state.wifiParam.rtspClient == null)
		{
			frame = null;
		}
		else
		{
			PacketBuffer buffer = this.state.wifiParam.rtspClient.getCurrentFrame();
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
		return this.state.isReady();
	}

	public boolean terminateRecord()
	{
		return this.state.terminateRecord();
	}

	public boolean setDateTime()
	{
		return this.state.setDateTime();
	}

	public String getDscDateTime()
	{
		String dateTime = this.state.getDateTime();
		PtpIpClient.log("Get_DSC_ImageSize str:" + dateTime);
		return dateTime;
	}

	public String getDscImageSize()
	{
		String imageSize = this.state.getImageSize();
		PtpIpClient.log("WiFi_GetDSCDateTime str:" + imageSize);
		return imageSize;
	}

	public boolean startLiveView()
	{
		return this.state.startLiveView();
	}

	public boolean stopLiveView()
	{
		return this.state.stopLiveView();
	}

	public int getVideoQuality()
	{
		return this.state.getVideoQuality();
	}

	public int getExposureBias()
	{
		return this.state.getExposureBias();
	}

	public int getFlashMode()
	{
		return this.state.getFlashMode();
	}

	public int getWhiteBalanceMode()
	{
		return this.state.getWhiteBalanceMode();
	}

	public int getFunctionalMode()
	{
		return this.state.getFunctionalMode();
	}

	public int getFocusMode()
	{
		return this.state.getFocusMode();
	}

	public int getMeteringMode()
	{
		return this.state.getMeteringMode();
	}

	public int getExposureMode()
	{
		return this.state.getFreeSpace();
	}

	public int[] getZoomRange()
	{
		return this.state.getZoomRange();
	}

	public int getQualityMode()
	{
		return this.state.getQualityMode();
	}

	public int getIsoMode()
	{
		return this.state.getIsoMode();
	}

	public int getMaxIsoMode()
	{
		return this.state.getMaxIsoMode();
	}

	public String getDeviceName()
	{
		return this.state.wifiParam.deviceName;
	}

	public void setPort(int port)
	{
		this.state.wifiParam.port = port;
	}

	void startCommand(int objHandle, char command)
	{
		waitWhileBusy();
		this.state.setPlaybackStatus(command);
		this.state.wifiParam.playbackCommand = command;
		this.state.setObjectHandle(objHandle);
		new Thread(this.state.playbackTask).start();
	}

	public void getObjectInfo(int dirIndex, int objIndex)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectInfo:" + dirIndex + " " + objIndex);
		startObjectCommand(dirIndex, objIndex, '\u0015');
	}

	void startObjectCommand(int dirIndex, int objIndex, char command)
	{
		waitWhileBusy();
		if ((this.state.wifiParam.dirIndex == dirIndex) && (!this.resetIndex))
		{
			this.state.setPlaybackStatus('\u0011');
		}
		else
		{
			this.resetIndex = false;
			this.state.setPlaybackStatus('\u0010');
			this.state.wifiParam.dirIndex = checkDirIndex(dirIndex);
		}
		this.state.wifiParam.objectIndex = checkObjectIndex(objIndex);
		this.state.wifiParam.playbackCommand = command;
		new Thread(this.state.playbackTask).start();
	}

	public void downloadObject(int dirIndex, int objIndex, String dataPath)
	{
		this.state.wifiParam.objectName = dataPath;
		startObjectCommand(dirIndex, objIndex, '\u0017');
	}

	public void downloadObjectPartial(int dirIndex, int objIndex, String dataPath, int partSize)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectPartial:" + dirIndex + " " + objIndex + " partialSize:" + partSize);
		this.state.wifiParam.objectName = dataPath;
		this.state.wifiParam.partialOffset = 0L;
		this.state.wifiParam.partialSize = (partSize * 1024);
		this.state.wifiParam.abortRequested = false;
		startObjectCommand(dirIndex, objIndex, '\u0014');
	}

	public void downloadObjectByHandle(int objHandle, String dataPath)
	{
		this.state.wifiParam.objectName = dataPath;
		startCommand(objHandle, '\u0017');
	}

	public void downloadObjectPartialByHandle(int objHandle, String dataPath, int partSize)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectPartialByHandle:" + objHandle + " partialSize:" + partSize);
		this.resetIndex = true;
		this.state.wifiParam.objectName = dataPath;
		this.state.wifiParam.partialOffset = 0L;
		this.state.wifiParam.partialSize = (partSize * 1024);
		startCommand(objHandle, '\u0014');
	}

	public void setWifiManager(WifiManager wifiManager)
	{
		this.state.wifiParam.wifiManager = wifiManager;
	}

	public void setConfig(Handler handler, int frameMessage, int msgEvent16393, int msgEvent49153, int msgEvent51714On, int msgEvent51714Off, int msgEvent51715On, int msgEvent51715Off,
		int msgEvent16385)
	{
		this.state.wifiParam.handler = handler;
		this.state.wifiParam.frameMessage = frameMessage;
		this.state.wifiParam.msgEvent16393 = msgEvent16393;
		this.state.wifiParam.msgEvent49153 = msgEvent49153;
		this.state.wifiParam.msgEvent51714On = msgEvent51714On;
		this.state.wifiParam.msgEvent51714Off = msgEvent51714Off;
		this.state.wifiParam.msgEvent51715On = msgEvent51715On;
		this.state.wifiParam.msgEvent51715Off = msgEvent51715Off;
		this.state.wifiParam.msgEvent16385 = msgEvent16385;
	}

	public void setSsid(String ssid)
	{
		this.state.wifiParam.ssid = ssid;
	}

	public void setStorePath(String path, String name)
	{
		PtpIpClient.log("SetStorePath:" + path + "\n" + name);
		this.state.wifiParam.storePath = path;
		this.state.wifiParam.thumbPath = name;
	}

	public void setLogEnabled(boolean enabled)
	{
		PtpIpClient.logEnabled = enabled;
	}

	public void capture(boolean download, boolean nameFromCamera, String fileName)
	{
		if (this.state.wifiParam.rtspActive)
		{
			int result;
			this.state.wifiParam.eventQueue.clear();
			if (!this.state.wifiParam.playbackMode)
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
						this.state.client.commandFailed = true;
						this.state.handleException(this.state.client.commandFailed);
						this.state.wifiParam.rtspActive = false;
						return;
					}
				}
				this.state.wifiParam.rtspActive = false;
			}
			else
			{
				stopUdpReceive();
				this.state.wifiParam.rtspActive = false;
			}
		}
		this.state.wifiParam.objectMode = download;
		this.state.wifiParam.useInfoFetch = nameFromCamera;
		this.state.wifiParam.objectName = fileName;
		this.state.setReplyCommand(' ');
		new Thread(this.state.captureTask).start();
	}

	public void setPayload(byte[] payload)
	{
		this.state.wifiParam.name = null;
		this.state.wifiParam.guid = payload;
	}

	public boolean sendGpsData(TrackPoint point, int segmentIndex)
	{
		this.state.wifiParam.trackPoint = GpsLocator.buildCoordinate(point.latitude, point.longitude, point.elevation, Long.valueOf(point.time));
		this.state.wifiParam.segmentIndex = segmentIndex;
		this.state.wifiParam.trackPoint.segment = this.state.wifiParam.segmentIndex;
		this.state.setGpsCommand('\0');
		new Thread(this.state.gpsTask).start();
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
		return this.state.getAfAreaMode();
	}

	public int getAfLampMode()
	{
		return this.state.getAfLampMode();
	}

	public int getDateStampMode()
	{
		return this.state.getDateStampMode();
	}

	public int getStabilizerMode()
	{
		return this.state.getStabilizerMode();
	}

	public int getWindCutMode()
	{
		return this.state.getWindCutMode();
	}

	public int getContinuousAfMode()
	{
		return this.state.getContinuousAfMode();
	}

	public int getFlashCover()
	{
		return this.state.getFlashCover();
	}

	public int getDscMode()
	{
		return this.state.getDscMode();
	}

	public int getTimerMode()
	{
		return this.state.getTimerMode();
	}

	public int getFlashCharge()
	{
		return this.state.getFlashCharge();
	}

	public int getRecordingCapability()
	{
		return this.state.getRecordingCapability();
	}

	public PacketHeader getDeviceStatus()
	{
		if (this.state.getDeviceStatus())
		{
			PacketHeader header = new PacketHeader();
			header.length = this.state.wifiParam.headerLength;
			header.type = this.state.wifiParam.headerType;
			header.sequence = this.state.wifiParam.headerSequence;
			header.total = this.state.wifiParam.headerTotal;
			header.dataSize = this.state.wifiParam.headerDataSize;
			header.position = this.state.wifiParam.headerPosition;
			header.version = this.state.wifiParam.headerVersion;
			header.reserved = this.state.wifiParam.headerReserved;
			header.timestamp = this.state.wifiParam.headerTimestamp;
			return header;
		}
		return null;
	}

	public int[] getSelectObjectHandles()
	{
		return this.state.getSelectObjectHandles();
	}

	public Offsets getRtspInfo()
	{
		return this.state.getRtspInfo();
	}

	public StreamState getDeviceSettings()
	{
		return this.state.getLiveViewInfo();
	}

	public boolean ensureConnected()
	{
		if ((this.state.wifiParam.rtspClient != null) && (this.state.wifiParam.rtspClient.getConnectionStatus() == 2))
		{
			this.state.client.commandFailed = true;
			this.state.handleException(this.state.client.commandFailed);
			return false;
		}
		return checkWifiLink();
	}

	int checkObjectIndex(int index)
	{
		PtpIpClient.log("CheckobjectIndex:" + this.state.wifiParam.objectCounts[this.state.wifiParam.dirIndex] + " " + index);
		return this.state.wifiParam.objectCounts[this.state.wifiParam.dirIndex] <= index ? 0 : index;
	}

	public String getSsid()
	{
		String ssid = null;
		WifiInfo wifiInfo = this.state.wifiParam.wifiManager.getConnectionInfo();
		if ((wifiInfo != null) && (wifiInfo.getSSID() != null))
		{
			ssid = wifiInfo.getSSID();
		}
		return ssid;
	}

	public void getObject(int dirIndex, int objIndex, String dataPath)
	{
		PtpIpClient.log("WiFi_Playback_GetObject:" + dirIndex + " " + objIndex);
		this.state.wifiParam.objectName = dataPath;
		startObjectCommand(dirIndex, objIndex, '\u0013');
	}

	public void getObjectByHandle(int objHandle, String dataPath)
	{
		PtpIpClient.log("WiFi_Playback_GetObjectByHandle:" + objHandle);
		this.resetIndex = true;
		this.state.wifiParam.objectName = dataPath;
		startCommand(objHandle, '\u0013');
	}

	public void setDeviceIp(String ip)
	{
		this.state.wifiParam.deviceIp = ip;
	}

	public int getJoinWifiStatus()
	{
		return getWifiParam().sendCommand == '\u00fc' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	int checkDirIndex(int index)
	{
		return this.state.wifiParam.dirCount <= index ? 0 : index;
	}

	public void setAuthKey(String authKey)
	{
		this.state.wifiParam.deviceName = authKey;
	}

	public void joinWifi()
	{
		this.state.setSendCommand('\u0000');
		new Thread(this.state.sendInitTask).start();
	}

	public void startRtspStream(int txMode)
	{
		this.workerThread = new Thread(this.dscTimeTask);
		this.workerThread.start();
		// wait for the play request to finish
		while (this.workerThread.isAlive())
		{
		}
		this.workerThread = null;
		this.state.wifiParam.rtspClient = new RtspClient(this.state.wifiParam.deviceIp, 554, 65362, "rtsp://" + this.state.wifiParam.deviceIp + "/MJPG");
		this.state.wifiParam.rtspClient.setSocketTimeout(10000);
		if (PtpIpClient.logEnabled)
		{
			this.state.wifiParam.rtspClient.setLogLevel(3);
		}
		else
		{
			this.state.wifiParam.rtspClient.setLogLevel(0);
		}
		this.state.wifiParam.rtspClient.setMessageHandler(this.state.wifiParam.handler, this.state.wifiParam.frameMessage);
		this.state.wifiParam.rtspClient.play();
		this.state.wifiParam.rtspActive = true;
	}

	public boolean setImageSize(String imageSize)
	{
		return this.state.setImageSize(imageSize);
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
		this.state.setSendCommand('\u0001');
		new Thread(this.state.sendInitTask).start();
	}

	public boolean setZoom(int zoomFactor)
	{
		return this.state.setZoom(zoomFactor);
	}

	public int getOpenPtpIpStatus()
	{
		return getWifiParam().sendCommand == '\u00f0' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	public boolean setExposureBias(int biasValue)
	{
		return this.state.setExposureBias(biasValue);
	}

	public void closePtpIp()
	{
		this.state.setSendCommand('\u00ff');
		new Thread(this.state.sendInitTask).start();
	}

	public boolean setTimerMode(int timerValue)
	{
		return this.state.setTimerMode(timerValue);
	}

	public int getClosePtpIpStatus()
	{
		return getWifiParam().sendCommand == '\u00fe' ? 1 : getWifiParam().sendCommand == '\u00fa' ? 2 : 0;
	}

	public boolean setFlashMode(int flashMode)
	{
		return this.state.setFlashMode(flashMode);
	}

	public int getCaptureStatus()
	{
		return getWifiParam().replyCommand == '\u0006' ? 1 : getWifiParam().replyCommand == '\u00fa' ? 2 : getWifiParam().replyCommand == '\u00fb' ? 3 : 0;
	}

	public boolean setWhiteBalanceMode(int wbMode)
	{
		return this.state.setWhiteBalanceMode(wbMode);
	}

	public void readFolders()
	{
		this.resetIndex = true;
		if (this.state.wifiParam.cmdSocket != null)
		{
			waitWhileBusy();
			this.state.setPlaybackStatus('\u0001');
			new Thread(this.state.playbackTask).start();
		}
	}

	public boolean setVideoQuality(int quality)
	{
		return this.state.setVideoQuality(quality);
	}

	public int getFolderStatus()
	{
		return getWifiParam().playbackStatus == '\u0003' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : 0;
	}

	public boolean setRemoteControlMode(int remoteMode)
	{
		return this.state.setRemoteControlMode(remoteMode);
	}

	public int getDirectoryCount()
	{
		return this.state.wifiParam.dirCount;
	}

	public boolean setFunctionalMode(int funcMode)
	{
		return this.state.setFunctionalMode(funcMode);
	}

	public boolean setAfAreaMode(int areaMode)
	{
		return this.state.setAfAreaMode(areaMode);
	}

	public int[] getObjectCountsPerDir()
	{
		int i = 0;
		if (this.state.wifiParam.dirCount == 0)
		{
			return null;
		}
		int[] counts = new int[this.state.wifiParam.dirCount];
		while (i < this.state.wifiParam.dirCount)
		{
			PtpIpClient.log("WifiParam.u32_PB_NumOfObjOfDirs[" + i + "]: " + this.state.wifiParam.objectCounts[i]);
			counts[i] = this.state.wifiParam.objectCounts[i];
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
		return this.state.setAfLampMode(lampMode);
	}

	public long getPartialDownloadKb()
	{
		return this.state.wifiParam.partialOffset / 1024L;
	}

	public boolean setContinuousAfMode(int afMode)
	{
		return this.state.setContinuousAfMode(afMode);
	}

	public void cancelPartialDownload()
	{
		PtpIpClient.log("WiFi_Playback_CancelPartialDownload");
		this.state.abortDownload();
	}

	public boolean setDateStampMode(int stampMode)
	{
		return this.state.setDateStampMode(stampMode);
	}

	public int getThumbnailStatus()
	{
		return getWifiParam().playbackStatus == '\u0016' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : getWifiParam().playbackStatus == '\u0018' ? 3 : 0;
	}

	public boolean setStabilizerMode(int stabilizerMode)
	{
		return this.state.setStabilizerMode(stabilizerMode);
	}

	public DeviceInfo getDeviceInfo()
	{
		this.deviceInfo.storageId = this.state.wifiParam.objectInfo.storageId;
		this.deviceInfo.objectFormat = this.state.wifiParam.objectInfo.objectFormat;
		this.deviceInfo.protectionStatus = this.state.wifiParam.objectInfo.protectionStatus;
		this.deviceInfo.compressedSize = this.state.wifiParam.objectInfo.compressedSize;
		this.deviceInfo.thumbFormat = this.state.wifiParam.objectInfo.thumbFormat;
		this.deviceInfo.thumbCompressedSize = this.state.wifiParam.objectInfo.thumbCompressedSize;
		this.deviceInfo.thumbPixWidth = this.state.wifiParam.objectInfo.thumbPixWidth;
		this.deviceInfo.thumbPixHeight = this.state.wifiParam.objectInfo.thumbPixHeight;
		this.deviceInfo.imagePixWidth = this.state.wifiParam.objectInfo.imagePixWidth;
		this.deviceInfo.imagePixHeight = this.state.wifiParam.objectInfo.imagePixHeight;
		this.deviceInfo.imageBitDepth = this.state.wifiParam.objectInfo.imageBitDepth;
		this.deviceInfo.parentObject = this.state.wifiParam.objectInfo.parentObject;
		this.deviceInfo.associationType = this.state.wifiParam.objectInfo.associationType;
		this.deviceInfo.associationDesc = this.state.wifiParam.objectInfo.associationDesc;
		this.deviceInfo.sequenceNumber = this.state.wifiParam.objectInfo.sequenceNumber;
		// later fields are only copied when the ObjectInfo was long enough to hold them
		if (this.state.wifiParam.objectInfoLength > 51)
		{
			this.deviceInfo.fileNameLength = this.state.wifiParam.objectInfo.fileNameLength;
			this.deviceInfo.fileName = this.state.wifiParam.objectInfo.fileName;
		}
		else
		{
			this.deviceInfo.fileNameLength = 0;
			this.deviceInfo.fileName = null;
		}
		if (this.state.wifiParam.objectInfoLength > 78)
		{
			this.deviceInfo.captureDateLength = this.state.wifiParam.objectInfo.captureDateLength;
			this.deviceInfo.captureDate = this.state.wifiParam.objectInfo.captureDate;
		}
		else
		{
			this.deviceInfo.captureDateLength = 0;
			this.deviceInfo.captureDate = null;
		}
		if (this.state.wifiParam.objectInfoLength > 112)
		{
			this.deviceInfo.modificationDateLength = this.state.wifiParam.objectInfo.modificationDateLength;
			this.deviceInfo.modificationDate = this.state.wifiParam.objectInfo.modificationDate;
		}
		else
		{
			this.deviceInfo.modificationDateLength = 0;
			this.deviceInfo.modificationDate = null;
		}
		return this.deviceInfo;
	}

	public boolean setQualityMode(int qualityMode)
	{
		return this.state.setQualityMode(qualityMode);
	}

	void waitWhileBusy()
	{
		while (this.state.wifiParam.inTransfer)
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
		return this.state.setIsoMode(isoMode);
	}

	public int getDownloadStatus()
	{
		return getWifiParam().playbackStatus == '\u0016' ? 1 : getWifiParam().playbackStatus == '\u00fa' ? 2 : 0;
	}

	public boolean setWindCutMode(int windCutMode)
	{
		return this.state.setWindCutMode(windCutMode);
	}

	public boolean checkWifiLink()
	{
		if (this.state.wifiParam.wifiManager != null)
		{
			WifiInfo wifiInfo = this.state.wifiParam.wifiManager.getConnectionInfo();
			if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (wifiInfo.getIpAddress() != 0 && ((wifiInfo.getSSID().equals(this.state.wifiParam.ssid))
				|| (wifiInfo.getSSID().equals("\"" + this.state.wifiParam.ssid + "\"")))))
			{
				return true;
			}
		}
		this.state.client.commandFailed = true;
		this.state.handleException(this.state.client.commandFailed);
		return false;
	}

	public boolean setMaxIsoMode(int maxIso)
	{
		return this.state.setMaxIsoMode(maxIso);
	}

	public boolean openSession()
	{
		if (this.state.wifiParam.udpReceiver == null)
		{
			this.state.wifiParam.udpReceiver = new UdpReceiver();
		}
		return this.state.wifiParam.udpReceiver.openSocket(this.state.wifiParam);
	}

	public boolean setFocusMode(int focusMode)
	{
		return this.state.setFocusMode(focusMode);
	}

	public void closeSession()
	{
		if (this.state.wifiParam.udpReceiver != null)
		{
			this.state.wifiParam.udpReceiver.closeSocket();
		}
	}

	public boolean setMeteringMode(int meteringMode)
	{
		return this.state.setMeteringMode(meteringMode);
	}

	public void startUdpReceive()
	{
		this.state.wifiParam.udpReceiver.startReceive();
	}

	public boolean setTimeout(int timeoutMs)
	{
		if (this.state.wifiParam.cmdSocket != null)
		{
			try
			{
				this.state.wifiParam.cmdSocket.setSoTimeout(timeoutMs);
				this.state.wifiParam.socketTimeout = timeoutMs;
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
		if (this.state.wifiParam.udpReceiver != null)
		{
			this.state.wifiParam.udpReceiver.stopReceive();
		}
	}
}
