/*
 * Process-wide singleton that holds the game's main activity. setMainActivity must run before
 * getUDID, which reads the device's ANDROID_ID through that activity's content resolver.
 */
package com.daldavel.hub.internal;

import android.app.Activity;
import android.provider.Settings;

public class CSHubInternal {
	private static final CSHubInternal instance = new CSHubInternal();
	private Activity mainActivity = null;

	public static CSHubInternal getInstance() {
		return instance;
	}

	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	/**
	 * The device's id.
	 */
	public String getUDID() {
		return Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
