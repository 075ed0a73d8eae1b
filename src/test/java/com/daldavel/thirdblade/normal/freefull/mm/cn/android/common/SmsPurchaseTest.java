/*
 * Checks the SMS purchase path: after setup the init result is toasted, an unpaid order only shows
 * a toast, and a paid order calls MMBillingCallback with the item instead. SMSPurchase answers
 * paid only after payNextOrder, and only for the one order that follows.
 */
package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.GameNatives;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SmsPurchaseTest extends GameNatives {
	@Test
	public void onlyAPaidOrderHandsTheItemToTheGame() {
		GameNatives.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The first looper idle lets the init callback post its toast.
		assertEquals("初始化结果：" + SMSPurchase.getReason(SMSPurchase.INIT_OK), ShadowToast.getTextOfLatestToast());

		MainActivity.purchaseItems(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, GameNatives.count("MMBillingCallback"));
		// ORDER_UNPAID is only answered once setAppInfo has given both values, so activity setup
		// must have set them; two toasts have been shown, the init toast and this one.
		assertEquals("订购结果：" + SMSPurchase.getReason(SMSPurchase.ORDER_UNPAID), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());

		// The paid flag lasts for one order, so only item 1 is reported.
		SMSPurchase.getInstance().payNextOrder();
		MainActivity.purchaseItems(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[MMBillingCallback 1]", GameNatives.calls().toString());
		assertEquals("a paid order shows no toast", 2, ShadowToast.shownToastCount());
	}
}
