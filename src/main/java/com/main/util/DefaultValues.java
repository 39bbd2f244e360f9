/*
 * Static script table; mtbfLoops is copied into it when the class initializes.
 */
package com.main.util;

public class DefaultValues {
	static int mtbfLoops=25;
	public static int mtbfScript[] = { mtbfLoops, 17, 6000, 16, 1500 };
}
