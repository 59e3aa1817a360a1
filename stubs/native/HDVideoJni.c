/*
 * Stand-in for the capture board's libHDVideoJni (com.mireren.service.HdVideo). The signal at the
 * board's input is the Java system property "hdvideo.signal",
 * "<fmt>,<name>,<width>,<height>,<rate>,<quality>" (e.g. "3,PAL,720,576,25,80"); unset means no
 * signal.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

enum { CREATE = 1, DESTROY, INIT, PTZ_CMD, PTZ_PARA, PTZ_CMD_PARA, OUTPUT_ENABLE, SUPPORT, DEBUG, TEST,
       GET_FMT, SET_POWER, GET_POWER };

static int source, output, power;

struct signal {
    int fmt, width, height, rate, quality;
    char name[64];
};

/* Returns 1 with the signal read from hdvideo.signal, 0 when there is none. */
static int read_signal(JNIEnv *env, struct signal *s)
{
    memset(s, 0, sizeof(*s));
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "hdvideo.signal"));
    if (value == NULL) {
        return 0;
    }
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    int ok = sscanf(text, "%d,%63[^,],%d,%d,%d,%d", &s->fmt, s->name, &s->width, &s->height, &s->rate, &s->quality) == 6;
    (*env)->ReleaseStringUTFChars(env, value, text);
    if (!ok) {
        memset(s, 0, sizeof(*s));
    }
    return ok;
}

JNIEXPORT jint JNICALL Java_com_mireren_service_HdVideo_WltHdVideoOps(JNIEnv *env, jclass cls, jintArray array)
{
    jint data[24] = {0};
    struct signal s;
    jsize n = (*env)->GetArrayLength(env, array);
    if (n > 24) {
        n = 24;
    }
    (*env)->GetIntArrayRegion(env, array, 0, n, data);
    switch (data[0]) {
    case CREATE:
        if (data[1] != 0) {
            source = data[1];
        }
        break;
    case INIT:
        source = data[1];
        break;
    case OUTPUT_ENABLE:
        output = data[9];
        break;
    case SET_POWER:
        power = data[13];
        break;
    case GET_POWER:
        data[13] = power;
        break;
    case GET_FMT:
        read_signal(env, &s);
        data[10] = s.fmt;
        data[11] = s.quality;
        break;
    default:
        break;
    }
    (*env)->SetIntArrayRegion(env, array, 0, n, data);
    return 0;
}

/* param: height, width, frame rate, video source; returns the signal's name. */
JNIEXPORT jstring JNICALL Java_com_mireren_service_HdVideo_WltHdVideoGetFmtInfo(JNIEnv *env, jclass cls, jint fmt, jintArray param)
{
    struct signal s;
    jint values[4] = {0, 0, 0, 0};
    int on = read_signal(env, &s);
    if (on) {
        values[0] = s.height;
        values[1] = s.width;
        values[2] = s.rate;
        values[3] = source;
    }
    if (param != NULL && (*env)->GetArrayLength(env, param) >= 4) {
        (*env)->SetIntArrayRegion(env, param, 0, 4, values);
    }
    return (*env)->NewStringUTF(env, on ? s.name : "NOSIGNAL");
}
