/*
 * Sends app broadcasts as implicit intents carrying only an action, or, for a chosen school, also
 * its name, city, address id and type.
 */
package com.teldeto.tianyi.util;

import android.content.Context;
import android.content.Intent;

public class SendBroadcastUtils {

    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * The school picked in ChoiceSchoolActivity, for MineInfoActivity's receiver.
     */
    public static void sendBroadcast(Context context, String action, String schoolName, String city,
                                     String addressId, String schoolType) {
        Intent intent = new Intent(action);
        // A receiver must read these exact extra keys; renaming one here leaves it null there
        // without any error.
        intent.putExtra("school_name", schoolName);
        intent.putExtra("city", city);
        intent.putExtra("address_id", addressId);
        intent.putExtra("school_type", schoolType);
        context.sendBroadcast(intent);
    }
}
