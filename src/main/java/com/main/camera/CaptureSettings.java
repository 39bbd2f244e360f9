/*
 * Holds one position fix in two forms: doubles for latitude, longitude and altitude with a time
 * and a valid flag, and integer numerator and denominator pairs with reference characters and an
 * 11-byte date stamp. No code here converts between the forms or checks a denominator for zero.
 */
package com.main.camera;

public class CaptureSettings {

	public double latitude;
	public double longitude;
	public double altitude;
	public long time;
	public boolean valid;

	public char[] latitudeRef = new char[2];
	public char[] longitudeRef = new char[2];
	public int latitudeDegrees;
	public int latitudeDegreesDenominator;
	public int latitudeMinutes;
	public int latitudeMinutesDenominator;
	public int latitudeSeconds;
	public int latitudeSecondsDenominator;
	public int longitudeDegrees;
	public int longitudeDegreesDenominator;
	public int longitudeMinutes;
	public int longitudeMinutesDenominator;
	public int longitudeSeconds;
	public int longitudeSecondsDenominator;
	public int altitudeRef;
	public int altitudeNumerator;
	public int altitudeDenominator;
	public byte[] dateStamp = new byte[11];
	public int hour;
	public int hourDenominator;
	public int minute;
	public int minuteDenominator;
	public int second;
	public int secondDenominator;
	public int segment;
	
}
