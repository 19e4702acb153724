/*
 * Static entry point the game calls. init stores the game activity and the app id. Login fills
 * UserSession and the saved token, and logout clears them. Pay, role report and notice calls all
 * go through request, which posts a form on a new thread and hands either the parsed data, or null
 * with a message, back on the main thread. The shared state is the static context, the listeners
 * and UserSession, so init must run before startLogin, the dialogs or any resource lookup. A
 * successful login also sets FloatViewController's login state and may attach the float view.
 */
package com.tellerel.sdk2.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tellerel.sdk2.floatview.FloatView;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.ui.customs.WebActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

import sdk.core.impl.floatball.FloatViewController;
import sdk.core.impl.session.UserSession;
import sdk.core.impl.url.WebUrls;

/**
 * SDK入口：初始化、登录、登出、支付、角色上报与SDK的对话框
 */
public class KyzhLib {
    private static final String TAG = "KyzhLib";

    /** 游戏的Activity */
    public static Context context;
    /**
     * Holds the last listener passed to startLogin. The float view and the account switch reuse it
     * to report the next login.
     */
    public static AccountListener accountListener;
    /** SDK内切换账号时通知游戏 */
    public static LogoutListener logoutListener;
    /** 由游戏设置：页面注销账号时通知 */
    public static LogoutListener logofflistener;
    /** 由游戏设置：实名认证对话框关闭时通知 */
    public static EmptyListener facelisteners;
    /**
     * Set by init. When true, every successful login calls openFloatingView.
     */
    private static boolean showFloatView;

    /** 服务器应答：成功时 data 为返回的数据，失败时 data 为 null，msg 为原因 */
    private interface Answer {
        void on(JSONObject data, String msg);
    }

