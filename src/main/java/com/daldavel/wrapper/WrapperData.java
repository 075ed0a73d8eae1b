package com.daldavel.wrapper;

import android.content.res.AssetManager;

/**
 * What the game reads about the application: its package, its APK, its assets and whether it is
 * in the foreground.
 */
public class WrapperData {
	// The game's files lie in assets under GAME_ASSETS_PATH, each name ending in RES_NAME_APPEND.
	public static final String GAME_ASSETS_PATH = "game";
	public static final String RES_NAME_APPEND = ".png";

	private String packageName;
	private String apkFilePath;
	private AssetManager assetManager;
	/**
	 * volatile, so a change made on one thread is seen by others without locking.
	 */
	private volatile boolean appRunning = false;

	public void setPackageName(String _packageName) { packageName = _packageName; }
	public String getPackageName() { return packageName; }

	public void setApkFilePath(String _apkFilePath) { apkFilePath = _apkFilePath; }
	public String getApkFilePath() { return apkFilePath; }

	public void setAssetManager(AssetManager _assetManager) { assetManager = _assetManager; }
	public AssetManager getAssetManager() { return assetManager; }

	public void setAppRunning(boolean running) { appRunning = running; }
	public boolean isAppRunning() { return appRunning; }
}
