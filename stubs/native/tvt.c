/*
 * Stand-in for the device's libtvt (com.hello.jnitest.Myclass): camera discovery and network
 * setting on the camera LAN of devices.h. It opens no socket.
 */
#include "devices.h"

static jobject callback = NULL;
static char search_from[FIELD];

JNIEXPORT void JNICALL Java_com_hello_jnitest_Myclass_setUpdateTimeCallback(JNIEnv *env, jclass cls, jobject cb)
{
    if (callback != NULL) {
        (*env)->DeleteGlobalRef(env, callback);
    }
    callback = cb == NULL ? NULL : (*env)->NewGlobalRef(env, cb);
}

JNIEXPORT void JNICALL Java_com_hello_jnitest_Myclass_DiscoverIp(JNIEnv *env, jclass cls, jstring localIp)
{
    jstr(env, localIp, search_from, sizeof(search_from));
}

static void set_string(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *value)
{
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, id, s);
    (*env)->DeleteLocalRef(env, s);
}

/* Hands each camera of the file, as a DevListInfo, to the callback's updateTime. */
JNIEXPORT void JNICALL Java_com_hello_jnitest_Myclass_JavaCallJniRefresh(JNIEnv *env, jclass cls)
{
    struct lan lan;
    if (callback == NULL) {
        return;
    }
    lan_load(env, &lan);
    jclass info = (*env)->FindClass(env, "com/hello/jnitest/DevInfo/DevListInfo");
    jmethodID init = (*env)->GetMethodID(env, info, "<init>", "()V");
    jmethodID update = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "updateTime", "(Ljava/lang/Object;)V");
    for (int i = 0; i < lan.count; i++) {
        struct camera *c = &lan.cam[i];
        jobject dev = (*env)->NewObject(env, info, init);
        (*env)->SetIntField(env, dev, (*env)->GetFieldID(env, info, "index", "I"), i);
        (*env)->SetIntField(env, dev, (*env)->GetFieldID(env, info, "isActivate", "I"), c->activated);
        set_string(env, info, dev, "ipAddr", c->ip);
        set_string(env, info, dev, "macAddr", c->mac);
        set_string(env, info, dev, "GateWayAddr", c->gate);
        set_string(env, info, dev, "SubMaskAddr", c->mask);
        (*env)->CallVoidMethod(env, callback, update, dev);
        (*env)->DeleteLocalRef(env, dev);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }
}

/* The camera at that index takes the new ip, mask and gateway when user and password are its own. */
JNIEXPORT void JNICALL Java_com_hello_jnitest_Myclass_SetNetworkSetting(JNIEnv *env, jclass cls, jint index,
        jstring user, jstring password, jstring ip, jstring mask, jstring gate)
{
    struct lan lan;
    char u[FIELD], p[FIELD];
    if (index < 0 || index >= lan_load(env, &lan)) {
        return;
    }
    struct camera *c = &lan.cam[index];
    jstr(env, user, u, sizeof(u));
    jstr(env, password, p, sizeof(p));
    if (strcmp(u, c->user) != 0 || strcmp(p, c->pass) != 0) {
        return;
    }
    jstr(env, ip, c->ip, sizeof(c->ip));
    jstr(env, mask, c->mask, sizeof(c->mask));
    jstr(env, gate, c->gate, sizeof(c->gate));
    lan_save(&lan);
}
