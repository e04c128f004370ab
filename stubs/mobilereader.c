/*
 * Stand-in for libmobilereader, the native half of the reader SDK (jp.sydaria.mobilereader).
 * The real library can't be had. This one returns the values that the app's own CommonActivity
 * gives in plain text (developer code, server URL, table and file of the detection log), and the
 * app's name as R.string.app_name gives it, so that the SDK and the app share one database and
 * one identity. Nothing is decoded.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_jp_sydaria_mobilereader_CommonActivity_getDeveloperCode(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "YOUR_DEVELOPER_CODE");
}

JNIEXPORT jstring JNICALL Java_jp_sydaria_mobilereader_CommonActivity_getAccessURL(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "https://api.service.example/v1.0.2/action.php");
}

JNIEXPORT jstring JNICALL Java_jp_sydaria_mobilereader_CommonActivity_getDBName(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "detectwm");
}

JNIEXPORT jstring JNICALL Java_jp_sydaria_mobilereader_CommonActivity_getDBFileName(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "/wm_detect.db");
}

JNIEXPORT jstring JNICALL Java_jp_sydaria_mobilereader_CommonActivity_getAppName(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "Watermark Reader");
}
