/*
 * Holds a date, start and end time strings and a count, all public and set together by the
 * constructor.
 */
package com.main.ui;

public class GpsRecord {

	/** 日期 */
	public String date;
	/** 开始时间 */
	public String startTime;
	/** 结束时间 */
	public String endTime;
	/** 文件数目 */
	public int count;
	
	/**
	 * Stores each argument as given, with no null, format or time-order checks.
	 */
	public GpsRecord(String date, String startTime, String endTime, int count)
	{
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.count = count;
	}
	
}
