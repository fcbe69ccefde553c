/*
 * Stand-in for the native makeup engine (libmakeupengine): plain pixel effects, not the vendor's
 * beautifier. ReplaceImage keeps its own copy of the picture and the face, with no effects set;
 * each render starts again from that copy, so effects never stack. Every effect works on the
 * face (or on the whole picture when no eyes were given) and grows with its intensity, 0 to 100.
 */
#include <string.h>
#include "bitmap_jni.h"

#define TYPES 16

static jint *src = NULL;
static int sw, sh;
static int has_face, has_eyes;
static int fl, ft, fr, fb;
static int ex[2], ey[2], mx, my;
static int params[TYPES];

static int clamp(int v, int lo, int hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

static int field(JNIEnv *env, jobject o, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, o);
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
}

static jobject element(JNIEnv *env, jobjectArray arr, int i)
{
	if (!arr || (*env)->GetArrayLength(env, arr) <= i)
		return NULL;
	return (*env)->GetObjectArrayElement(env, arr, i);
}

/* 1 in the middle of the face box, falling to 0 at its edge; 1 everywhere without eyes. */
static float face_weight(int x, int y)
{
	if (!has_eyes)
		return 1.0f;
	float rx = (fr - fl) / 2.0f, ry = (fb - ft) / 2.0f;
	float dx = (x - (fl + fr) / 2.0f) / rx, dy = (y - (ft + fb) / 2.0f) / ry;
	float d = 1.0f - (dx * dx + dy * dy);
	return d > 0 ? (d > 0.5f ? 1.0f : d * 2) : 0;
}

static jint sample(const jint *px, float x, float y)
{
	return px[clamp((int) (y + 0.5f), 0, sh - 1) * sw + clamp((int) (x + 0.5f), 0, sw - 1)];
}

static jint lighten(jint c, float amount)
{
	int r = PX_R(c), g = PX_G(c), b = PX_B(c);
	r += (int) ((255 - r) * amount);
	g += (int) ((255 - g) * amount);
	b += (int) ((255 - b) * amount);
	return PX_ARGB(PX_A(c), clamp(r, 0, 255), clamp(g, 0, 255), clamp(b, 0, 255));
}

static void whole_face(jint *buf, int type, float k)
{
	int x0 = clamp(fl, 0, sw), x1 = clamp(fr, 0, sw), y0 = clamp(ft, 0, sh), y1 = clamp(fb, 0, sh);
	jint *blur = NULL;
	if (type == 3) {
		/* a 7 x 7 box blur of each channel */
		int rad = 3;
		blur = malloc(sizeof(jint) * (size_t) sw * sh);
		memcpy(blur, buf, sizeof(jint) * (size_t) sw * sh);
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int j = -rad; j <= rad; j += 1)
					for (int i = -rad; i <= rad; i += 1) {
						jint c = buf[clamp(y + j, 0, sh - 1) * sw + clamp(x + i, 0, sw - 1)];
						r += PX_R(c);
						g += PX_G(c);
						b += PX_B(c);
						n++;
					}
				blur[y * sw + x] = PX_ARGB(PX_A(buf[y * sw + x]), r / n, g / n, b / n);
			}
		}
	}
	for (int y = y0; y < y1; y++) {
		for (int x = x0; x < x1; x++) {
			float wt = face_weight(x, y) * k;
			if (wt <= 0)
				continue;
			jint c = buf[y * sw + x];
			int r = PX_R(c), g = PX_G(c), b = PX_B(c);
			if (type == 1) {
				r += (int) ((255 - r) * 0.25f * wt);
				g -= (int) (g * 0.05f * wt);
			} else if (type == 2) {
				c = lighten(c, 0.45f * wt);
				r = PX_R(c);
				g = PX_G(c);
				b = PX_B(c);
			} else if (type == 3) {
				jint s = blur[y * sw + x];
				r += (int) ((PX_R(s) - r) * wt);
				g += (int) ((PX_G(s) - g) * wt);
				b += (int) ((PX_B(s) - b) * wt);
			}
			buf[y * sw + x] = PX_ARGB(PX_A(c), clamp(r, 0, 255), clamp(g, 0, 255), clamp(b, 0, 255));
		}
	}
	free(blur);
}

/* The lower half of the face drawn narrower, more so towards the chin. */
static void trim_face(jint *buf, const jint *from, float k)
{
	float cx = (fl + fr) / 2.0f;
	int cy = (ft + fb) / 2;
	for (int y = clamp(cy, 0, sh); y < clamp(fb, 0, sh); y++) {
		float s = k * 0.18f * (y - cy) / (float) (fb - cy);
		for (int x = clamp(fl, 0, sw); x < clamp(fr, 0, sw); x++)
			buf[y * sw + x] = sample(from, cx + (x - cx) * (1 + s), y);
	}
}

/* Each eye drawn larger, its middle magnified most. */
static void enlarge_eyes(jint *buf, const jint *from, float k)
{
	float rad = (fr - fl) / 7.0f;
	for (int e = 0; e < 2; e++) {
		for (int y = clamp(ey[e] - (int) rad, 0, sh); y < clamp(ey[e] + (int) rad, 0, sh); y++) {
			for (int x = clamp(ex[e] - (int) rad, 0, sw); x < clamp(ex[e] + (int) rad, 0, sw); x++) {
				float dx = x - ex[e], dy = y - ey[e], d = (dx * dx + dy * dy) / (rad * rad);
				if (d >= 1)
					continue;
				float f = 1 - k * 0.35f * (1 - d);
				buf[y * sw + x] = sample(from, ex[e] + dx * f, ey[e] + dy * f);
			}
		}
	}
}

