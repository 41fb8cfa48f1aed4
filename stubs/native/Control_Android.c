/* Stand-in for the app's native SIP control library (libControl_Android): there is no SIP stack or
 * SIP server here. It hands out control ids and reports init and registration as done (code 200)
 * through PlayerNative.sendMessage, as the real library reports its status. Exchange requests are
 * accepted and go nowhere: no peer answers. */
#include <jni.h>

static int next_id = 0;

static void report(JNIEnv *env, jclass cls, const char *status) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "sendMessage", "(Ljava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, status));
}

JNIEXPORT jint JNICALL Java_com_elnorio_mengmutong_PlayerNative_initControl(JNIEnv *env, jclass cls) {
    report(env, cls, "init:200");
    return ++next_id;
}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_setServerInfo(JNIEnv *env, jclass cls, jint id, jstring ip, jint port, jstring domain) {}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_releaseControl(JNIEnv *env, jclass cls, jint id) {}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_SendExchangeInfo(JNIEnv *env, jclass cls, jint id, jstring url, jstring xml) {}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_setUserInfo(JNIEnv *env, jclass cls, jint id, jstring account, jstring pwd, jint product, jint device) {
    report(env, cls, "SipRegister:200");
}
