/*
 * Base activity for SDK screens. Each instance adds itself to both KyzhSdk lists in onCreate and
 * removes itself in onDestroy, so it is listed from creation until destruction.
 */
package com.tellerel.sdk2.base;

import android.app.Activity;
import android.os.Bundle;

import com.tellerel.sdk2.init.KyzhSdk;

/**
 * SDK界面基类：存活期间登记在 KyzhSdk 的列表中
 */
public class KyzhBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KyzhSdk.activitys.add(this);
        KyzhSdk.finishActivitys.add(this);
    }

    @Override
    protected void onDestroy() {
        KyzhSdk.activitys.remove(this);
        KyzhSdk.finishActivitys.remove(this);
        super.onDestroy();
    }
}