/* Eye bags (7) and dark circles (8) lightened below the eyes; eye shine (9) on the eyes. */
static void eye_area(jint *buf, int type, float k)
{
	int rad = (fr - fl) / 7;
	for (int e = 0; e < 2; e++) {
		int y0 = type == 7 ? ey[e] + rad / 2 : (type == 8 ? ey[e] + rad / 3 : ey[e] - rad / 2);
		int y1 = type == 7 ? ey[e] + 3 * rad / 2 : (type == 8 ? ey[e] + rad : ey[e] + rad / 2);
		for (int y = clamp(y0, 0, sh); y < clamp(y1, 0, sh); y++) {
			for (int x = clamp(ex[e] - rad, 0, sw); x < clamp(ex[e] + rad, 0, sw); x++) {
				jint c = buf[y * sw + x];
				if (type == 9) {
					int r = PX_R(c), g = PX_G(c), b = PX_B(c);
					float f = 0.6f * k;
					buf[y * sw + x] = PX_ARGB(PX_A(c), clamp(r + (int) ((r - 128) * f), 0, 255),
							clamp(g + (int) ((g - 128) * f), 0, 255),
							clamp(b + (int) ((b - 128) * f), 0, 255));
				} else {
					buf[y * sw + x] = lighten(c, (type == 7 ? 0.35f : 0.3f) * k);
				}
			}
		}
	}
}

static int render(JNIEnv *env, jobject bm)
{
	int w, h;
	bmp_size(env, bm, &w, &h);
	if (!src || w != sw || h != sh)
		return -1;
	jint *buf = malloc(sizeof(jint) * (size_t) sw * sh);
	memcpy(buf, src, sizeof(jint) * (size_t) sw * sh);
	if (has_face) {
		if (has_eyes && params[4] > 0) {
			jint *from = malloc(sizeof(jint) * (size_t) sw * sh);
			memcpy(from, buf, sizeof(jint) * (size_t) sw * sh);
			trim_face(buf, from, params[4] / 100.0f);
			free(from);
		}
		if (has_eyes && params[5] > 0) {
			jint *from = malloc(sizeof(jint) * (size_t) sw * sh);
			memcpy(from, buf, sizeof(jint) * (size_t) sw * sh);
			enlarge_eyes(buf, from, params[5] / 100.0f);
			free(from);
		}
		int order[3] = { 3, 2, 1 };
		for (int i = 0; i < 3; i++)
			if (params[order[i]] > 0)
				whole_face(buf, order[i], params[order[i]] / 100.0f);
		for (int t = 7; t <= 9; t++)
			if (has_eyes && params[t] > 0)
				eye_area(buf, t, params[t] / 100.0f);
	}
	bmp_set(env, bm, buf, sw, sh);
	free(buf);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_Init(
		JNIEnv *env, jclass cls)
{
	memset(params, 0, sizeof(params));
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_UnInit(
		JNIEnv *env, jclass cls)
{
	free(src);
	src = NULL;
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_ResetParameter(
		JNIEnv *env, jclass cls)
{
	memset(params, 0, sizeof(params));
}

JNIEXPORT jint JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_SetParameter(
		JNIEnv *env, jclass cls, jobject feature)
{
	int type = field(env, feature, "type");
	if (type < 0 || type >= TYPES)
		return -1;
	params[type] = clamp(field(env, feature, "intensity"), 0, 100);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_TakeEffect(
		JNIEnv *env, jclass cls, jobject bm)
{
	return render(env, bm);
}

JNIEXPORT jint JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_ManageImgae(
		JNIEnv *env, jclass cls, jobject bm, jobject feature)
{
	if (Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_SetParameter(env, cls, feature))
		return -1;
	return render(env, bm);
}

/*
 * The callers pass the face count, the face box, both eye centres (leftEye) and the mouth centre
 * (rightEye); any of them may be missing. Eyes at (0, 0) count as missing.
 */
JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_ReplaceImage(
		JNIEnv *env, jclass cls, jobject bm, jintArray faceNum, jobjectArray faceRect,
		jobjectArray eyes, jobjectArray mouth, jintArray marks, jintArray eyeMarks, jboolean flip)
{
	free(src);
	src = bmp_get(env, bm, &sw, &sh);
	memset(params, 0, sizeof(params));
	int count = 0;
	if (faceNum && (*env)->GetArrayLength(env, faceNum) > 0)
		(*env)->GetIntArrayRegion(env, faceNum, 0, 1, &count);
	jobject rect = count > 0 ? element(env, faceRect, 0) : NULL;
	has_face = rect != NULL;
	has_eyes = 0;
	if (!has_face)
		return;
	fl = field(env, rect, "left");
	ft = field(env, rect, "top");
	fr = field(env, rect, "right");
	fb = field(env, rect, "bottom");
	jobject e0 = element(env, eyes, 0), e1 = element(env, eyes, 1), m = element(env, mouth, 0);
	if (e0 && e1) {
		ex[0] = field(env, e0, "x");
		ey[0] = field(env, e0, "y");
		ex[1] = field(env, e1, "x");
		ey[1] = field(env, e1, "y");
		has_eyes = ex[0] || ey[0] || ex[1] || ey[1];
	}
	if (m) {
		mx = field(env, m, "x");
		my = field(env, m, "y");
	}
}
