/*
 * Drives MainActivity's screen features under Robolectric and checks them through views, dialogs
 * and the game calls that GameNatives records. Each test starts from a cleared GameNatives record
 * and a freshly set-up activity. The tests cover the download dialog chain as storage and Wi-Fi
 * change, the default input panel, the numbered native text-field slots, the skin bars that fill
 * the gap between screen and game, and the progress bar, exit button and background image. Dialog
 * steps pass through the press helper, which clicks a button and then lets the main looper run
 * whatever the click posted.
 */
package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.GameNatives;
import com.daldavel.wrapper.WrapperJinterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ScreenJobsTest extends GameNatives {
	private MainActivity activity;

	@Before
	public void setUp() {
		// Clearing first keeps recorded calls from an earlier test out of this test's await and
		// calls() checks.
		GameNatives.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the title of the dialog that is showing after the click, or null when the latest
	 * dialog has closed, so a test can follow a chain of dialogs step by step.
	 */
	private String press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// A click may only post the next showDialog to the main looper, so the looper must idle
		// before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest.isShowing() ? shadowOf(latest).getTitle().toString() : null;
	}

	/**
	 * Sets only the Wi-Fi entry of the shadow ConnectivityManager; the detailed state and the
	 * state are both CONNECTED or both DISCONNECTED, so either kind of check sees the same answer.
	 */
	private void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void downloadDialogsLeadByStorageAndWifiToTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setWifi(false);
		// With storage mounted and Wi-Fi off, dialog 16 leads through License, SD-Card Notice,
		// Wi-fi Error and Wi-fi recheck error, and the last positive press starts the download.
		activity.showDialog(16);
		assertEquals("License", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("SD-Card Notice", press(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Wi-fi Error", press(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Wi-fi recheck error", press(AlertDialog.BUTTON_POSITIVE));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(GameNatives.await("nativeDownloadProcess", 2000));

		setWifi(true);
		// Once Wi-Fi is connected, dialogs 20 and 17 both lead to the Wi-fi Notice and skip the
		// Wi-Fi error steps.
		activity.showDialog(20);
		assertEquals("Wi-fi Notice", press(AlertDialog.BUTTON_POSITIVE));
		activity.showDialog(17);
		assertEquals("Wi-fi Notice", press(AlertDialog.BUTTON_POSITIVE));

		// Unmounted storage turns dialog 17 into the SD-Card Error, and confirming it finishes the
		// activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.showDialog(17);
		assertEquals("SD-Card Error", press(AlertDialog.BUTTON_POSITIVE));
		assertFalse(activity.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void defaultInputPanelHandsTheTextOrTheOriginalToTheGame() throws Exception {
		// This value prefills the edit field and is what the game receives when the panel is left
		// with the back key.
		WrapperJinterface.userInputStringOrigin = "hero";
		activity.showInputControls(true);
		EditText edit = (EditText) activity.findViewById(R.id.userinput);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hideDefaultInputContainer).getVisibility());
		assertTrue(WrapperJinterface.IsShowInputControls);
		assertEquals("hero", edit.getText().toString());

		edit.setText("Blade");
		// Enter hands the typed text to the game and empties the field for the next entry.
		activity.findViewById(R.id.enter).performClick();
		assertTrue(GameNatives.await("nativeDefaultUserInput Blade", 2000));
		assertEquals("", edit.getText().toString());

		edit.setText("Typed");
		// Back discards "Typed" and reports the prefilled "hero" instead.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(GameNatives.await("nativeDefaultUserInput hero", 2000));

		activity.showInputControls(false);
		assertEquals(View.GONE, activity.findViewById(R.id.hideDefaultInputContainer).getVisibility());
		assertFalse(WrapperJinterface.IsShowInputControls);

		// Type 1 switches to a number keyboard and the phone-number hint; type 0 returns to
		// short-message text.
		activity.setEditTextInputType(1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		assertEquals(activity.getString(R.string.InfoTel), ((TextView) activity.findViewById(R.id.InputInfoText)).getText().toString());
		activity.setEditTextInputType(0);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, edit.getInputType());
	}

	@Test
	public void nativeTextFieldsLiveInTheirSlotsAndReportToTheGame() throws Exception {
		// The arguments are x, y, width, height, a type and a game id; the first field takes slot
		// 0, and the id 77 comes back in every nativeUserInput report for it.
		int handle = activity.UicCreateTextInput(10, 20, 200, 40, 0, 77);
		assertEquals(0, handle);
		assertEquals(1, activity.UicCreateTextInput(0, 0, 10, 10, 1, 78));
		FrameLayout container = (FrameLayout) activity.findViewById(R.id.InputContainer);
		assertEquals(2, container.getChildCount());
		// The x of 10 shows up as the field's left padding inside the shared InputContainer.
		assertEquals(10, container.getChildAt(0).getPaddingLeft());

		activity.UicSetTextInputProperty_TEXT(handle, "abc");
		assertEquals("abc", activity.UicGetTextInputProperty_TEXT(handle));
		assertEquals(3, activity.UicGetTextInputProperty_TEXT_LENGTH(handle));

		// alignment codes: 3 left, 2 center, 4 right; 0 top, 2 center, 1 bottom; others change nothing
		activity.UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(handle, 4);
		activity.UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(handle, 1);
		// Code 9 is not an alignment code, so the horizontal alignment stays at 4, set just above.
		activity.UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(handle, 9);
		assertEquals(4, activity.UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(handle));
		assertEquals(1, activity.UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(handle));

		// A nativeUserInput is awaited and the record cleared, so the exact list checked below
		// holds only the focus and editing reports.
		assertTrue(GameNatives.await("nativeUserInput", 5000));
		GameNatives.clear();
		activity.UicSetTextInputProperty_FOCUS(handle, true);
		assertEquals(1, activity.UicGetTextInputProperty_FOCUS(handle));
		activity.g_editText[handle].setText("abcd");
		assertEquals("abcd", activity.UicGetTextInputProperty_TEXT(handle));
		// The Done action drops the focus; the three reports that follow are 77 0 0, 77 0 2 and 77
		// 0 1, in that order.
		activity.g_editText[handle].onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(0, activity.UicGetTextInputProperty_FOCUS(handle));
		assertTrue(GameNatives.eventually(() -> GameNatives.count("nativeUserInput") == 3, 5000));
		assertEquals("[nativeUserInput 77 0 0, nativeUserInput 77 0 2, nativeUserInput 77 0 1]", GameNatives.calls().toString());

		// keyboard types 0-3 only
		assertEquals(-1, activity.UicSetTextInputProperty_KEYBOARD_TYPE(handle, 4));
		// Keyboard type 3 is accepted, returns 0, and gives the field the number class.
		assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_TYPE(handle, 3));
		assertEquals(3, activity.UicGetTextInputProperty_KEYBOARD_TYPE(handle));
		assertEquals(InputType.TYPE_CLASS_NUMBER, activity.g_editText[handle].getInputType() & InputType.TYPE_MASK_CLASS);

		// Destroying returns 0 and takes the field's view out of the container, which goes from 2
		// children to 1.
		assertEquals(0, activity.UicDestroyTextInput(handle));
		assertEquals(1, container.getChildCount());
		// an unused handle answers -1 (or null) everywhere
		assertEquals(-1, activity.UicDestroyTextInput(handle));
		assertEquals(-1, activity.UicSetTextInputProperty_TEXT_COLOR(handle, 0xff00ff00));
		assertEquals(-1, activity.UicGetTextInputProperty_SECURE(handle));
		assertNull(activity.UicGetTextInputProperty_FRAME(handle));
		// The freed slot 0 is handed out again before any higher slot.
		assertEquals(0, activity.UicCreateTextInput(1, 1, 1, 1, 0, 79));
	}

	@Test
	public void skinsFillTheGapBetweenScreenAndGame() {
		// The real screen is 540 by 800 and the usable display 480 by 720; the skin sizes checked
		// below are the values the activity derives from these.
		ShadowDisplay display = shadowOf(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		display.setRealWidth(540);
		display.setRealHeight(800);
		display.setWidth(480);
		display.setHeight(720);
		View top = activity.findViewById(R.id.Skin_for_CENTER_TOP);
		View bottom = activity.findViewById(R.id.Skin_for_CENTER_BOTTOM);
		View left = activity.findViewById(R.id.Skin_for_CENTER_LEFT);

		// Mode 1 puts the whole 72-pixel bar at the bottom and hides the top and left skins.
		activity.setSkinProperty(1);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(72, bottom.getLayoutParams().height);
		assertEquals(View.GONE, left.getVisibility());

		// Mode 2 splits the 72 pixels into 36 at top and 36 at bottom and shows a 27-pixel left
		// skin.
		activity.setSkinProperty(2);
		assertEquals(36, top.getLayoutParams().height);
		assertEquals(36, bottom.getLayoutParams().height);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(27, left.getLayoutParams().width);

		// Mode 3 moves the whole 72 pixels to the top.
		activity.setSkinProperty(3);
		assertEquals(72, top.getLayoutParams().height);
	}

	@Test
	public void progressExitButtonAndBackgroundImage() throws Exception {
		activity.InitializeProgressStatus("Loading");
		RelativeLayout progress = (RelativeLayout) activity.findViewById(R.id.ProgressStatus);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) progress.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals("Loading", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
		// 3 of 12 is shown as 3 * 100 / 12 = 25 percent.
		activity.ProgressBarStatus(3, 12);
		assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());

		// The top skin is made visible first, because the test expects the exit button's layout
		// rule to place it below that skin.
		activity.findViewById(R.id.Skin_for_CENTER_TOP).setVisibility(View.VISIBLE);
		activity.InitializeExitButton();
		View exit = activity.findViewById(R.id.DView_Exit_Btn);
		assertEquals(R.id.Skin_for_CENTER_TOP, ((RelativeLayout.LayoutParams) exit.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
		activity.showDownloadView(true);
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The download view is initialized before the click so that the exit button's click
		// reaches nativeForceStopDownload.
		activity.initializeDownloadView();
		exit.performClick();
		assertTrue(GameNatives.await("nativeForceStopDownload", 2000));
		activity.showDownloadView(false);
		assertEquals(View.GONE, exit.getVisibility());

		ImageView background = (ImageView) activity.findViewById(R.id.image_bg);
		activity.initializeBackgroundImage();
		assertEquals(View.VISIBLE, background.getVisibility());
		assertNotNull(background.getDrawable());
		// Property 3 gives the FIT_END scale type.
		activity.setBackgroundImageProperty(3);
		assertEquals(ImageView.ScaleType.FIT_END, background.getScaleType());
		activity.dismissBackgroundImage();
		assertEquals(View.GONE, background.getVisibility());
	}
}
