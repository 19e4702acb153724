/*
 * Passes its own class, the title and bindPhonePath to the inherited startPage for binding a
 * phone.
 */
package com.tellerel.sdk2.ui.usercenter.phone;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 绑定手机
 */
public class KyzhBindphoneActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhBindphoneActivity.class, "绑定手机", WebUrls.bindPhonePath);
    }
}
