/* Stand-in for the app's native echo canceller (libAECInterface_Android): it hands the microphone
 * frame back unchanged, with no echo removed. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_elnorio_mengmutong_aecInterface_aecInit(JNIEnv *e, jclass c, jint rate, jint block, jint delay, jint front, jint after, jint residual) { return 1; }
JNIEXPORT jint JNICALL Java_com_elnorio_mengmutong_aecInterface_aecFree(JNIEnv *e, jclass c, jint aec) { return 0; }
JNIEXPORT jbyteArray JNICALL Java_com_elnorio_mengmutong_aecInterface_aecProc(JNIEnv *e, jclass c, jint aec, jbyteArray mic, jbyteArray ref) {
    jsize n = (*e)->GetArrayLength(e, mic);
    jbyteArray out = (*e)->NewByteArray(e, n);
    jbyte *p = (*e)->GetByteArrayElements(e, mic, NULL);
    (*e)->SetByteArrayRegion(e, out, 0, n, p);
    (*e)->ReleaseByteArrayElements(e, mic, p, JNI_ABORT);
    return out;
}
