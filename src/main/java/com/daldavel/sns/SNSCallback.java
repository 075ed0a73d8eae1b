/*
 * Declares the result codes and the callbacks through which social-network results reach a
 * listener: a generic status report, a finished friend list and the user's name.
 */
package com.daldavel.sns;

public interface SNSCallback {
	public static final int POST_SNS_FACEBOOK_SUCCESS_LOGIN = 0; 
	public static final int POST_SNS_FACEBOOK_SUCCESS_POST = 1;
	public static final int POST_SNS_FACEBOOK_SUCCESS_CAPTURE = 2;
	public static final int POST_SNS_FACEBOOK_SUCCESS_FRIENDLIST = 3;
	public static final int POST_SNS_FACEBOOK_SUCCESS_USERINFO = 4;
	public static final int POST_SNS_FACEBOOK_CANCEL = 9;
	public static final int POST_SNS_FACEBOOK_DIALOG_APPEAR = 11;
	public static final int POST_SNS_FACEBOOK_DIALOG_DISAPPEAR = 12;
	public static final int POST_SNS_FACEBOOK_SUCCESS_LIKE = 15;
	public static final int POST_SNS_FACEBOOK_SUCCESS_ALREADY_LIKE = 16;
	public static final int POST_SNS_FACEBOOK_ERROR = -1;
	public static final int POST_SNS_WIPI_ERROR = -3;
	/**
	 * The status is one of the codes above: success codes are non-negative and error codes are
	 * negative.
	 */
	public void onSnsCallback(int status, int command, String message);
	
	public void onSetFriendList(SnsFriendInfo snsFriendInfo);
	
	public void onSetUserName(String userName);
}
