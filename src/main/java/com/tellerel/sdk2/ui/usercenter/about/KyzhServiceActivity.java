/*
 * Passes its own class, the title and servicePath to the inherited startPage for the customer
 * service page.
 */
package com.tellerel.sdk2.ui.usercenter.about;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 客服中心
 */
public class KyzhServiceActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhServiceActivity.class, "客服中心", WebUrls.servicePath);
    }
}
