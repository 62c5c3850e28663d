/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: the device token is made on this device when
 * PushAgent.enable() first registers it, and kept in the app's preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

    private static final String KEY = "device_token";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** The token that enable() registered, or "" before that. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY, "");
    }

    static synchronized String register(Context context) {
        String token = getRegistrationId(context);
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences(context).edit().putString(KEY, token).commit();
        }
        return token;
    }
}
