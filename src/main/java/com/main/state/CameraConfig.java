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
}
