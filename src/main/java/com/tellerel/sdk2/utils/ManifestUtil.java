/*
 * Reads an application meta-data value by name and returns it as text, so a numeric value such as
 * 12 comes back as "12". A missing bundle, a missing key or an unknown package all yield an empty
 * string.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取清单中的渠道与作者 meta-data
 */
public class ManifestUtil {

    public static String getChannel(Context context) {
        return getMetaData(context, "KYZH_CHANNEL");
    }

    public static String getAuthor(Context context) {
        return getMetaData(context, "KYZH_AUTHOR");
    }

    private static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
