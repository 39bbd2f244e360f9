/*
 * Turns location updates from the GPS, network and passive providers into two shared results. The
 * first is fix, a CaptureSettings holding the position as hemisphere letters, degree/minute/second
 * pairs and a UTC date and time. The second is lastPoint, a TrackPoint stamped with the current
 * segment index. Each of the three inner listeners overwrites fix on every update, but lastPoint
 * follows a priority: a GPS update always replaces it, a network update only until GPS has
 * reported, and a passive update only until GPS or network has reported. setLocationManager has to
 * come first, startUpdates creates and registers the listeners, and stopUpdates unregisters them.
 */
package com.main.gps;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.main.Ui.UI_ModeMain;
import com.main.camera.CaptureSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Listens to the GPS, network and passive location providers and keeps the
 * latest fix and the latest track point.
 * Call setLocationManager, then startUpdates; stopUpdates removes the listeners.
 */
public class GpsLocator {

	/**
	 * Lowest-priority listener: it still overwrites fix on each update, so fix can hold a passive
	 * position after GPS has a fix, but it sets no hasFix flag and leaves lastPoint alone once
	 * gpsHasFix or networkHasFix is true.
	 */
	public class PassiveLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location location) {
			log("on pasivate gps LocationChanged!!");
			
			if (location != null) {
				// Receiving an update also marks the provider enabled, apart from
				// onProviderEnabled.
				passiveEnabled = true;
				fix = buildCoordinate(location.getLatitude(), location.getLongitude(),location.getAltitude(), location.getTime());
				// the GPS has priority
				if (!gpsHasFix && !networkHasFix) {
					// also save the new point
					lastPoint = new TrackPoint(location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getTime(), segmentCounter);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			passiveEnabled = false;
			log("pasivate gps off");
		}

		@Override
		public void onProviderEnabled(String provider) {
			passiveEnabled = true;
			log("pasivate gps on");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			log("Pasivate onStatusChanged!!");
		}
	}
	
	public class NetworkLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			log("on wifi gps LocationChanged!!");
			
			if (location != null) {
				// Nothing in this class sets networkHasFix back to false, so after the first
				// network update, passive updates no longer change lastPoint.
				networkHasFix = true;
				networkEnabled = true;
				fix = buildCoordinate(location.getLatitude(), location.getLongitude(),location.getAltitude(), location.getTime());
				// the GPS has priority
				if (!gpsHasFix) {
					// also save the new point
					lastPoint = new TrackPoint(location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getTime(), segmentCounter);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			networkEnabled = false;
			log("agps off");
		}

		@Override
		public void onProviderEnabled(String provider) {
			networkEnabled = true;
			log("agps on");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			log("Wifi onStatusChanged!!");
		}
	}
	
	public class GpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			log("on real gps LocationChanged!!");
			
			if (location != null) {
				// update status
				gpsHasFix = true;
				gpsEnabled = true;
				// buildCoordinate returns a new object each time, so code still holding the
				// previous fix reference keeps the old values.
				fix = buildCoordinate(location.getLatitude(), location.getLongitude(),location.getAltitude(), location.getTime());
				// save the new point
				lastPoint = new TrackPoint(location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getTime(), segmentCounter);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			gpsEnabled = false;
			log("gps off");
		}

		@Override
		public void onProviderEnabled(String provider) {
			gpsEnabled = true;
			log("gps on");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			log("gps onStatusChanged!!");
		}
	}

	// Points of the current recording.
	private ArrayList<TrackPoint> points = null;
	// Segment index given to new points: one past the last given point's segment.
	private int segmentCounter = 0;
	private LocationManager locationManager;
	/* current knowledge of gps
	 */
	CaptureSettings fix = null;
	// last point received, GPS preferred over network, network over passive
	TrackPoint lastPoint = null;

	// status of the providers
	public boolean gpsEnabled = true;
	public boolean networkEnabled = true;
	public boolean passiveEnabled = true;
	/**
	 * Both flags start false, and only the listeners set them, always to true; they decide whether
	 * network and passive updates may replace lastPoint.
	 */
	public boolean gpsHasFix = false;
	public boolean networkHasFix = false;

	/**
	 * These stay null until startUpdates creates them, and stopUpdates passes them to
	 * removeUpdates.
	 */
	private LocationListener gpsListener;
	private LocationListener networkListener;
	private LocationListener passiveListener;
	private static boolean logEnabled = true;

	/**
	 * Keeps the given list, or a new empty one for null, and picks the segment for new points. For
	 * example, if the last given point has segment 2, new points get 3. Points read by
	 * GpxFile.readGpx carry segment -1, so a list of them gives 0, the same as an empty list or
	 * null.
	 */
	public GpsLocator(ArrayList<TrackPoint> trackPoints) {

		fix = new CaptureSettings();

		if (trackPoints == null) {
			points = new ArrayList<TrackPoint>();
			segmentCounter = 0;
		} else {
			points = trackPoints;
			// continue after the segment of the last given point
			if (points.size() == 0) {
				segmentCounter = 0;
			} else {
				segmentCounter = trackPoints.get(trackPoints.size() - 1).segment + 1;
			}
		}
	}

	public void stopUpdates() {
		
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(passiveListener);
	}

	/**
	 * Nothing in this class changes it; if it were false, the passive listener would not be
	 * registered.
	 */
	private boolean usePassive = true;

	/**
	 * Provider names are matched by substring against the three platform names, and a listener is
	 * registered for each kind found, in the order network, GPS, passive. minTimeMillis is the
	 * minimum interval and the minimum distance is 0, so distance never holds an update back.
	 */
	public void startUpdates(long minTimeMillis) {

		List<String> providers = locationManager.getAllProviders();
		log("providers:");
		boolean hasPassive = false;
		boolean hasNetwork = false;
		boolean hasGps = false;
		for (String name : providers) {
			log("=============" + name + " "
					+ locationManager.isProviderEnabled(name));
			if (name.contains(LocationManager.GPS_PROVIDER))
				hasGps = true;
			else if (name.contains(LocationManager.NETWORK_PROVIDER))
				hasNetwork = true;
			else if (name.contains(LocationManager.PASSIVE_PROVIDER))
				hasPassive = true;
		}
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// The best fine-accuracy provider is only logged; it has no effect on which providers get
		// listeners.
		log("Best provider : " + locationManager.getBestProvider(criteria, true));

		gpsListener = new GpsLocationListener();
		networkListener = new NetworkLocationListener();
		passiveListener = new PassiveLocationListener();
		
		if (hasNetwork) {
			log("bHaveNETWORK " + hasNetwork);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, minTimeMillis, 0,
					networkListener);
		}

		if (hasGps) {
			log("bHaveGPS " + hasGps);
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, minTimeMillis, 0,
					gpsListener);
		}

		if (usePassive && hasPassive) {
			log("bHavePASIVATE " + hasPassive);
			locationManager.requestLocationUpdates(
					LocationManager.PASSIVE_PROVIDER, minTimeMillis, 0,
					passiveListener);
		}
	}

	/**
	 * Static and independent of the listener state; valid is always set true. Latitude 0 and
	 * longitude 0 count as N and E because the tests use >= 0.
	 */
	public static CaptureSettings buildCoordinate(double latitude,
			double longitude, double altitude, Long time) {

		CaptureSettings fix = new CaptureSettings();
		fix.latitude = latitude;
		fix.longitude = longitude;
		fix.altitude = altitude;
		fix.time = time;
		fix.valid = true;

		if (fix.latitude >= 0) {
			fix.latitudeRef[0] = 'N';
		} else {
			fix.latitudeRef[0] = 'S';
		}
		// Each reference is a letter followed by a zero terminator.
		fix.latitudeRef[1] = '\0';

		if (fix.longitude >= 0) {
			fix.longitudeRef[0] = 'E';
		} else {
			fix.longitudeRef[0] = 'W';
		}
		fix.longitudeRef[1] = '\0';

		// degrees, minutes and seconds of the size as numerator/denominator pairs, the reference
		// giving the sign
		double latitudeSize = Math.abs(fix.latitude);
		// The same split for longitude: -73.25 gives reference W, size 73.25, degrees 73, minutes
		// 4395 - 4380 = 15, seconds 15 * 60 - 15 * 60 = 0.
		double longitudeSize = Math.abs(fix.longitude);
		fix.latitudeDegrees = (int) latitudeSize;
		fix.latitudeDegreesDenominator = 1;
		// For 45.5125 this gives degrees 45 and minutes 30. Seconds come out near 45, but
		// floating-point error can truncate them to 44.
		fix.latitudeMinutes = (int) ((latitudeSize * 60) - (fix.latitudeDegrees * 60));
		fix.latitudeMinutesDenominator = 1;
		fix.latitudeSeconds = (int) ((latitudeSize * 60 - fix.latitudeDegrees * 60) * 60 - fix.latitudeMinutes * 60);
		fix.latitudeSecondsDenominator = 1;
		fix.longitudeDegrees = (int) longitudeSize;
		fix.longitudeDegreesDenominator = 1;
		fix.longitudeMinutes = (int) ((longitudeSize * 60) - (fix.longitudeDegrees * 60));
		fix.longitudeMinutesDenominator = 1;
		fix.longitudeSeconds = (int) ((longitudeSize * 60 - fix.longitudeDegrees * 60) * 60 - fix.longitudeMinutes * 60);
		fix.longitudeSecondsDenominator = 1;
		fix.altitudeRef = 0;
		// Truncated toward zero to whole meters, so 123.9 becomes 123 and -12.7 becomes -12.
		fix.altitudeNumerator = (int) fix.altitude;
		fix.altitudeDenominator = 1;

		// The GPS date and time stamps are UTC. Characters 0-7 hold the date, 8 holds 'T', and
		// 9-14 hold hour, minute and second.
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = utcFormat.format(new Date(fix.time));
		Log.e("GPS", utcTime);
		// date stamp as "yyyy:MM:dd" followed by a terminating zero
		fix.dateStamp[0] = (byte) utcTime.charAt(0);
		fix.dateStamp[1] = (byte) utcTime.charAt(1);
		fix.dateStamp[2] = (byte) utcTime.charAt(2);
		fix.dateStamp[3] = (byte) utcTime.charAt(3);
		fix.dateStamp[4] = (byte) ':';
		fix.dateStamp[5] = (byte) utcTime.charAt(4);
		fix.dateStamp[6] = (byte) utcTime.charAt(5);
		fix.dateStamp[7] = (byte) ':';
		fix.dateStamp[8] = (byte) utcTime.charAt(6);
		fix.dateStamp[9] = (byte) utcTime.charAt(7);
		fix.dateStamp[10] = 0;
		// substring end indices are exclusive, so 9 to 11 is the two hour digits right after the
		// 'T' at index 8.
		fix.hour = Integer.parseInt(utcTime.substring(9, 11));
		fix.hourDenominator = 1;
		fix.minute = Integer.parseInt(utcTime.substring(11, 13));
		fix.minuteDenominator = 1;
		fix.second = Integer.parseInt(utcTime.substring(13, 15));
		fix.secondDenominator = 1;

		return fix;
	}

	/**
	 * logEnabled is true here and nothing in the class changes it.
	 */
	public static void log(String message) {
		if (logEnabled) {
			UI_ModeMain.log("GPS_Function", message, 0);
		}
	}

	public void setLocationManager(LocationManager manager) {
		locationManager = manager;
	}

	/**
	 * Returns the shared field itself; it is null until a listener has received a location.
	 */
	public TrackPoint getLastPoint() {
		return lastPoint;
	}
}
