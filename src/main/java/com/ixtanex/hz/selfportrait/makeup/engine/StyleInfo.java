package com.ixtanex.hz.selfportrait.makeup.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-key makeup level from 1 to 5 as its list of effects, stronger at each level. Without a
 * face (wholeImage) only the effects that suit a whole picture are used: whiten and soften.
 */
public class StyleInfo {
	public List<FeatureInfo> mFeaturelist = new ArrayList<FeatureInfo>();

	public StyleInfo(int style, boolean wholeImage) {
		if (style < 1 || style > 5) {
			return;
		}
		add(2, 15 * style);
		add(3, 18 * style);
		if (!wholeImage) {
			add(1, 8 * style);
			add(4, 10 * style);
			add(5, 10 * style);
		}
	}

	private void add(int type, int intensity) {
		FeatureInfo f = new FeatureInfo(type);
		f.setIntensity(intensity);
		mFeaturelist.add(f);
	}
}
