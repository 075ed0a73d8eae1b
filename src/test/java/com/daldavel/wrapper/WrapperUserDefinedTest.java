/*
 * Checks the static WrapperUserDefined calls the game makes: links, network check, popups and
 * progress dialog, ranking upload and download, and the item data log. Each test gets a new
 * activity with a connected mobile network and an HTTP RankingServer on a free port, whose
 * /ranking URL is passed as UTF-8 bytes the way the game passes strings. The server is stopped
 * after each test.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.daldavel.GameNatives;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.RankingServer;

public class WrapperUserDefinedTest extends GameNatives {
	private MainActivity activity;
	private RankingServer server;
	private byte[] url;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		server = new RankingServer();
		// Port 0 lets the system pick a free port, and server.url() reports the port that was
		// chosen.
		server.start(0);
		url = (server.url() + "/ranking").getBytes("UTF-8");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void linksOpenOnceAndAnswerZeroWhenNothingOpensThem() {
		WrapperUserDefined.GotoMoreGames();
		assertEquals(activity.getString(R.string.DaldaVel_URL), shadowOf(activity).getNextStartedActivity().getDataString());

		assertEquals(1, WrapperUserDefined.GotoReview("https://review.example/game".getBytes()));
		// The second call also returns 1, but it starts nothing: the first call set
		// isGoingtostartActivity, so only one intent is queued.
		assertEquals(1, WrapperUserDefined.GotoReview("https://review.example/game".getBytes()));
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertNull("opened once while isGoingtostartActivity is set", shadowOf(activity).getNextStartedActivity());

		activity.isGoingtostartActivity = false;
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals(0, WrapperUserDefined.GotoReview("nowhere://review".getBytes()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		assertEquals(1, WrapperUserDefined.CheckNetworkAvailable());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, WrapperUserDefined.CheckNetworkAvailable());
	}

	@Test
	public void popupReportsItsButtonAndProgressDialogComesAndGoes() {
		WrapperUserDefined.alertPopup("Title".getBytes(), "Text".getBytes());
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Text", shadowOf(popup).getMessage().toString());
		// -1 means no popup button chosen yet; the positive button gives 1, and ResetSelectedPopup
		// sets the value back to -1.
		assertEquals(-1, WrapperUserDefined.isSelectedPopup());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, WrapperUserDefined.isSelectedPopup());
		WrapperUserDefined.ResetSelectedPopup();
		assertEquals(-1, WrapperUserDefined.isSelectedPopup());

		WrapperUserDefined.ShowProgressDialog("Please wait".getBytes());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		WrapperUserDefined.KillProgressDialog();
		assertFalse(progress.isShowing());
	}

	@Test
	public void scoresSentComeBackRankedPerMode() {
		// The arguments are the URL, user id, nickname, a weapon icon, the score and the mode;
		// Alice's 900 goes to mode 1, so it is left out of the mode-2 list below.
		assertTrue(WrapperUserDefined.sendRanking(url, "u1".getBytes(), "Alice".getBytes(), 1, 300, 2));
		assertTrue(WrapperUserDefined.sendRanking(url, "u2".getBytes(), "Bob".getBytes(), 2, 400, 2));
		assertTrue(WrapperUserDefined.sendRanking(url, "u3".getBytes(), "Carol".getBytes(), 3, 500, 2));
		assertTrue(WrapperUserDefined.sendRanking(url, "u1".getBytes(), "Alice".getBytes(), 1, 900, 1));

		assertTrue(WrapperUserDefined.RecieveRanking(url, "Bob".getBytes(), 2));
		// The count is 4: Bob's own entry in slot 0 plus the three mode-2 scores.
		assertEquals(4, WrapperUserDefined.GetRankCnt());
		// Bob's 400 is second after Carol's 500.
		assertEquals(2, WrapperUserDefined.GetMyRank());
		assertEquals("Bob", WrapperUserDefined.GetRankNickname(0));
		String[] names = { "Carol", "Bob", "Alice" };
		int[] scores = { 500, 400, 300 };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], WrapperUserDefined.GetRankNickname(i + 1));
			assertEquals(scores[i], WrapperUserDefined.GetRankScore(i + 1));
			// Ranks 1 to 3 come back sorted by score, 500, 400 and 300, with the icons 3, 2 and 1
			// that were sent with them.
			assertEquals(3 - i, WrapperUserDefined.GetRankWeapIcon(i + 1));
		}
	}

	@Test
	public void aResultOtherThan100IsFalse() {
		// A response other than 100 gives false; here it comes from a send with an empty user id.
		assertFalse(WrapperUserDefined.sendRanking(url, "".getBytes(), "Nobody".getBytes(), 1, 10, 0));
		// Nothing listens on port 1, so the send fails to connect and also gives false.
		assertFalse("a server that cannot be reached", WrapperUserDefined.sendRanking("http://127.0.0.1:1/ranking".getBytes(), "u1".getBytes(), "A".getBytes(), 1, 10, 0));
	}

	@Test
	public void aDeviceWithNoMobileRadioUsesWifi() {
		// Removing the mobile network entry and setting a completed Wi-Fi connection still lets
		// the upload through.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		assertTrue(WrapperUserDefined.sendRanking(url, "u8".getBytes(), "Dave".getBytes(), 1, 70, 3));
		assertTrue(WrapperUserDefined.RecieveRanking(url, "Dave".getBytes(), 3));
		// Dave is the only score in mode 3, so his rank is 1.
		assertEquals(1, WrapperUserDefined.GetMyRank());
		WrapperUserDefined.SendItemDataLog(url, "u8".getBytes());
		assertNotNull(server.getItemLog("u8"));
	}

	@Test
	public void itemLogCarriesTheCountersSet() {
		// The five run values arrive as rune1 to rune5, and the five gold values 6 to 10 as gold1
		// to gold5.
		WrapperUserDefined.SetRunDataLog(1, 2, 3, 4, 5);
		WrapperUserDefined.SetGoldDataLog(6, 7, 8, 9, 10);
		WrapperUserDefined.SendItemDataLog(url, "u7".getBytes());
		Map<String, Integer> log = server.getItemLog("u7");
		assertNotNull(log);
		for (int i = 1; i <= 5; i++) {
			assertEquals(Integer.valueOf(i), log.get("rune" + i));
			assertEquals(Integer.valueOf(i + 5), log.get("gold" + i));
		}
	}
}
