/*
 * One shared array of three permission names; AppStartTest grants exactly this array, so an entry
 * added here is granted in tests too.
 */
package com.main.Ui;

import android.Manifest;

/**
 * The runtime permissions the screens ask for: storage for the saved and downloaded files, location
 * for the GPS track and the Wi-Fi network name.
 */
public class PermissionList {
	public static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION };
}
