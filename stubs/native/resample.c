/* Stand-in for the app's native resampler (libresample): linear interpolation of 16-bit PCM.
 * Its callers open it as (input rate, output rate, frame bytes, channels); resampleEx takes `count`
 * input bytes from inbuf and writes the resampled bytes to outbuf, returning how many. */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>

typedef struct { int in_rate, out_rate, channels; } resampler;

static jbyte *address(JNIEnv *e, jobject buf, jbyteArray *arr, jint *off) {
    jbyte *p = (*e)->GetDirectBufferAddress(e, buf);
    *arr = NULL;
    if (p) return p;
    jclass c = (*e)->GetObjectClass(e, buf);
    *arr = (jbyteArray)(*e)->CallObjectMethod(e, buf, (*e)->GetMethodID(e, c, "array", "()[B"));
    *off = (*e)->CallIntMethod(e, buf, (*e)->GetMethodID(e, c, "arrayOffset", "()I"));
    return (*e)->GetByteArrayElements(e, *arr, NULL);
}

JNIEXPORT jlong JNICALL Java_com_elnorio_mengmutong_mediaProcess_Resample_init(JNIEnv *e, jobject o, jint a, jint b, jint c, jint d) {
    if (a <= 0 || b <= 0) return -1;
    resampler *r = malloc(sizeof(resampler));
    r->in_rate = a; r->out_rate = b; r->channels = d > 0 ? d : 1;
    return (jlong)(intptr_t)r;
}

JNIEXPORT jint JNICALL Java_com_elnorio_mengmutong_mediaProcess_Resample_resampleEx(JNIEnv *e, jobject o, jlong h, jobject inbuf, jobject outbuf, jint count) {
    if (h == -1) return -1;
    resampler *r = (resampler *)(intptr_t)h;
    jbyteArray ia, oa; jint ioff = 0, ooff = 0;
    jbyte *ip = address(e, inbuf, &ia, &ioff), *op = address(e, outbuf, &oa, &ooff);
    jlong cap = (*e)->GetDirectBufferCapacity(e, outbuf);
    if (cap < 0) cap = (*e)->GetArrayLength(e, oa) - ooff;
    short *in = (short *)(ip + ioff), *out = (short *)(op + ooff);
    int ch = r->channels, frames_in = count / 2 / ch;
    long frames_out = (long)frames_in * r->out_rate / r->in_rate;
    if (frames_out * 2 * ch > cap) frames_out = cap / 2 / ch;
    for (long i = 0; i < frames_out; i++) {
        double pos = (double)i * r->in_rate / r->out_rate;
        int j = (int)pos; double f = pos - j;
        for (int k = 0; k < ch; k++) {
            short s0 = in[j * ch + k], s1 = j + 1 < frames_in ? in[(j + 1) * ch + k] : s0;
            out[i * ch + k] = (short)(s0 + (s1 - s0) * f);
        }
    }
    if (ia) (*e)->ReleaseByteArrayElements(e, ia, ip, JNI_ABORT);
    if (oa) (*e)->ReleaseByteArrayElements(e, oa, op, 0);
    return (jint)(frames_out * 2 * ch);
}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_mediaProcess_Resample_close(JNIEnv *e, jobject o, jlong h) {
    if (h != -1) free((void *)(intptr_t)h);
}
