// Stands in for the Umeng push SDK's (com.umeng.message) UTrack (only its ICallBack is used).
package com.umeng.message;

/**
 * Holds the callback of PushAgent's alias calls.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
