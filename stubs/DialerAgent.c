/*
 * Stand-in for libDialerAgent, the native SIP softphone engine that ArrowsActivity drives through
 * JNI. The real engine registers with an operator's SIP server and carries calls over the network;
 * neither can be had here. This stand-in keeps the same state in the library instead: it registers
 * once it is given an operator code, places calls to a stand-in callee that answers after two
 * seconds, reports the eight status lines that handleStatusMessage reads, and loops a connected
 * call's recorded audio back to the play buffer (an echo, as a test call would). The operator's
 * billing is not rebuilt: the balance is a plain value. Each call it receives prints one line to
 * stderr.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define IVR_NUMBER "5550100"
#define BALANCE "0.00"
#define RING_AFTER 1.0
#define ANSWER_AFTER 2.0
#define ECHO_SIZE 32000

enum { IDLE, CALLING, RINGING, CONNECTED };
enum { CODE, USER, DOMAIN, PASSWORD, PROXY, PORT, REALM, SETTINGS };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char settings[SETTINGS][128];
static long operatorCode;
static int registered;
static int state;
static char number[64];
static double callStart;
static double endTime = -10;
static long long events[8];
static int eventCount;
static unsigned char echo[ECHO_SIZE];
static int echoLen;

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Takes the lock and moves a placed call on as the stand-in callee rings and answers. */
static void enter(const char *call)
{
    pthread_mutex_lock(&lock);
    fprintf(stderr, "DialerAgent: %s\n", call);
    double elapsed = now() - callStart;
    if ((state == CALLING || state == RINGING) && elapsed >= ANSWER_AFTER)
        state = CONNECTED;
    else if (state == CALLING && elapsed >= RING_AFTER)
        state = RINGING;
}

static void queueEvent(long long event)
{
    if (eventCount < 8)
        events[eventCount++] = event;
}

/* Ends any call; a connected call queues a kind-2 event with its length in bits 8 to 29. */
static void endCall(int report)
{
    if (state == CONNECTED && report)
        queueEvent(2 | ((long long) (now() - callStart - ANSWER_AFTER) << 8));
    if (state != IDLE)
        endTime = now();
    state = IDLE;
    echoLen = 0;
}

