/*
 * Stand-in for the native library "fireworks", the game's C++ side with its cocos2d-x engine
 * (outside code, not rebuilt here). It holds only InterfaceForNDK.callCppFunction: each call is
 * printed on Java's System.out, so its lines keep their order with the app's own output, and
 * the function returns 0.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_torvomex_ndk_InterfaceForNDK_callCppFunction(
		JNIEnv *env, jclass cls, jint key, jint value, jstring msg) {
	const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
	char line[512];
	snprintf(line, sizeof line, "callCppFunction %d %d %s", (int) key, (int) value, text ? text : "");
	if (text) {
		(*env)->ReleaseStringUTFChars(env, msg, text);
	}
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
	return 0;
}
