/*
 * Small wrapper over the private kyzh_sdk preferences file. KyzhLib uses it to keep the login
 * token and uid under the two key constants.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    public static final String KYZH_PRE_TOKEN = "KYZH_PRE_TOKEN";
    public static final String KYZH_UID = "KYZH_UID";

    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences("kyzh_sdk", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply makes the value visible to readers at once but writes it to disk later, off the
        // calling thread.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
