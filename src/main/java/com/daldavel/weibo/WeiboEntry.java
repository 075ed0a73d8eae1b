/*
 * Static gateway between the game activity and the weibo screens. It opens WeiboActivity, runs the
 * OAuth request-token step, and keeps the token pair and a first-upload flag in the app's default
 * SharedPreferences. _activity must be set through setActivity, and a WeiboEntry must be
 * constructed before use, since preference reads, the progress dialog and mHandler depend on them.
 * Dialog work reaches the UI thread through runOnUiThread or MyHandler messages.
 */
package com.daldavel.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

public class WeiboEntry
{   
	private static final String URL_ACTIVITY_CALLBACK = "weibo4android://WeiboActivity";
	
	/**
	 * Context for preferences and dialogs; set by setActivity and null until then.
	 */
	static MainActivity _activity;
	public static boolean isOAuthorized = false;
	
	public static   final	int		MSG_SHOW_INDICATOR = 0;		
	public static	final	int		MSG_HIDE_INDICATOR = 1;
	public static	final	int		MSG_OAUTH_CONNECT_ERROR = 2;

	/**
	 * Assigned only by the constructor, so each new WeiboEntry replaces the handler used by the
	 * static methods.
	 */
	public static MyHandler mHandler;
	
	public WeiboEntry()
	{   	
		mHandler = new MyHandler();
	}
	
	public static void setActivity(Activity activity)
	{   
	    _activity = (MainActivity)activity;
	}
	
	//显示分享界面
	public static void showWeiboView()
	{   
		Intent i = new Intent(_activity ,WeiboActivity.class);
		_activity.startActivity(i);
		//设置新浪微博分享的私密信息
        System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
        System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
	}	

	public static void authorize(){
		Weibo weibo = new Weibo();
		try{
			//显示等待界面
			showProgressIndicator();
			// The callback URL is sent with the request so the service redirects back carrying
			// oauth_verifier, which WeiboActivity.onResume reads. The request token is kept in
			// OAuthConstant for that exchange.
			RequestToken requestToken = weibo.getOAuthRequestToken(URL_ACTIVITY_CALLBACK);
			OAuthConstant.getInstance().setRequestToken(requestToken);
			Uri uri = Uri.parse(requestToken.getAuthenticationURL()+"&display=mobile");
			
           //在浏览器中打开授权页面
           WeiboActivity.weiboactivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
           WeiboActivity.weiboactivity.finish();//结束WeiboActivity

		}
		 catch (WeiboException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = MSG_OAUTH_CONNECT_ERROR;		//消息作用:弹出网络连接失败对话框
			// mHandler must already be non-null here, which requires a WeiboEntry to have been
			// constructed.
			mHandler.sendMessage(msg);
		}
		finally{
			// Runs on success and failure alike. The hide is queued as a message, so it is handled
			// after the current work on the handler's thread finishes.
			hideProgressIndicator();//隐藏等待界面
		}
	}

