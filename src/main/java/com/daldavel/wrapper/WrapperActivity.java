/*
 * Exposes the helpers, view, renderer, sensor and audio handles as public fields, along with the
 * per-slot state of up to 32 native text fields, for subclasses and other classes to read.
 * onCreate builds the data holder, event queue, interface, statistics and sound helpers and takes
 * WrapperUserDefined from getInstance. wrapperView, wrapperRenderer, wrapperNotice and the sensor
 * and audio fields stay null here.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldavel.wrapper.module.Notice;

/**
 * Base of the game's activity. It creates the helpers that the activity uses right after
 * super.onCreate; the activity itself makes the view, the renderer and the sensors.
 */
public class WrapperActivity extends Activity {
	/**
	 * Length of every per-slot array below, so a text-field handle must lie between 0 and 31.
	 */
	public static final int MAX_TEXT_INPUT = 32;

	public WrapperData wrapperData;
	public GLSurfaceView wrapperView;
	public WrapperRenderer wrapperRenderer;
	public Notice wrapperNotice;
	public WrapperUserDefined wrapperUserDefined;
	public WrapperJinterface wrapperJinterface;
	public WrapperStatistics wrapperStatistics;
	public WrapperEventHandler wrapperEventHandler;
	public SoundManager soundManager;

	public SensorManager sensorManager;
	public Sensor accelerometer_sensor;
	public GyroManager gyroManager;

	public AudioManager audioManager;
	public int previousMediaVolInGame;
	public int previousMediaVolOutOfGame;

	public boolean isGoingtostartActivity = false;
	public boolean isExitAppIfCracked = false;
	public boolean FOCUS_CHANGED = false;
	public String resMsg;

	// Charset of the strings the game hands over as bytes.
	public String TextEncodingType = "UTF-8";

	// Native text fields, one slot a handle.
	public boolean[] g_checkflag = new boolean[MAX_TEXT_INPUT];
	public String[] g_Text = new String[MAX_TEXT_INPUT];
	/**
	 * Entries start null, while the primitive arrays start at 0 or false.
	 */
	public int[][] g_frameData = new int[MAX_TEXT_INPUT][];
	public int[] g_BackColor = new int[MAX_TEXT_INPUT];
	public int[] g_TextColor = new int[MAX_TEXT_INPUT];
	public int[] g_keyboardType = new int[MAX_TEXT_INPUT];
	public FrameLayout[] g_frameLayout = new FrameLayout[MAX_TEXT_INPUT];
	public EditText[] g_editText = new EditText[MAX_TEXT_INPUT];
	public TextWatcher[] g_TextWatcher = new TextWatcher[MAX_TEXT_INPUT];
	public int[] g_userInputCB = new int[MAX_TEXT_INPUT];
	public EditText g_focusededitText = null;
	public boolean g_justSecureChanged = false;
	public boolean g_justkeyboardChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before any helper is built; subclasses must call it before using these fields.
		super.onCreate(savedInstanceState);

		wrapperData = new WrapperData();
		wrapperEventHandler = new WrapperEventHandler();
		wrapperJinterface = new WrapperJinterface();
		wrapperStatistics = new WrapperStatistics();
		soundManager = new SoundManager();
		wrapperUserDefined = WrapperUserDefined.getInstance();
	}
}
