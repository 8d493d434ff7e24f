/*
 * Lazily creates and hands out one shared AppObservable subclass instance for interest changes, so
 * all registrants and notifiers work on the same object.
 */
package com.teldeto.tianyi.observable;

/** 更改兴趣 */
public class InterestChangeObservable extends AppObservable {

    //========================获取实例，单例=================START===========//
    private static InterestChangeObservable instance;

    /**
     * The lock is taken only on the first calls, and the second null check inside it keeps a
     * concurrent caller from replacing the instance.
     */
    public static InterestChangeObservable getInstance() {
        if (instance == null) {
            synchronized (InterestChangeObservable.class) {
                if (instance == null) {
                    instance = new InterestChangeObservable();
                }
            }
        }
        return instance;
    }
}
