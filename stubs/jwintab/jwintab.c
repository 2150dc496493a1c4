/*
 * Stand-in for libjwintab64, the native tablet driver that as.Jwintab loads. Its packets come from
 * the text file named by the environment variable JWINTAB_PACKETS, one a line:
 * pen x, pen y, button, pressure, in tablet units (0 to RANGE on each axis, y upwards).
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o liblibjwintab64.so jwintab.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define RANGE 32767

static FILE *packets = NULL;

/* The pen's range (min x, max x, min y, max y), then the contexts' extents. */
JNIEXPORT jint JNICALL Java_as_Jwintab_query(JNIEnv *env, jclass cls, jintArray values)
{
    jint v[18] = { 0, RANGE, 0, RANGE, 0, 0, RANGE, RANGE, 0, 0, RANGE, RANGE, 0, 0, RANGE, RANGE, 0, 0 };
    if ((*env)->GetArrayLength(env, values) < 18)
        return 0;
    (*env)->SetIntArrayRegion(env, values, 0, 18, v);
    return 1;
}

JNIEXPORT jint JNICALL Java_as_Jwintab_open(JNIEnv *env, jclass cls, jintArray values,
                                            jboolean overlap, jboolean relative)
{
    const char *name = getenv("JWINTAB_PACKETS");
    if (packets != NULL)
        fclose(packets);
    packets = name == NULL ? NULL : fopen(name, "r");
    return packets != NULL ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_as_Jwintab_close(JNIEnv *env, jclass cls)
{
    if (packets != NULL)
        fclose(packets);
    packets = NULL;
    return 1;
}

/* 1 with the next packet in values (x, y, button, -, -, pressure), 0 when there is none. */
JNIEXPORT jint JNICALL Java_as_Jwintab_getPacket(JNIEnv *env, jclass cls, jintArray values)
{
    int x, y, button, pressure;
    jint v[6];
    if (packets == NULL)
        return -1;
    if (fscanf(packets, "%d %d %d %d", &x, &y, &button, &pressure) != 4)
        return 0;
    v[0] = x; v[1] = y; v[2] = button; v[3] = 0; v[4] = 0; v[5] = pressure;
    (*env)->SetIntArrayRegion(env, values, 0, 6, v);
    return 1;
}

JNIEXPORT jboolean JNICALL Java_as_Jwintab_overlap(JNIEnv *env, jclass cls, jboolean clear)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_as_Jwintab_enable(JNIEnv *env, jclass cls, jboolean enable)
{
    return JNI_TRUE;
}
