/* Stand-in for the app's native SIP control library (libControl_Android): there is no SIP stack here.
 * Each control connects over TCP to the SIP server stand-in (stubs/server, SipServer) at the address that
 * setServerInfo gives, registers the account that setUserInfo gives, and sends each exchange as a MESSAGE.
 * A thread of its own reads what the peers send and hands it to PlayerNative, as the real library does:
 * answers through sipResponseMessage, requests through sipRequestMessage, status through sendMessage.
 * Frames both ways: a line "<KIND> <sip address> <length>\n", then length bytes of XML. */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_CONTROLS 64

static JavaVM *vm;
static jclass player_native;
static pthread_mutex_t write_lock = PTHREAD_MUTEX_INITIALIZER;
static int next_id = 0;
static int sockets[MAX_CONTROLS];
static char hosts[MAX_CONTROLS][256];
static int ports[MAX_CONTROLS];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void report(JNIEnv *env, const char *status) {
    jmethodID m = (*env)->GetStaticMethodID(env, player_native, "sendMessage", "(Ljava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, player_native, m, (*env)->NewStringUTF(env, status));
}

static void deliver(JNIEnv *env, const char *method, const char *xml, int len) {
    jmethodID m = (*env)->GetStaticMethodID(env, player_native, method, "(Ljava/lang/String;I)V");
    jstring s = (*env)->NewStringUTF(env, xml);
    if (m) (*env)->CallStaticVoidMethod(env, player_native, m, s, len);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, s);
}

static int send_frame(int fd, const char *kind, const char *address, const char *body) {
    char head[600];
    int len = (int) strlen(body);
    int n = snprintf(head, sizeof head, "%s %s %d\n", kind, address, len);
    pthread_mutex_lock(&write_lock);
    int ok = write(fd, head, n) == n && write(fd, body, len) == len;
    pthread_mutex_unlock(&write_lock);
    return ok;
}

/* Reads the frames of one control's connection until it closes. */
static void *read_loop(void *arg) {
    int id = (int) (long) arg;
    int fd = sockets[id];
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    FILE *in = fdopen(dup(fd), "r");
    char line[600], kind[32], address[512];
    int len;
    while (in && fgets(line, sizeof line, in) && sscanf(line, "%31s %511s %d", kind, address, &len) == 3 && len >= 0) {
        char *body = calloc(len + 1, 1);
        if (len > 0 && fread(body, 1, len, in) != (size_t) len) {
            free(body);
            break;
        }
        if (strcmp(kind, "REGISTERED") == 0) {
            report(env, "SipRegister:200");
        } else if (strcmp(kind, "RESPONSE") == 0) {
            deliver(env, "sipResponseMessage", body, len);
        } else if (strcmp(kind, "REQUEST") == 0) {
            deliver(env, "sipRequestMessage", body, len);
        }
        free(body);
    }
    if (in) fclose(in);
    if (sockets[id] == fd) { /* dropped by the server, not released: the registration is gone */
        sockets[id] = -1;
        close(fd);
        report(env, "SipRegister:503");
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* The host name as the app's JVM resolves it (its hosts setting included). */
static int connect_to(JNIEnv *env, const char *host, int port) {
    jclass inet = (*env)->FindClass(env, "java/net/InetAddress");
    jmethodID by_name = (*env)->GetStaticMethodID(env, inet, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
    jmethodID address_of = (*env)->GetMethodID(env, inet, "getHostAddress", "()Ljava/lang/String;");
    jobject addr = (*env)->CallStaticObjectMethod(env, inet, by_name, (*env)->NewStringUTF(env, host));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jstring ip = (jstring) (*env)->CallObjectMethod(env, addr, address_of);
    const char *text = (*env)->GetStringUTFChars(env, ip, NULL);
    char service[16];
    snprintf(service, sizeof service, "%d", port);
    struct addrinfo hints = {0}, *found;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(text, service, &hints, &found) == 0) {
        fd = socket(found->ai_family, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, found->ai_addr, found->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(found);
    }
    (*env)->ReleaseStringUTFChars(env, ip, text);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_elnorio_mengmutong_PlayerNative_initControl(JNIEnv *env, jclass cls) {
    if (!player_native) player_native = (*env)->NewGlobalRef(env, cls);
    report(env, "init:200");
    int id = next_id++ % (MAX_CONTROLS - 1) + 1;
    sockets[id] = -1;
    return id;
}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_setServerInfo(JNIEnv *env, jclass cls, jint id, jstring ip, jint port, jstring domain) {
    const char *text = (*env)->GetStringUTFChars(env, ip, NULL);
    snprintf(hosts[id], sizeof hosts[id], "%s", text);
    (*env)->ReleaseStringUTFChars(env, ip, text);
    ports[id] = port;
}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_releaseControl(JNIEnv *env, jclass cls, jint id) {
    int fd = sockets[id];
    sockets[id] = -1;
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_SendExchangeInfo(JNIEnv *env, jclass cls, jint id, jstring url, jstring xml) {
    if (sockets[id] < 0 || url == NULL || xml == NULL) return;
    const char *dest = (*env)->GetStringUTFChars(env, url, NULL);
    const char *body = (*env)->GetStringUTFChars(env, xml, NULL);
    send_frame(sockets[id], "MESSAGE", dest, body);
    (*env)->ReleaseStringUTFChars(env, url, dest);
    (*env)->ReleaseStringUTFChars(env, xml, body);
}

JNIEXPORT void JNICALL Java_com_elnorio_mengmutong_PlayerNative_setUserInfo(JNIEnv *env, jclass cls, jint id, jstring account, jstring pwd, jint product, jint device) {
    int fd = connect_to(env, hosts[id], ports[id]);
    const char *name = (*env)->GetStringUTFChars(env, account, NULL);
    if (fd < 0 || !send_frame(fd, "REGISTER", name, "")) {
        if (fd >= 0) close(fd);
        report(env, "SipRegister:503");
    } else {
        sockets[id] = fd;
        pthread_t reader;
        pthread_create(&reader, NULL, read_loop, (void *) (long) id);
        pthread_detach(reader);
    }
    (*env)->ReleaseStringUTFChars(env, account, name);
}
