/*
 * Stand-in for the native GL preview renderer (libglrenderer_jni): no GL drawing happens here.
 * Each handle keeps what it is given (the filter, the latest NV21 frame, the orientation, the
 * faces, the parameters) and counts its frames and draws, under a lock, since the faces arrive
 * from the detector's thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 4
#define MAX_FACES 8
#define PARAMS 16

struct renderer {
	int filter;
	unsigned char *frame;
	int frame_w, frame_h, frames, draws, processed;
	int rot[3];
	int faces[MAX_FACES * 4], face_count;
	int params[PARAMS];
};

static struct renderer *slots[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct renderer *get(int handle)
{
	return handle > 0 && handle <= SLOTS ? slots[handle - 1] : NULL;
}

#define FN(name) Java_com_ixtanex_hz_selfportrait_camera_GLRenderer_##name

JNIEXPORT jint JNICALL FN(create)(JNIEnv *env, jclass cls, jint filter)
{
	pthread_mutex_lock(&lock);
	int handle = 0;
	for (int i = 0; i < SLOTS && !handle; i++) {
		if (!slots[i]) {
			slots[i] = calloc(1, sizeof(struct renderer));
			slots[i]->filter = filter;
			handle = i + 1;
		}
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

JNIEXPORT void JNICALL FN(destroy)(JNIEnv *env, jclass cls, jint handle)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r) {
		free(r->frame);
		free(r);
		slots[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setPreviewFrame)(JNIEnv *env, jclass cls, jint handle, jbyteArray yuv,
		jint w, jint h)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r && yuv) {
		int size = w * h * 3 / 2;
		if (r->frame_w != w || r->frame_h != h) {
			free(r->frame);
			r->frame = malloc(size);
			r->frame_w = w;
			r->frame_h = h;
		}
		(*env)->GetByteArrayRegion(env, yuv, 0, size, (jbyte *) r->frame);
		r->frames++;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(processPreviewFrame)(JNIEnv *env, jclass cls, jint handle)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r)
		r->processed = r->frames;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(draw)(JNIEnv *env, jclass cls, jint handle, jint w, jint h)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r)
		r->draws++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setDisplayOrientation)(JNIEnv *env, jclass cls, jint handle, jint x,
		jint y, jint z)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r) {
		r->rot[0] = x;
		r->rot[1] = y;
		r->rot[2] = z;
	}
	pthread_mutex_unlock(&lock);
}

static void store_faces(JNIEnv *env, struct renderer *r, jobjectArray faces)
{
	r->face_count = 0;
	int n = faces ? (*env)->GetArrayLength(env, faces) : 0;
	for (int i = 0; i < n && i < MAX_FACES; i++) {
		jobject f = (*env)->GetObjectArrayElement(env, faces, i);
		if (!f)
			continue;
		jclass c = (*env)->GetObjectClass(env, f);
		const char *names[4] = { "left", "top", "right", "bottom" };
		for (int k = 0; k < 4; k++)
			r->faces[r->face_count * 4 + k] = (*env)->GetIntField(env, f,
					(*env)->GetFieldID(env, c, names[k], "I"));
		r->face_count++;
	}
}

JNIEXPORT void JNICALL FN(setFaces)(JNIEnv *env, jclass cls, jint handle, jobjectArray faces,
		jbyteArray yuv)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r)
		store_faces(env, r, faces);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(applyBitmap)(JNIEnv *env, jclass cls, jint handle, jobject bmp,
		jobjectArray faces)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r)
		store_faces(env, r, faces);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setParameter)(JNIEnv *env, jclass cls, jint handle, jint param,
		jint value)
{
	pthread_mutex_lock(&lock);
	struct renderer *r = get(handle);
	if (r && param >= 0 && param < PARAMS)
		r->params[param] = value;
	pthread_mutex_unlock(&lock);
}
