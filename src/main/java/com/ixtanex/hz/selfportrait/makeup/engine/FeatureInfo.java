package com.ixtanex.hz.selfportrait.makeup.engine;

/**
 * One makeup effect and its strength from 0 to 100. The types: 1 colour, 2 whiten, 3 soften,
 * 4 face trim, 5 enlarge eyes, 7 eye bags, 8 dark circles, 9 eye shine. The native engine reads
 * the two fields.
 */
public class FeatureInfo {
	public int type;
	public int intensity;

	public FeatureInfo(int type) {
		this.type = type;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int GetIntensity() {
		return intensity;
	}
}
