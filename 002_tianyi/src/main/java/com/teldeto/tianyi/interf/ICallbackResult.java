package com.teldeto.tianyi.interf;

/** 用于回调 */
public interface ICallbackResult {

    /**
     * 回调返回结果
     */
    void onResult(Object result);
}
