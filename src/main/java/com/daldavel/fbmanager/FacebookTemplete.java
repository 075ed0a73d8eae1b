/*
 * Lists the Facebook operations FacebookManager implements. All of them except FBIsConnected
 * report their outcome through callbacks instead of a return value.
 */
package com.daldavel.fbmanager;

import com.daldavel.sns.SnsProperty;

/**
 * The Facebook calls the game makes.
 */
public interface FacebookTemplete {
	public void FBInitializeEx(String AppID, String APIKey, String AppSecret);
	public boolean FBIsConnected();
	public void FBLogin();
	public void FBLogout();
	public void FBUninitialize();
	/**
	 * Array order is message, name, caption, description, link, picture.
	 */
	public void FBSetProperty(Object[] _snsProperty);
	public void FBPostMessage();
	public void FBPostMessageToFriend(String fuid);
	public void FBPostMessageToFriend(SnsProperty snsProperty, String fuid);
	public void FBMakeFriendList(int snsFriendsGroup);
	public void FBLikeFanPage(String likeTitle, String likeImgURL, String likeFanURL, String likeAppID);
	public void FBMakeUserInfo();
}
