/*
 * Passes its own class, the title and bindEmailPath to the inherited startPage for binding an
 * email.
 */
package com.tellerel.sdk2.ui.usercenter.email;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 绑定邮箱
 */
public class KyzhBindEmailActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhBindEmailActivity.class, "绑定邮箱", WebUrls.bindEmailPath);
    }
}
