/*
 * Reports one payment's outcome: status code, order id, price, pay type and an extra parameter.
 */
package com.pelrotra.platform.callback;

public interface TYPayCallback {
	
	/**
	 * @param statusCode 支付结果状态码
	 * **/
	public void onResult(int statusCode, String orderId, long payPrice,
			int payType, Object payParam);
}
