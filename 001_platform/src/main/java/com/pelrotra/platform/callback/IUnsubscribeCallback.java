package com.pelrotra.platform.callback;

/**
 * 包月退订的回调方法
 * 
 * 
 */
public interface IUnsubscribeCallback {

	/**
	 * 包月退订回调方法
	 * 
	 * @param result
	 *            退订结果码
	 * @param message
	 *            附加信息
	 */
	public void unSubscribeResult(int result, String message);
}
