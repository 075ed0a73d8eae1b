package com.daldavel.hub.activity;

import android.app.Activity;

import com.daldavel.hub.internal.CSHubInternal;

public class HubConstant {
	public static String APPID = "";

	/**
	 * Hands the game's activity to the hub.
	 */
	public static void HubInitializeJNI(Activity activity) {
		// Must run before CSHubInternal.getUDID, which reads this activity.
		CSHubInternal.getInstance().setMainActivity(activity);
	}
}
