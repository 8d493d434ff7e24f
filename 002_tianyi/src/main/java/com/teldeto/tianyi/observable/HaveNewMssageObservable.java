/*
 * Gives every caller the same AppObservable subclass instance for new-message notices, created on
 * the first getInstance call and kept for the process lifetime.
 */
package com.teldeto.tianyi.observable;

/** 多条新消息 */
public class HaveNewMssageObservable extends AppObservable {

    //========================获取实例，单例=================START===========//
    private static HaveNewMssageObservable instance;

    /**
     * Double-checked creation: the lock is taken only while instance is null, and the check is
     * repeated inside so only one object is ever assigned.
     */
    public static HaveNewMssageObservable getInstance() {
        if (instance == null) {
            synchronized (HaveNewMssageObservable.class) {
                if (instance == null) {
                    instance = new HaveNewMssageObservable();
                }
            }
        }
        return instance;
    }
}
