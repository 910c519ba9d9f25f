/* Stand-in for the Windows SAPI bridge "easysapi" of cyvavan.sapi.SAPISpeech: the JNI functions
 * of its native methods. It keeps rate, volume and pause, and writes the text it speaks out as
 * speak_out.h says. */
#include <jni.h>
#include "speak_out.h"

static int rate = 0, volume = 100, paused = 0;

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_sapiInit(JNIEnv *env, jobject self) { return JNI_TRUE; }

JNIEXPORT void JNICALL Java_cyvavan_sapi_SAPISpeech_sapiFree(JNIEnv *env, jobject self) {}

static jboolean say(JNIEnv *env, jstring s, jboolean interrupt)
{
	const char *text = (*env)->GetStringUTFChars(env, s, NULL);
	speak_out(interrupt ? "!" : "", text);
	(*env)->ReleaseStringUTFChars(env, s, text);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_sayString(JNIEnv *env, jobject self, jstring s, jboolean interrupt)
{
	return say(env, s, interrupt);
}

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_sayStringXML(JNIEnv *env, jobject self, jstring s, jboolean interrupt)
{
	return say(env, s, interrupt);
}

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_isSpeaking(JNIEnv *env, jobject self) { return JNI_FALSE; }

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_setPaused(JNIEnv *env, jobject self, jboolean p)
{
	paused = p;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_isPaused(JNIEnv *env, jobject self) { return paused; }

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_setRate(JNIEnv *env, jobject self, jint r)
{
	if (r < -10 || r > 10) return JNI_FALSE;
	rate = r;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_cyvavan_sapi_SAPISpeech_getRate(JNIEnv *env, jobject self) { return rate; }

JNIEXPORT jboolean JNICALL Java_cyvavan_sapi_SAPISpeech_setVolume(JNIEnv *env, jobject self, jint v)
{
	if (v < 0 || v > 100) return JNI_FALSE;
	volume = v;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_cyvavan_sapi_SAPISpeech_getVolume(JNIEnv *env, jobject self) { return volume; }
