/*
 * A plain TextView subclass with the inflation constructor, so layouts can declare it.
 */
package com.tellerel.sdk2.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 界面标题栏
 */
public class TitleView extends TextView {

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
