/*
 * Stand-in for the game-aggregation framework's channel base class (the host program that loads
 * ChannelImpl is not part of this project): the abstract calls the host makes, and its base exit
 * handling, which only logs.
 */
package com.torsatro.qcfx.common.channel;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;

public abstract class Channel {

    public abstract boolean isNeedUploadRealNameInfo();

    public abstract int getSplashDrawableId(int orientation);

    public abstract void init(Activity activity, HashMap<String, Object> params, ChannelCallBackListener listener);

    public abstract void login(Activity activity, HashMap<String, Object> params, ChannelCallBackListener listener);

    public abstract void logout(Activity activity, ChannelCallBackListener listener);

    public abstract void pay(Activity activity, String payInfo, ChannelCallBackListener listener);

    public abstract void reportRoleInfo(Activity activity, String roleInfo, ChannelCallBackListener listener);

    public void exit(Activity activity, int flag, KeyEvent keyEvent) {
        Log.d("Channel", "exit: flag " + flag);
    }

    public abstract void initChannel(String s);

    public abstract String getSdkPlatform(Activity activity);
}
