/*
 * Stand-in for the camera LAN that libtvt and libGetRtspUrl reach on the device: the cameras are
 * the lines of a text file whose path is the Java system property "ipc.devices", read at each
 * call. One camera a line, '#' starts a comment:
 *   <mac> <ip> <mask> <gateway> <activated 0|1> <user> <password> <width>x<height>
 * Changes are written back to the file; other lines are kept as they are.
 */
#ifndef IPC_DEVICES_H
#define IPC_DEVICES_H

#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_LINES 64
#define FIELD 64

struct camera {
    char mac[FIELD], ip[FIELD], mask[FIELD], gate[FIELD];
    int activated;
    char user[FIELD], pass[FIELD];
    int width, height;
};

struct lan {
    char path[1024];
    int lines;
    char raw[MAX_LINES][256];
    int is_camera[MAX_LINES];
    struct camera cam[MAX_LINES];
    int count;             /* cameras in the file */
    int line_of[MAX_LINES]; /* camera n stands on line line_of[n] */
};

static void devices_path(JNIEnv *env, char *out, size_t size)
{
    out[0] = 0;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "ipc.devices");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (value != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", s);
        (*env)->ReleaseStringUTFChars(env, value, s);
    }
}

/* Reads the devices file into lan; returns the number of cameras (0 when it cannot be read). */
static int lan_load(JNIEnv *env, struct lan *lan)
{
    memset(lan, 0, sizeof(*lan));
    devices_path(env, lan->path, sizeof(lan->path));
    FILE *f = fopen(lan->path, "r");
    if (f == NULL) {
        return 0;
    }
    while (lan->lines < MAX_LINES && fgets(lan->raw[lan->lines], sizeof(lan->raw[0]), f) != NULL) {
        char *line = lan->raw[lan->lines];
        line[strcspn(line, "\r\n")] = 0;
        struct camera *c = &lan->cam[lan->count];
        if (line[0] != '#' && sscanf(line, "%63s %63s %63s %63s %d %63s %63s %dx%d", c->mac, c->ip,
                                     c->mask, c->gate, &c->activated, c->user, c->pass,
                                     &c->width, &c->height) == 9) {
            lan->is_camera[lan->lines] = 1;
            lan->line_of[lan->count++] = lan->lines;
        }
        lan->lines++;
    }
    fclose(f);
    return lan->count;
}

static void lan_save(struct lan *lan)
{
    FILE *f = fopen(lan->path, "w");
    if (f == NULL) {
        return;
    }
    for (int i = 0, n = 0; i < lan->lines; i++) {
        if (lan->is_camera[i]) {
            struct camera *c = &lan->cam[n++];
            fprintf(f, "%s %s %s %s %d %s %s %dx%d\n", c->mac, c->ip, c->mask, c->gate, c->activated,
                    c->user, c->pass, c->width, c->height);
        } else {
            fprintf(f, "%s\n", lan->raw[i]);
        }
    }
    fclose(f);
}

/* Copies a Java string into out ("" for null). */
static void jstr(JNIEnv *env, jstring s, char *out, size_t size)
{
    out[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static int lan_find_ip(struct lan *lan, const char *ip)
{
    for (int i = 0; i < lan->count; i++) {
        if (strcmp(lan->cam[i].ip, ip) == 0) {
            return i;
        }
    }
    return -1;
}

#endif
