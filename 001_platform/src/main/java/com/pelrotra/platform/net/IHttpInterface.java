package com.pelrotra.platform.net;

/**
 * 负责发送HTTP请求的接口
 * 
 * 
 */
public interface IHttpInterface {

	/**
	 * 发送HTTP请求
	 * 
	 * @param requestUrl
	 *            发送的请求地址
	 * @param requestId
	 *            请求的标识
	 * @param content
	 *            发送的请求内容
	 * @param listener
	 *            返回的Response事件
	 * @return 请求发送的结果码
	 */
	public int sendRequest(final String requestUrl, int requestId,
			String content, INetListener listener);
}
