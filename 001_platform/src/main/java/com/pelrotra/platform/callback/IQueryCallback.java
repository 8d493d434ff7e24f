package com.pelrotra.platform.callback;

/**
 * 包月查询的回调方法
 * 
 * 
 */
public interface IQueryCallback {

	/**
	 * 包月查询回调
	 * 
	 * @param appId
	 *            应用Id
	 * @param result
	 *            查询结果
	 * @param payChannel
	 *            支付渠道
	 * @param message
	 *            附加信息
	 */
	public void onQueryResult(String appId, boolean result, String payChannel,
			String message);
}
