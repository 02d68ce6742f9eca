/*
 * Stand-in for libpp_encrypt.so, the password keyboard maker's encryption library, which can't be
 * had here. It computes each answer from its input: encryptSegment enciphers the one plain ASCII
 * digit in the buffer into one byte that is never an ASCII digit, and encryptPassword and
 * encryptCreditInfo give the bytes they are given as upper-case hex.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jbyteArray JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_encryptSegment(JNIEnv *env, jobject self,
	jbyteArray password, jint count)
{
	jsize n = (*env)->GetArrayLength(env, password);
	jbyte *bytes = (*env)->GetByteArrayElements(env, password, NULL);
	jbyte cipher[1];
	jsize found = 0;
	for (jsize i = 0; i < n && !found; i++) {
		if (bytes[i] >= '0' && bytes[i] <= '9') {
			cipher[0] = (jbyte) (0x80 | ((bytes[i] - '0') * 11 + 5));
			found = 1;
		}
	}
	(*env)->ReleaseByteArrayElements(env, password, bytes, JNI_ABORT);
	jbyteArray result = (*env)->NewByteArray(env, found);
	(*env)->SetByteArrayRegion(env, result, 0, found, cipher);
	return result;
}

static jstring hex(JNIEnv *env, jbyteArray data)
{
	static const char digits[] = "0123456789ABCDEF";
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	char *text = malloc(2 * n + 1);
	for (jsize i = 0; i < n; i++) {
		text[2 * i] = digits[(bytes[i] >> 4) & 15];
		text[2 * i + 1] = digits[bytes[i] & 15];
	}
	text[2 * n] = 0;
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	jstring result = (*env)->NewStringUTF(env, text);
	free(text);
	return result;
}

JNIEXPORT jstring JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_encryptPassword(JNIEnv *env, jobject self, jbyteArray segments)
{
	return hex(env, segments);
}

JNIEXPORT jstring JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_encryptCreditInfo(JNIEnv *env, jobject self, jbyteArray text)
{
	return hex(env, text);
}
