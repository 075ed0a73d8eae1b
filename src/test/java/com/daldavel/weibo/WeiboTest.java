/*
 * Checks the Weibo flow from MainActivity: the first press without a token sends the user to the
 * authorization page, and the callback intent carrying a verifier stores the token. After that,
 * follow answers with a success dialog and then a second dialog when the account is already
 * followed. Share opens ShareActivity, posts each text and pays the bonus once over two shares.
 * The helpers poll for the answer dialog, because the results arrive asynchronously.
 */
package com.daldavel.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.daldavel.GameNatives;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import weibo4android.Weibo;

public class WeiboTest extends GameNatives {
	private MainActivity main;

	@Before
	public void setUp() {
		GameNatives.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Presses share (R.id.button2) or follow (R.id.button3) without a token, then comes back from
	 * the authorization page as the browser would.
	 */
	private WeiboActivity authorizeThrough(int button) {
		WeiboEntry.showWeiboView();
		// showWeiboView starts WeiboActivity from the main activity, and that intent is replayed
		// to build it.
		Intent open = shadowOf(main).getNextStartedActivity();
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class, open).setup().get();
		weibo.findViewById(button).performClick();
		Uri page = shadowOf(weibo).getNextStartedActivity().getData();
		assertNotNull(page.getQueryParameter("oauth_token"));
		assertEquals("mobile", page.getQueryParameter("display"));
		// Without a saved token the press opens the browser and finishes this WeiboActivity, so
		// the flow continues in a new instance.
		assertTrue(weibo.isFinishing());

		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("weibo4android://WeiboActivity?oauth_verifier=v-" + page.getQueryParameter("oauth_token")));
		return Robolectric.buildActivity(WeiboActivity.class, back).setup().get();
	}

	private String awaitDialog() throws InterruptedException {
		// Waits up to 10 seconds for an answer dialog, then dismisses it so the next wait does not
		// see it again.
		assertTrue(GameNatives.eventually(() -> answer() != null, 10000));
		AlertDialog dialog = answer();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	private static AlertDialog answer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog subclass, so it is excluded here; otherwise the spinner
		// shown while a request runs would count as the answer.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	@Test
	public void authorizeSavesTheTokenThenFollowOnceOnly() throws Exception {
		WeiboActivity weibo = authorizeThrough(R.id.button3);
		String saved = PreferenceManager.getDefaultSharedPreferences(main).getString(WeiboEntry.KEY_NAME_OAUTH_TOKEN, null);
		// The callback stores the token under KEY_NAME_OAUTH_TOKEN in the default shared
		// preferences.
		assertEquals(OAuthConstant.getInstance().getToken(), saved);
		assertTrue(WeiboEntry.checkAuthSaved());

		assertTrue(awaitDialog().startsWith("关注成功"));
		weibo.findViewById(R.id.button3).performClick();
		// The second follow of the same account gets a different answer, whose message the test
		// checks by its prefix.
		assertTrue("403: already followed", awaitDialog().startsWith("您已经关注"));
	}

	@Test
	public void shareSendsTheTextAndPaysTheBonusOnce() throws Exception {
		WeiboActivity weibo = authorizeThrough(R.id.button2);
		Intent share = shadowOf(weibo).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

		for (String text : new String[] { "First blade!", "Second blade!" }) {
			// Both texts go through ShareActivity pages built from the one intent, and the bonus
			// count afterwards shows that only one of the two posts paid.
			ShareActivity page = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
			((EditText) page.findViewById(R.id.share_text)).setText(text);
			page.findViewById(R.id.share_send).performClick();
			assertTrue(GameNatives.eventually(() -> page.isFinishing(), 10000));
			assertTrue(Weibo.getStatuses().contains(text));
		}
		assertEquals(1, GameNatives.count("BonusCallBack"));
	}
}
