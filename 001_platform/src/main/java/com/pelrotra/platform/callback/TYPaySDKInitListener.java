/*
 * A single-method listener told, through one boolean, whether SDK initialization succeeded.
 */
package com.pelrotra.platform.callback;

/**
 * 初始化时的回调
 * 
 */
public interface TYPaySDKInitListener {
	void onCompleted(boolean success);
}
