/*
 * Receives SMS purchase SDK callbacks and turns each one into a message on the given IAPHandler.
 * The message's obj carries a result text built from SMSPurchase.getReason. A billing code of 1001
 * instead calls MainActivity.mmcallback() and sends an empty text.
 */
package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener{
	private MainActivity context;
	private IAPHandler iapHandler;
	private final String TAG="IAPListener";
	
    public IAPListener(Context context, IAPHandler handler) {
            // The cast means the context passed in must be a MainActivity, or construction throws
            // ClassCastException.
            this.context = (MainActivity)context;
            this.iapHandler = handler;
    }
    
	@Override
	public void onInitFinish(int code) {
        Log.d(TAG, "Init finish, status code = " + code);
        Message msg=iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
        String result = "初始化结果："+ SMSPurchase.getReason(code);
        msg.obj=result;
        msg.sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
        Log.d(TAG, "billing finish, status code = " + code);
        Message msg=iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
        String result = "";
        // On 1001 result stays empty, so the BILL_FINISH message is still sent, but with an empty
        // string as obj.
        if (code==1001)
        {
        	//购买成功，通知游戏
        	MainActivity.mmcallback();
        }
        else
        	result = "订购结果："+ SMSPurchase.getReason(code);
            
        msg.obj=result;
        msg.sendToTarget();
	}
}