	public static void saveAuthToken( Context context )
	{
		SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_NAME_OAUTH_TOKEN, OAuthConstant.getInstance().getToken());
		edit.putString(KEY_NAME_OAUTH_SECRET, OAuthConstant.getInstance().getTokenSecret());
		// commit writes synchronously, and this token pair is what checkAuthSaved later loads.
		edit.commit();
	}
	
	public static final String KEY_NAME_OAUTH_TOKEN = "Weibo_OAuth_Token";
	public static final String KEY_NAME_OAUTH_SECRET = "Weibo_OAuth_secret";
	public static final String KEY_NAME_FIRST_UPLOAD = "Weibo_First_Upload";
	//读取验证参数
	public static boolean checkAuthSaved()
	{
		SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(_activity);
		
		//读取并为OAuthConstant实例设置token
		String weiboToken = prefs.getString(KEY_NAME_OAUTH_TOKEN,"n/a"); 
		String weiboTokenSecret = prefs.getString(KEY_NAME_OAUTH_SECRET,"n/a"); 
		// n/a is the missing-value marker, and both keys must hold other values. For example, a
		// saved token with no secret yields false and leaves OAuthConstant unchanged.
		if (!weiboToken.equals("n/a") && !weiboTokenSecret.equals("n/a")) 
		{ 
			// isOAuthorized is static and rewritten on every call, so it reflects the latest read
			// of preferences.
			isOAuthorized = true; 
			OAuthConstant.getInstance().setToken(weiboToken);
			OAuthConstant.getInstance().setTokenSecret(weiboTokenSecret);
			Log.i("WeiboEntry==============token: ", "loaded");
			Log.i("WeiboEntry==============token secret: ", "loaded");
		}
		else
		{   
			isOAuthorized = false; 
			System.out.println("WeiboEntry==============token not saved");
		}
		return isOAuthorized; 
		
	}
	
	//保存第一次使用微博分享标志
	public static void saveFirstUpload( Context context )
	{
		SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_NAME_FIRST_UPLOAD, "1");
		edit.commit();
	}	
	
	//验证是否第一次使用微博分享
	public static boolean checkFirstUpload()
	{
		SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences( _activity);
		
		String firstUpload= prefs.getString(KEY_NAME_FIRST_UPLOAD,"n/a");
		
		// True only once saveFirstUpload has stored 1; any other stored value, or none, gives
		// false.
		if (!firstUpload.equals("n/a") && firstUpload.equals("1")) 
		{ 
			return true; 
		}
		else
		{
			return false;
		}	
	}
	
	//处理等待对话框
    private static ProgressDialog progressDialog;   
    
    //显示等待对话框
    public static void showProgressIndicator() {
    	
    	// The dialog is built inside runOnUiThread, which runs at once when called on the UI
    	// thread and is posted otherwise.
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(_activity);
				progressDialog.setMessage("网络连接中,请稍候...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);		
				progressDialog.show();
			}
    	});
    	
    }
    
    public static void hideProgressIndicator() {  	

    	// Hiding goes through mHandler instead of runOnUiThread, so it runs on the Looper of the
    	// thread that constructed the WeiboEntry.
    	Message msg = new Message();	
    	msg.what = MSG_HIDE_INDICATOR;		//消息作用:隐藏等待对话框
		mHandler.sendMessage(msg);
		System.out.println("===============WeiboEntry hideProgressIndicator");
    }  
	
    /**
     * A non-static inner class, so handleMessage can call the instance method alertMessage on its
     * enclosing WeiboEntry.
     */
    public class MyHandler extends Handler{   	
    public MyHandler() { 		
    	} 	
    	public MyHandler(Looper lp) { 	
    	super(lp); }  	
    	
    	public void handleMessage(Message msg) {   
    	switch (msg.what) { 
    		case MSG_OAUTH_CONNECT_ERROR:
    			alertMessage("微博授权失败, 请检查网络设置，并确认应用为正式版本。");
    			break;
    		case MSG_HIDE_INDICATOR:
    			// Nulling the field after dismiss makes a repeated hide message a no-op.
    			if(progressDialog != null){
	    			progressDialog.hide();
	    			progressDialog.dismiss();
	    			progressDialog = null;
	    		}	
    			break;		
    		case MSG_SHOW_INDICATOR:      
    			// Relies on progressDialog already having been created by showProgressIndicator.
    			progressDialog.show();     
    			break;      
    	} 	
    	}
    }
    
    public void alertMessage(String msg){   	
	    	// The alert is attached to _activity, not to WeiboActivity.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(_activity);    	
	    	builder.setTitle(""); 	    	
	    	builder.setMessage(msg); 	    	
	    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){ 	    		
	    		public void onClick(DialogInterface dialog, int id) { 	    		
	    		} 	    	
	    	});     	
	    	builder.setCancelable(true); 	    	
	    	builder.create();    	
	    	builder.show(); 
    }
}
