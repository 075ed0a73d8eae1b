/*
 * Stand-in for the Sina Weibo SDK, which can't be reached here: an OAuth access token. The tokens
 * issued are kept, so that only they sign in.
 */
package weibo4android.http;

import java.util.HashMap;
import java.util.UUID;

public class AccessToken {
	private static final HashMap<String, String> issued = new HashMap<String, String>();

	private final String token;
	private final String tokenSecret;

	private AccessToken(String _token, String _tokenSecret) {
		token = _token;
		tokenSecret = _tokenSecret;
	}

	static AccessToken issue(String seed, String secretSeed) {
		AccessToken accessToken = new AccessToken(UUID.nameUUIDFromBytes(seed.getBytes()).toString(), UUID.nameUUIDFromBytes(secretSeed.getBytes()).toString());
		synchronized (issued) {
			issued.put(accessToken.token, accessToken.tokenSecret);
		}
		return accessToken;
	}

	public static boolean isIssued(String token, String tokenSecret) {
		synchronized (issued) {
			return tokenSecret != null && tokenSecret.equals(issued.get(token));
		}
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
