package com.main.state;

/**
 * AppState.reset swaps in a new instance, so these defaults return each time. The quality and
 * timestamp fields have no initialiser and start at 0.
 */
public class CameraConfig {
	public int quality;
	public int scale = 6;
	public int mode = 0;
	public int exposure = 0;
	public int contrast = 0;
	public int saturation = 0;
	public int sharpness = 2;
	public int hue = 0;
	public int gamma = 0;
	public int tint = 0;
	public int gain = 0;
	public int offsetX = 0;
	public int lightMode = 1;
	public int colorMode = 1;
	public int noiseLevel = 2;
	public int edgeMode = 1;
	public int faceMode = 1;
	public int rotation = 1;
	public int stabilizer = 1;

	public int focusPoint = -1;
	
	public long deadline = -1;
	public long expiry = -1;
	public int meteringPoint = -1;

	public int sceneIndex = -1;
	public int shutterMode = 1;
	public int burstMode = 0;
	public int timerMode = 0;
	
	public int flashMode = 0;
	public int previewMode = 1;
	public long timestamp;
	// from the camera's status packet (PacketHeader): the battery, the shots and movie seconds left,
	// and the optical and digital zoom steps
	public int battery = 0;
	public long remainNum = 0;
	public long remainVideoSec = 0;
	public int opticalZoomStep = 0;
	public int digitalZoomStep = 0;
	// the zoom steps the camera reports (optical: low half of 0xDA11, digital: high half), and its extra
	// mode (1 when movies may be recorded)
	public int maxOpticalZoomStep = 0;
	public int maxDigitalZoomStep = 0;
	public int extraMode = 0;
	// flash cover: 1 open, 0 closed, -1 unread; flash charge: 1 charged
	public int flashCover = 0;
	public int flashCharge = 0;
	// the remote shutter's settings, each an index into the screen's list of choices
	public int focusMode = 0;
	public int focusStep = 0;
	public int photoSize = 0;
	public int whiteBalance = 0;
	public int iso = 0;
	public int maxIso = 0;
	public int metering = 0;
	public int afArea = 0;
	public int afLamp = 0;
	public int dateStamp = 0;
	public int movieSize = 0;
	public int windCut = 0;
	public int continuousAf = 0;
	public int synchronousSave = 0;
	// zoom key state (2 disables it) and the card state while recording (2 slow, 3 none)
	public int zoomState = 0;
	public int sdCardState = 0;
}
