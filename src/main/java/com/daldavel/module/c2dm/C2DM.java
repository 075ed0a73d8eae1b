package com.daldavel.module.c2dm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * Registers the application for push messages, or unregisters it.
 */
public class C2DM {
	private static final String SENDER = "push@daldavel.example";
	private static final String SERVICE_PACKAGE = "com.google.android.gsf";

	public C2DM(Activity activity, boolean isLog, boolean isUnregister) {
		Intent intent = new Intent(isUnregister ? "com.google.android.c2dm.intent.UNREGISTER" : "com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(SERVICE_PACKAGE);
		// The pending intent tells the push service which application is asking.
		intent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// Only registration names a sender; unregistering needs just the application.
		if (!isUnregister) {
			intent.putExtra("sender", SENDER);
		}
		try {
			activity.startService(intent);
		} catch (Exception e) {
			// A device without the push service keeps running without push messages.
			if (isLog) {
				Log.i("C2DM", "push registration failed: " + e);
			}
		}
	}
}
