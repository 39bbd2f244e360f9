/*
 * Holds the app-wide state: integer screen states, two flag words, the list and current screens, a
 * launch target and intent, and one instance each of Selection, EmptyConfig, Settings,
 * CameraConfig, Session and ZoomState. The constructor creates every holder object, so none of
 * them starts null.
 */
package com.main.state;

import android.content.Intent;

import com.main.Ui.BaseActivity;

public class AppState {
	public int welcomeState = 3;
	public int remoteCtrlState = 3;
	public int browseDscMultiState = 3;
	public int browseDscSingleState = 3;
	public int browseLocalMultiState = 3;
	public int browseLocalSingleState = 3;
	public int geoTaggingState = 3;
	public int timeSyncState = 3;
	public int receiveFileState = 3;
	public long connectFlags;
	public long processFlags = 0;
	public BaseActivity listScreen = null;
	public BaseActivity currentScreen = null;
	public Class targetActivity = null;
	public Intent launchIntent = null;
	public Selection selection = null;
	public EmptyConfig emptyConfig = null;
	public Settings settings = null;
	public CameraConfig config = null;
	public Session session = null;
	public ZoomState zoom = null;
	public long enabledKeys = 268435455;
	/**
	 * All six holders are built here, so code that reads appState.settings or appState.session
	 * never finds the holder itself null, though fields inside them may still be null.
	 */
	public AppState() {
		selection = new Selection();
		emptyConfig = new EmptyConfig();
		settings = new Settings();
		config = new CameraConfig();
		session = new Session();
		zoom = new ZoomState();
	}
	/**
	 * Selection, emptyConfig, config and zoom are replaced. Settings is only partly cleared in
	 * place. Session, the two screens, intent, target and the flag words keep their values.
	 */
	public void reset(){
		selection = new Selection();
		emptyConfig = new EmptyConfig();
		// Settings is cleared field by field, not replaced, so any code holding a reference to
		// this same Settings object sees the cleared list and indexes.
		settings.thumbFiles = null;
		settings.loadDirIndex = 0;
		settings.loadThumbIndex = 0;
		settings.cameraFileIndex = 0;
		config = new CameraConfig();
		zoom = new ZoomState();
	}
}
