package com.main.config;

/**
 * Hold all static default values
 *
 */
public class Defaults {
    // default limit
    public static int defaultLimit = 18;

}
