/*
 * Adapts the game's Channel contract to the KyzhLib SDK. Each lifecycle call (init, login, logout,
 * pay, role report, exit) is forwarded to a KyzhLib method. The SDK's asynchronous listener result
 * is then turned into a call on the ChannelCallBackListener. init must run first: it reads the SDK
 * credentials from the asset qc_channel_params.json and stores the callback listener that every
 * later SDK callback reports through. The game is told of a logout both after an explicit logout
 * and when the account is switched or exited inside the SDK.
 */
package com.torsatro.gamesdk.channel;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.tellerel.androidsdkdemo.R;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.utils.ToastUtils;
import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.common.utils.FileUtils;
import com.torsatro.qcfx.common.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelImpl extends Channel {

    private final String TAG = "131wan";
    /**
     * Assigned only in init. The login, logout, pay and reportRoleInfo callbacks report through
     * this field, not through the listener passed to those methods.
     */
    private ChannelCallBackListener mChannelCallBackListener;

    /**
     * These three credentials are filled from qc_channel_params.json in init and handed to
     * KyzhLib.init.
     */
    private String appId;
    private String loginKey;
    private String payKey;

    @Override
    public boolean isNeedUploadRealNameInfo() {
        return false;
    }

    //获取sdk需要显示的splash(闪屏界面)图片资源ID
    @Override
    public int getSplashDrawableId(int orientation) {
        // Any orientation other than landscape, including an undefined one, gets the portrait
        // splash image.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.drawable.qc_splash_h;//横
        } else {
            return R.drawable.qc_splash_p;//竖
        }
    }

    //读取渠道参数并初始化SDK
    @Override
    public void init(final Activity activity, HashMap<String, Object> params, ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "init:");
        mChannelCallBackListener = channelCallBackListener;

        try {
            // getString throws JSONException if a key is absent, so every one of appId, loginKey
            // and payKey must be present in the asset. Read and parse errors are reported to the
            // user as a long toast.
            final JSONObject json = FileUtils.readAssetAsJson(activity, "qc_channel_params.json");
            appId = json.getString("appId");
            loginKey = json.getString("loginKey");
            payKey = json.getString("payKey");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showL(activity, "qc_channel_params.json 读取错误");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showL(activity, "qc_channel_params.json 解析错误");
        }

        // The SDK's init outcome reaches the game only as a boolean through onInitResult.
        KyzhLib.init(activity, appId, loginKey, payKey, true, true, new InitListener() {

            @Override
            public void success() {
                Log.d(TAG, "初始化成功");
                mChannelCallBackListener.onInitResult(true);

            }

            @Override
            public void error() {
                Log.d(TAG, "初始化失败");
                mChannelCallBackListener.onInitResult(false);
            }
        });

        //SDK内切换或退出账号时通知游戏登出
        KyzhLib.setChangeAmountListener(new LogoutListener() {

            @Override
            public void success() {
                Log.d(TAG, "setChangeAmountListener - success1");
                mChannelCallBackListener.onLogout();
            }

            @Override
            public void success(String arg0, String arg1) {
            }

            @Override
            public void error(final String result) {
            }

        });

    }

    @Override
    public void login(Activity activity, HashMap<String, Object> params, ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "login:");
        // The uid from the SDK is not forwarded. The game receives the token, together with the
        // fixed strings type "1" and value "18", serialized by GsonUtils.toJson as the last
        // LoginResult argument.
        KyzhLib.startLogin(true, new AccountListener() {

            @Override
            public void success(String token, String uid) {

                Log.d(TAG, "登录成功：");

                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("type", "1");
                map.put("value", "18");
                mChannelCallBackListener.onLoginResult(new LoginResult(LoginResult.Type.SUCCESS, "", "", GsonUtils.toJson(map)));
            }

            @Override
            public void error(String result) {
                Log.d(TAG, "登录失败：" + result);
                mChannelCallBackListener.onLoginResult(new LoginResult(LoginResult.Type.FAILED));
            }
        });
    }

    @Override
    public void logout(Activity activity, ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "logout:");
        // This mirrors the account-change listener: only the no-argument success triggers
        // onLogout.
        KyzhLib.logOut(new LogoutListener() {

            @Override
            public void success(String arg0, String arg1) {

            }

            @Override
            public void success() {
                Log.d(TAG, "logout - success");
                mChannelCallBackListener.onLogout();
            }

            @Override
            public void error(final String result) {

            }

        });
    }

    @Override
    public void pay(Activity activity, String payInfo, ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "pay:" + payInfo);
        // payInfo must be JSON matching OrderJsonBean's fields. For a null or empty payInfo Gson
        // returns null, and the getter calls on the next line then throw NullPointerException.
        OrderJsonBean bean = new Gson().fromJson(payInfo, OrderJsonBean.class);

        KyzhLib.startPay(activity, bean.getCpOrderId(), bean.getServerId(), bean.getAmount(), bean.getCharid(), bean.getExtinfo(), new PayListener() {

            // The SDK's order id is dropped; the game learns only success or failure.
            @Override
            public void success(String orderid) {
                Log.d(TAG, "支付成功");

                mChannelCallBackListener.onPayResult(new PayResult(PayResult.Type.SUCCESS));
            }

            @Override
            public void error(String result) {
                Log.d(TAG, "支付失败：" + result);
                mChannelCallBackListener.onPayResult(new PayResult(PayResult.Type.FAILED));
            }
        });
    }


    @Override
    public void reportRoleInfo(Activity activity, String roleInfo,
                               ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "reportRoleInfo:" + roleInfo);
        // roleInfo is parsed the same way as payInfo. The fields are passed to pushRoleInfo in the
        // order role name, char id, level, power, server id, server name.
        RoleInfoJsonBean bean = new Gson().fromJson(roleInfo, RoleInfoJsonBean.class);
        KyzhLib.pushRoleInfo(bean.getRole_name(), bean.getCharid(), bean.getLevel(), bean.getPower(), bean.getServerid(), bean.getServername(), new GuestLoginListener() {

            @Override
            public void success() {
                Log.d(TAG, "角色上报成功");
                mChannelCallBackListener.onReportRoleResult(true);
            }

            @Override
            public void error(String result) {
                Log.d(TAG, "角色上报失败：" + result);
                mChannelCallBackListener.onReportRoleResult(false);
            }
        });
    }

    @Override
    public void exit(final Activity activity, int flag, KeyEvent keyEvent) {
        // The base class's exit handling runs before the SDK's exit dialog is shown.
        super.exit(activity, flag, keyEvent);
        Log.d(TAG, "exit:");

        // Only the notice callback ends the app. It finishes the activity and then terminates the
        // process with status 0.
        KyzhLib.showExitAppDialog(activity, 0, new EmptyListener() {

            @Override
            public void notice() {
                activity.finish();
                System.exit(0);
            }
        });
    }

    @Override
    public void initChannel(String s) {

    }

    @Override
    public String getSdkPlatform(Activity activity) {
        // The same platform identifier is returned for every activity.
        return "wan1311";
    }

}
