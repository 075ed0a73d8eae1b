/*
 * Exercises TempUser's join, login, remove and lock against a HubServer started in setUp, whose
 * URL reaches the client through the RosemaryWSAuth.SERVER_URL_PROPERTY system property. TempUser
 * is a singleton, so setUp unlocks it and removes any stored account, and tearDown clears the
 * property. This gives each test an empty store. Both calls answer asynchronously: join waits on a
 * latch and fills outcome, while login polls through GameNatives.eventually so that main-looper
 * work runs while it waits.
 */
package com.daldavel.hub.api.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.daldavel.GameNatives;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.HubServer;

public class TempUserTest extends GameNatives {
	private HubServer server;
	private Activity activity;
	private TempUser user;
	/**
	 * Written by join's callbacks. Index 0 holds "success" or "fail"; the next two hold uid and
	 * nickname on success, or error code and message on failure. Each join overwrites it.
	 */
	private final String[] outcome = new String[3];

	@Before
	public void setUp() throws Exception {
		server = new HubServer();
		server.start(0);
		System.setProperty(RosemaryWSAuth.SERVER_URL_PROPERTY, server.url() + "/rosemary");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This ANDROID_ID is what the tests MD5-hash, both to expect the stored udidHash and to
		// block the device on the server.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		user = TempUser.getInstance();
		// Unlocks before removing, because a locked account refuses remove.
		user.setLock(false);
		user.remove();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(RosemaryWSAuth.SERVER_URL_PROPERTY);
	}

	private void join() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The boolean from join only says whether the request started; the result comes through
		// one of the callbacks. If neither callback runs within 10 seconds, the await fails the
		// test.
		assertTrue(user.join(new TempUser.AsyncDelegateJoinTempUser() {
			public void onSuccess(String uid, String nickname, String udidHash) {
				outcome[0] = "success";
				outcome[1] = uid;
				outcome[2] = nickname;
				done.countDown();
			}

			public void onFail(Object object, String errorCode, String errorMessage) {
				outcome[0] = "fail";
				outcome[1] = errorCode;
				outcome[2] = errorMessage;
				done.countDown();
			}
		}));
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Logs the stored account in: the uid, or "code message" when it fails.
	 */
	private String login() throws Exception {
		// A one-element array lets the anonymous delegate write the result; null means no answer
		// has come yet.
		final String[] login = new String[1];
		assertTrue(user.login(new AsyncDelegateLogin() {
			public void onSuccess(CurrentUser currentUser) {
				login[0] = currentUser.uid;
			}

			public void onFail(Object object, String errorCode, String errorMessage) {
				login[0] = errorCode + " " + errorMessage;
			}
		}));
		assertTrue(GameNatives.eventually(() -> login[0] != null, 10000));
		return login[0];
	}

	@Test
	public void joinStoresTheAccountAndLogsItIn() throws Exception {
		join();
		assertEquals("success", outcome[0]);
		String uid = outcome[1];
		String nickname = outcome[2];
		assertTrue(user.isExist());
		assertEquals(uid, user.getUniqueUserId());
		TempUser.UserInfo loaded = user.load();
		assertEquals(nickname, loaded.nickname);
		assertEquals(Util.getMD5Hash("device-1".getBytes("UTF-8")), loaded.udidHash);
		String stored = activity.getSharedPreferences("hub_local_storage", Context.MODE_PRIVATE).getString(LocalStorage.KEY_TEMP_USER, "");
		// The nickname must not appear in the stored preference text, which shows the account is
		// not kept as plain text.
		assertFalse("stored enciphered", stored.contains(nickname));

		assertEquals(uid, login());

		assertTrue(user.remove());
		assertFalse(user.isExist());
		// With nothing stored, login returns false, which is why null can be passed as the
		// delegate.
		assertFalse("nothing stored, nothing to log in", user.login(null));
	}

	@Test
	public void refusedOrFailedJoinReachesOnFailWithCodeAndMessage() throws Exception {
		// Blocking the MD5 of "device-1" makes the server refuse this device, and onFail passes
		// the server's code 301 and message through unchanged.
		server.block(Util.getMD5Hash("device-1".getBytes("UTF-8")));
		join();
		assertEquals("fail", outcome[0]);
		assertEquals("301", outcome[1]);
		assertEquals("This device cannot join", outcome[2]);
		assertFalse(user.isExist());

		System.setProperty(RosemaryWSAuth.SERVER_URL_PROPERTY, "http://127.0.0.1:1/rosemary");
		join();
		assertEquals("fail", outcome[0]);
		assertEquals("-1", outcome[1]);
		assertNotNull(outcome[2]);
	}

	@Test
	public void refusedLoginReportsItsMessageAsARefusedJoinDoes() throws Exception {
		join();
		// A new HubServer does not know the account joined on the old one. Login is therefore
		// refused with code 201, which login() joins to the message with a space.
		server.stop();
		server = new HubServer();
		server.start(0);
		System.setProperty(RosemaryWSAuth.SERVER_URL_PROPERTY, server.url() + "/rosemary");
		assertEquals("201 Unknown account", login());
	}

	@Test
	public void aLockedAccountRefusesJoinLoginAndRemove() throws Exception {
		join();
		user.setLock(true);
		assertTrue(user.isLock());
		// While locked, join, login and remove all return false at once, and the stored account
		// stays.
		assertFalse(user.join(null));
		assertFalse(user.login(null));
		assertFalse(user.remove());
		assertTrue(user.isExist());
		user.setLock(false);
	}
}
