/*
 * Registers a temporary account with the web service on a background thread and reports the
 * outcome through the join callback. A result of "100" counts as success. The new user info is
 * then set on the owner TempUser and written to LocalStorage, encrypted, as
 * "nickname&udidHash&uid". The owner reloads that record before onSuccess is called. Any other
 * result is reduced to an error code and message and passed to onFail; both callbacks run on this
 * worker thread.
 */
package com.daldavel.hub.api.resource;

import android.app.Activity;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

final class TempJoinTask implements Runnable
{
	private TempUser owner = null;
	private final String udidHash;
	private final TempUser.AsyncDelegateJoinTempUser callback;
	
	TempJoinTask(TempUser owner, final String udidHash, final TempUser.AsyncDelegateJoinTempUser callback)
	{
		this.owner = owner;
		this.udidHash = udidHash;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		final RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
		// The response map is read without a null check, so setTempJoin must return a map.
		HashMap<String, String> resultMap = rosemaryWSAuth.setTempJoin(this.udidHash);
		
		if (resultMap.containsKey("result") == true && resultMap.get("result").equals("100") == true)
		{
			boolean success = false;
			final CurrentUser currentUser = new CurrentUser();
			currentUser.uid = resultMap.get("uid");
			currentUser.nickname = resultMap.get("nickname");
			
			// Set before the storage step, because that step builds the stored string from
			// owner.userInfo.
			owner.userInfo = owner.new UserInfo(currentUser.uid, currentUser.nickname, this.udidHash);
			
			final Activity activity = CSHubInternal.getInstance().getMainActivity();
			
			// Without a main activity nothing is stored, success stays false, and onFail gets the
			// raw map with a null code and message.
			if (activity != null)
			{
				TempUser.UserInfo aUserInfo = owner.userInfo;
				StringBuffer userString = new StringBuffer();
				userString.append(aUserInfo.nickname);
				userString.append("&");
				userString.append(aUserInfo.udidHash);
				userString.append("&");
				userString.append(aUserInfo.uid);

				LocalStorage.setEncrytion(true);
				LocalStorage.setDataValueWithKey(activity, LocalStorage.KEY_TEMP_USER, userString.toString());
				
				success = true;
			}
			
			if (success == true)
			{
				// Reloads from storage so the cached record is the parsed form of what was just
				// written.
				owner.userInfo = owner.load();
				
				this.callback.onSuccess(currentUser.uid, currentUser.nickname, this.udidHash);
				return;
			}
			
			this.callback.onFail(resultMap, null, null);
		}
		else	// result != 100
		{
			String resultCode = "";
			String resultMessage = "";
			
			if (resultMap.containsKey("result") == true || resultMap.containsKey("resultmsg") == true)
			{
				resultCode = resultMap.get("result");
				// The message is the second "|" token, e.g. "E|Bad id" gives "Bad id"; if the
				// split fails, the message stays empty.
				try	{	resultMessage = Util.stringToArrayListByToken(resultMap.get("resultmsg"), "|").get(1); }
				catch (Exception e)	{	}
			}
			else if (resultMap.containsKey("errorcode") == true || resultMap.containsKey("errormsg") == true)
			{
				// Used only when the response has neither "result" nor "resultmsg".
				resultCode = resultMap.get("errorcode");
				resultMessage = resultMap.get("errormsg");
			}

			this.callback.onFail(resultMap, resultCode, resultMessage);
		}
	}
}
