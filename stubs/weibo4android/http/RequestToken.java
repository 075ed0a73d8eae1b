/*
 * Stand-in for the Sina Weibo SDK, which can't be reached here: an OAuth request token.
 */
package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {
	private final String token;
	private final String tokenSecret;
	private final String callbackURL;

	public RequestToken(String _token, String _tokenSecret, String _callbackURL) {
		token = _token;
		tokenSecret = _tokenSecret;
		callbackURL = _callbackURL;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The page where the user authorizes the application; it returns to the callback URL with
	 * oauth_verifier.
	 */
	public String getAuthenticationURL() {
		return "https://api.weibo.example/oauth/authenticate?oauth_token=" + token + "&oauth_callback=" + callbackURL;
	}

	/**
	 * Trades the verifier for the access token, which is made from both.
	 */
	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("no oauth_verifier", 401);
		}
		// Made locally; the real SDK gets it from the service.
		return AccessToken.issue(token + verifier, tokenSecret + verifier);
	}
}
