/*
 * Stand-in for the carrier SMS purchase SDK (outside code; billing is not rebuilt here). It sends
 * no SMS and charges nothing: every order answers unpaid, unless a test's own call to
 * setAnswerPaid(true) makes it answer paid. Answers are posted to the main looper, as a real
 * order's answer arrives later, never from inside the call that asked for it.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_PAID = 1001;
	public static final int ORDER_UNPAID = 1002;

	private static SMSPurchase instance;
	private static boolean answerPaid;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** For tests only: whether later orders answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init finished";
		case ORDER_PAID:
			return "order paid";
		case ORDER_UNPAID:
			return "order not paid";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		System.out.println("SMSPurchase setAppInfo " + appId + " " + appKey);
	}

	/**
	 * The context is ignored and init always answers INIT_OK.
	 */
	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void smsOrder(Context context, String paycode, final OnSMSPurchaseListener listener) {
		System.out.println("SMSPurchase smsOrder " + paycode);
		final int code = answerPaid ? ORDER_PAID : ORDER_UNPAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, new HashMap<String, String>());
			}
		});
	}
}
