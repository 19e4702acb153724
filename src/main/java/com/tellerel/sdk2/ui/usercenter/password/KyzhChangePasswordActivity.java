/*
 * Two overloads pass changePasswordPath to startPage. The second appends the phone, for example
 * 123 gives h5/password?from=sdk&phone=123.
 */
package com.tellerel.sdk2.ui.usercenter.password;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 修改密码
 */
public class KyzhChangePasswordActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhChangePasswordActivity.class, "修改密码", WebUrls.changePasswordPath);
    }

    public static void start(Context context, String phone) {
        startPage(context, KyzhChangePasswordActivity.class, "修改密码", WebUrls.changePasswordPath + "&phone=" + phone);
    }
}
