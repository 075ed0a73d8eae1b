/*
 * Follows a fixed account on the weibo service off the UI thread, then reports the outcome as one
 * message. Its what is 0 for success, 1 for an HTTP 403 answer and 2 for any other WeiboException.
 * The handler dismisses the shared WeiboActivity.progressDialog and shows a matching alert on
 * WeiboActivity.weiboactivity, so both statics must be set before the thread starts, as
 * followDaldavel does.
 */
package com.daldavel.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;

class FollowThread extends Thread{
    Message msg = new Message();
    
    /**
     * Created when the thread object is constructed, so it binds to the constructing thread's
     * Looper. followDaldavel builds the thread from UI callbacks, which lets handleMessage work
     * with dialogs.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) 
        {   
            // Dismissed before the switch, so the spinner closes whatever code arrives.
            WeiboActivity.progressDialog.dismiss();
            
            switch(msg.what)
            {   
                case 0:
                    new AlertDialog.Builder(WeiboActivity.weiboactivity)
                    .setMessage("关注成功!^^ 您可以登录新浪微博网站了解更多Com2uS新游戏与活动通知哦.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                    break;
                case 1:
                    new AlertDialog.Builder(WeiboActivity.weiboactivity)
                    .setMessage("您已经关注了Com2uS微博^^登录新浪微博网站,了解更多Com2uS新游戏与活动通知.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                    break;                   
                case 2:
                    new AlertDialog.Builder(WeiboActivity.weiboactivity)
                    .setMessage("网络连接失败，请重新尝试。")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                    break;
            }
        }
    };   
    
    public void run()
    {      
        try
        {   
        	Weibo weibo = OAuthConstant.getInstance().getWeibo();
        	// The token pair comes from OAuthConstant, filled earlier by checkAuthSaved or by the
        	// OAuth callback in WeiboActivity.onResume.
        	weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
        	System.out.println("Follow Daldavel============");
        	User user = weibo.createFriendship("1000000000");
        	System.out.println(user.toString());
            msg.what = 0;
        }
        catch (WeiboException e)
        {   
            e.printStackTrace();
            //403表示已经关注，其他为连接失败
            if(e.statusCode == 403)
            	msg.what = 1;
            else
            	msg.what = 2;
        }
        finally
        {   
            // Sending in finally delivers exactly one message per run, whether the follow
            // succeeded or threw.
            handler.sendMessage(msg);
        }
    }
}
