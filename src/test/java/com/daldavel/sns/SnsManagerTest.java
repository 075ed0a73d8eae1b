/*
 * Checks SnsManager against the FacebookService instance, whose user is set in setUp. The test
 * class is itself the SNSCallback: each onSnsCallback adds "status command" to results, and the
 * friend list and user name are kept in fields. A manager built without a callback sends its
 * results to the game instead, where GameNatives records them. The command numbers pinned here are
 * 0 for login, 3 for the friend list, 1 for a post, 4 for user info and 15 for a fan-page like.
 */
package com.daldavel.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldavel.GameNatives;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import fbservice.FacebookService;

public class SnsManagerTest extends GameNatives implements SNSCallback {
	private final List<String> results = new ArrayList<String>();
	private SnsFriendInfo friendList;
	private String userName;
	private MainActivity activity;

	/**
	 * Only status and command are kept and the message is dropped, so assertions compare "status
	 * command" pairs.
	 */
	public void onSnsCallback(int status, int command, String message) { results.add(status + " " + command); }
	public void onSetFriendList(SnsFriendInfo snsFriendInfo) { friendList = snsFriendInfo; }
	public void onSetUserName(String _userName) { userName = _userName; }

	@Before
	public void setUp() {
		GameNatives.clear();
		FacebookService.getInstance().setUser("김민수");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void loggedInUserGetsFriendsPostsNameAndLikes() {
		FacebookService service = FacebookService.getInstance();
		service.addFriend(new FacebookService.Friend(11, "이지은", "http://pic/11", "female", true));
		// The only friend added with false as the last argument is the one left out of the
		// app-friend list, so the count drops from 3 to 2.
		service.addFriend(new FacebookService.Friend(12, "Anna", "http://pic/12", "female", false));
		service.addFriend(new FacebookService.Friend(13, "박서준", "http://pic/13", "male", true));
		SnsManager sns = new SnsManager(activity, activity.wrapperView, this);
		sns.FBInitializeEx("app-1", "key", "secret");

		sns.FBLogin();
		assertTrue(sns.FBIsConnected());
		sns.FBMakeFriendList(sns.CS_SNS_GROUP_ALL_FRIENDS);
		assertEquals(3, friendList.getTotalFriend());
		assertEquals("이지은", friendList.getName(0));
		assertEquals("Anna", friendList.getName(1));
		assertEquals("박서준", friendList.getName(2));
		assertEquals(13, friendList.getId(2));
		sns.FBMakeFriendList(sns.CS_SNS_GROUP_APP_FRIENDS);
		assertEquals(2, friendList.getTotalFriend());

		// Of the property values, only the first, the message, is checked below, on the post made
		// to friend 12.
		sns.FBSetProperty(new Object[] { "I cleared the cave!", "Cave Game", "", "", "http://game", "" });
		sns.FBPostMessageToFriend("12");
		assertEquals("I cleared the cave!", service.getPosts().get(0).get("message"));
		assertEquals("12", service.getPosts().get(0).get("to"));

		sns.FBMakeUserInfo();
		assertEquals("김민수", userName);

		sns.FBLikeFanPage("Cave Game", "http://img", "http://fan", "app-1");
		// Liking the same page twice gives 15 15 the first time and 16 15 the second: the command
		// is the same, but the status differs.
		sns.FBLikeFanPage("Cave Game", "http://img", "http://fan", "app-1");
		assertEquals("[0 0, 3 3, 3 3, 1 1, 4 4, 15 15, 16 15]", results.toString());
	}

	@Test
	public void callsBeforeLoginAnswerTheErrorCode() {
		SnsManager sns = new SnsManager(activity, activity.wrapperView, this);
		sns.FBInitializeEx("app-1", "key", "secret");
		assertFalse(sns.FBIsConnected());
		sns.FBMakeFriendList(sns.CS_SNS_GROUP_ALL_FRIENDS);
		sns.FBPostMessage();
		sns.FBMakeUserInfo();
		sns.FBLikeFanPage("t", "i", "", "");
		assertEquals("[-1 3, -1 1, -1 4, -1 15]", results.toString());

		// After logout, a post again answers -1 with command 1, as it did before login.
		sns.FBLogin();
		sns.FBLogout();
		sns.FBPostMessage();
		assertEquals("-1 1", results.get(results.size() - 1));
	}

	@Test
	public void withoutCallbackResultsGoToTheGame() {
		// With the two-argument constructor there is no callback. The login result becomes
		// "nativeSnsCB 0 0 ", ending in a space because its description bytes render as no text.
		SnsManager sns = new SnsManager(activity, activity.wrapperView);
		sns.FBInitializeEx("app-1", "key", "secret");
		sns.FBLogin();
		sns.FBMakeUserInfo();
		assertTrue(GameNatives.calls().contains("nativeSnsCB 0 0 "));
		assertTrue(GameNatives.calls().contains("nativeFBsetUserName 김민수"));
	}
}
