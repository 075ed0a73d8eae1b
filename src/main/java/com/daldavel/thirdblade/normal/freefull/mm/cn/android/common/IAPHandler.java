/*
 * Handles messages on the thread it was created on. For init and order results it shows the String
 * in msg.obj as a short toast; null or empty text shows nothing, and other codes are ignored.
 */
package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the SMS billing results that IAPListener sends: 10000 for init, 10001 for an order.
 */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;

	private MainActivity context;

	public IAPHandler(MainActivity _context) {
		context = _context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
		case BILL_FINISH:
			if (msg.obj != null && ((String) msg.obj).length() > 0) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
