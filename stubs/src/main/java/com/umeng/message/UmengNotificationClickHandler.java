// Stands in for the Umeng push SDK's (com.umeng.message) UmengNotificationClickHandler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Told when the user taps a notification whose action is the app's own (custom payload).
 */
public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
