/*
 * Passes its own class, the title and couponPath to the inherited startPage for the coupon page.
 */
package com.tellerel.sdk2.ui.usercenter.coupon;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 代金券
 */
public class KyzhCouponActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhCouponActivity.class, "代金券", WebUrls.couponPath);
    }
}
