/*
 * Drives ThirdPartyBilling against a ShopServer on port 80, with isUseTestServer set so that
 * requests go to the shop's test URLs. setUp initializes billing for the single product "gem" with
 * callback reference 42, which comes back as the first number of every nativeResultPostInApp line.
 * It then starts the store. The result codes the tests pin are 3 for a failed buy, 2 for a paid
 * one and 5 for each restored item.
 */
package com.daldavel.module.inapp.thirdpartybilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.daldavel.GameNatives;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/**
 * The shop's test URLs reach the stand-in on 127.0.0.1:80 through the hosts file the test JVM
 * is given. The purchase check polls every 5 seconds, so each buy takes that long.
 */
public class ThirdPartyBillingTest extends GameNatives {
	private ShopServer shop;
	private MainActivity activity;
	private ThirdPartyBilling billing;

	@Before
	public void setUp() throws Exception {
		GameNatives.clear();
		shop = new ShopServer();
		shop.start(80);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		billing = new ThirdPartyBilling(activity);
		billing.isUseTestServer = true;
		assertEquals(1, billing.iapInitialize(new String[] { "gem" }, "app1", false, 42));
		billing.iapStoreStart();
	}

	@After
	public void tearDown() {
		shop.stop();
	}

	@Test
	public void unpaidBuyFailsAndPaidBuySucceeds() throws Exception {
		billing.iapBuyItem("gem", 3, "hub1", "order-1");
		assertTrue(GameNatives.await("nativeResultPostInApp", 15000));
		// Until markPaid is called, the shop treats the order as unpaid, so the check ends with
		// result 3 and BUY_FAILED, echoing the requested quantity 3.
		assertEquals("[nativeResultPostInApp 42 3 gem 3 hub1 order-1 BUY_FAILED]", GameNatives.calls().toString());

		GameNatives.clear();
		shop.markPaid("order-2");
		billing.iapBuyItem("gem", 1, "hub1", "order-2");
		assertTrue(GameNatives.await("nativeResultPostInApp", 15000));
		assertEquals("[nativeResultPostInApp 42 2 gem 1 hub1 order-2 BUY_SUCCESS]", GameNatives.calls().toString());
	}

	@Test
	public void restoreHandsEachListedItemOn() throws Exception {
		shop.addRestoreItem("hub1", "gem", 5, "order-7", "2026-12-01");
		shop.addRestoreItem("hub1", "sword", 1, "order-8", "2026-12-02");
		billing.iapRestoreItem("hub1");
		assertTrue(GameNatives.eventually(() -> GameNatives.count("nativeResultPostInApp") == 2, 10000));
		// Each restored item keeps its own pid, quantity and order key. The message field carries
		// the date the shop listed for that item.
		assertEquals("[nativeResultPostInApp 42 5 gem 5 hub1 order-7 2026-12-01, nativeResultPostInApp 42 5 sword 1 hub1 order-8 2026-12-02]",
				GameNatives.calls().toString());
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		// With no active network, billing stops both calls before any request: no shop dialog, no
		// request counted, no result for the game, only a toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		billing.iapBuyItem("gem", 1, "hub1", "order-3");
		billing.iapRestoreItem("hub1");
		// The one-second sleep gives background work time to show up before the checks that expect
		// nothing.
		Thread.sleep(1000);
		assertNull("no shop page", ShadowDialog.getLatestDialog());
		assertEquals(0, shop.getRequestCount());
		assertEquals(0, GameNatives.count("nativeResultPostInApp"));
		assertEquals("Network is not active.", ShadowToast.getTextOfLatestToast());
	}
}
