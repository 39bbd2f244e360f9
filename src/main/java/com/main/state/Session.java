package com.main.state;

import com.main.gps.GpsLocator;
import com.main.gps.TrackPoint;
import com.main.ui.GpsRecord;

import java.util.ArrayList;

/**
 * AppState.reset keeps this instance; only the AppState constructor creates one.
 */
public class Session {
	public GpsLocator settings = null;
	/**
	 * Starts at -1, which no list position can have.
	 */
	public int selectedIndex = -1;
	public boolean active = false;
	public String name = null;
	public ArrayList<TrackPoint> categories = null;
	public ArrayList<GpsRecord> items = null;
	public String label = null;
	public String gpsDir = null;
	public String gpxPath = null;
	public Session() {
		super();
	}
}
