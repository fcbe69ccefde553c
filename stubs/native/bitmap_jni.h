/*
 * Part of the native stand-ins: reading and writing an android.graphics.Bitmap's ARGB pixels by
 * calling its Java methods (getWidth, getHeight, getPixels, setPixels), as there is no NDK here.
 */
#ifndef BITMAP_JNI_H
#define BITMAP_JNI_H

#include <jni.h>
#include <stdlib.h>

static void bmp_size(JNIEnv *env, jobject bmp, int *w, int *h)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	*w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	*h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
}

/* The pixels as ARGB ints, row by row, in a buffer the caller frees. */
static jint *bmp_get(JNIEnv *env, jobject bmp, int *w, int *h)
{
	bmp_size(env, bmp, w, h);
	jclass c = (*env)->GetObjectClass(env, bmp);
	jintArray arr = (*env)->NewIntArray(env, *w * *h);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
			arr, 0, *w, 0, 0, *w, *h);
	jint *px = malloc(sizeof(jint) * (size_t) *w * *h);
	(*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
	(*env)->DeleteLocalRef(env, arr);
	return px;
}

/* Writes w x h ARGB pixels into the bitmap, which must be at least that large. */
static void bmp_set(JNIEnv *env, jobject bmp, const jint *px, int w, int h)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	jintArray arr = (*env)->NewIntArray(env, w * h);
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
}

static jintArray int_array(JNIEnv *env, const int *v, int n)
{
	jintArray arr = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, arr, 0, n, v);
	return arr;
}

#define PX_R(c) (((c) >> 16) & 0xff)
#define PX_G(c) (((c) >> 8) & 0xff)
#define PX_B(c) ((c) & 0xff)
#define PX_A(c) (((unsigned) (c) >> 24) & 0xff)
#define PX_ARGB(a, r, g, b) ((jint) (((unsigned) (a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

#endif
