/*
 * handleAction here does nothing, so a screen that doesn't override it ignores every action and
 * delay.
 */
package com.main.Ui;

import android.app.Activity;

/**
 * The base of every screen. The Application delivers its messages through handleAction, which each
 * screen overrides with its own handler.
 */
public class BaseActivity extends Activity {

	public void handleAction(int action, long delay) {
	}
}
