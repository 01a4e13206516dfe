/*
 * Stand-in for the carrier SMS purchase SDK's result listener (outside code): the two callbacks
 * that IAPListener implements.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	public void onInitFinish(int code);

	public void onBillingFinish(int code, HashMap arg1);
}
