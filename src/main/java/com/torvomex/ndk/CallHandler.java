/*
 * Android Handler that unpacks each delivered Message's arg1, arg2 and String obj and passes them
 * to the listener, if one is set.
 */
package com.torvomex.ndk;

import android.os.Handler;
import android.os.Message;

final class CallHandler extends Handler {
	private CallListener listener;

	public CallHandler(CallListener listener) {
		this.listener = listener;
	}

	@Override
    public void handleMessage(Message msg) {	
		if(listener != null) {
			listener.call(msg.arg1, msg.arg2, (String)msg.obj);
		}
    }
}
