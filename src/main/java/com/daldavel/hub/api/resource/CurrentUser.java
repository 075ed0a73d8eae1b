/*
 * Holds the uid and nickname of a logged-in hub account, as AsyncLogin fills them.
 */
package com.daldavel.hub.api.resource;

public class CurrentUser {
	public String uid;
	public String nickname;
}
