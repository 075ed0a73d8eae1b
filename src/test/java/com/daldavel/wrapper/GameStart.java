/*
 * Runs MainActivity once as a manual smoke check and prints what it finds instead of asserting. It
 * creates the activity and calls the renderer's onSurfaceCreated directly, then idles the main
 * looper for about half a second, prints the view tree and the renderer's flags, and finally
 * pauses the controller and prints the state again.
 */
package com.daldavel.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches MainActivity as Android does, does the GL surface's part (there is no GPU),
 * lets the game loop run a moment, prints what the screen holds and the renderer's state, then
 * pauses. Run with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.wrapperRenderer.onSurfaceCreated(null, null);
		// Ten rounds of idling the main looper plus a 50 ms sleep give background threads about
		// 500 ms to post work.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("MainActivity resumed: " + !activity.isFinishing());
		print(activity.findViewById(android.R.id.content), "");
		WrapperRenderer renderer = activity.wrapperRenderer;
		System.out.println("renderer: " + renderer.getClass().getSimpleName() + " init=" + renderer.isRendererInit
				+ " state=" + renderer.rendererState + " paused=" + renderer.isPaused + " events queued=" + !activity.wrapperEventHandler.isEventEmpty());

		// Pausing through the controller runs the activity's onPause, so the second line shows how
		// pausing changed the renderer state.
		controller.pause();
		System.out.println("paused: renderer state=" + renderer.rendererState + " paused=" + renderer.isPaused);
	}

	/**
	 * Prints one line per view, indented two spaces per depth, with the resource entry name when
	 * the view has an id and whether it is shown, gone or invisible.
	 */
	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String shown = view.getVisibility() == View.VISIBLE ? "shown" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(indent + view.getClass().getSimpleName() + id + " (" + shown + ")");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
