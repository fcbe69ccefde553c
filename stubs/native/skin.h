/*
 * Part of the native stand-ins: finding skin-coloured regions. A pixel is skin when its chroma
 * lies in the usual skin range (Cb 77..127, Cr 133..173); the regions are the 4-connected groups
 * of skin pixels.
 */
#ifndef SKIN_H
#define SKIN_H

#include <stdlib.h>
#include <string.h>

static int skin_chroma(int cb, int cr)
{
	return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

static void rgb_chroma(int r, int g, int b, int *cb, int *cr)
{
	*cb = 128 + (-43 * r - 85 * g + 128 * b) / 256;
	*cr = 128 + (128 * r - 107 * g - 21 * b) / 256;
}

struct region {
	int left, top, right, bottom; /* right and bottom exclusive */
	int area;
};

/*
 * Labels the regions of mask (1 = in) with 4-connectivity, writing each pixel's region number
 * (from 1) into labels when labels is not null. Returns the regions sorted by area, largest
 * first, up to max of them, and their count in *count.
 */
static struct region *regions(const unsigned char *mask, int w, int h, int *labels, int max,
		int *count)
{
	int *lab = labels ? labels : calloc((size_t) w * h, sizeof(int));
	int *stack = malloc(sizeof(int) * (size_t) w * h);
	int cap = 16, n = 0;
	struct region *out = malloc(sizeof(struct region) * cap);
	if (labels)
		memset(labels, 0, sizeof(int) * (size_t) w * h);
	for (int start = 0; start < w * h; start++) {
		if (!mask[start] || lab[start])
			continue;
		if (n == cap) {
			cap *= 2;
			out = realloc(out, sizeof(struct region) * cap);
		}
		struct region r = { w, h, 0, 0, 0 };
		int sp = 0;
		stack[sp++] = start;
		lab[start] = n + 1;
		while (sp) {
			int p = stack[--sp], x = p % w, y = p / w;
			r.area++;
			if (x < r.left) r.left = x;
			if (y < r.top) r.top = y;
			if (x + 1 > r.right) r.right = x + 1;
			if (y + 1 > r.bottom) r.bottom = y + 1;
			int nb[4] = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1,
					y > 0 ? p - w : -1, y < h - 1 ? p + w : -1 };
			for (int k = 0; k < 4; k++) {
				if (nb[k] >= 0 && mask[nb[k]] && !lab[nb[k]]) {
					lab[nb[k]] = n + 1;
					stack[sp++] = nb[k];
				}
			}
		}
		out[n++] = r;
	}
	free(stack);
	if (!labels)
		free(lab);
	/* largest first */
	for (int i = 1; i < n; i++) {
		struct region k = out[i];
		int j = i - 1;
		while (j >= 0 && out[j].area < k.area) {
			out[j + 1] = out[j];
			j--;
		}
		out[j + 1] = k;
	}
	*count = n < max ? n : max;
	return out;
}

#endif
