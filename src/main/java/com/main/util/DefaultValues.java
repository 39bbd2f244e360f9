package com.main.util;

public class DefaultValues {
	static int baseValue=25;
	public static int defaultValues[] = { baseValue, 17, 6000, 16, 1500 };
}
