package com.ixtanex.hz.selfportrait.splice.mode;

/**
 * Template tables of the mode collage for 2 to 9 pictures. A style is written as the number of
 * cells in each row; a leading '|' reads the digits as columns instead. The order of the styles
 * of a count matches the thumbnails in assets frame_style/<count>.
 */
public class SpliceIndexUtil {

	private static final String[][] STYLES = {
		{ "2", "11" },
		{ "111", "12", "21", "|12" },
		{ "22", "13", "31", "|13" },
		{ "23", "32", "|23", "122" },
		{ "33", "222", "123", "|123" },
		{ "34", "43", "223", "|34" },
		{ "44", "332", "233", "|44" },
		{ "333", "234", "432", "|234" },
	};

	/** Offsets of a TL, TR, BR, BL quad's vertices, which leave gaps between the cells. */
	private static final int[] QUAD_SPACE = { 3, 3, -3, 3, -3, -3, 3, -3 };

	/** [style][cell][l, t, r, b] as fractions of the view. */
	public static float[][][] getLimitRes(int count) {
		String[] styles = STYLES[count - 2];
		float[][][] res = new float[styles.length][][];
		for (int s = 0; s < styles.length; s++) {
			boolean columns = styles[s].startsWith("|");
			String rows = styles[s].replace("|", "");
			float[][] cells = new float[count][];
			int cell = 0;
			for (int r = 0; r < rows.length(); r++) {
				int inRow = rows.charAt(r) - '0';
				for (int c = 0; c < inRow; c++) {
					float a0 = (float) r / rows.length(), a1 = (float) (r + 1) / rows.length();
					float b0 = (float) c / inRow, b1 = (float) (c + 1) / inRow;
					cells[cell++] = columns ? new float[] { a0, b0, a1, b1 } : new float[] { b0, a0, b1, a1 };
				}
			}
			res[s] = cells;
		}
		return res;
	}

	/** [style][cell][x0, y0, ...] the cell's corners TL, TR, BR, BL as fractions of the view. */
	public static float[][][] getRes(int count) {
		float[][][] limits = getLimitRes(count);
		for (float[][] style : limits) {
			for (int i = 0; i < style.length; i++) {
				float[] l = style[i];
				style[i] = new float[] { l[0], l[1], l[2], l[1], l[2], l[3], l[0], l[3] };
			}
		}
		return limits;
	}

	/** [style][cell][wDiv, hDiv]: the cell is the view's width / wDiv by height / hDiv. */
	public static float[][][] getScaleRes(int count) {
		float[][][] limits = getLimitRes(count);
		for (float[][] style : limits) {
			for (int i = 0; i < style.length; i++) {
				float[] l = style[i];
				style[i] = new float[] { 1 / (l[2] - l[0]), 1 / (l[3] - l[1]) };
			}
		}
		return limits;
	}

	public static int[] getSpaceIndex(int vertexCount) {
		int[] space = new int[vertexCount * 2];
		for (int i = 0; i < space.length; i++) {
			space[i] = QUAD_SPACE[i % QUAD_SPACE.length];
		}
		return space;
	}
}
