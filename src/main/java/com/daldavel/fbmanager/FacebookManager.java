/*
 * Carries out the game's Facebook requests through the FacebookService singleton. The access token
 * set by FBLogin is the state the other calls share: posts, friend lists, likes and user info all
 * pass it to the service, and FBLogout or FBUninitialize clears it. FBInitializeEx must run before
 * FBLogin, because login uses the app id it stores. FBSetProperty stages the post content, and
 * FBPostMessage sends it later. Every outcome goes through result, which chooses between the Java
 * callback and the native bridge.
 */
package com.daldavel.fbmanager;

import android.app.Activity;

import com.daldavel.sns.SNSCallback;
import com.daldavel.sns.SnsFriendInfo;
import com.daldavel.sns.SnsManager;
import com.daldavel.sns.SnsProperty;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import fbservice.FacebookService;

/**
 * The Facebook work. Each result is one of SNSCallback's status codes, with the request's success
 * code as its command; without a callback the results go to the game through SnsManager's native
 * methods.
 */
public class FacebookManager implements FacebookTemplete {
	/**
	 * Group value that makes FBMakeFriendList pass true to the service; every other value passes
	 * false.
	 */
	private static final int GROUP_APP_FRIENDS = 1;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SNSCallback snsCallback;
	/**
	 * Exactly one of snsCallback and nativeBridge is non-null, because the bridge is made only
	 * when no callback is given. That lets every delivery path branch on snsCallback alone.
	 */
	private final SnsManager nativeBridge;
	private final String name;
	private final Activity activity;
	private final FacebookService service = FacebookService.getInstance();

	/**
	 * Stays empty until FBInitializeEx sets it; FBLikeFanPage also uses it as the page when no fan
	 * URL is given.
	 */
	private String appId = "";
	/**
	 * Null means logged out, which is all FBIsConnected checks.
	 */
	private String accessToken = null;
	private SnsProperty snsProperty = new SnsProperty();

	public FacebookManager(SNSCallback _snsCallback, String _name, Activity _activity) {
		snsCallback = _snsCallback;
		nativeBridge = _snsCallback == null ? new SnsManager() : null;
		name = _name;
		activity = _activity;
	}

	@Override
	public void FBInitializeEx(String AppID, String APIKey, String AppSecret) {
		appId = AppID;
	}

	@Override
	public boolean FBIsConnected() {
		return accessToken != null;
	}

	@Override
	public void FBLogin() {
		// The token is overwritten on failure too, so a failed login also leaves the manager
		// logged out.
		accessToken = service.login(appId);
		if (accessToken == null) {
			result(SNSCallback.POST_SNS_FACEBOOK_ERROR, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LOGIN, "login failed");
		} else {
			result(SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LOGIN, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LOGIN, "");
		}
	}

	@Override
	public void FBLogout() {
		// A second logout does nothing, so FBUninitialize can call FBLogout without checking
		// first.
		if (accessToken != null) {
			service.logout(accessToken);
			accessToken = null;
		}
	}

	@Override
	public void FBUninitialize() {
		FBLogout();
		appId = "";
	}

	@Override
	public void FBSetProperty(Object[] _snsProperty) {
		// Always fills six slots. Missing or null entries become empty strings, byte arrays are
		// decoded as UTF-8, and entries past the sixth are ignored. For example, {"hi", null}
		// gives message "hi" and five empty fields.
		String[] values = new String[6];
		for (int i = 0; i < values.length; i++) {
			Object value = i < _snsProperty.length ? _snsProperty[i] : null;
			values[i] = value == null ? "" : value instanceof byte[] ? new String((byte[]) value, UTF8) : value.toString();
		}
		snsProperty = new SnsProperty();
		snsProperty.message = values[0];
		snsProperty.name = values[1];
		snsProperty.caption = values[2];
		snsProperty.description = values[3];
		snsProperty.link = values[4];
		snsProperty.picture = values[5];
	}

	@Override
	public void FBPostMessage() {
		post(snsProperty, null);
	}

	@Override
	public void FBPostMessageToFriend(String fuid) {
		post(snsProperty, fuid);
	}

