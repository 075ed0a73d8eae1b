/*
 * Stand-in for the MM SMS billing SDK, which can't be had here. Init succeeds; an order answers
 * unpaid unless a test's own call has said that the next order is paid.
 */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_UNPAID = 1002;
	public static final int ORDER_NO_APP_INFO = 1003;

	private static final SMSPurchase instance = new SMSPurchase();

	private String appId = null;
	private String appKey = null;
	private boolean nextOrderPaid = false;

	public static SMSPurchase getInstance() {
		return instance;
	}

	public void setAppInfo(String _appId, String _appKey) {
		appId = _appId;
		appKey = _appKey;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", paycode);
		int code;
		synchronized (this) {
			code = appId == null || appKey == null ? ORDER_NO_APP_INFO : nextOrderPaid ? ORDER_OK : ORDER_UNPAID;
			nextOrderPaid = false;
		}
		listener.onBillingFinish(code, info);
	}

	/**
	 * For tests only: the next order answers paid.
	 */
	public synchronized void payNextOrder() {
		nextOrderPaid = true;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK: return "初始化成功";
		case ORDER_OK: return "订购成功";
		case ORDER_UNPAID: return "订购未支付";
		case ORDER_NO_APP_INFO: return "未设置应用信息";
		}
		return "未知错误 " + code;
	}
}
