/*
 * Passes its own class, the title and aboutPath to the inherited startPage for the about page.
 */
package com.tellerel.sdk2.ui.usercenter.about;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 关于我们
 */
public class KyzhAboutActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhAboutActivity.class, "关于我们", WebUrls.aboutPath);
    }
}
