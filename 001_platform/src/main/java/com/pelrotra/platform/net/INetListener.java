package com.pelrotra.platform.net;

import com.pelrotra.platform.response.BaseResult;

/**
 * 网络事件的监听, 传输层有了返回结果后, 会通过此方法回调
 * 
 * 
 */
public interface INetListener {

	/**
	 * 网络事件的成功返回事件
	 * 
	 * @param actionId
	 *            返回结果的唯一ID
	 * @param result
	 *            返回的结果对象
	 * @param retCode
	 *            网络层返回码
	 */
	public void onNetResponse(int actionId, BaseResult result, int retCode);

	/**
	 * 网络事件的失败事件
	 * 
	 * @param actionId
	 *            返回结果的唯一ID
	 * @param errId
	 *            返回的错误ID
	 * @param retCode
	 *            网络层返回码
	 * @param errMsg
	 *            错误信息
	 */
	public void onNetResponseErr(int actionId, int errId, int retCode,
			String errMsg);
}
