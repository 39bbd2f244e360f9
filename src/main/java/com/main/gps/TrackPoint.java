package com.main.gps;

/* One point in a track.
 */

public class TrackPoint {
	public double longitude;
	public double latitude;
	public double elevation;
	public long time;
	// segment index within a track
	public int segment;
		
	/**
	 * Longitude comes before latitude. readGpx passes -1 as the segment of every point it reads.
	 */
	public TrackPoint(double longitude, double latitude, double elevation,
			long time, int segment) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.elevation = elevation;
		this.time = time;
		this.segment = segment;
	}	
}
