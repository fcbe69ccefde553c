/*
 * Plain mutable holder for one material page: a group count that starts at zero, an array of save
 * paths and a page name, each with a getter and a setter.
 */
package com.ixtanex.hz.selfportrait.material.download.adapter;

public class MaterialTypeElement {

	int groupSize = 0;
	String[] savePathGroup ;
	String pageName ;

	public int getGroupSize() {
		return groupSize;
	}

	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public String[] getSavePathGroup() {
		return savePathGroup;
	}

	public void setSavePathGroup(String[] savePathGroup) {
		this.savePathGroup = savePathGroup;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

}
