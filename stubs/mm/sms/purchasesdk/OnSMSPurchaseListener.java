/*
 * Stand-in for the MM SMS billing SDK, which can't be had here: the listener it answers.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	public void onInitFinish(int code);
	public void onBillingFinish(int code, HashMap arg1);
}
