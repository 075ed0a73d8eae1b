package com.daldavel.wrapper;

import android.app.Activity;

/**
 * The game plays its sounds itself; this tells it to stop them when the activity goes.
 */
public class SoundManager {
	private Activity activity;

	public void setActivity(Activity _activity) {
		activity = _activity;
	}

	/**
	 * Stops every sound; with release, the game also frees what it loaded for them.
	 */
	public void StopAll(boolean release) {
		// Only passes the flag on to the game.
		nativeStopAll(release);
	}

	private native void nativeStopAll(boolean release);
}
