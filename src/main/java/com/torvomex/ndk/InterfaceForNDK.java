/*
 * Links Java and native code: init creates one shared handler, callJavaFunction queues its
 * arguments onto it for the listener, and callCppFunction is implemented natively.
 */
package com.torvomex.ndk;

import android.os.Message;

public final class InterfaceForNDK {
	private static volatile CallHandler callHandler;
	
	public static synchronized void init(CallListener listener) {
		if(callHandler == null) {
			callHandler = new CallHandler(listener);
		}
	}
	
	public static int callJavaFunction(int key, int value, String msg) {
		if(callHandler != null) {
			Message message = new Message();
			message.arg1 = key;
			message.arg2 = value;
			message.obj = msg;
			callHandler.sendMessage(message);
			return 0;
		}
		// The handler is absent until init runs, so the call is dropped and -1 signals that.
		return -1;
	}
	
	public static native int callCppFunction(int key, int value, String msg);
}
