/* Stand-in for the app's native media engine (libWebrtcInterface_Android): there is no RTP peer here.
 * It creates channel ids and accepts the frames sent to it; with no remote stream, no audio or video
 * comes back through webrtcInterface's callbacks. */
#include <jni.h>

static int next_chn = 0;

#define W(name) Java_com_elnorio_mengmutong_webrtcInterface_##name

JNIEXPORT jint JNICALL W(webrtcInit)(JNIEnv *e, jclass c, jint a, jint b, jint d, jint f, jint g, jint h, jint i, jint j) { return 0; }
JNIEXPORT jint JNICALL W(webrtcCreateChn)(JNIEnv *e, jclass c, jint delay, jint fps, jstring lip, jint lport, jint ssrc, jstring rip, jint rport) { return ++next_chn; }
JNIEXPORT void JNICALL W(webrtcSendPeerPacket)(JNIEnv *e, jclass c, jint delay) {}
JNIEXPORT void JNICALL W(webrtcChangeRemoteAddr)(JNIEnv *e, jclass c, jint chn, jstring ip, jint port) {}
JNIEXPORT void JNICALL W(webrtcDeleteChn)(JNIEnv *e, jclass c, jint chn) {}
JNIEXPORT void JNICALL W(webrtcUnInit)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL W(webrtcSendData)(JNIEnv *e, jclass c, jint chn, jbyteArray data, jint len, jlong ts) { return len; }
JNIEXPORT void JNICALL W(webrtcStartAvCallBack)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL W(webrtcStopAvCallBack)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL W(webrtcSetRateCallBack)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL W(getRemoteNtp)(JNIEnv *e, jclass c, jint cmd) { return 0; }
JNIEXPORT void JNICALL W(webrtcVideoInfoCallBack)(JNIEnv *e, jclass c) {}
