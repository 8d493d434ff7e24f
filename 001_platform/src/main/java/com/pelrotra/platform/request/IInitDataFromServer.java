package com.pelrotra.platform.request;

import android.content.Context;

/**
 * 初始化联网资源接口
 * 
 * 
 */
public interface IInitDataFromServer {

	/**
	 * 联网获取资源
	 * 
	 * @param context
	 *            上下文
	 */
	public void initDataFromServer(final Context context);
}
