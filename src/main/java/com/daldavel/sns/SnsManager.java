/*
 * Forwards social-network requests to a FacebookManager created in the constructor, implementing
 * FacebookTemplete by delegation with optional verbose logging. When no SNSCallback is supplied,
 * it also schedules nativeSnsInitilize on the GL thread through the view's event queue, and runs
 * it directly if queuing throws. The native methods at the end are its entry points into native
 * code. Instances made with the no-argument constructor have no manager, activity or view.
 */
package com.daldavel.sns;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.daldavel.fbmanager.FacebookManager;
import com.daldavel.fbmanager.FacebookTemplete;

import java.util.HashSet;

public class SnsManager implements FacebookTemplete {
	
	/**
	 * Off by default, so LogI drops every message until setLog(true) is called.
	 */
	private boolean logEnabled = false;
	/**
	 * Set by the constructors: true whenever no SNSCallback is given, which is when
	 * nativeSnsInitilize gets scheduled.
	 */
	private boolean useNativeInit = true;
	
	private FacebookManager facebookManager;
	
	/**
	 * These hold the same values as the SNSCallback codes, repeated here as instance constants.
	 */
	protected final int POST_SNS_FACEBOOK_SUCCESS_LOGIN = 0; 
	protected final int POST_SNS_FACEBOOK_SUCCESS_POST = 1;
	protected final int POST_SNS_FACEBOOK_SUCCESS_CAPTURE = 2;
	protected final int POST_SNS_FACEBOOK_SUCCESS_FRIENDLIST = 3;
	protected final int POST_SNS_FACEBOOK_SUCCESS_USERINFO = 4;
	protected final int POST_SNS_FACEBOOK_CANCEL = 9;
	protected final int POST_SNS_FACEBOOK_DIALOG_APPEAR = 11;
	protected final int POST_SNS_FACEBOOK_DIALOG_DISAPPEAR = 12;
	protected final int POST_SNS_FACEBOOK_SUCCESS_LIKE = 15;
	protected final int POST_SNS_FACEBOOK_SUCCESS_ALREADY_LIKE = 16;
	protected final int POST_SNS_FACEBOOK_ERROR = -1;
	protected final int POST_SNS_WIPI_ERROR = -3;
	
	public final int CS_SNS_GROUP_ALL_FRIENDS = 0;
	public final int CS_SNS_GROUP_APP_FRIENDS = 1;
	
	protected String TextEncodingType = "EUC-KR";
	
	protected SnsProperty			snsProperty;
	protected SnsFriendInfo snsUserInfo;
	protected SnsFriendInfo snsFriendInfo;
	protected HashSet<String> AppFriendList = new HashSet<String>();

	protected Activity activity;
	protected GLSurfaceView glView;


	/**
	 * Leaves facebookManager null, so any FB method called on this instance throws
	 * NullPointerException.
	 */
	public SnsManager() {
		snsProperty = new SnsProperty();
	}

	private void LogI(String msg) {
		if(logEnabled == true) {
			Log.v("SnsManager", msg);
		}
	}
	
	public void setLog(boolean islog) {
		logEnabled = islog;
	}
	
	public int getVersion() {
		return 313;
	}

	public SnsManager(final Activity _activity, final GLSurfaceView _glView) {
		super();

		snsProperty = new SnsProperty();

		LogI("SnsManager(Activity _activity, GLSurfaceView _glView)");
		
		activity	= _activity;
		glView 		= _glView;

		useNativeInit = true;
		// The manager gets no callback; the native initialization below is scheduled instead.
		facebookManager = new FacebookManager(null, "game", activity);
		
		try {
			// queueEvent runs the native initialization on the GL rendering thread; if queuing
			// throws, for example with a null view, it runs at once on the calling thread instead.
			glView.queueEvent(new Runnable() {
				public void run() {
					nativeSnsInitilize();
				}
			});
		} catch (Exception e) {
			nativeSnsInitilize();
		}
	}
	
	public SnsManager(final Activity _activity, final GLSurfaceView _glView, SNSCallback snsCallback) {
		super();

		snsProperty = new SnsProperty();

		LogI("SnsManager(Activity _activity, GLSurfaceView _glView, SNSCallback snsCallback)");
		
		activity	= _activity;
		glView 		= _glView;

		// A supplied callback turns off native initialization, and in both cases the callback,
		// possibly null, is handed to the manager.
		if(snsCallback != null)
			useNativeInit = false;
		else
			useNativeInit = true;		
		
		facebookManager = new FacebookManager(snsCallback, "game", activity);

		if(useNativeInit == true) {
			try {
				glView.queueEvent(new Runnable() {
					public void run() {
						nativeSnsInitilize();
					}
				});
			} catch (Exception e) {
				nativeSnsInitilize();
			}
		}
	}
	
	@Override
	public void FBInitializeEx(String AppID, String APIKey,	String AppSecret) {
		// The secret is masked so its value never reaches the log.
		LogI("FBInitializeEx - AppID : "+AppID+", APIKey : "+APIKey+", AppSecret : ***");
		facebookManager.FBInitializeEx(AppID, APIKey, AppSecret);
	}

	@Override
	public boolean FBIsConnected() {
		return facebookManager.FBIsConnected();
	}

	@Override
	public void FBLogin() {
		LogI("FBLogin()");
		facebookManager.FBLogin();
	}

	@Override
	public void FBLogout() {
		LogI("FBLogout()");
		facebookManager.FBLogout();
		
	}

	@Override
	public void FBUninitialize() {
		LogI("FBUninitialize()");
		facebookManager.FBUninitialize();
	}

	@Override
	public void FBSetProperty(Object[] _snsProperty) {
		LogI("FBSetProperty(Object[] _snsProperty)");
		facebookManager.FBSetProperty(_snsProperty);
	}

	@Override
	public void FBPostMessage() {
		LogI("FBPostMessage()");
		facebookManager.FBPostMessage();
	}

	@Override
	public void FBPostMessageToFriend(String fuid) {
		LogI("FBPostMessageToFriend(final String fuid)");
		facebookManager.FBPostMessageToFriend(fuid);
	}

	@Override
	public void FBPostMessageToFriend(SnsProperty snsProperty, String fuid) {
		LogI("FBPostMessageToFriend(SnsProperty snsProperty, final String fuid)");
		facebookManager.FBPostMessageToFriend(snsProperty, fuid);
	}

	@Override
	public void FBMakeFriendList(int snsFriendsGroup) {
		LogI("FBMakeFriendList("+snsFriendsGroup+")");
		facebookManager.FBMakeFriendList(snsFriendsGroup);
	}

	@Override
	public void FBLikeFanPage(String likeTitle, String likeImgURL,
			String likeFanURL, String likeAppID) {
		LogI("FBLikeFanPage() - "+likeTitle+", "+likeImgURL+", , ");
		// Only the title and image URL are passed on; the fan page URL and app ID arguments are
		// replaced by empty strings.
		facebookManager.FBLikeFanPage(likeTitle, likeImgURL, "", "");
	}

	@Override
	public void FBMakeUserInfo() {
		LogI("FBMakeUserInfo()");
		facebookManager.FBMakeUserInfo();
	}

	/**
	 * Implemented in native code, so the native library must be loaded before the first call or it
	 * throws UnsatisfiedLinkError.
	 */
	public native void nativeSnsInitilize();
	public native void nativeSnsCB(int prc, int cmd, byte[] desc);
	public native void nativeFBsetFriendList(Object friendList, int total);
	public native void nativeFBsetUserName(byte[] userName);
}
