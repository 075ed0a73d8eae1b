/*
 * Replaces the game's native methods with Robolectric shadows that append one text line each to a
 * single shared list through record, and gives tests ways to copy, count and wait for those lines.
 * Test classes extend it to inherit the runner and the shadow config. Tests that read the list
 * clear it in setUp. All list access is synchronized on the class, since code under test may
 * record from other threads while the test thread reads.
 */
package com.daldavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.sns.SnsManager;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;
import com.daldavel.weibo.WeiboActivity;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperData;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Base of the tests: the game's native methods are shadowed, and each call that reaches the game
 * is recorded as "name arg arg ...", so that a test sees what the game was given. Every test runs
 * with the same shadows, as Robolectric's sandbox wants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GameNatives.RendererNatives.class, GameNatives.JinterfaceNatives.class, GameNatives.MainNatives.class, GameNatives.BillingNatives.class,
		GameNatives.SnsNatives.class, GameNatives.WeiboNatives.class, GameNatives.GyroNatives.class })
public abstract class GameNatives {
	// Static and shared by every test in the JVM, it is emptied only by clear, so a test that
	// skips clear also sees lines from earlier tests.
	private static final List<String> calls = new ArrayList<String>();

	public static synchronized void clear() {
		calls.clear();
	}

	// Returns a copy, so the caller can index or iterate it while other threads keep recording.
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	// Matches by prefix, so "nativeResume" also counts "nativeResumeClet" lines: after
	// nativeResume and then nativeResumeClet are recorded, count("nativeResume") is 2.
	public static synchronized int count(String prefix) {
		int n = 0;
		for (String call : calls) {
			if (call.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Waits up to the timeout for a call that starts with prefix.
	 */
	public static boolean await(String prefix, long timeoutMillis) throws InterruptedException {
		// Because it relies on count, the same prefix rule holds: await("nativeResume", t) is
		// already true once only nativeResumeClet has been recorded.
		return eventually(() -> count(prefix) > 0, timeoutMillis);
	}

	/**
	 * Waits up to the timeout for the condition, running the main looper meanwhile.
	 */
	public static boolean eventually(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// The deadline is checked only after a failed check, so a condition that is true on the
		// first check returns true even with a timeout of 0.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Idling the main looper runs tasks posted to the main thread while the test waits, so
			// conditions that depend on such tasks can become true.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	// Joins the parts with single spaces, turning a byte[] into its text with the default charset
	// rather than an array reference. A part that renders as no text still gets its separating
	// space, which is why a recorded line can end in a space.
	static synchronized void record(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part instanceof byte[] ? new String((byte[]) part) : part);
		}
		calls.add(sb.toString());
	}

	// nativeInit records the package name of the WrapperData it is given, so a test can check
	// which data reached the game.
	@Implements(WrapperRenderer.class)
	public static class RendererNatives {
		@Implementation protected void nativeInit(WrapperData data) { record("nativeInit", data.getPackageName()); }
		@Implementation protected void nativeEvent(int type, int action, int id, int x, int y) { record("nativeEvent", type, action, id, x, y); }
		@Implementation protected void nativeProcess() { record("nativeProcess"); }
		@Implementation protected void nativePause() { record("nativePause"); }
		@Implementation protected void nativeResume() { record("nativeResume"); }
		@Implementation protected void nativeResumeClet() { record("nativeResumeClet"); }
	}

	@Implements(GyroManager.class)
	public static class GyroNatives {
		@Implementation protected void nativeAccelerometer(float x, float y, float z) { record("nativeAccelerometer", x, y, z); }
	}

	// nativeDefaultUserInput records the static userInputString as it stands when the queued call
	// runs on the GL thread, not as it stood when the call was queued.
	@Implements(WrapperJinterface.class)
	public static class JinterfaceNatives {
		@Implementation protected void nativeDownloadProcess() { record("nativeDownloadProcess"); }
		@Implementation protected void nativeForceStopDownload() { record("nativeForceStopDownload"); }
		@Implementation protected void nativeDefaultUserInput() { record("nativeDefaultUserInput", WrapperJinterface.userInputString); }
		@Implementation protected void nativeUserInput(int cb, int index, int type) { record("nativeUserInput", cb, index, type); }
	}

	// Extends ShadowActivity so that this shadow of MainActivity keeps Robolectric's activity
	// behaviour alongside the static MMBillingCallback.
	@Implements(MainActivity.class)
	public static class MainNatives extends org.robolectric.shadows.ShadowActivity {
		@Implementation protected static void MMBillingCallback(int itemID) { record("MMBillingCallback", itemID); }
	}

	// Records all seven arguments in order. For example, "nativeResultPostInApp 42 3 gem 3 hub1
	// order-1 BUY_FAILED" reads as cbRef 42, result 3, pid gem, quantity 3, hubuid hub1, orderKey
	// order-1 and message BUY_FAILED.
	@Implements(DefaultBilling.class)
	public static class BillingNatives {
		@Implementation protected void nativeResultPostInApp(int cbRef, int result, String pid, int quantity, String hubuid, String orderKey, String message) {
			record("nativeResultPostInApp", cbRef, result, pid, quantity, hubuid, orderKey, message);
		}
	}

	// Both byte[] arguments are recorded as text, so tests can compare them with plain strings.
	@Implements(SnsManager.class)
	public static class SnsNatives {
		@Implementation protected void nativeSnsCB(int prc, int cmd, byte[] desc) { record("nativeSnsCB", prc, cmd, desc); }
		@Implementation protected void nativeFBsetUserName(byte[] userName) { record("nativeFBsetUserName", userName); }
	}

	@Implements(WeiboActivity.class)
	public static class WeiboNatives extends org.robolectric.shadows.ShadowActivity {
		@Implementation protected static void BonusCallBack(int uid) { record("BonusCallBack", uid); }
	}
}
