// Stands in for the Umeng push SDK's (com.umeng.message) IUmengRegisterCallback.
package com.umeng.message;

/**
 * Told how PushAgent.register went: the device token, or why it failed.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
