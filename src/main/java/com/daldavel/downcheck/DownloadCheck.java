/*
 * Keeps the game's main activity, passed in when it is built.
 */
package com.daldavel.downcheck;

import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;

public class DownloadCheck {
	private MainActivity activity;

	public DownloadCheck(MainActivity _activity) {
		activity = _activity;
	}
}
