/*
 * Stand-in for the game-aggregation framework's Gson helper.
 */
package com.torsatro.qcfx.common.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
