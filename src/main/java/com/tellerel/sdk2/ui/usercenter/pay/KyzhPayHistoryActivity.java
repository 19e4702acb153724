/*
 * Passes its own class, the title and payHistoryPath to the inherited startPage for the recharge
 * history page.
 */
package com.tellerel.sdk2.ui.usercenter.pay;

import android.content.Context;

import com.tellerel.sdk2.ui.customs.WebActivity;

import sdk.core.impl.url.WebUrls;

/**
 * 充值记录
 */
public class KyzhPayHistoryActivity extends WebActivity {

    public static void start(Context context) {
        startPage(context, KyzhPayHistoryActivity.class, "充值记录", WebUrls.payHistoryPath);
    }
}
