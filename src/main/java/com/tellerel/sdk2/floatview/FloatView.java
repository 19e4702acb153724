/*
 * A single lazily created text view that serves as the float button. A click reads
 * FloatViewController.loginState: when it is 1, it starts KyzhBallActivity with KyzhLib.context;
 * otherwise it reruns startLogin with auto-login and the stored KyzhLib.accountListener.
 */
package com.tellerel.sdk2.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.ui.usercenter.ball.KyzhBallActivity;

import sdk.core.impl.floatball.FloatViewController;

/**
 * 悬浮球：已登录时打开悬浮球界面，未登录时弹出登录框
 */
@SuppressLint("ViewConstructor")
public class FloatView extends TextView {
    private static FloatView instance;

    /**
     * The context of the first caller is kept for as long as the instance lives, and later calls
     * ignore their argument.
     */
    public static FloatView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatView(context);
        }
        return instance;
    }

    private FloatView(Context context) {
        super(context);
        setText("用户");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#FF1E88E5"));
        setGravity(Gravity.CENTER);
        setPadding(24, 24, 24, 24);
        setOnClickListener(v -> {
            if (FloatViewController.loginState == 1) {
                KyzhBallActivity.start(KyzhLib.context);
            } else {
                KyzhLib.startLogin(true, KyzhLib.accountListener);
            }
        });
    }
}
