/*
 * Gives each billing subclass the activity, a billing.properties file that persists between runs,
 * and helpers for network checks, logging and the device id. Subclasses implement the iap
 * lifecycle. resultPostInApp hands every outcome to native code tagged with CallBackRef, so a
 * subclass must set that field before it posts its first result.
 */
package com.daldavel.module.inapp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

/**
 * Base of the billing paths. The game calls the iap... methods and gets each result back through
 * resultPostInApp with its CallBackRef.
 */
public abstract class DefaultBilling {
	protected Activity activity;
	protected String appid = "";
	protected boolean useAutoLogging = false;
	/**
	 * Zero until a subclass sets it; passed unchanged with every native result.
	 */
	protected int CallBackRef = 0;
	protected boolean useRestoring = false;
	public boolean isUseTestServer = false;
	protected PropertyUtil propertyUtil;

	protected String Toast_NetworkInactive = "Network is not active.";

	public DefaultBilling(Activity _activity) {
		activity = _activity;
		// The property file is read once, here.
		propertyUtil = new PropertyUtil(_activity, "billing.properties");
	}

	protected abstract int iapInitialize(String[] pids, String _appid, boolean _useAutoLogging, int cbRef);
	protected abstract void iapUninitialize();
	protected abstract void iapStoreStart();
	protected abstract void iapStoreEnd();
	protected abstract void iapRestoreItem(String hubuid);
	protected abstract void iapBuyItem(String pid, int quantity, String hubuid, String orderKey);
	protected abstract void iapBuyFinish();
	protected abstract void iapSendLog();
	protected abstract void pause();
	protected abstract void resume();

	/**
	 * False, with a toast, when there is no connected network.
	 */
	protected boolean checkNetworkState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network and counts as offline, like a network that isn't
		// connected.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		// The toast is posted to the UI thread, so this check can run on any thread; false is
		// returned without waiting for the toast.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, Toast_NetworkInactive, Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}

	protected void LogI(String msg) {
		Log.i("Billing", msg);
	}

	protected Object GetUDID() {
		// Same ANDROID_ID lookup as CSHubInternal.getUDID, but through this class's own activity.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * result 2: bought, 3: failed, 4: canceled or timed out, 5: restored.
	 */
	protected void resultPostInApp(int result, String pid, int quantity, String hubuid, String orderKey, String message) {
		LogI("resultPostInApp " + result + " " + pid + " " + message);
		nativeResultPostInApp(CallBackRef, result, pid, quantity, hubuid, orderKey, message);
	}

	/**
	 * Bound in the game's native library, which must be loaded before the first result is posted.
	 */
	private native void nativeResultPostInApp(int cbRef, int result, String pid, int quantity, String hubuid, String orderKey, String message);
}
