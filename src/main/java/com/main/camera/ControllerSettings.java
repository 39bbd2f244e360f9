/*
 * Pure state with no methods: every field is public and mutable, so the classes sharing one
 * instance coordinate only by reading and writing these fields. Only replyCommand is volatile and
 * only eventQueue is synchronized, and every other field has no cross-thread visibility guarantee
 * of its own.
 */
package com.main.camera;

import android.net.wifi.WifiManager;
import android.os.Handler;

import app.log.RtspClient;

import com.main.c.ptpip.UdpReceiver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Settings and state shared by WifiCameraController, PtpipCamera, PtpIpClient and UdpReceiver
public class ControllerSettings {

	// wifi and addresses
	public WifiManager wifiManager;
	public String ssid;
	public String phoneIp;
	public String deviceIp;
	public int port;
	public boolean apConnected;
	public boolean ipGot;
	public boolean scanResult;

	// PTP/IP connection
	public byte[] guid;
	public String name;
	public String deviceName;
	public String serverGuid;
	public int connectionNumber;
	public int sessionParam;
	public int transactionId;
	public Socket cmdSocket;
	public Socket eventSocket;
	public Socket socket1;
	public Socket socket2;
	public boolean socket1Open;
	public boolean socket2Open;
	public int socketTimeout;
	/**
	 * Both buffers are allocated once per instance at fixed sizes, 30 and 8 bytes, and nothing
	 * here grows them.
	 */
	public byte[] commandBuffer = new byte[30];
	public ImageInfo commandInfo = new ImageInfo();
	public byte[] eventBuffer = new byte[8];
	public DataInputStream eventIn;
	public DataOutputStream eventOut;
	public Thread eventThread;
	public boolean eventLoopStop;
	/**
	 * Collections.synchronizedList makes each single call atomic, but iterating the list still
	 * needs a synchronized block on the list itself.
	 */
	public List<Size> eventQueue = Collections.synchronizedList(new ArrayList<Size>());
	public boolean endDataOk;
	public boolean ptpReady;
	public int resultCode;
	public int stepC;

	// task states
	public char sendCommand;
	/**
	 * volatile makes a write on one thread visible to the next read on another, but a read
	 * followed by a write on it is still not atomic.
	 */
	public volatile char replyCommand;
	public char playbackStatus;
	public char playbackCommand;
	public char gpsCommand;
	public boolean inTransfer;
	public boolean stateN;
	public boolean stateO;
	public boolean stateP;
	public int waitLimit;

	// messages to the handler
	public Handler handler;
	public int frameMessage;
	/**
	 * These seven start at -1, unlike the other int fields, which default to 0.
	 */
	public int msgEvent16393 = -1;
	public int msgEvent49153 = -1;
	public int msgEvent51714On = -1;
	public int msgEvent51714Off = -1;
	public int msgEvent51715On = -1;
	public int msgEvent51715Off = -1;
	public int msgEvent16385 = -1;

	// storage, folders and objects
	public int storageId;
	/**
	 * Starts at -1, unlike storageId and the other handle fields, which default to 0.
	 */
	public int dcimHandle = -1;
	public int dirCount;
	/**
	 * These arrays stay null until assigned, and nothing here ties their lengths to dirCount.
	 */
	public int[] dirHandles;
	public String[] folderNames;
	public int[] objectCounts;
	public int[] objectHandles;
	public int objectFormat;
	public int dirIndex;
	public int objectIndex;
	public DeviceInfo objectInfo;
	public int objectInfoLength;
	public String objectName;
	public String storePath;
	public String thumbPath;
	public boolean objectMode;
	public boolean useInfoFetch;
	public boolean partialMode;
	public long partialOffset;
	public int partialSize;
	public boolean abortRequested;

	// GPS
	public CaptureSettings trackPoint;
	public int segmentIndex;
	/**
	 * trackPoint, gpsData and the other object fields start null; only commandBuffer, commandInfo,
	 * eventBuffer and eventQueue are created with the instance.
	 */
	public byte[] gpsData;

	// device status
	public int headerLength;
	/**
	 * Java bytes are signed, so a battery or zoom value above 127 reads as negative unless it is
	 * masked with 0xFF.
	 */
	public byte headerBattery;
	public int headerSequence;
	public int headerTotal;
	public long headerRemainNum;
	public long headerRemainVideoSec;
	public byte headerOpticalZoomStep;
	public byte headerDigitalZoomStep;
	public long headerTimestamp;

	// property values
	public int flashMode;
	public int exposureBias;
	public int videoQuality;
	public int whiteBalanceMode;
	public int focusMode;
	public int meteringMode;
	public int maxOpticalZoomStep;
	public int maxDigitalZoomStep;
	public int flashCover;
	public int qualityMode;
	public int isoMode;
	public int maxIsoMode;
	public int afAreaMode;
	public int afLampMode;
	public int dateStampMode;
	public int stabilizerMode;
	public int windCutMode;
	public int continuousAfMode;
	public int timerMode;
	public int flashCharge;
	public int recordingCapability;
	public int dscMode;
	public int propValue;

	// live view
	public RtspClient rtspClient;
	public boolean rtspActive;
	public boolean rtspRequested;
	public boolean playbackMode;
	public boolean playbackActive;
	public UdpReceiver udpReceiver;
	public EncodedFrame encodedFrame;
	public boolean waitReady;
	public boolean zoomPending;
	public int zoomAmount;
	public int zoomDirection;
	public boolean endLiveViewPending;
	public boolean previewFrameReady;
	public int previewFrameCount;
	public long lastPreviewFrameTime;
	public int frameDuration;
	public int frameEndTime;
	public char liveViewFlags;
	public int liveViewParam;

}
