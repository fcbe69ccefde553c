/*
 * Stand-in for the native smart cut (libsmart_cut_jni): a plain colour classifier, not the
 * vendor's segmentation. Strokes mark foreground and background on a quarter-size picture;
 * every other pixel goes to whichever of the two has the nearer colour (with no background
 * stroke yet, the picture's border counts as background, and a colour found on both goes to the
 * side that holds the larger share of it). Each cut is a step that undo and redo
 * move through; contours are the outlines of the foreground in picture pixels.
 */
#include <string.h>
#include "bitmap_jni.h"
#include "skin.h"

#define SLOTS 8
#define HISTORY 32
#define BINS 4096
#define MASK_COLOR 0xFF93E9FF

struct cut {
	int w, h, qw, qh;
	jint *src;
	unsigned char *mask, *seeds;
	unsigned char *hist_mask[HISTORY], *hist_seeds[HISTORY];
	int hist_n, hist_i;
};

static struct cut *slots[SLOTS];

static struct cut *get(int handle)
{
	return handle > 0 && handle <= SLOTS ? slots[handle - 1] : NULL;
}

static int bin(jint c)
{
	return ((PX_R(c) >> 4) << 8) | ((PX_G(c) >> 4) << 4) | (PX_B(c) >> 4);
}

static void clear_history(struct cut *s)
{
	for (int i = 0; i < s->hist_n; i++) {
		free(s->hist_mask[i]);
		free(s->hist_seeds[i]);
	}
	s->hist_n = 0;
	s->hist_i = -1;
}

/* Records the current mask and seeds as the newest step, dropping any steps undone before. */
static void push(struct cut *s)
{
	while (s->hist_n > s->hist_i + 1) {
		s->hist_n--;
		free(s->hist_mask[s->hist_n]);
		free(s->hist_seeds[s->hist_n]);
	}
	if (s->hist_n == HISTORY) {
		free(s->hist_mask[1]);
		free(s->hist_seeds[1]);
		memmove(s->hist_mask + 1, s->hist_mask + 2, sizeof(void *) * (HISTORY - 2));
		memmove(s->hist_seeds + 1, s->hist_seeds + 2, sizeof(void *) * (HISTORY - 2));
		s->hist_n--;
	}
	s->hist_mask[s->hist_n] = malloc((size_t) s->w * s->h);
	memcpy(s->hist_mask[s->hist_n], s->mask, (size_t) s->w * s->h);
	s->hist_seeds[s->hist_n] = malloc((size_t) s->qw * s->qh);
	memcpy(s->hist_seeds[s->hist_n], s->seeds, (size_t) s->qw * s->qh);
	s->hist_i = s->hist_n++;
}

static void restore(struct cut *s)
{
	memcpy(s->mask, s->hist_mask[s->hist_i], (size_t) s->w * s->h);
	memcpy(s->seeds, s->hist_seeds[s->hist_i], (size_t) s->qw * s->qh);
}

/* The picture with the background dimmed; the plain picture while nothing is cut. */
static void preview(JNIEnv *env, struct cut *s, jobject out)
{
	if (!memchr(s->mask, 1, (size_t) s->w * s->h)) {
		bmp_set(env, out, s->src, s->w, s->h);
		return;
	}
	jint *px = malloc(sizeof(jint) * (size_t) s->w * s->h);
	for (int i = 0; i < s->w * s->h; i++) {
		jint c = s->src[i];
		px[i] = s->mask[i] ? c : PX_ARGB(255, PX_R(c) * 35 / 100, PX_G(c) * 35 / 100,
				PX_B(c) * 35 / 100);
	}
	bmp_set(env, out, px, s->w, s->h);
	free(px);
}

static void start(struct cut *s)
{
	memset(s->mask, 0, (size_t) s->w * s->h);
	memset(s->seeds, 0, (size_t) s->qw * s->qh);
	clear_history(s);
	push(s);
}

