/*
 * Holds one GPS session: its GpsLocator, track points, GpsRecord list, name, label and directory
 * and GPX paths. AppState.reset never replaces it, so it outlives a reset.
 */
package com.main.state;

import com.main.gps.GpsLocator;
import com.main.gps.TrackPoint;
import com.main.ui.GpsRecord;

import java.util.ArrayList;

public class Session {
	public GpsLocator gpsLocator = null;
	/**
	 * Starts at -1 until the count is read from gps.txt.
	 */
	public int totalPointCount = -1;
	public boolean active = false;
	public String name = null;
	public ArrayList<TrackPoint> todayPoints = null;
	public ArrayList<GpsRecord> gpsRecords = null;
	public String label = null;
	public String gpsDir = null;
	public String gpxPath = null;
	public Session() {
		super();
	}
}
