/*
 * Stand-in for the Sina Weibo SDK and service, which can't be reached here. It signs in with
 * OAuth tokens made from the verifier, keeps who follows whom (a second follow answers 403) and
 * the status updates it takes.
 */
package weibo4android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {
	public static final String CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_WEIBO_CONSUMER_SECRET";

	private static final Set<String> follows = new HashSet<String>();
	private static final List<String> statuses = new ArrayList<String>();

	private String token = null;
	private String tokenSecret = null;

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		// Random local token; the real SDK asks the service for one.
		return new RequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), callbackURL);
	}

	public void setToken(String _token, String _tokenSecret) {
		token = _token;
		tokenSecret = _tokenSecret;
	}

	public User createFriendship(String id) throws WeiboException {
		User user = signedIn();
		synchronized (follows) {
			if (!follows.add(user.getId() + ">" + id)) {
				throw new WeiboException("already followed " + id, 403);
			}
		}
		return new User(Long.parseLong(id), "user" + id);
	}

	/**
	 * Posts a status; answers the account that posted it.
	 */
	public User updateStatus(String status) throws WeiboException {
		User user = signedIn();
		if (status == null || status.trim().length() == 0) {
			throw new WeiboException("empty status", 400);
		}
		synchronized (statuses) {
			statuses.add(status);
		}
		return user;
	}

	/**
	 * The statuses taken so far, oldest first.
	 */
	public static List<String> getStatuses() {
		synchronized (statuses) {
			return new ArrayList<String>(statuses);
		}
	}

	private User signedIn() throws WeiboException {
		if (token == null || !AccessToken.isIssued(token, tokenSecret)) {
			throw new WeiboException("not authorized", 401);
		}
		return new User(token.hashCode() & 0x7fffffffL, "player");
	}
}
