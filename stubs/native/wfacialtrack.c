/*
 * Stand-in for the native face finder (libwfacialtrack): plain image analysis, not the vendor's
 * tracker. A face is a large skin-coloured region of the picture; its marks are the edges of the
 * skin along the face box and the darkest point of each eye box.
 */
#include "bitmap_jni.h"
#include "skin.h"

#define MAX_FACES 4

static int is_skin_px(jint c)
{
	int cb, cr;
	rgb_chroma(PX_R(c), PX_G(c), PX_B(c), &cb, &cr);
	return PX_A(c) > 128 && skin_chroma(cb, cr);
}

JNIEXPORT jintArray JNICALL Java_com_ixtanex_hz_selfportrait_detect_FaceDetect_nativeFindFaces(
		JNIEnv *env, jclass cls, jobject bmp)
{
	int w, h;
	jint *px = bmp_get(env, bmp, &w, &h);
	int step = (w > h ? w : h) / 200;
	if (step < 1)
		step = 1;
	int sw = w / step, sh = h / step;
	unsigned char *mask = malloc((size_t) sw * sh);
	for (int y = 0; y < sh; y++)
		for (int x = 0; x < sw; x++)
			mask[y * sw + x] = is_skin_px(px[(y * step) * w + x * step]);
	free(px);
	int n;
	struct region *r = regions(mask, sw, sh, NULL, MAX_FACES, &n);
	free(mask);
	int min = sw * sh / 100;
	if (min < 16)
		min = 16;
	int boxes[MAX_FACES * 4], count = 0;
	for (int i = 0; i < n; i++) {
		if (r[i].area < min || r[i].area * 10 < r[0].area * 3)
			break;
		boxes[count * 4] = r[i].left * step;
		boxes[count * 4 + 1] = r[i].top * step;
		boxes[count * 4 + 2] = r[i].right * step < w ? r[i].right * step : w;
		boxes[count * 4 + 3] = r[i].bottom * step < h ? r[i].bottom * step : h;
		count++;
	}
	free(r);
	return count ? int_array(env, boxes, count * 4) : NULL;
}

/* Points on the skin's edge at ten rows of the box: down the left side, then up the right. */
JNIEXPORT jintArray JNICALL Java_com_ixtanex_hz_selfportrait_detect_FacialMarksTrack_nativeOutline(
		JNIEnv *env, jclass cls, jobject bmp, jint l, jint t, jint r, jint b)
{
	int w, h;
	jint *px = bmp_get(env, bmp, &w, &h);
	int left[10][2], right[10][2], n = 0;
	if (l < 0) l = 0;
	if (t < 0) t = 0;
	if (r > w) r = w;
	if (b > h) b = h;
	for (int i = 0; i < 10 && b > t; i++) {
		int y = t + (b - t - 1) * i / 9;
		int x0 = -1, x1 = -1;
		for (int x = l; x < r; x++) {
			if (is_skin_px(px[y * w + x])) {
				if (x0 < 0)
					x0 = x;
				x1 = x;
			}
		}
		if (x0 >= 0) {
			left[n][0] = x0;
			left[n][1] = y;
			right[n][0] = x1;
			right[n][1] = y;
			n++;
		}
	}
	free(px);
	int out[40], k = 0;
	for (int i = 0; i < n; i++) {
		out[k++] = left[i][0];
		out[k++] = left[i][1];
	}
	for (int i = n - 1; i >= 0; i--) {
		out[k++] = right[i][0];
		out[k++] = right[i][1];
	}
	return int_array(env, out, k);
}

/* The darkest point of each of the two eye boxes (left, top, right, bottom each). */
JNIEXPORT jintArray JNICALL Java_com_ixtanex_hz_selfportrait_detect_FacialMarksTrack_nativePupils(
		JNIEnv *env, jclass cls, jobject bmp, jintArray boxes)
{
	int w, h, box[8], out[4];
	jint *px = bmp_get(env, bmp, &w, &h);
	(*env)->GetIntArrayRegion(env, boxes, 0, 8, box);
	for (int e = 0; e < 2; e++) {
		int *bx = box + e * 4, best = 1 << 30;
		out[e * 2] = (bx[0] + bx[2]) / 2;
		out[e * 2 + 1] = (bx[1] + bx[3]) / 2;
		for (int y = bx[1] < 0 ? 0 : bx[1]; y < bx[3] && y < h; y++) {
			for (int x = bx[0] < 0 ? 0 : bx[0]; x < bx[2] && x < w; x++) {
				jint c = px[y * w + x];
				int luma = 77 * PX_R(c) + 150 * PX_G(c) + 29 * PX_B(c);
				if (luma < best) {
					best = luma;
					out[e * 2] = x;
					out[e * 2 + 1] = y;
				}
			}
		}
	}
	free(px);
	return int_array(env, out, 4);
}
