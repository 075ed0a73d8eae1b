package com.daldavel.wrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;
import java.util.List;

public class WrapperUtility {
	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/vendor/bin/su", "/system/app/Superuser.apk"
	};

	// Processes of the known memory-hack tools.
	private static final String[] HACK_APPS = {
		"com.cih.game_cih", "com.cih.gamecih2", "org.sbtools.gamehack", "cn.mc.sq", "idv.aqua.bulldog"
	};

	/**
	 * True on a rooted device: a test-keys build, or an su binary in the usual places.
	 */
	public static boolean IsCracked() {
		String tags = Build.TAGS;
		// Build.TAGS may be null, hence the check. Any tag string containing test-keys is enough.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			// Only existence is checked, not content or permissions, and the first hit ends the
			// search.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while a memory-hack app is running.
	 */
	public static boolean isActivateHackApp(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses may give null, which counts as no such app.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			for (String hackApp : HACK_APPS) {
				// startsWith also matches the app's other processes, named with a ":suffix".
				if (process.processName.startsWith(hackApp)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A dialog that cannot be dismissed; its only button closes the activity.
	 */
	public static void ShowDialogBeforeExit(final Activity activity, String title, String message) {
		// Must run on a thread with a looper, normally the UI thread, since show() opens a window.
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		})
		.show();
	}
}
