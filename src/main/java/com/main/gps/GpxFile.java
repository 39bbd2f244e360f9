/*
 * Converts between a list of TrackPoint and GPX text. readGpx scans the file line by line with
 * string searches, not an XML parser. It keeps the latest latitude, longitude, elevation and time
 * it has seen, and adds a point with segment -1 at each closing trkpt, wpt or rtept tag. writeGpx
 * writes all points into one track and opens a new trkseg whenever a point's segment rises above
 * the current one. Both use six decimals with a '.' and UTC times ending in 'Z', so a written file
 * reads back with the written values but without segment numbers.
 */
package com.main.gps;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/* Handler for writing and parsing gpx files.
 */
public class GpxFile {

	/*
	 * Scans the file line by line for latitude, longitude, elevation and time
	 * and adds a point at every closing point tag. Returns null if the file
	 * does not exist or cannot be read.
	 */
	static public ArrayList<TrackPoint> readGpx(String filePath) {

		log("readGpxFile");

		// For a missing file this becomes null, which is returned. Open and read errors also
		// return null, while a file cut short returns the points found so far.
		ArrayList<TrackPoint> positions = new ArrayList<TrackPoint>();
		File gpxFile = new File(filePath);
		if (!gpxFile.exists()) {
			positions = null;
		} else {

			FileReader fileReader = null;
			try {
				fileReader = new FileReader(gpxFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			BufferedReader reader = new BufferedReader(fileReader);

			SimpleDateFormat mSDF1 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			SimpleDateFormat mSDF2 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.US);
			SimpleDateFormat mSDF3 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.US);
			SimpleDateFormat mSDF4 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			// the times are UTC, as their 'Z' says
			for (SimpleDateFormat format : new SimpleDateFormat[] { mSDF1, mSDF2, mSDF3, mSDF4 })
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String line;
			// numbers have a '.' for decimals, whatever the phone's language
			DecimalFormat mDF = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

			// These carry over between points. A point without its own ele or time gets the
			// previous point's value, and a first point without them gets 0.
			double mLongitude = 0;
			double mLatitude = 0;
			double mElevation = 0;
			long mTime = 0L;

			String mStringWpt = "<wpt ";
			String mStringWptClose = "</wpt>";

			String mStringRtept = "<rtept ";
			String mStringRteptClose = "</rtept>";
			String mStringTrkpt = "<trkpt ";
			String mStringTrkptClose = "</trkpt>";
			String mStringTrkseg = "<trkseg>";
			String mStringTrksegClose = "</trkseg>";
			String mPreLat = "lat=\"";
			String mPreLon = "lon=\"";
			String mPreEle = "<ele>";
			String mPreEleClose = "</ele>";
			String mPreTime = "<time>";
			String mPreTimeClose = "</time>";
			String next;

			try {

				line = reader.readLine();

				// Each pass reads the values found on the line. If a closing point tag is there,
				// the line is cut after it and scanned again; otherwise the next line is read.
				// This way, several points on one line, as in a file without line breaks, are each
				// found.
				while (line != null) {

					int index, subIndex1, subIndex2;
					String substring;

					/* latitude attribute */
					index = line.indexOf(mPreLat);
					if (index != -1) {
						subIndex1 = index + mPreLat.length();
						// a value whose closing quote or tag is on a later line is read on with it;
						// a file cut short in a value ends with the points before it
						while ((subIndex2 = line.indexOf("\"", subIndex1)) == -1 && (next = reader.readLine()) != null)
							line += next;
						if (subIndex2 == -1) break;
						substring = line.substring(subIndex1, subIndex2);
						try {
							// On failure the previous value is kept.
							mLatitude = mDF.parse(substring).doubleValue();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// a longitude listed before the latitude stays on the line
						int lonIndex = line.indexOf(mPreLon);
						// For a tag written lon="2.5" lat="48.1", lon= comes before lat=, so the
						// line is cut at lon=. Cutting after the latitude would drop the longitude
						// before the search below.
						line = line.substring(lonIndex != -1 && lonIndex < index ? lonIndex : subIndex1);
					}

					index = line.indexOf(mPreLon);
					if (index != -1) {

						subIndex1 = index + mPreLon.length();
						while ((subIndex2 = line.indexOf("\"", subIndex1)) == -1 && (next = reader.readLine()) != null)
							line += next;
						if (subIndex2 == -1) break;
						substring = line.substring(subIndex1, subIndex2);
						try {
							mLongitude = mDF.parse(substring).doubleValue();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Cutting at the start of the value is enough to stop the same attribute
						// from being found again, since its prefix lies before the cut.
						line = line.substring(subIndex1);
					}

					index = line.indexOf(mPreEle);
					if (index != -1) {

						subIndex1 = index + mPreEle.length();
						while ((subIndex2 = line.indexOf(mPreEleClose, subIndex1)) == -1 && (next = reader.readLine()) != null)
							line += next;
						if (subIndex2 == -1) break;
						substring = line.substring(subIndex1, subIndex2);
						try {
							mElevation = mDF.parse(substring).doubleValue();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						line = line.substring(subIndex1);
					}

					index = line.indexOf(mPreTime);
					if (index != -1) {

						subIndex1 = index + mPreTime.length();
						try {
							while ((subIndex2 = line.indexOf(mPreTimeClose, subIndex1)) == -1 && (next = reader.readLine()) != null)
								line += next;
							if (subIndex2 == -1) break;
							substring = line.substring(subIndex1, subIndex2);
							// Only fractions of 3, 2, 1 or no digits followed by 'Z' are read, and
							// any other length keeps the previous time.
							if (substring.length() == 24) {
								mTime = mSDF1.parse(substring).getTime();
							} else if (substring.length() == 23) {
								mTime = mSDF2.parse(substring).getTime();
							} else if (substring.length() == 22) {
								mTime = mSDF3.parse(substring).getTime();
							} else if (substring.length() == 20) {
								mTime = mSDF4.parse(substring).getTime();
							}

							line = line.substring(subIndex1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// end of a track point, waypoint or route point
					index = line.indexOf(mStringTrkptClose);
					if (index != -1) {
						positions.add(new TrackPoint(mLongitude, mLatitude,
								mElevation, mTime, -1));
						line = line.substring(index
								+ mStringTrkptClose.length());
					} else {

						index = line.indexOf(mStringWptClose);
						if (index != -1) {
							positions.add(new TrackPoint(mLongitude, mLatitude,
									mElevation, mTime, -1));
							line = line.substring(index
									+ mStringWptClose.length());
						} else {
							index = line.indexOf(mStringRteptClose);
							if (index != -1) {
								positions.add(new TrackPoint(mLongitude,
										mLatitude, mElevation, mTime, -1));
								line = line.substring(index
										+ mStringRteptClose.length());
							} else {
								line = reader.readLine();
							}
						}

					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}

			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Logs every parsed point, in file order.
			for (int index = 0; index < positions.size(); index++) {
				TrackPoint auxPoint = positions.get(index);
				log("gpxPoint[" + index + "] mElevation:"
						+ auxPoint.elevation + " mLatitude:"
						+ auxPoint.latitude + " mLongitude:"
						+ auxPoint.longitude + " mTime:" + auxPoint.time);
			}
		}
		return positions;
	}

	/**
	 * Replaces any file at filePath. Returns false at the first failed create or write, and true
	 * only after the footer is written and the writer closed.
	 */
	static public boolean writeGpx(ArrayList<TrackPoint> points, String filePath) {

		File newFile = new File(filePath);
		if (newFile.exists()) {
			newFile.delete();
		}
		FileWriter newFileWriterOutput = null;

		try {
			newFile.createNewFile();
			newFileWriterOutput = new FileWriter(newFile);
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}

		// Uses the same six decimals and '.' as readGpx, so files read back the same way.
		DecimalFormat decimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
		// The header opens segment 0. For points with segments 0, 0, 1, 1, 3, a new trkseg starts
		// before the first 1 and before the 3, giving three segments. Points with segment -1, or a
		// drop such as 3 then 1, stay in the open segment.
		int currSegment = 0;
		String mHeaderOne =
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n";
		try {
			newFileWriterOutput.write(mHeaderOne.toCharArray());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		String mHeaderTwo =
				"<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"GPS Hiker For Android\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\r\n";
		try {
			newFileWriterOutput.write(mHeaderTwo.toCharArray());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		String mHeaderThree =
				"<trk>\r\n<name>CameraApp</name>\r\n<trkseg>\r\n";
		try {
			newFileWriterOutput.write(mHeaderThree.toCharArray());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// The time is written in UTC, as its 'Z' says. It is 24 characters long, which matches
		// the first pattern readGpx tries.
		SimpleDateFormat mSDF1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		mSDF1.setTimeZone(TimeZone.getTimeZone("UTC"));

		for (int index = 0; index < points.size(); index++) {

			TrackPoint point = points.get(index);
			// new segment
			if (point.segment > currSegment) {
				String newSegment = "</trkseg>\r\n<trkseg>\r\n";
				try {
					newFileWriterOutput.write(newSegment.toCharArray());
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				currSegment = point.segment;
			}

			// Values are rounded to six decimals, so latitude 45.5125 is written as 45.512500. The
			// time always has three fraction digits, which makes it 24 characters.
			String track = "<trkpt lat=\""
					+ decimalFormat.format(points.get(index).latitude) + "\" lon=\""
					+ decimalFormat.format(points.get(index).longitude) + "\">\r\n"
					+ "<ele>" + decimalFormat.format(points.get(index).elevation)
					+ "</ele>\r\n" + "<time>"
					+ mSDF1.format(new Date(points.get(index).time))
					+ "</time>\r\n" + "</trkpt>\r\n";

			try {
				newFileWriterOutput.write(track.toCharArray());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		// Closes the trkseg the header opened, so an empty list still gives a complete file with
		// one empty segment.
		String mFoot = "</trkseg>\r\n</trk>\r\n</gpx>\r\n";
		try {
			newFileWriterOutput.write(mFoot.toCharArray());
			newFileWriterOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private static boolean logEnabled = true;

	/**
	 * Writes through Log.e under the tag GpxMaker while logEnabled, which is true here, is set.
	 */
	private static void log(String message) {
		if (logEnabled) {
			Log.e("GpxMaker", message);
		}
	}
}
