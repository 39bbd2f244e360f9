package com.main.config;

/**
 * Hold all static default values
 *
 */
public class Defaults {
    // default limit
    public static int defaultLimit = 18;
    // size of the name field of the init command request
    public static int deviceNameSize;

}
