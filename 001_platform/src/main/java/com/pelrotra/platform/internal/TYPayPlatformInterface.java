/*
 * Declares the payment platform's operations: environment setup, initialization with app key and
 * secret, one-off and monthly payment, renewal query, monthly unsubscribe, third-party payment
 * query and server order-status lookup. Results come back through the callback interfaces passed
 * in, while the two payment methods also return an Android View.
 */
package com.pelrotra.platform.internal;

import android.content.Context;
import android.view.View;

import com.pelrotra.platform.callback.IQueryCallback;
import com.pelrotra.platform.callback.IUnsubscribeCallback;
import com.pelrotra.platform.callback.TYPayCallback;
import com.pelrotra.platform.callback.TYPaySDKCallBack;
import com.pelrotra.platform.callback.TYPaySDKInitListener;
import com.pelrotra.platform.data.GamePropsInfo;

/**
 * Every method except setEnv takes a Context first and a callback or listener last; invokePay and
 * monthlyPay have identical parameter lists and differ only by name.
 */
public interface TYPayPlatformInterface {

	/**
	 * Sets the environment type for the SDK
	 */
	public void setEnv(String env);

	/**
	 * Init 初始化接口
	 */
	public void init(final Context context, String appKey, String appSecret,
			TYPaySDKInitListener tyPaySDKInitListener);

	/**
	 * 计费接口
	 */
	public View invokePay(final Context context, GamePropsInfo gameProps,
			final TYPayCallback callBack);

	/**
	 * 包月支付
	 */
	public View monthlyPay(final Context context, GamePropsInfo gameProps,
			final TYPayCallback callBack);

	/**
	 * 查询续费接口
	 * 
	 * */
	public void invokePreQuery(final Context context, String appId,
			String cpOrderId, IQueryCallback callBack);

	/**
	 * 包月退订
	 * 
	 * */
	public void monthlyUnsubscribe(final Context context, String month,
			String productId, IUnsubscribeCallback callBack);

	/**
	 * 根据订单号查询三方支付
	 * 
	 * */
	public void queryThirdPay(Context context, String orderId, int payType,
			TYPaySDKCallBack listener);

	/**
	 * 从服务器返回订单状态
	 * */
	public void invokeQueryOrderStatus(Context context, String orderId,
			TYPaySDKCallBack listener);
}
