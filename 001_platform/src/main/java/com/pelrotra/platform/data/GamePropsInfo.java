/*
 * Plain holder of an order id, a display name and a price in fen that the payment calls take; all
 * three fields are public and can still be changed after construction.
 */
package com.pelrotra.platform.data;

/**
 * The item being paid for, handed to TYPayPlatformInterface.invokePay / monthlyPay.
 * The SDK reports orderId and price back through TYPayCallback.onResult.
 */
public class GamePropsInfo {

	/** The app's order the payment is for. */
	public String orderId;
	/** What the user sees as the paid item. */
	public String name;
	/** Amount in fen (1/100 yuan). */
	public long price;

	public GamePropsInfo(String orderId, String name, long price) {
		this.orderId = orderId;
		this.name = name;
		this.price = price;
	}
}
