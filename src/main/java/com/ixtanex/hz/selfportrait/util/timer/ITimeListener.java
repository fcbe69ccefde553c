package com.ixtanex.hz.selfportrait.util.timer;

/**
 * Callback that receives a time value counted in whole seconds.
 */
public interface ITimeListener {
	/**
	 * 秒数
	 * @param second
	 */
	public void onTime(long second);
}
