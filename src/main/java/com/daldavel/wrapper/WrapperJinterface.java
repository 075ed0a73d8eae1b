package com.daldavel.wrapper;

import android.app.Activity;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;

/**
 * The bridge between the activity and the game. Each callNative... method runs its native call
 * on the GL thread, where the game lives; the static Get... methods answer the game's questions.
 */
public class WrapperJinterface {
	public static boolean IsShowInputControls = false;
	public static String userInputString = "";
	public static String userInputStringOrigin = "";

	/**
	 * All fields are static so the static Get... methods can reach them. Each setter must run
	 * before the matching call, or it throws NullPointerException.
	 */
	private static Activity activity;
	private static GLSurfaceView glView;
	private static WrapperRenderer renderer;
	private static TelephonyManager telephonyManager;
	private static Vibrator vibrator;
	private static WifiManager wifiManager;
	private static ConnectivityManager connectivityManager;

	public void setActivity(Activity _activity) { activity = _activity; }

	public void setGLSurfaceView(GLSurfaceView _glView, WrapperRenderer _renderer) {
		glView = _glView;
		renderer = _renderer;
	}

	public void setTelephonyManager(TelephonyManager _telephonyManager) { telephonyManager = _telephonyManager; }
	public void setVibrator(Vibrator _vibrator) { vibrator = _vibrator; }
	public void setWifiManager(WifiManager _wifiManager) { wifiManager = _wifiManager; }
	public void setConnectivityManager(ConnectivityManager _connectivityManager) { connectivityManager = _connectivityManager; }

	/**
	 * queueEvent hands the runnable to the GL thread. It runs there after the events already
	 * queued, in order, and not before this method returns.
	 */
	public void callNativeDownloadProcess() {
		glView.queueEvent(new Runnable() {
			public void run() {
				nativeDownloadProcess();
			}
		});
	}

	public void callNativeForceStopDownload() {
		glView.queueEvent(new Runnable() {
			public void run() {
				nativeForceStopDownload();
			}
		});
	}

	/**
	 * The game reads the entered text from userInputString.
	 */
	public void callNativeDefaultUserInput() {
		glView.queueEvent(new Runnable() {
			public void run() {
				nativeDefaultUserInput();
			}
		});
	}

	/**
	 * type 0: focus gained, 1: focus lost, 2: text changed.
	 */
	public void callNativeUserInput(final int cb, final int index, final int type) {
		// cb, index and type are final so the runnable can capture them. They reach the game
		// unchanged.
		glView.queueEvent(new Runnable() {
			public void run() {
				nativeUserInput(cb, index, type);
			}
		});
	}

	/**
	 * 1 when Wi-Fi is connected, else 0.
	 */
	public static int GetActiveWifi() {
		// getNetworkInfo gives null on a device without Wi-Fi, which counts as 0.
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifi != null && wifi.isConnected()) ? 1 : 0;
	}

	/**
	 * The whole display, system bars included.
	 */
	public static int GetRealScreenWidth() { return realSize().x; }
	/**
	 * Display.getRealSize exists from API 17 on.
	 */
	public static int GetRealScreenHeight() { return realSize().y; }

	/**
	 * The area the game draws in: the display less the system bars.
	 */
	public static int GetScreenWidth() { return activity.getWindowManager().getDefaultDisplay().getWidth(); }
	/**
	 * Both read the display at each call, so they follow a rotation.
	 */
	public static int GetScreenHeight() { return activity.getWindowManager().getDefaultDisplay().getHeight(); }

	/**
	 * Whether the game's textures outlive a pause; the GL context is kept from API 11 on.
	 */
	public static boolean GetTexStoreEnable() {
		// Depends only on the OS version.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private static Point realSize() {
		// A new Point on each call, so no caller shares one.
		Point size = new Point();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getRealSize(size);
		return size;
	}

	/**
	 * The game's native library implements these. The names must match its JNI symbols, so
	 * renaming a method or moving the class breaks the link.
	 */
	private native void nativeDownloadProcess();
	private native void nativeForceStopDownload();
	private native void nativeDefaultUserInput();
	private native void nativeUserInput(int cb, int index, int type);
}
