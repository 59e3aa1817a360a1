/*
 * Stand-in for the device's libGetRtspUrl (com.mireren.rtsp.RtspClass): login probe, stream list,
 * user change and maintenance of the cameras of devices.h. It opens no socket; the camera that
 * last answered a probe is the current one.
 */
#include "devices.h"

static int current = -1;

JNIEXPORT jint JNICALL Java_com_mireren_rtsp_RtspClass_initEnv(JNIEnv *env, jclass cls)
{
    current = -1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_mireren_rtsp_RtspClass_exitEnv(JNIEnv *env, jclass cls)
{
    current = -1;
}

/* -2 empty user, 28 no camera at ip (timeout), 7 wrong user or password, 0 logged in. */
JNIEXPORT jint JNICALL Java_com_mireren_rtsp_RtspClass_rtspProbe(JNIEnv *env, jclass cls, jstring ip,
        jstring user, jstring password)
{
    struct lan lan;
    char i[FIELD], u[FIELD], p[FIELD];
    jstr(env, ip, i, sizeof(i));
    jstr(env, user, u, sizeof(u));
    jstr(env, password, p, sizeof(p));
    if (u[0] == 0) {
        return -2;
    }
    lan_load(env, &lan);
    int n = lan_find_ip(&lan, i);
    if (n < 0) {
        return 28;
    }
    if (strcmp(u, lan.cam[n].user) != 0 || strcmp(p, lan.cam[n].pass) != 0) {
        return 7;
    }
    current = n;
    return 0;
}

static int current_camera(JNIEnv *env, struct lan *lan)
{
    return current >= 0 && current < lan_load(env, lan);
}

static void stream_url(struct camera *c, char *out, size_t size)
{
    snprintf(out, size, "rtsp://%s:554/live/main", c->ip);
}

JNIEXPORT jstring JNICALL Java_com_mireren_rtsp_RtspClass_getStreamUrl(JNIEnv *env, jclass cls, jint n)
{
    struct lan lan;
    char url[256] = "";
    if (n == 0 && current_camera(env, &lan)) {
        stream_url(&lan.cam[current], url, sizeof(url));
    }
    return (*env)->NewStringUTF(env, url);
}

static void put(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *value)
{
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"), s);
}

/* Adds the current camera's one stream to rtspData.rtspStreamData. */
JNIEXPORT jobject JNICALL Java_com_mireren_rtsp_RtspClass_getUrl(JNIEnv *env, jclass cls, jobject rtspData)
{
    struct lan lan;
    char text[256];
    if (rtspData == NULL || !current_camera(env, &lan)) {
        return rtspData;
    }
    struct camera *c = &lan.cam[current];
    jclass streamClass = (*env)->FindClass(env, "com/mireren/rtsp/RtspStreamData");
    jobject stream = (*env)->NewObject(env, streamClass, (*env)->GetMethodID(env, streamClass, "<init>", "()V"));
    stream_url(c, text, sizeof(text));
    put(env, streamClass, stream, "strUrl", text);
    snprintf(text, sizeof(text), "%d", c->width);
    put(env, streamClass, stream, "strWidth", text);
    snprintf(text, sizeof(text), "%d", c->height);
    put(env, streamClass, stream, "strHeight", text);
    put(env, streamClass, stream, "strEncoding", "H264");
    jclass dataClass = (*env)->GetObjectClass(env, rtspData);
    jobject list = (*env)->GetObjectField(env, rtspData,
            (*env)->GetFieldID(env, dataClass, "rtspStreamData", "Ljava/util/ArrayList;"));
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), stream);
    return rtspData;
}

static void get(JNIEnv *env, jobject obj, const char *name, char *out, size_t size)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jstr(env, (jstring) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;")), out, size);
}

/* The current camera takes um.userName and um.passWord. */
JNIEXPORT jstring JNICALL Java_com_mireren_rtsp_RtspClass_ModifyUser(JNIEnv *env, jclass cls, jobject um)
{
    struct lan lan;
    if (um == NULL || !current_camera(env, &lan)) {
        return (*env)->NewStringUTF(env, "");
    }
    struct camera *c = &lan.cam[current];
    get(env, um, "userName", c->user, sizeof(c->user));
    get(env, um, "passWord", c->pass, sizeof(c->pass));
    lan_save(&lan);
    return (*env)->NewStringUTF(env, "OK");
}

/* 2: factory restore of the current camera, which becomes inactive; other codes change nothing. */
JNIEXPORT jstring JNICALL Java_com_mireren_rtsp_RtspClass_DevMaintenance(JNIEnv *env, jclass cls, jint n)
{
    struct lan lan;
    if (n != 2 || !current_camera(env, &lan)) {
        return (*env)->NewStringUTF(env, "");
    }
    lan.cam[current].activated = 1;
    lan_save(&lan);
    return (*env)->NewStringUTF(env, "OK");
}
