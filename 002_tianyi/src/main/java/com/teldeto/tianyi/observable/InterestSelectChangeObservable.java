/*
 * Supplies a single shared AppObservable subclass instance for interest-selection updates, built
 * on first request so notifiers and observers meet on one object.
 */
package com.teldeto.tianyi.observable;

/** 用于更新 */
public class InterestSelectChangeObservable extends AppObservable {

    //========================获取实例，单例=================START===========//
    private static InterestSelectChangeObservable instance;

    /**
     * Both null checks are needed: the outer avoids locking after creation, and the inner prevents
     * a second thread that waited on the lock from creating another.
     */
    public static InterestSelectChangeObservable getInstance() {
        if (instance == null) {
            synchronized (InterestSelectChangeObservable.class) {
                if (instance == null) {
                    instance = new InterestSelectChangeObservable();
                }
            }
        }
        return instance;
    }
}
