/*
 * Reports an SDK response as a status code plus a HashMap, and declares string constants available
 * to every implementor.
 */
package com.pelrotra.platform.callback;

import java.util.HashMap;

public interface TYPaySDKCallBack {

	public static final String ORDER_STATUS = "order_status";
	public static final String PAY_CHANNEL = "pay_channel";
	public static final String ORDER_ID = "order_id";
	public static final String PAY_PRICE = "pay_price";

	public static final String TY_ORDER_ID = "ty_order_id";
	public static final String QUERY_THIRD_PAY_RESULT = "query_thirdpay_result";

	/**
	 * The wildcard key and value types mean every value read from the map must be cast.
	 */
	public void onResponse(int statusCode, HashMap<?, ?> params);
}
