package com.ixtanex.hz.selfportrait.util.slider;

/**
 * Phases of a slider gesture; NONE marks the unknown state before any touch.
 */
public enum SliderState {

	/**
	 * 未知
	 */
	PXE_SLIDER_STATE_NONE,

	/**
	 * 按下
	 */
	PXE_SLIDER_STATE_DOWN,

	/**
	 * 移动
	 */
	PXE_SLIDER_STATE_MOVE,

	/**
	 * 放开
	 */
	PXE_SLIDER_STATE_UPUP,

	/**
	 * 踩
	 */
	PXE_SLIDER_STATE_STAP,

	/**
	 * 位移
	 */
	PXE_SLIDER_STATE_AUTO,

}