JNIEXPORT jint JNICALL Java_com_SoldeNex_ArrowsActivity_InitDialerJNI(JNIEnv *env, jobject self)
{
    enter("InitDialerJNI");
    memset(settings, 0, sizeof settings);
    operatorCode = registered = state = eventCount = echoLen = 0;
    endTime = -10;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_SoldeNex_ArrowsActivity_OnDialerExitJNI(JNIEnv *env, jobject self)
{
    enter("OnDialerExitJNI");
    endCall(0);
    registered = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* The seven newline-separated settings of reconnect(): code, user, domain, password, proxy, port,
 * realm. No code, or 0, asks the app for one (bit 5); a code registers and has the app save its
 * settings (bit 4). Both events carry callMode 3 in bits 8 and 9. */
JNIEXPORT void JNICALL Java_com_SoldeNex_ArrowsActivity_ReConnectJNI(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
    enter("ReConnectJNI");
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    memset(settings, 0, sizeof settings);
    int field = 0, at = 0;
    for (int i = 0; i < length && i < size && field < SETTINGS; i++) {
        if (bytes[i] == '\n') {
            field++;
            at = 0;
        } else if (at < 127) {
            settings[field][at++] = bytes[i];
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    operatorCode = atol(settings[CODE]);
    registered = operatorCode > 0;
    queueEvent(registered ? 1 | 1 << 4 | 3 << 8 : 1 | 1 << 5 | 3 << 8);
    fprintf(stderr, "DialerAgent: operator %ld %s\n", operatorCode, registered ? "registered" : "asked for");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_SoldeNex_ArrowsActivity_CallJNI(JNIEnv *env, jobject self, jstring to)
{
    const char *chars = (*env)->GetStringUTFChars(env, to, NULL);
    enter("CallJNI");
    fprintf(stderr, "DialerAgent: calling %s\n", chars);
    if (registered) {
        endCall(1);
        snprintf(number, sizeof number, "%s", chars);
        state = CALLING;
        callStart = now();
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, to, chars);
}

JNIEXPORT void JNICALL Java_com_SoldeNex_ArrowsActivity_EndCallJNI(JNIEnv *env, jobject self)
{
    enter("EndCallJNI");
    endCall(1);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_SoldeNex_ArrowsActivity_GetIVRNoJNI(JNIEnv *env, jobject self)
{
    enter("GetIVRNoJNI");
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, IVR_NUMBER);
}

JNIEXPORT jstring JNICALL Java_com_SoldeNex_ArrowsActivity_GetSMSURLJNI(JNIEnv *env, jclass type)
{
    char url[512] = "";
    enter("GetSMSURLJNI");
    if (registered)
        snprintf(url, sizeof url, "https://%s/sms?operator=%ld&user=%s", settings[DOMAIN], operatorCode, settings[USER]);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, url);
}

/* Event flags (each queued event once, else 0), call flags, title, status, sub status, balance
 * text, balance, footer. */
JNIEXPORT jstring JNICALL Java_com_SoldeNex_ArrowsActivity_GetCurrentViewStrJNI(JNIEnv *env, jobject self)
{
    static const char *callStatus[] = { "", "Calling..", "Ringing..", "Connected" };
    char view[1024], sub[300] = "";
    enter("GetCurrentViewStrJNI");
    long long event = 0;
    if (eventCount > 0) {
        event = events[0];
        memmove(events, events + 1, --eventCount * sizeof events[0]);
    }
    double t = now();
    const char *status = state != IDLE ? callStatus[state] : t - endTime < 2 ? "Call Ended"
            : registered ? "Registered" : "Not registered";
    if (state == CONNECTED) {
        int seconds = (int) (t - callStart - ANSWER_AFTER);
        snprintf(sub, sizeof sub, "%s\\n%02d:%02d", number, seconds / 60, seconds % 60);
    } else if (state != IDLE) {
        snprintf(sub, sizeof sub, "%s", number);
    } else if (registered) {
        snprintf(sub, sizeof sub, "%s@%s", settings[USER], settings[DOMAIN]);
    }
    char title[64] = "", footer[300] = "";
    if (registered) {
        snprintf(title, sizeof title, "Operator %ld", operatorCode);
        snprintf(footer, sizeof footer, "%s:%s", settings[PROXY][0] ? settings[PROXY] : settings[DOMAIN], settings[PORT]);
    }
    snprintf(view, sizeof view, "%lld\n%d\n%s\n%s\n%s\n%s\n%s\n%s\n", event,
             state == CONNECTED ? 1 : state == IDLE ? 0 : 4, title, status, sub,
             registered ? "Balance: " BALANCE : "", registered ? BALANCE : "", footer);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, view);
}

/* In-call audio: while connected, recorded bytes wait in the echo buffer for the play side. */
JNIEXPORT jint JNICALL Java_com_SoldeNex_ArrowsActivity_OnRecordJNI(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
    enter("OnRecordJNI");
    int count = 0;
    if (state == CONNECTED) {
        count = length < ECHO_SIZE - echoLen ? length : ECHO_SIZE - echoLen;
        if (count > (*env)->GetArrayLength(env, data))
            count = (*env)->GetArrayLength(env, data);
        (*env)->GetByteArrayRegion(env, data, 0, count, (jbyte *) echo + echoLen);
        echoLen += count;
    }
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT jint JNICALL Java_com_SoldeNex_ArrowsActivity_GetPlayBufferJNI(JNIEnv *env, jobject self, jbyteArray out)
{
    enter("GetPlayBufferJNI");
    int count = (*env)->GetArrayLength(env, out);
    if (count > echoLen)
        count = echoLen;
    (*env)->SetByteArrayRegion(env, out, 0, count, (jbyte *) echo);
    memmove(echo, echo + count, echoLen - count);
    echoLen -= count;
    pthread_mutex_unlock(&lock);
    return count;
}
