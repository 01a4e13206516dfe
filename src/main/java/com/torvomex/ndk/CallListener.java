/*
 * Callback receiving the key, value and text queued by callJavaFunction.
 */
package com.torvomex.ndk;

public interface CallListener {
	public void call(int key, int value, String msg);
}
