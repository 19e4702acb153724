/*
 * Static flags for whether the float view is shown and whether a user is logged in, plus the
 * routine that places the shared FloatView into an activity's content area.
 */
package sdk.core.impl.floatball;

import android.app.Activity;
import android.view.ViewGroup;

import com.tellerel.sdk2.floatview.FloatView;

/**
 * 悬浮球的显示状态与登录状态
 */
public class FloatViewController {
    public static boolean isFloatViewShown = false;
    /** 1已登录 0未登录 */
    public static int loginState = 0;

    public static void setLoginState(int state) {
        loginState = state;
    }

    /**
     * 把悬浮球加到当前Activity的内容区
     */
    public static void attachFloatView(Activity activity) {
        FloatView floatView = FloatView.getInstance(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A view can have only one parent, and addView throws if it still has one. So the view is
        // first detached from its previous activity.
        if (floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        content.addView(floatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
