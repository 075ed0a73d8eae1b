package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.CurrentUser;

/**
 * What AsyncLogin answers through, on the UI thread.
 */
public interface AsyncDelegateLogin {
	public void onSuccess(CurrentUser currentUser);
	/**
	 * object is the whole reply map that AsyncLogin received.
	 */
	public void onFail(Object object, String errorCode, String errorMessage);
}
