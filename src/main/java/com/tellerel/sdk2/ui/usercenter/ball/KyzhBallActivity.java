/*
 * Passes its own class, the title and ballPath to the inherited startPage. FloatView calls it
 * after login.
 */
package com.tellerel.sdk2.ui.usercenter.ball;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 个人中心
 */
public class KyzhBallActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhBallActivity.class, "个人中心", WebUrls.ballPath);
    }
}
