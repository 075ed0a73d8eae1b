/*
 * Keeps a single temporary account as a singleton, cached in userInfo and persisted under
 * LocalStorage.KEY_TEMP_USER. getInstance loads any stored record on its first call. join hashes
 * the device UDID and hands it to a TempJoinTask thread, which fills both the cache and storage.
 * login reads the record back from storage and passes its nickname and udidHash to AsyncLogin,
 * while remove clears both. While the singleton's locked flag is set, join, login and remove
 * return false and do nothing.
 */
package com.daldavel.hub.api.resource;

import android.app.Activity;

import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TempUser {

	private static TempUser instance;	
	UserInfo userInfo = null;
	private boolean locked = false;
	
	private TempUser()
	{
		
	}

	public static TempUser getInstance()
	{
		if (instance == null)
		{
			instance = new TempUser();
			instance.userInfo = instance.load();
		}
		
		return instance;
	}
		
	/**
	 * 간편체험계정의 유일한 유저 ID를 반환한다. 간편체험계정은 유일한 유저 ID만 반환한다.
	 * 
	 * @return 간편체험계정의 유일한 유저 ID
	 */
	public String getUniqueUserId ()
	{
		try
		{
			// Reads the singleton's record, not this object's; when no record is loaded, the
			// NullPointerException is caught and null is returned.
			if (instance != null)
			{
				return instance.userInfo.uid;
			}
		}
		catch (NullPointerException e)
		{
			
		}
		
		return null;
	}
	
	/**
	 * 간편체험계정이 존재하는지 확인한다.
	 * 
	 * @return 간편체험계정이 존재하면 true, 그렇지 않으면 false를 반환한다.
	 */
	public boolean isExist()
	{
		return userInfo != null;
	}
	
	/**
	 * 간편체험계정이 잠겨있는지 확인한다.
	 * 
	 * @return 간편체험계정이 잠겨있으면 true, 그렇지 않으면 false를 반환한다.
	 */
	public boolean isLock()
	{
		return TempUser.getInstance().locked;
	}
		
	/**
	 * Returns true once the worker thread starts, not when registration succeeds; the outcome
	 * arrives later through the callback.
	 */
	public boolean join(final AsyncDelegateJoinTempUser callback)
	{
		if (this.isLock() == true)
		{
			return false;
		}
		
		String udidString = CSHubInternal.getInstance().getUDID();
		String udidHash = null;
		
		try
		{	
			byte[] bytes = udidString.getBytes("UTF-8");
			udidHash = Util.getMD5Hash(bytes);
	        
	        // Short hashes are padded, e.g. "ab" becomes "ab0000", so udidHash always has at least
	        // four characters.
	        if (udidHash.length() < 4)
	        {
	        	StringBuffer sb = new StringBuffer();
	        	sb.append(udidHash); sb.append("0000"); udidHash = sb.toString();
	        }
		}
		catch (UnsupportedEncodingException e)
		{
			return false;
		}
		
		Thread thread = new Thread(new TempJoinTask(this, udidHash, callback));
		thread.start();
	
		return true;
	}
	
	/**
	 * Returns null when there is no main activity or no stored key. A stored value must split into
	 * at least three "&" tokens, in the order nickname, udidHash, uid.
	 */
	public UserInfo load()
	{
		Activity activity = CSHubInternal.getInstance().getMainActivity();
		UserInfo aUserInfo = null;
		
		if ((activity != null) && (LocalStorage.isKeysExist(activity, LocalStorage.KEY_TEMP_USER) == true))
		{
			ArrayList<String> aTokenList;
			String nickname, udidHash, uid;
			
			// Uses the same encryption setting that TempJoinTask applies when writing the value.
			LocalStorage.setEncrytion(true);
			
			// Stored as "nickname&udidHash&uid"
			aTokenList = Util.stringToArrayListByToken(LocalStorage.getDataValueWithKey(activity, LocalStorage.KEY_TEMP_USER), "&");
			nickname = aTokenList.get(0);
			udidHash = aTokenList.get(1);
			uid = aTokenList.get(2);
			
			aUserInfo = new UserInfo(uid, nickname, udidHash);
		}
		
		return aUserInfo;
	}
	
	public boolean login(AsyncDelegateLogin callback)
	{
		if (this.isLock() == true)
		{
			return false;
		}
		
		Activity activity = CSHubInternal.getInstance().getMainActivity();
		// Uses the record freshly loaded from storage rather than the cached userInfo, and returns
		// false when none is stored.
		UserInfo aUserInfo = this.load();
		
		if (aUserInfo != null)
		{
			AsyncLogin asyncLogin = new AsyncLogin(activity, callback);
			asyncLogin.request(aUserInfo.nickname, aUserInfo.udidHash, true);
			return true;
		}
		
		return false;
	}
	
	public boolean remove()
	{
		if (this.isLock() == true)
		{
			return false;
		}
		
		Activity activity = CSHubInternal.getInstance().getMainActivity();
		
		// Clears the cache first, so isExist returns false even before storage is updated.
		userInfo = null;
		LocalStorage.removeDataValueWithKey(activity, LocalStorage.KEY_TEMP_USER);
		
		return true;
	}
	
	public void setLock(boolean locked)
	{
		TempUser.getInstance().locked = locked;
	}
	
	/**
	 * A non-static inner class, so instances are built through a TempUser, as in owner.new
	 * UserInfo.
	 */
	final class UserInfo
	{
		String uid;
		String nickname;
		String udidHash;
		
		public UserInfo(String uid, String nickname, String udidHash)
		{
			this.uid = uid ;
			this.nickname = nickname;
			this.udidHash = udidHash;
		}
	}
	
	public interface AsyncDelegateJoinTempUser
	{
        public void onSuccess(String uid, String nickname, String udidHash);
        public void onFail(Object object, String errorCode, String errorMessage);
	}
}
