/*
 * Static values shared across the process, readable without an AppState.
 */
package com.main.state;

public class GlobalFlags{
	public static boolean selectAllNext = false;
	public static int counter = 0;
}
