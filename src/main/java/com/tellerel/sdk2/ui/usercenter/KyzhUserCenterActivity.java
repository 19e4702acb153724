/*
 * Passes its own class, the title and userCenterPath to the inherited startPage to show the user
 * center page.
 */
package com.tellerel.sdk2.ui.usercenter;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 用户中心
 */
public class KyzhUserCenterActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhUserCenterActivity.class, "用户中心", WebUrls.userCenterPath);
    }
}
