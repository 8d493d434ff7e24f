/*
 * Shares one lazily built AppObservable subclass instance for home-list refresh notices, so
 * whoever notifies and whoever listens reach the same object.
 */
package com.teldeto.tianyi.observable;

/** 刷新主页列表 */
public class RefreshHomeListFragmentObservable extends AppObservable {

    //========================获取实例，单例===================================//
    private static RefreshHomeListFragmentObservable instance;

    /**
     * The first null check lets later calls return without locking, and the check inside the lock
     * keeps a thread that waited from creating a second instance.
     */
    public static RefreshHomeListFragmentObservable getInstance() {
        if (instance == null) {
            synchronized (RefreshHomeListFragmentObservable.class) {
                if (instance == null) {
                    instance = new RefreshHomeListFragmentObservable();
                }
            }
        }
        return instance;
    }
}