	@Override
	public void FBPostMessageToFriend(SnsProperty _snsProperty, String fuid) {
		post(_snsProperty, fuid);
	}

	@Override
	public void FBMakeFriendList(int snsFriendsGroup) {
		// A null list from the service is reported as not logged in.
		List<FacebookService.Friend> friends = service.getFriends(accessToken, snsFriendsGroup == GROUP_APP_FRIENDS);
		if (friends == null) {
			result(SNSCallback.POST_SNS_FACEBOOK_ERROR, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_FRIENDLIST, "not logged in");
			return;
		}
		SnsFriendInfo friendInfo = new SnsFriendInfo(friends.size());
		for (FacebookService.Friend friend : friends) {
			friendInfo.inputData(friend.id, friend.name, friend.picture, friend.gender);
		}
		// The list is delivered before the success status, so the game already holds the data when
		// it sees that status.
		if (snsCallback != null) {
			snsCallback.onSetFriendList(friendInfo);
		} else {
			nativeBridge.nativeFBsetFriendList(friendInfo, friendInfo.getTotalFriend());
		}
		result(SNSCallback.POST_SNS_FACEBOOK_SUCCESS_FRIENDLIST, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_FRIENDLIST, "");
	}

	/**
	 * Without a fan page URL, the like goes to the application's own page.
	 */
	@Override
	public void FBLikeFanPage(String likeTitle, String likeImgURL, String likeFanURL, String likeAppID) {
		// likeImgURL and likeAppID are not used by this method.
		String page = likeFanURL != null && likeFanURL.length() > 0 ? likeFanURL : appId;
		// A negative result is reported as an error, zero as already liked, and a positive result
		// as a new like. Both success codes carry likeTitle as their message.
		int liked = service.like(accessToken, page);
		if (liked < 0) {
			result(SNSCallback.POST_SNS_FACEBOOK_ERROR, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LIKE, "not logged in");
		} else if (liked == 0) {
			result(SNSCallback.POST_SNS_FACEBOOK_SUCCESS_ALREADY_LIKE, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LIKE, likeTitle);
		} else {
			result(SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LIKE, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_LIKE, likeTitle);
		}
	}

	@Override
	public void FBMakeUserInfo() {
		String userName = service.getUserName(accessToken);
		if (userName == null) {
			result(SNSCallback.POST_SNS_FACEBOOK_ERROR, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_USERINFO, "not logged in");
			return;
		}
		if (snsCallback != null) {
			snsCallback.onSetUserName(userName);
		} else {
			// The native side gets the name as UTF-8 bytes, the same encoding result uses for its
			// message.
			nativeBridge.nativeFBsetUserName(userName.getBytes(UTF8));
		}
		result(SNSCallback.POST_SNS_FACEBOOK_SUCCESS_USERINFO, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_USERINFO, userName);
	}

	/**
	 * Shared by all three post entry points. Without a prior FBSetProperty, FBPostMessage sends
	 * the six empty defaults; a null fuid passes no friend id to the service.
	 */
	private void post(SnsProperty property, String fuid) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("message", property.message);
		fields.put("name", property.name);
		fields.put("caption", property.caption);
		fields.put("description", property.description);
		fields.put("link", property.link);
		fields.put("picture", property.picture);
		if (service.post(accessToken, fuid, fields)) {
			result(SNSCallback.POST_SNS_FACEBOOK_SUCCESS_POST, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_POST, "");
		} else {
			result(SNSCallback.POST_SNS_FACEBOOK_ERROR, SNSCallback.POST_SNS_FACEBOOK_SUCCESS_POST, "post failed");
		}
	}

	/**
	 * command names the request being answered, and on failure it keeps that request's success
	 * code. message must not be null on the native path, because it is converted to bytes.
	 */
	private void result(int status, int command, String message) {
		if (snsCallback != null) {
			snsCallback.onSnsCallback(status, command, message);
		} else {
			nativeBridge.nativeSnsCB(status, command, message.getBytes(UTF8));
		}
	}
}
