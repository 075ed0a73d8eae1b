/*
 * Keeps a reference to the activity given through setActivity.
 */
package com.daldavel.wrapper;

import android.app.Activity;

public class WrapperStatistics {
	private Activity activity;

	public void setActivity(Activity _activity) {
		activity = _activity;
	}
}