    /**
     * Context and the float flag are stored before the appId check, so they are set even when init
     * reports error; on success only appId is written to UserSession.
     */
    public static void init(Activity activity, String appId, String loginKey, String payKey, boolean showFloat, boolean debug, InitListener listener) {
        context = activity;
        showFloatView = showFloat;
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "init: appId is empty");
            listener.error();
            return;
        }
        UserSession.appId = appId;
        listener.success();
    }

    /**
     * Stores the listener that DialogUtils.showChangeNumDialog passes to logOut when the player
     * switches account.
     */
    public static void setChangeAmountListener(LogoutListener listener) {
        logoutListener = listener;
    }

    /**
     * 自动登录时先用保存的token登录，没有或失效时弹出登录框
     */
    public static void startLogin(boolean autoLogin, AccountListener listener) {
        // Stored before either branch, so the token path and the dialog path both report to this
        // listener.
        accountListener = listener;
        // Reads the token saved by the last successful login. logOut writes it back as empty,
        // which sends the flow to the dialog.
        String token = new SPUtils(context).getString(SPUtils.KYZH_PRE_TOKEN, "");
        if (!autoLogin || TextUtils.isEmpty(token)) {
            showLoginDialog();
            return;
        }
        // Only the token is posted. Any failure, whether from the server or the network, falls
        // back to the login dialog without calling listener.error.
        request(WebUrls.tokenLoginPath, (data, msg) -> {
            if (data != null) {
                loginSuccess(data);
            } else {
                showLoginDialog();
            }
        }, "token", token);
    }

    private static void showLoginDialog() {
        // The cast requires the context given to init to be an Activity.
        final Activity activity = (Activity) context;
        final View dialogView = View.inflate(activity, CPResourceUtil.getLayoutId("kyzh_dialog_login"), null);
        final EditText etAccount = dialogView.findViewById(CPResourceUtil.getId("etAccount"));
        final EditText etPassword = dialogView.findViewById(CPResourceUtil.getId("etPassword"));
        // Not cancelable, so neither back nor an outside touch closes it; only a login attempt
        // with filled fields dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setCancelable(false)
                .setView(dialogView)
                .create();
        dialogView.findViewById(CPResourceUtil.getId("btnLogin")).setOnClickListener(view -> {
            // The account is trimmed, but the password is sent exactly as typed.
            String name = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString();
            // On empty input the dialog stays open with a toast, so the player can retry.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                ToastUtils.showL(activity, "请输入账号和密码");
                return;
            }
            // Dismissed before the request is sent. On failure the dialog is not shown again; the
            // message goes to a toast and to accountListener.
            dialog.dismiss();
            request(WebUrls.loginPath, (data, msg) -> {
                if (data != null) {
                    loginSuccess(data);
                } else {
                    ToastUtils.showL(activity, msg);
                    if (accountListener != null) {
                        accountListener.error(msg);
                    }
                }
            }, "user_name", name, "password", password);
        });
        dialog.show();
    }

    /**
     * Runs on the main thread because request posts its answer there. optString turns missing keys
     * into empty strings, so absent fields never leave nulls in UserSession.
     */
    private static void loginSuccess(JSONObject data) {
        UserSession.token = data.optString("token");
        UserSession.uid = data.optString("uid");
        UserSession.memberId = data.optString("member_id");
        UserSession.userName = data.optString("user_name");
        UserSession.smallNum = data.optString("small_num");
        UserSession.userNameH = data.optString("user_name_h");
        UserSession.idcardVerify = data.optString("idcard_verify");
        UserSession.loginInfo = data.toString();
        // Token and uid are persisted so that the next startLogin with autoLogin true can skip the
        // dialog.
        SPUtils sp = new SPUtils(context);
        sp.putString(SPUtils.KYZH_PRE_TOKEN, UserSession.token);
        sp.putString(SPUtils.KYZH_UID, UserSession.uid);
        // Set before the float view is shown, so a click on it opens the personal center rather
        // than the login dialog.
        FloatViewController.setLoginState(1);
        if (showFloatView) {
            openFloatingView();
        }
        // The game is notified last, after the session, storage and float view are all updated.
        if (accountListener != null) {
            accountListener.success(UserSession.token, UserSession.uid);
        }
    }

    /**
     * Local only: no request is made. Only token, uid and loginInfo are cleared, so fields such as
     * userName keep their previous values, and the float view is left as it is.
     */
    public static void logOut(LogoutListener listener) {
        UserSession.token = "";
        UserSession.uid = "";
        UserSession.loginInfo = "";
        SPUtils sp = new SPUtils(context);
        sp.putString(SPUtils.KYZH_PRE_TOKEN, "");
        sp.putString(SPUtils.KYZH_UID, "");
        FloatViewController.setLoginState(0);
        if (listener != null) {
            listener.success();
        }
    }

    public static void startPay(Activity activity, String cpOrderId, String serverId, String amount, String charid, String extinfo, final PayListener listener) {
        // Without a token the call fails at once, and no request is sent.
        if (TextUtils.isEmpty(UserSession.token)) {
            listener.error("请先登录");
            return;
        }
        // After the answer, the arguments are key and value pairs in strict alternation, because
        // request reads them two at a time.
        request(WebUrls.payPath, (data, msg) -> {
            // Success needs both code 0 and data.status equal to paid. For example, a code-0 reply
            // with status pending reports the unpaid-order message, while a failed request passes
            // on the server or network message.
            if (data != null && "paid".equals(data.optString("status"))) {
                listener.success(data.optString("order_id"));
            } else {
                listener.error(data != null ? "订单未支付" : msg);
            }
        }, "token", UserSession.token, "appid", UserSession.appId, "cp_order_id", cpOrderId, "server_id", serverId, "amount", amount, "charid", charid, "extinfo", extinfo);
    }

    /**
     * Uses the same login guard as startPay. Any reply that carries data counts as success,
     * whatever the data holds.
     */
    public static void pushRoleInfo(String roleName, String charid, String level, String power, String serverid, String servername, final GuestLoginListener listener) {
        if (TextUtils.isEmpty(UserSession.token)) {
            listener.error("请先登录");
            return;
        }
        request(WebUrls.rolePath, (data, msg) -> {
            if (data != null) {
                listener.success();
            } else {
                listener.error(msg);
            }
        }, "token", UserSession.token, "appid", UserSession.appId, "role_name", roleName, "charid", charid, "level", level, "power", power, "serverid", serverid, "servername", servername);
    }

    /**
     * A null title selects the two-button exit layout. listener runs only on confirm; the other
     * button just closes the dialog.
     */
    public static void showExitAppDialog(Activity activity, int type, EmptyListener listener) {
        DialogUtils.showDialog(activity, null, "确定退出游戏吗？", "退出", listener, null);
    }

    /**
     * listener runs only when the agree button is pressed.
     */
    public static void showPrivacyPolicy(Activity activity, EmptyListener listener) {
        DialogUtils.showDialog(activity, "隐私政策", "我们仅在提供游戏服务所需的范围内收集和使用您的信息，详细内容请查看隐私政策页面。", "同意", listener, null);
    }

    /**
     * 平台公告：有内容时显示，关闭后回调；没有公告时直接回调
     */
    public static void showNotice(final Activity activity, final EmptyListener listener) {
        // Sends only appId, so it works before login.
        request(WebUrls.noticePath, (data, msg) -> {
            // A failed request is treated like an empty notice: listener runs at once and no
            // dialog is shown.
            if (data == null || TextUtils.isEmpty(data.optString("content"))) {
                listener.notice();
            } else {
                // When there is a notice, listener runs only after the player presses confirm.
                DialogUtils.showDialog(activity, data.optString("title"), data.optString("content"), "确定", listener, null);
            }
        }, "appid", UserSession.appId);
    }

    public static void showVerifyDialog(final Activity activity, final EmptyListener listener) {
        // The same listener is passed as the cancel action too, so it fires whichever button
        // closes the dialog.
        DialogUtils.showDialog(activity, null, "根据国家相关规定，游戏账号需完成实名认证", "去认证", () -> {
            // The URL comes from WebUrls.page, so it carries the appid, uid, token and member_id
            // values at the moment of the click.
            WebActivity.startWebPageWithType(activity, "实名认证", WebUrls.page(WebUrls.realNamePath));
            if (listener != null) {
                listener.notice();
            }
        }, listener);
    }

    public static void openFloatingView() {
        // The flag stops a second login from attaching the view again.
        if (!FloatViewController.isFloatViewShown) {
            FloatView.getInstance(context).setVisibility(View.VISIBLE);
            // Attached to the activity from init, not to the caller's current screen.
            FloatViewController.attachFloatView((Activity) context);
            FloatViewController.isFloatViewShown = true;
        }
    }

    /**
     * Only hides the view and clears the flag; the view stays attached. A later openFloatingView
     * calls attachFloatView, which first removes it from its old parent.
     */
    public static void closeFloatingView(Activity activity) {
        if (FloatViewController.isFloatViewShown) {
            FloatView.getInstance(activity).setVisibility(View.GONE);
            FloatViewController.isFloatViewShown = false;
        }
    }

    /**
     * 在后台线程以表单POST请求平台接口，应答在主线程交给 answer；params 为键值交替
     */
    private static void request(final String path, final Answer answer, final String... params) {
        // Created on the caller's thread but bound to the main looper, so answer always runs on
        // the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Every call starts its own thread, so concurrent requests can finish in any order.
        new Thread(() -> {
            JSONObject data = null;
            String msg;
            try {
                StringBuilder form = new StringBuilder();
                // Walks the pairs with the key at i and the value at i+1. A null value is sent as
                // empty, and an odd count throws, which the catch reports as a network error. For
                // example, ("token", "a b") becomes token=a+b.
                for (int i = 0; i < params.length; i += 2) {
                    form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                }
                // The address is baseUrl followed by the path, for example baseUrl + sdk/login.
                HttpURLConnection conn = (HttpURLConnection) new URL(UserSession.baseUrl + path).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body. A status of 400 or above makes getInputStream throw, which ends in the
                // catch.
                JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                msg = json.optString("msg");
                // A missing code defaults to -1 and counts as failure, leaving data null and msg
                // set to the server's text. A code-0 reply without a data object throws in
                // getJSONObject.
                if (json.optInt("code", -1) == 0) {
                    data = json.getJSONObject("data");
                }
            } catch (Exception e) {
                Log.e(TAG, "request " + path, e);
                // Any exception, including a JSON parse error, replaces msg with the generic
                // network-error text.
                msg = "网络错误";
            }
            // Copied into final locals because the posted lambda can capture only effectively
            // final values, and data and msg are assigned on more than one path.
            final JSONObject result = data;
            final String error = msg;
            // Both outcomes reach this post, so answer is called once per request.
            main.post(() -> answer.on(result, error));
        }).start();
    }
}
