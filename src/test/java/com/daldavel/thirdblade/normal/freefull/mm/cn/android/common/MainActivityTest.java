/*
 * Runs MainActivity under Robolectric and follows what reaches the game through the GameNatives
 * records. It covers launch wiring, pause and resume, input queuing, the game loop, accelerometer
 * axes and the exit dialog for rooted devices or running memory-hack apps. setUp clears the record
 * and adds an accelerometer to the shadow SensorManager before any test calls setup. Tests that
 * need the game running call onSurfaceCreated directly, which calls nativeInit and sets
 * rendererState to 3. Those tests end with onDestroy, which sets isFinish and isPaused.
 */
package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.daldavel.GameNatives;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperDirtyRenderer;
import com.daldavel.wrapper.WrapperEventHandler;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class MainActivityTest extends GameNatives {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		GameNatives.clear();
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// This must run before controller.setup so that the sensor is present while the activity
		// is created; the launch test expects accelerometer_sensor to be non-null.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void launchBuildsEveryHelperAndRegistersForPush() {
		controller.setup();

		assertTrue(activity.wrapperRenderer instanceof WrapperDirtyRenderer);
		assertNotNull(activity.wrapperSNS);
		assertNotNull(activity.wrapperNotice);
		assertNotNull(activity.wrapperDownloadCheck);
		assertNotNull(MainActivity.weiboEntry);
		assertNotNull(activity.gyroManager);
		assertNotNull(activity.accelerometer_sensor);
		assertTrue(activity.wrapperData.isAppRunning());
		assertEquals(activity.getPackageName(), activity.wrapperData.getPackageName());

		// On launch the activity starts a push registration service whose intent carries a
		// "sender" extra.
		Intent push = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", push.getAction());
		assertNotNull(push.getStringExtra("sender"));
	}

	@Test
	public void pauseAndResumeSwapVolumeSensorsAndRenderer() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		controller.setup();
		activity.wrapperRenderer.onSurfaceCreated(null, null);
		SensorManager sensors = activity.sensorManager;
		// The gyro listener is registered once the game is running, so the test polls rather than
		// checking at once.
		assertTrue(GameNatives.eventually(() -> shadowOf(sensors).hasListener(activity.gyroManager), 5000));
		assertEquals(activity, CSHubInternal.getInstance().getMainActivity());

		// Volume trace: 7 is set before launch and 3 while in game. Pausing restores 7, the volume
		// from outside the game. Resuming saves the outside volume 5 into
		// previousMediaVolOutOfGame and puts back 3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		controller.pause();
		// A key handed to the event handler while paused does not enter the queue; isEventEmpty
		// checks this after nativePause is seen.
		activity.wrapperEventHandler.getKeyDown(KeyEvent.KEYCODE_A);
		assertTrue(GameNatives.eventually(() -> !shadowOf(sensors).hasListener(activity.gyroManager), 5000));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(GameNatives.await("nativePause", 2000));
		assertTrue("input is held while hidden", activity.wrapperEventHandler.isEventEmpty());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		controller.resume();
		assertTrue(GameNatives.eventually(() -> shadowOf(sensors).hasListener(activity.gyroManager), 5000));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, activity.previousMediaVolOutOfGame);
		// The resume path calls nativeResume before nativeResumeClet. indexOf matches whole lines,
		// so, unlike count, the first lookup does not find the nativeResumeClet line.
		assertTrue(GameNatives.await("nativeResumeClet", 10000));
		assertTrue(GameNatives.calls().indexOf("nativeResume") < GameNatives.calls().indexOf("nativeResumeClet"));

		// the loop goes on after the resume
		int ticks = GameNatives.count("nativeProcess");
		// More than five new frames within five seconds shows that the loop runs again after
		// resuming.
		assertTrue(GameNatives.eventually(() -> GameNatives.count("nativeProcess") > ticks + 5, 5000));
		// Setting isFinish makes the loop return at its next turn, so it stops recording into the
		// shared list during later tests.
		activity.wrapperRenderer.onDestroy();
	}

	@Test
	public void keysAndTouchesAreQueuedForTheGame() {
		controller.setup();
		WrapperEventHandler events = activity.wrapperEventHandler;

		// Queued events read as [type, action, code, x, y]. Back (key code 4) gives [1, 0, 4, 0,
		// 0] when pressed and [1, 1, 4, 0, 0] when released. A touch-down at 40, 60 gives [0, 0,
		// 0, 40, 60].
		assertTrue("back is consumed", activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		long now = SystemClock.uptimeMillis();
		activity.wrapperView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));

		assertEquals("[1, 0, 4, 0, 0]", java.util.Arrays.toString(events.getEvent()));
		assertEquals("[1, 1, 4, 0, 0]", java.util.Arrays.toString(events.getEvent()));
		assertEquals("[0, 0, 0, 40, 60]", java.util.Arrays.toString(events.getEvent()));
		// The volume-up press was not queued, so after the three events the queue returns null.
		assertNull("volume keys stay with the system", events.getEvent());
	}

	@Test
	public void gameLoopHandsQueuedEventsToTheGameThenRunsItsFrame() throws Exception {
		controller.setup();
		// The menu key (code 82) is queued before the surface exists. The first process call
		// passes it to nativeEvent before nativeProcess, giving the order nativeInit, nativeEvent
		// 1 0 82 0 0, nativeProcess.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.wrapperRenderer.onSurfaceCreated(null, null);

		assertTrue(GameNatives.await("nativeProcess", 3000));
		assertEquals("nativeInit " + activity.getPackageName(), GameNatives.calls().get(0));
		assertEquals("nativeEvent 1 0 82 0 0", GameNatives.calls().get(1));
		assertEquals("nativeProcess", GameNatives.calls().get(2));
		activity.wrapperRenderer.onDestroy();
	}

	@Test
	public void accelerometerReachesTheGameInTheScreensAxes() {
		// With the reading (1, 2, 3), the default GyroManager passes the axes through unchanged.
		// Landscape at ROTATION_90 gives (-y, x) = (-2, 1), ROTATION_180 gives (-x, -y) = (-1,
		// -2), and ROTATION_270 gives (y, -x) = (2, -1). z stays 3 in every case.
		SensorEvent reading = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1, 2, 3 }).build();
		new GyroManager().onSensorChanged(reading);
		new GyroManager(Configuration.ORIENTATION_LANDSCAPE, Surface.ROTATION_90).onSensorChanged(reading);
		new GyroManager(Configuration.ORIENTATION_PORTRAIT, Surface.ROTATION_180).onSensorChanged(reading);
		new GyroManager(Configuration.ORIENTATION_LANDSCAPE, Surface.ROTATION_270).onSensorChanged(reading);
		assertEquals("[nativeAccelerometer 1.0 2.0 3.0, nativeAccelerometer -2.0 1.0 3.0, nativeAccelerometer -1.0 -2.0 3.0, nativeAccelerometer 2.0 -1.0 3.0]",
				GameNatives.calls().toString());
	}

	@Test
	public void exitDialogOnRootedDeviceOrRunningHackApp() {
		// Build tags containing "test-keys" make IsCracked true. With isExitAppIfCracked set
		// before setup, the activity opens the rooted dialog, whose only button finishes it.
		ShadowBuild.setTags("test-keys");
		activity.isExitAppIfCracked = true;
		controller.setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The device is rooted", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's listener is delivered through a main-thread handler, so the looper is idled
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// rooted, exit not asked for: only a running memory-hack app brings the dialog
		ShadowAlertDialog.reset();
		// The tags still read test-keys, but this activity keeps the default isExitAppIfCracked,
		// so launching it opens no dialog.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ActivityManager.RunningAppProcessInfo hack = new ActivityManager.RunningAppProcessInfo();
		hack.processName = "com.cih.game_cih";
		// setProcesses makes getRunningAppProcesses return this process, whose name starts with an
		// entry of HACK_APPS, so the next gain of window focus finds a hack app.
		shadowOf((ActivityManager) second.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(hack));
		second.onWindowFocusChanged(true);
		assertEquals("Memory Hack Application Detected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With release-keys tags, the same running hack process no longer brings up a dialog,
		// because the device does not read as rooted.
		ShadowBuild.setTags("release-keys");
		ShadowAlertDialog.reset();
		second.onWindowFocusChanged(true);
		assertNull("a device that is not rooted is let be", ShadowAlertDialog.getLatestAlertDialog());
	}
}
