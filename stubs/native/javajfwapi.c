/* Stand-in for the JAWS for Windows bridge "javajfwapi" of cyvavan.accessibility.JFW: the JNI
 * functions of its native methods. Speaking writes the text out as speak_out.h says; a stop
 * writes a line "[stop]". */
#include <jni.h>
#include "speak_out.h"

JNIEXPORT void JNICALL Java_cyvavan_accessibility_JFW_nativeInit(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_cyvavan_accessibility_JFW_nativeFree(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL Java_cyvavan_accessibility_JFW_sayString(JNIEnv *env, jobject self, jstring s, jboolean interrupt)
{
	const char *text = (*env)->GetStringUTFChars(env, s, NULL);
	speak_out(interrupt ? "!" : "", text);
	(*env)->ReleaseStringUTFChars(env, s, text);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cyvavan_accessibility_JFW_stopSpeech(JNIEnv *env, jobject self)
{
	speak_out("", "[stop]");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cyvavan_accessibility_JFW_runScript(JNIEnv *env, jobject self, jstring s)
{
	const char *script = (*env)->GetStringUTFChars(env, s, NULL);
	speak_out("[script] ", script);
	(*env)->ReleaseStringUTFChars(env, s, script);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cyvavan_accessibility_JFW_isJawsActive(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}
