/*
 * Looks up resource ids by name and type in the package of KyzhLib.context, so init must run
 * first. Android returns 0 when no resource matches.
 */
package com.tellerel.sdk2.utils;

import com.tellerel.sdk2.init.KyzhLib;

/**
 * 按名称查找应用中的资源id
 */
public class CPResourceUtil {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    private static int getIdentifier(String name, String type) {
        return KyzhLib.context.getResources().getIdentifier(name, type, KyzhLib.context.getPackageName());
    }
}
