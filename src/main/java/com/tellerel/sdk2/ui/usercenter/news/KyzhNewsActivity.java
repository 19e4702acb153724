/*
 * Passes its own class, the title and newsPath to the inherited startPage for the message page.
 */
package com.tellerel.sdk2.ui.usercenter.news;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 消息中心
 */
public class KyzhNewsActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhNewsActivity.class, "消息中心", WebUrls.newsPath);
    }
}
