/*
 * Passes its own class, the title and openServicePath to the inherited startPage for the server
 * opening list.
 */
package com.tellerel.sdk2.ui.usercenter;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 开服表
 */
public class OpenServiceActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, OpenServiceActivity.class, "开服表", WebUrls.openServicePath);
    }
}
