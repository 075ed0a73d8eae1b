/*
 * Screen with back, share and follow buttons for the weibo service. Share and follow first reload
 * any saved token. Without one, they record the pending action in the static touchCode and hand
 * off to WeiboEntry.authorize, which opens the browser and finishes this activity. When the OAuth
 * callback brings up a new instance, onResume trades the verifier for an access token, saves it
 * and resumes the recorded action.
 */
package com.daldavel.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.R;

import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class WeiboActivity extends Activity {
	public static native void BonusCallBack(int uid);
	
	public static ProgressDialog progressDialog;
	/**
	 * Pending action across the browser round trip: -1 none, 0 share, 1 follow. It is static
	 * because the activity that set it is finished before the callback arrives.
	 */
	public static int touchCode = -1;
	public static WeiboActivity weiboactivity;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//全屏幕,拉伸充满
		getWindow(). setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		//设置客户端显示的view 
		setContentView(R.layout.timeline);
		
		// Published so FollowThread and WeiboEntry.authorize can show dialogs and start activities
		// from this instance.
		weiboactivity = this;
		
		//检查是否有保存的授权令牌
		WeiboEntry.checkAuthSaved();
		
		System.out.println("WeiboActivity======================= oncreate");
		
		Button backBtn = (Button)this.findViewById(R.id.button1);
		// Alpha 0 hides each button's background while the button stays clickable.
		backBtn.getBackground().setAlpha(0);
	    backBtn.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				finish();
			}
	    	
	    });

		Button shareBtn = (Button)this.findViewById(R.id.button2);
		shareBtn.getBackground().setAlpha(0);
	    shareBtn.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				
				// Re-reads preferences on every press, so a token saved since onCreate is picked
				// up.
				WeiboEntry.checkAuthSaved();
				 
				if(!WeiboEntry.isOAuthorized){
					touchCode = 0;
					WeiboEntry.authorize();
				}
				else{//直接进入分享控件
					gotoShareActivity();
				}

			}});
	    
	    Button followBtn = (Button)this.findViewById(R.id.button3);
	    followBtn.getBackground().setAlpha(0);
	    followBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WeiboEntry.checkAuthSaved();
				if(!WeiboEntry.isOAuthorized){
					touchCode = 1;
					WeiboEntry.authorize();
				}
				else{//直接关注
					followDaldavel();
				}
			}});
	}
	
	//进入分享页面
	public void gotoShareActivity(){
		Intent i = new Intent(this , ShareActivity.class);
		startActivity(i);
		finish();//关闭当前窗口
	}
	
	//关注Com2us微博
	public void followDaldavel(){
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setMessage("网络连接中,请稍候...");
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setIndeterminate(true);
		 progressDialog.setCancelable(false);
		 progressDialog.show();
		 // progressDialog is static and is dismissed by FollowThread's handler once the request
		 // ends.
		 FollowThread follow = new FollowThread();
		 follow.start();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Only handles the callback while no token is known; a saved token skips the exchange.
		if(!WeiboEntry.isOAuthorized){
			Uri uri = getIntent().getData();
			
			 if (uri != null)
			 {
			  try {         
			   RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
			   // The verifier is read from the callback intent's query. It pairs with the request
			   // token stored by authorize, so both must come from the same round trip.
			   AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
			   
			   OAuthConstant.getInstance().setAccessToken(accessToken);
			   WeiboEntry.saveAuthToken(WeiboEntry._activity);
			   System.out.println("WeiboActivity======================= resume and save token");
			   // touchCode is reset before acting, so a later resume falls to the default case and
			   // does not repeat the share or follow.
			   switch(touchCode){//处理分享或关注
			   case 0:
				   touchCode = -1;
				   gotoShareActivity();
				   break;
				   
			   case 1:
				   touchCode = -1;
				   followDaldavel();
				   break;
				   
			   default:break;
			   }              
			  } catch (WeiboException e) {         
			   e.printStackTrace();       
			   // On failure the pending action is dropped, and a toast is shown instead of a
			   // dialog.
			   touchCode = -1;
			   Toast.makeText(this, "微博授权失败, 请检查网络设置，并确认应用为正式版本。", Toast.LENGTH_SHORT).show();
			  }
			 }  
		}
	}
}
