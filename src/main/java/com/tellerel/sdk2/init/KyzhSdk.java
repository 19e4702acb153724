/*
 * Static lists of live SDK activities, filled and emptied by KyzhBaseActivity as SDK screens are
 * created and destroyed.
 */
package com.tellerel.sdk2.init;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK打开的界面
 */
public class KyzhSdk {
    public static List<Activity> activitys = new ArrayList<>();
    public static List<Activity> finishActivitys = new ArrayList<>();
}
