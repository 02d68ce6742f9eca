/*
 * Stand-in for libTTMX, the game's native engine, which is not rebuilt here. It implements the
 * native methods that the Java code declares and prints one line a call, with its arguments, to
 * Java's System.out. Beyond that: nativeExit asks the user through GameActivityElravik.onExitGame;
 * nativeGetChannelId answers GameActivity.getApplicationInfoBykey("channel"); the toolbar natives
 * keep one shown/hidden flag; nativeIsInBattle answers false; nativeInitPlugins makes the game's
 * two plugins through PluginWrapper.initPlugin. The rest print and return.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jboolean toolBarShowing = JNI_FALSE;

static void say(JNIEnv *env, const char *format, ...)
{
	char line[2048];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* copies a Java string into buf as modified UTF-8, "null" for null */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define GAME(name) Java_com_ixtaren_cutefighters2014_elravik_GameActivityElravik_##name
#define ELRAVIK "com/ixtaren/cutefighters2014/elravik/GameActivityElravik"

/* com.ixtaren.GameActivity */
JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_setLowMem(JNIEnv *env, jobject self, jlong mem)
{ say(env, "[TTMX] setLowMem(%lld)", (long long) mem); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_okPressed(JNIEnv *env, jclass cls, jint tag)
{ say(env, "[TTMX] okPressed(%d)", tag); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_cancelPressed(JNIEnv *env, jclass cls, jint tag)
{ say(env, "[TTMX] cancelPressed(%d)", tag); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_nativeOnOBBMainFileUnzipping(JNIEnv *env, jclass cls, jint count, jint total)
{ say(env, "[TTMX] nativeOnOBBMainFileUnzipping(%d, %d)", count, total); }

/* com.ixtaren.GameRender and com.ixtaren.SoundManager */
JNIEXPORT void JNICALL Java_com_ixtaren_GameRender_nativeOnResume(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeOnResume()"); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameRender_nativeOnPause(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeOnPause()"); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameRender_nativeResize(JNIEnv *env, jclass cls, jint width, jint height)
{ say(env, "[TTMX] nativeResize(%d, %d)", width, height); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameRender_nativeRender(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeRender()"); }
JNIEXPORT void JNICALL Java_com_ixtaren_GameRender_InitPaths(JNIEnv *env, jclass cls, jstring apk, jstring files,
	jstring update, jstring name, jstring version, jstring device, jboolean es2, jstring os, jstring model, jint channel)
{
	char b[8][256];
	say(env, "[TTMX] InitPaths(%s, %s, %s, %s, %s, %s, %d, %s, %s, %d)", text(env, apk, b[0], 256),
		text(env, files, b[1], 256), text(env, update, b[2], 256), text(env, name, b[3], 256),
		text(env, version, b[4], 256), text(env, device, b[5], 256), es2, text(env, os, b[6], 256),
		text(env, model, b[7], 256), channel);
}
JNIEXPORT void JNICALL Java_com_ixtaren_SoundManager_OnPause(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] SoundManager.OnPause()"); }
JNIEXPORT void JNICALL Java_com_ixtaren_SoundManager_OnResume(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] SoundManager.OnResume()"); }

/* com.ixtaren.cutefighters2014.elravik.GameActivityElravik */
JNIEXPORT void JNICALL GAME(nativeExit)(JNIEnv *env, jobject self)
{
	say(env, "[TTMX] nativeExit()");
	jclass game = (*env)->FindClass(env, ELRAVIK);
	(*env)->CallStaticVoidMethod(env, game, (*env)->GetStaticMethodID(env, game, "onExitGame", "()V"));
}
JNIEXPORT void JNICALL GAME(nativeDestroy)(JNIEnv *env, jobject self)
{ say(env, "[TTMX] nativeDestroy()"); }
JNIEXPORT jstring JNICALL GAME(nativeGetChannelId)(JNIEnv *env, jclass cls)
{
	char b[256];
	jclass activity = (*env)->FindClass(env, "com/ixtaren/GameActivity");
	jstring channel = (*env)->CallStaticObjectMethod(env, activity,
		(*env)->GetStaticMethodID(env, activity, "getApplicationInfoBykey", "(Ljava/lang/String;)Ljava/lang/String;"),
		(*env)->NewStringUTF(env, "channel"));
	say(env, "[TTMX] nativeGetChannelId() = %s", text(env, channel, b, sizeof b));
	return channel;
}
JNIEXPORT jboolean JNICALL GAME(nativeIsInToolBarShowing)(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeIsInToolBarShowing() = %d", toolBarShowing); return toolBarShowing; }
JNIEXPORT jboolean JNICALL GAME(nativeIsInBattle)(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeIsInBattle() = 0"); return JNI_FALSE; }
JNIEXPORT void JNICALL GAME(nativeShowToolBar)(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeShowToolBar()"); toolBarShowing = JNI_TRUE; }
JNIEXPORT void JNICALL GAME(nativeHideToolBar)(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeHideToolBar()"); toolBarShowing = JNI_FALSE; }
JNIEXPORT void JNICALL GAME(nativeLogOut)(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativeLogOut()"); }
JNIEXPORT void JNICALL GAME(nativeInitPlugins)(JNIEnv *env, jclass cls)
{
	static const char *plugins[] = { "com.elravik.framework.UserQH360", "com.elravik.framework.IAPOnlineQH360" };
	say(env, "[TTMX] nativeInitPlugins()");
	jclass wrapper = (*env)->FindClass(env, "com/elravik/framework/PluginWrapper");
	jmethodID initPlugin = (*env)->GetStaticMethodID(env, wrapper, "initPlugin", "(Ljava/lang/String;)Ljava/lang/Object;");
	for (int i = 0; i < 2 && !(*env)->ExceptionCheck(env); i++)
		(*env)->CallStaticObjectMethod(env, wrapper, initPlugin, (*env)->NewStringUTF(env, plugins[i]));
}

/* com.ixtaren.cutefighters2014.elravik.PlatformAndroid */
JNIEXPORT void JNICALL Java_com_ixtaren_cutefighters2014_elravik_PlatformAndroid_nativePause(JNIEnv *env, jclass cls)
{ say(env, "[TTMX] nativePause()"); }
JNIEXPORT void JNICALL Java_com_ixtaren_cutefighters2014_elravik_PlatformAndroid_nativePayMode(JNIEnv *env, jclass cls, jstring mode)
{ char b[256]; say(env, "[TTMX] nativePayMode(%s)", text(env, mode, b, sizeof b)); }

/* the plugins' results: com.elravik.framework.UserWrapper and IAPWrapper */
JNIEXPORT void JNICALL Java_com_elravik_framework_UserWrapper_nativeOnActionResult(JNIEnv *env, jclass cls,
	jstring plugin, jint code, jstring msg)
{ char b[2][512]; say(env, "[TTMX] onActionResult(%s, %d, %s)", text(env, plugin, b[0], 512), code, text(env, msg, b[1], 512)); }
JNIEXPORT void JNICALL Java_com_elravik_framework_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass cls,
	jstring plugin, jint code, jstring msg)
{ char b[2][512]; say(env, "[TTMX] onPayResult(%s, %d, %s)", text(env, plugin, b[0], 512), code, text(env, msg, b[1], 512)); }
