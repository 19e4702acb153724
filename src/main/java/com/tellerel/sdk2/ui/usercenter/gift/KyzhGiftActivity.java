/*
 * Passes its own class, the title and giftPath to the inherited startPage for the gift page.
 */
package com.tellerel.sdk2.ui.usercenter.gift;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 礼包中心
 */
public class KyzhGiftActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhGiftActivity.class, "礼包中心", WebUrls.giftPath);
    }
}
