package com.daldavel.wrapper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the game on the GL thread. rendererState is 0 while paused, 1 while a resume waits for
 * the surface, 2 once the game has resumed and 3 while it runs.
 */
public abstract class WrapperRenderer implements GLSurfaceView.Renderer {
	protected GLSurfaceView wrapperView;
	protected WrapperData wrapperData;
	protected WrapperEventHandler wrapperEventHandler;

	/**
	 * volatile so a write from one thread, such as onDestroy on the UI thread, is seen by the
	 * others.
	 */
	protected volatile boolean isPaused = false;
	protected volatile boolean isFinish = false;
	protected volatile boolean isRendererInit = false;
	protected volatile boolean isRendererRestart = false;
	protected volatile int rendererState = 0;

	public WrapperRenderer(GLSurfaceView _wrapperView, WrapperActivity _activity) {
		wrapperView = _wrapperView;
		// The activity's wrapperData and wrapperEventHandler must exist before the renderer is
		// built. They are read once here.
		wrapperData = _activity.wrapperData;
		wrapperEventHandler = _activity.wrapperEventHandler;

		// The render mode can only be set once the view has its renderer.
		wrapperView.setRenderer(this);
	}

	/**
	 * Starts the game once its surface exists.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on every surface creation, including after the GL context is lost and made again.
		nativeInit(wrapperData);
		rendererState = 3;
	}

	/**
	 * One tick of the game on the GL thread: the queued input first, then the game's frame.
	 */
	public void process() {
		int[] event;
		// Drains the whole queue before the frame, so a frame sees every event queued before it.
		// getEvent gives null once the queue is empty.
		while ((event = wrapperEventHandler.getEvent()) != null) {
			// The event holds type, action, id, x, y. A MENU key down arrives as 1 0 82 0 0.
			nativeEvent(event[0], event[1], event[2], event[3], event[4]);
		}
		nativeProcess();
	}

	public void processResumeClet() {
		onResumeClet();
	}

	public void onNativePause() {
		nativePause();
	}

	public void onNativeResume() {
		nativeResume();
	}

	public void onNativeResumeClet() {
		nativeResumeClet();
	}

	/**
	 * Ends the game loop: the timer thread returns at its next turn.
	 */
	public void onDestroy() {
		// Only flags are set here. Nothing is released.
		isFinish = true;
		isPaused = true;
	}

	public abstract void onPause();
	public abstract void onResume();
	public abstract void onResumeClet();
	public abstract void Flush();

	private native void nativeInit(WrapperData data);
	private native void nativeEvent(int type, int action, int id, int x, int y);
	private native void nativeProcess();
	private native void nativePause();
	private native void nativeResume();
	private native void nativeResumeClet();
}
