/*
 * Appends the phone to unbindPhonePath. For example, 123 gives h5/unbindphone?from=sdk&phone=123,
 * which is passed to startPage.
 */
package com.tellerel.sdk2.ui.usercenter.phone;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 解绑手机
 */
public class KyzhUnbindphoneActivity extends WebActivity {

    public static void start(Context context, String phone) {
        startPage(context, KyzhUnbindphoneActivity.class, "解绑手机", WebUrls.unbindPhonePath + "&phone=" + phone);
    }
}
