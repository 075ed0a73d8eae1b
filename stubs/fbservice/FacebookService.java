/*
 * Stand-in for Facebook's service, which can't be reached here: a sign-in and social service kept
 * in memory. It holds its signed-in user, the friends a caller gives it, and the posts and likes
 * it receives.
 */
package fbservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FacebookService {
	public static class Friend {
		public final long id;
		public final String name;
		public final String picture;
		public final String gender;
		public final boolean usesApp;

		public Friend(long id, String name, String picture, String gender, boolean usesApp) {
			this.id = id;
			this.name = name;
			this.picture = picture;
			this.gender = gender;
			this.usesApp = usesApp;
		}
	}

	private static final FacebookService instance = new FacebookService();

	private String userName = null;
	private final List<Friend> friends = new ArrayList<Friend>();
	private final Set<String> sessions = new HashSet<String>();
	private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private final Set<String> likes = new HashSet<String>();

	public static FacebookService getInstance() {
		return instance;
	}

	/**
	 * Signs the device's user in, or out with null; sessions, friends, posts and likes start anew.
	 */
	public synchronized void setUser(String name) {
		userName = name;
		friends.clear();
		sessions.clear();
		posts.clear();
		likes.clear();
	}

	public synchronized void addFriend(Friend friend) {
		friends.add(friend);
	}

	/**
	 * An access token for the application, or null without a signed-in user or an application id.
	 */
	public synchronized String login(String appId) {
		if (userName == null || appId == null || appId.length() == 0) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		sessions.add(token);
		return token;
	}

	public synchronized void logout(String token) {
		sessions.remove(token);
	}

	/**
	 * The user's friends, or only those who use the application; null for an unknown token.
	 */
	public synchronized List<Friend> getFriends(String token, boolean appOnly) {
		if (!sessions.contains(token)) {
			return null;
		}
		List<Friend> list = new ArrayList<Friend>();
		for (Friend friend : friends) {
			if (!appOnly || friend.usesApp) {
				list.add(friend);
			}
		}
		return list;
	}

	public synchronized String getUserName(String token) {
		return sessions.contains(token) ? userName : null;
	}

	/**
	 * Posts to the user's wall, or to a friend's with a friend id.
	 */
	public synchronized boolean post(String token, String to, Map<String, String> fields) {
		if (!sessions.contains(token)) {
			return false;
		}
		Map<String, String> post = new HashMap<String, String>(fields);
		post.put("to", to == null ? "me" : to);
		posts.add(post);
		return true;
	}

	/**
	 * 1 for a new like, 0 for a page already liked, -1 for an unknown token.
	 */
	public synchronized int like(String token, String page) {
		if (!sessions.contains(token)) {
			return -1;
		}
		return likes.add(page) ? 1 : 0;
	}

	public synchronized List<Map<String, String>> getPosts() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(posts));
	}
}