JNIEXPORT jint JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_init(JNIEnv *env, jclass cls,
		jobject bmp)
{
	for (int i = 0; i < SLOTS; i++) {
		if (!slots[i]) {
			struct cut *s = calloc(1, sizeof(struct cut));
			s->src = bmp_get(env, bmp, &s->w, &s->h);
			s->qw = s->w / 4;
			s->qh = s->h / 4;
			s->mask = malloc((size_t) s->w * s->h);
			s->seeds = malloc((size_t) s->qw * s->qh);
			start(s);
			slots[i] = s;
			return i + 1;
		}
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_uninit(JNIEnv *env, jclass cls,
		jint handle)
{
	struct cut *s = get(handle);
	if (!s)
		return;
	clear_history(s);
	free(s->src);
	free(s->mask);
	free(s->seeds);
	free(s);
	slots[handle - 1] = NULL;
}

JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_reset(JNIEnv *env, jclass cls,
		jint handle, jobject out)
{
	struct cut *s = get(handle);
	if (!s)
		return;
	start(s);
	bmp_set(env, out, s->src, s->w, s->h);
}

/*
 * Stroke pixels in path: light grey (250) marks foreground, mid grey (128) background. isFirst 0
 * starts a new selection; otherwise the strokes add to the earlier ones.
 */
JNIEXPORT jboolean JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_doSmartCut(JNIEnv *env,
		jclass cls, jint handle, jobject path, jobject out, jint isFirst, jint mode,
		jboolean multithread)
{
	struct cut *s = get(handle);
	if (!s)
		return JNI_FALSE;
	int pw, ph;
	jint *p = bmp_get(env, path, &pw, &ph);
	if (isFirst == 0)
		memset(s->seeds, 0, (size_t) s->qw * s->qh);
	for (int y = 0; y < ph && y < s->qh; y++)
		for (int x = 0; x < pw && x < s->qw; x++)
			if (PX_A(p[y * pw + x]) > 0)
				s->seeds[y * s->qw + x] = PX_R(p[y * pw + x]) >= 190 ? 1 : 2;
	free(p);

	static int fg[BINS], bg[BINS];
	memset(fg, 0, sizeof(fg));
	memset(bg, 0, sizeof(bg));
	int nfg = 0, nbg = 0;
	for (int y = 0; y < s->qh; y++) {
		for (int x = 0; x < s->qw; x++) {
			int seed = s->seeds[y * s->qw + x];
			if (!seed)
				continue;
			int b = bin(s->src[(y * 4 + 2) * s->w + x * 4 + 2]);
			if (seed == 1)
				fg[b]++, nfg++;
			else
				bg[b]++, nbg++;
		}
	}
	if (nfg == 0)
		return JNI_FALSE;
	if (nbg == 0) {
		for (int x = 0; x < s->w; x += 2, nbg += 2) {
			bg[bin(s->src[x])]++;
			bg[bin(s->src[(s->h - 1) * s->w + x])]++;
		}
		for (int y = 0; y < s->h; y += 2, nbg += 2) {
			bg[bin(s->src[y * s->w])]++;
			bg[bin(s->src[y * s->w + s->w - 1])]++;
		}
		/* a colour on the border and under the strokes goes to the side that holds more of it */
		for (int b = 0; b < BINS; b++)
			if (fg[b] && bg[b]) {
				if ((long) fg[b] * nbg >= (long) bg[b] * nfg)
					bg[b] = 0;
				else
					fg[b] = 0;
			}
	}
	/* each colour bin goes to the side of the nearest marked bin */
	static int fgl[BINS], bgl[BINS];
	static unsigned char label[BINS];
	int nf = 0, nb = 0;
	for (int b = 0; b < BINS; b++) {
		if (fg[b])
			fgl[nf++] = b;
		if (bg[b])
			bgl[nb++] = b;
	}
	for (int b = 0; b < BINS; b++) {
		int best[2] = { 1 << 30, 1 << 30 };
		for (int side = 0; side < 2; side++) {
			int *list = side ? bgl : fgl, n = side ? nb : nf;
			for (int i = 0; i < n; i++) {
				int dr = (b >> 8) - (list[i] >> 8), dg = ((b >> 4) & 15) - ((list[i] >> 4) & 15),
						db = (b & 15) - (list[i] & 15);
				int d = dr * dr + dg * dg + db * db;
				if (d < best[side])
					best[side] = d;
			}
		}
		label[b] = best[0] <= best[1];
	}
	for (int i = 0; i < s->w * s->h; i++)
		s->mask[i] = label[bin(s->src[i])];
	for (int y = 0; y < s->qh * 4; y++)
		for (int x = 0; x < s->qw * 4; x++) {
			int seed = s->seeds[(y / 4) * s->qw + x / 4];
			if (seed)
				s->mask[y * s->w + x] = seed == 1;
		}
	push(s);
	preview(env, s, out);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_save(JNIEnv *env, jclass cls,
		jint handle, jobject out, jint effect)
{
	struct cut *s = get(handle);
	if (!s)
		return;
	jint *px = malloc(sizeof(jint) * (size_t) s->w * s->h);
	for (int i = 0; i < s->w * s->h; i++)
		px[i] = s->mask[i] ? (s->src[i] | (jint) 0xFF000000) : 0;
	bmp_set(env, out, px, s->w, s->h);
	free(px);
}

JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_undo(JNIEnv *env, jclass cls,
		jint handle, jobject out)
{
	struct cut *s = get(handle);
	if (!s || s->hist_i <= 0)
		return;
	s->hist_i--;
	restore(s);
	preview(env, s, out);
}

JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_redo(JNIEnv *env, jclass cls,
		jint handle, jobject out)
{
	struct cut *s = get(handle);
	if (!s || s->hist_i >= s->hist_n - 1)
		return;
	s->hist_i++;
	restore(s);
	preview(env, s, out);
}

JNIEXPORT jboolean JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_canUndo(JNIEnv *env,
		jclass cls, jint handle)
{
	struct cut *s = get(handle);
	return s && s->hist_i > 0;
}

JNIEXPORT jboolean JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_canRedo(JNIEnv *env,
		jclass cls, jint handle)
{
	struct cut *s = get(handle);
	return s && s->hist_i < s->hist_n - 1;
}

/* Follows the outline of the region that starts at start, clockwise (Moore neighbours). */
static int trace(const unsigned char *m, int w, int h, int start, int *pts, int max)
{
	static const int dx[8] = { -1, -1, 0, 1, 1, 1, 0, -1 };
	static const int dy[8] = { 0, -1, -1, -1, 0, 1, 1, 1 };
	int n = 0, c = start, back = 0;
	do {
		pts[n * 2] = c % w;
		pts[n * 2 + 1] = c / w;
		n++;
		int found = -1;
		for (int k = 1; k <= 8; k++) {
			int d = (back + k) % 8, x = c % w + dx[d], y = c / w + dy[d];
			if (x >= 0 && y >= 0 && x < w && y < h && m[y * w + x]) {
				int pd = (back + k - 1) % 8;
				int bx = c % w + dx[pd] - x, by = c / w + dy[pd] - y;
				for (int j = 0; j < 8; j++)
					if (dx[j] == bx && dy[j] == by)
						back = j;
				found = y * w + x;
				break;
			}
		}
		if (found < 0)
			break;
		c = found;
	} while (c != start && n < max);
	return n;
}

JNIEXPORT jobjectArray JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_getContour(JNIEnv *env,
		jclass cls, jint handle)
{
	struct cut *s = get(handle);
	if (!s)
		return NULL;
	int n, w = s->w, h = s->h;
	int *labels = malloc(sizeof(int) * (size_t) w * h);
	free(regions(s->mask, w, h, labels, 1 << 30, &n));
	int max = 4 * (w + h) + 16, *pts = malloc(sizeof(int) * 2 * max);
	jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[I"), NULL);
	int next = 1;
	for (int i = 0; i < w * h && next <= n; i++) {
		if (labels[i] == next) {
			int count = trace(s->mask, w, h, i, pts, max);
			jintArray arr = int_array(env, pts, count * 2);
			(*env)->SetObjectArrayElement(env, out, next - 1, arr);
			(*env)->DeleteLocalRef(env, arr);
			next++;
		}
	}
	free(pts);
	free(labels);
	return out;
}

JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_getImage(JNIEnv *env, jclass cls,
		jint handle, jobject bmp)
{
	struct cut *s = get(handle);
	if (s)
		bmp_set(env, bmp, s->src, s->w, s->h);
}

/* The trim screen's mask: clear over the foreground, opaque light blue over the background. */
JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_getMask(JNIEnv *env, jclass cls,
		jint handle, jobject mask)
{
	struct cut *s = get(handle);
	if (!s)
		return;
	jint *px = malloc(sizeof(jint) * (size_t) s->w * s->h);
	for (int i = 0; i < s->w * s->h; i++)
		px[i] = s->mask[i] ? 0 : (jint) MASK_COLOR;
	bmp_set(env, mask, px, s->w, s->h);
	free(px);
}

/* Takes the trim screen's mask back as a new step, then shows the preview in that bitmap. */
JNIEXPORT void JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_setMask(JNIEnv *env, jclass cls,
		jint handle, jobject mask)
{
	struct cut *s = get(handle);
	if (!s)
		return;
	int w, h;
	jint *px = bmp_get(env, mask, &w, &h);
	for (int y = 0; y < s->h; y++)
		for (int x = 0; x < s->w; x++)
			s->mask[y * s->w + x] = x < w && y < h && PX_A(px[y * w + x]) < 128;
	free(px);
	push(s);
	preview(env, s, mask);
}
