/*
 * Lazily created singleton holding the Weibo client, the OAuth request token, and the access token
 * and secret across activities. setAccessToken copies the token pair out of an AccessToken.
 * ShareActivity signs its update with the stored pair, so the pair must be set before sharing.
 */
package com.daldavel.weibo;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * The OAuth state of the Weibo sign-in.
 */
public class OAuthConstant {
	private static OAuthConstant instance = null;

	private Weibo weibo = null;
	private String token;
	private String tokenSecret;
	private RequestToken requestToken;

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public String getToken() { return token; }
	public void setToken(String _token) { token = _token; }

	public String getTokenSecret() { return tokenSecret; }
	public void setTokenSecret(String _tokenSecret) { tokenSecret = _tokenSecret; }

	public RequestToken getRequestToken() { return requestToken; }
	public void setRequestToken(RequestToken _requestToken) { requestToken = _requestToken; }

	public void setAccessToken(AccessToken accessToken) {
		token = accessToken.getToken();
		tokenSecret = accessToken.getTokenSecret();
	}
}
