/*
 * Stand-in for libreaderlib, the watermark decoder under com.talbemex.reader.Reader. The real
 * decoder can't be had and is not rebuilt. This one reads a frame by one plain rule: a frame
 * whose first bytes are the ASCII text "WM<region>:<payload>" (e.g. "WM2:1001") carries a mark
 * of that region and payload. A frame without that text is not decoded, and a frame shorter than
 * width x height bytes gives a read error. The image type and the resolution factor do not
 * change the rule.
 */
#include <jni.h>

static jint parameters[3];

JNIEXPORT jstring JNICALL Java_com_talbemex_reader_Reader_getVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT void JNICALL Java_com_talbemex_reader_Reader_setReadParameter(JNIEnv *env, jobject self, jint parameter, jint value)
{
	if (parameter >= 0 && parameter < 3)
		parameters[parameter] = value;
}

JNIEXPORT jint JNICALL Java_com_talbemex_reader_Reader_getReadParameter(JNIEnv *env, jobject self, jint parameter)
{
	return (parameter >= 0 && parameter < 3) ? parameters[parameter] : 0;
}

JNIEXPORT void JNICALL Java_com_talbemex_reader_Reader_setResolutionFactor(JNIEnv *env, jobject self, jint factor)
{
}

static jobject result(JNIEnv *env, jboolean decoded, jboolean error, jint region, jint payload)
{
	jclass cls = (*env)->FindClass(env, "com/talbemex/reader/WatermarkReadResult");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ZZII)V");
	return (*env)->NewObject(env, cls, init, decoded, error, region, payload);
}

/* Reads a decimal number at text[*at], moving *at past it; -1 when there is no digit there. */
static long number(const jbyte *text, jsize length, jsize *at)
{
	long value = -1;
	while (*at < length && text[*at] >= '0' && text[*at] <= '9' && value < 100000000L) {
		value = (value < 0 ? 0 : value * 10) + (text[*at] - '0');
		(*at)++;
	}
	return value;
}

static jobject readFrame(JNIEnv *env, jbyteArray image, jint width, jint height)
{
	jbyte head[24];
	jsize length = (*env)->GetArrayLength(env, image);
	jsize at = 2;
	long region, payload;

	if ((jlong)length < (jlong)width * height)
		return result(env, JNI_FALSE, JNI_TRUE, 0, 0);
	if (length > (jsize)sizeof head)
		length = sizeof head;
	(*env)->GetByteArrayRegion(env, image, 0, length, head);
	if (length < 5 || head[0] != 'W' || head[1] != 'M')
		return result(env, JNI_FALSE, JNI_FALSE, 0, 0);
	region = number(head, length, &at);
	if (region < 0 || at >= length || head[at++] != ':')
		return result(env, JNI_FALSE, JNI_FALSE, 0, 0);
	payload = number(head, length, &at);
	if (payload < 0)
		return result(env, JNI_FALSE, JNI_FALSE, 0, 0);
	return result(env, JNI_TRUE, JNI_FALSE, (jint)region, (jint)payload);
}

JNIEXPORT jobject JNICALL Java_com_talbemex_reader_Reader_readWatermark(JNIEnv *env, jobject self, jbyteArray image, jint width, jint height, jint imageType)
{
	return readFrame(env, image, width, height);
}

JNIEXPORT jobject JNICALL Java_com_talbemex_reader_Reader_readWatermarkClassic(JNIEnv *env, jobject self, jbyteArray image, jint width, jint height, jint imageType)
{
	return readFrame(env, image, width, height);
}
