/*
 * Opens the shared web-page screen on the unbind-email path, with a fixed title and the given
 * email appended verbatim as an "email" parameter after "&".
 */
package com.tellerel.sdk2.ui.usercenter.email;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 解绑邮箱
 */
public class KyzhUnbindemailActivity extends WebActivity {

    public static void start(Context context, String email) {
        startPage(context, KyzhUnbindemailActivity.class, "解绑邮箱", WebUrls.unbindEmailPath + "&email=" + email);
    }
}
