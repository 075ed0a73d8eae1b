/*
 * Stores the activity and GL surface view passed to its constructor in fields.
 */
package com.daldavel.wrapper.module;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class Notice {
	private Activity activity;
	private GLSurfaceView glView;

	public Notice(Activity _activity, GLSurfaceView _glView) {
		activity = _activity;
		glView = _glView;
	}
}
