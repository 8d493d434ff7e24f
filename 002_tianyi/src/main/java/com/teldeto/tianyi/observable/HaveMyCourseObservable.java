/*
 * Holds one shared instance of this AppObservable subclass, created lazily on the first
 * getInstance call; the class adds nothing beyond this accessor.
 */
package com.teldeto.tianyi.observable;

public class HaveMyCourseObservable extends AppObservable {

    //========================获取实例，单例=================START===========//
    private static HaveMyCourseObservable instance;

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * racing threads from each creating one.
     */
    public static HaveMyCourseObservable getInstance() {
        if (instance == null) {
            synchronized (HaveMyCourseObservable.class) {
                if (instance == null) {
                    instance = new HaveMyCourseObservable();
                }
            }
        }
        return instance;
    }
}
