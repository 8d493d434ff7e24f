/*
 * Keeps one process-wide AppObservable subclass instance for payment-success notices, built when
 * getInstance is first called.
 */
package com.teldeto.tianyi.observable;

/** 支付成功通知 */
public class PaySuccessObservable extends AppObservable {

    //========================获取实例，单例===================================//
    private static PaySuccessObservable instance;

    /**
     * The lock is entered only while no instance exists, and the repeated check inside stops
     * concurrent callers from assigning two different objects.
     */
    public static PaySuccessObservable getInstance() {
        if (instance == null) {
            synchronized (PaySuccessObservable.class) {
                if (instance == null) {
                    instance = new PaySuccessObservable();
                }
            }
        }
        return instance;
    }
}
