/*
 * Stand-in for the native preview analysis (libself_portrait_jni): plain image analysis of NV21
 * camera frames, not the vendor's detector. Faces are the large skin-coloured regions; a smile is
 * a face whose mouth area shows enough bright, colourless pixels (teeth); a gesture is another,
 * smaller skin region beside the face (a hand).
 */
#include <jni.h>
#include "skin.h"

#define MAX_REGIONS 8

/*
 * Returns, in frame pixels: the face count and each face's box (left, top, right, bottom), a
 * smile flag, then the gesture count and each gesture's box.
 */
JNIEXPORT jintArray JNICALL Java_com_ixtanex_hz_selfportrait_detect_DetectEngine_nativeAnalyze(
		JNIEnv *env, jclass cls, jbyteArray nv21, jint w, jint h, jint type)
{
	jbyte *f = (*env)->GetByteArrayElements(env, nv21, NULL);
	const unsigned char *y = (const unsigned char *) f;
	const unsigned char *vu = y + w * h;
	int cw = w / 2, ch = h / 2;
	unsigned char *mask = malloc((size_t) cw * ch);
	for (int j = 0; j < ch; j++)
		for (int i = 0; i < cw; i++)
			mask[j * cw + i] = skin_chroma(vu[j * w + i * 2 + 1], vu[j * w + i * 2]);
	int n;
	struct region *r = regions(mask, cw, ch, NULL, MAX_REGIONS, &n);
	int min = cw * ch / 100 > 8 ? cw * ch / 100 : 8;
	int out[2 + MAX_REGIONS * 8 + 2], k = 0;
	int faces = (n > 0 && r[0].area >= min) ? 1 : 0;
	out[k++] = faces;
	if (faces) {
		out[k++] = r[0].left * 2;
		out[k++] = r[0].top * 2;
		out[k++] = r[0].right * 2;
		out[k++] = r[0].bottom * 2;
	}
	/* smile: bright pixels of neutral colour in the lower middle of the face */
	int smile = 0;
	if (faces) {
		int x0 = r[0].left + (r[0].right - r[0].left) / 4;
		int x1 = r[0].right - (r[0].right - r[0].left) / 4;
		int y0 = r[0].top + (r[0].bottom - r[0].top) * 3 / 5;
		int y1 = r[0].bottom - (r[0].bottom - r[0].top) / 10;
		int teeth = 0, all = 0;
		for (int j = y0; j < y1; j++) {
			for (int i = x0; i < x1; i++) {
				int v = vu[j * w + i * 2], u = vu[j * w + i * 2 + 1];
				all++;
				if (y[(j * 2) * w + i * 2] > 170 && abs(u - 128) < 16 && abs(v - 128) < 16)
					teeth++;
			}
		}
		smile = all > 0 && teeth * 20 > all;
	}
	out[k++] = smile;
	int gk = k++, gestures = 0;
	for (int i = 1; i < n && faces; i++) {
		if (r[i].area < min || r[i].area * 5 < r[0].area)
			continue;
		out[k++] = r[i].left * 2;
		out[k++] = r[i].top * 2;
		out[k++] = r[i].right * 2;
		out[k++] = r[i].bottom * 2;
		gestures++;
	}
	out[gk] = gestures;
	free(r);
	free(mask);
	(*env)->ReleaseByteArrayElements(env, nv21, f, JNI_ABORT);
	jintArray res = (*env)->NewIntArray(env, k);
	(*env)->SetIntArrayRegion(env, res, 0, k, out);
	return res;
}
