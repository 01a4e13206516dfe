/*
 * Receives the outcome of each SMS purchase order that Startup places. On success it reports the
 * call id stored in CallProcessor.m_id back to native code; on failure it prints the reason text.
 * In both cases it sets Startup.isSms again so the next order can go through.
 */
package com.solmeno.unitedSdk;

import android.content.Context;
import android.util.Log;

import com.torvomex.fireworks.CallProcessor;
import com.torvomex.fireworks.Startup;
import com.torvomex.ndk.InterfaceForNDK;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {
	private final String TAG = "IAPListener";
	
	private Startup context;
	public IAPListener(Context context)
	{
		this.context = (Startup)context;
	}
	
	@Override
	public void onInitFinish(int code) {
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		Startup.isSms = true;
		if (code == 1001||code ==1214)
		{
			InterfaceForNDK.callCppFunction(CallProcessor.m_id,0,"");
		}
		else{
			result = "订购结果：" + SMSPurchase.getReason(code);
		}
        System.out.println(result);
		Startup.isSms = true;
	}
}
