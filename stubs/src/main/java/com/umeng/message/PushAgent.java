// Stands in for the Umeng push SDK's (com.umeng.message) PushAgent: nothing is registered with a
// remote push service; the aliases and the notification click handler are kept in memory.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One per process. register() reports that there is no push service; aliases are kept per type;
 * the click handler is kept so a notification tap can be handed to it.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Map<String, String> aliases = new HashMap<>();
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        // Always fails here; Umeng registers the device and passes its token to onSuccess.
        callback.onFailure("-1", "no push service in this build");
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        // Kept in memory and reported at once; Umeng reports after its server answers.
        aliases.put(aliasType, alias);
        callBack.onMessage(true, alias);
    }

    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean removed = alias.equals(aliases.get(aliasType));
        if (removed) {
            aliases.remove(aliasType);
        }
        callBack.onMessage(removed, alias);
    }

    /** The alias last added under aliasType and not removed since, or null. */
    public String getAlias(String aliasType) {
        return aliases.get(aliasType);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
