/*
 * Calls RosemaryWSAuth.login on a new thread, then hands the reply map to the activity's UI thread
 * and turns it into one delegate call. Result "100" is success. A map with errorcode is a failed
 * call. Any other result is a server refusal, whose message is the second piece of resultmsg.
 */
package com.daldavel.hub.api.async;

import android.app.Activity;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

/**
 * Logs an account in at the hub server off the UI thread and answers the delegate on it.
 */
public class AsyncLogin {
	private final Activity activity;
	private final AsyncDelegateLogin delegate;

	public AsyncLogin(Activity _activity, AsyncDelegateLogin _delegate) {
		activity = _activity;
		delegate = _delegate;
	}

	public void request(final String nickname, final String udidHash, final boolean isTempUser) {
		new Thread(new Runnable() {
			public void run() {
				final HashMap<String, String> resultMap = new RosemaryWSAuth().login(nickname, udidHash, isTempUser);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// If result is missing, get returns null and the equals test fails.
						if ("100".equals(resultMap.get("result"))) {
							CurrentUser currentUser = new CurrentUser();
							currentUser.uid = resultMap.get("uid");
							currentUser.nickname = resultMap.get("nickname");
							delegate.onSuccess(currentUser);
						} else if (resultMap.containsKey("errorcode")) {
							delegate.onFail(resultMap, resultMap.get("errorcode"), resultMap.get("errormsg"));
						} else {
							// resultmsg is "CODE|message": the message is reported, as TempJoinTask does.
							String resultMessage = "";
							// For example, "E12|bad name" gives "bad name". A missing resultmsg,
							// or one without the token, throws and leaves the message empty.
							try { resultMessage = Util.stringToArrayListByToken(resultMap.get("resultmsg"), "|").get(1); }
							catch (Exception e) { }
							delegate.onFail(resultMap, resultMap.get("result"), resultMessage);
						}
					}
				});
			}
		}).start();
	}
}
