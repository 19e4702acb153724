/*
 * Shows platform web pages in a WebView, either as ordinary pages with a JavaScript bridge or, for
 * type 1 pages, as face-verification pages that need camera, audio, storage and phone-state
 * permissions first. The static starters put title, url and an optional type into the Intent, and
 * onCreate reads them into currentUrl and pageType to choose the path. On the ordinary path, page
 * scripts call KyzhContext to read session fields, keep key/value JSON in shared preferences, open
 * native screens, show dialogs that call JavaScript functions back by name, and close activities
 * tracked in the KyzhSdk lists.
 */
package com.tellerel.sdk2.ui.customs;

import sdk.core.impl.session.UserSession;
import sdk.core.impl.floatball.FloatViewController;
import sdk.core.impl.url.WebUrls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.sdk2.ui.usercenter.OpenServiceActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhAboutActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhServiceActivity;
import com.tellerel.sdk2.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.sdk2.ui.usercenter.email.KyzhBindEmailActivity;
import com.tellerel.sdk2.ui.usercenter.email.KyzhUnbindemailActivity;
import com.tellerel.sdk2.ui.usercenter.gift.KyzhGiftActivity;
import com.tellerel.sdk2.ui.usercenter.news.KyzhNewsActivity;
import com.tellerel.sdk2.ui.usercenter.password.KyzhChangePasswordActivity;
import com.tellerel.sdk2.ui.usercenter.pay.KyzhPayHistoryActivity;
import com.tellerel.sdk2.ui.usercenter.phone.KyzhBindphoneActivity;
import com.tellerel.sdk2.ui.usercenter.phone.KyzhUnbindphoneActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.DoubleClickUtile;
import com.tellerel.sdk2.utils.H5FaceWebChromeClient;
import com.tellerel.sdk2.utils.ManifestUtil;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.WBH5FaceVerifySDK;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance shows one page; page scripts reach it only through KyzhContext, which runs code on
 * this activity and its WebView.
 */
public class WebActivity  extends KyzhBaseActivity {


    /**
     * Found in onCreate before either load path runs; bridge callbacks post their script calls
     * through this view, so it must already be set when a page script runs.
     */
    public WebView wv;

    // 白名单域名
    public static final List<String> WHITE_HOSTS = Arrays.asList("api.portal.example", "www.portal.example", "m.portal.example", "tg.portal.example", "daili.portal.example", "union.portal.example", "file.portal.example");

    /**
     * No type extra is added, so onCreate reads the default 0 and the page gets the bridge, the
     * alert handling and the host routing of setupWebView.
     */
    public static void startWebPage(final Context context, final String title, final String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The type extra 1 sends onCreate down the face-verification path, so the page loads only
     * after the permission check succeeds.
     */
    public static void startWebPageWithType(final Context context, final String title, final String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * 以 page 界面打开 baseUrl 下的平台页面 path，带上会话参数
     */
    public static void startPage(final Context context, final Class<? extends WebActivity> page, final String title, final String path) {
        // Because page may be a WebActivity subclass, callers can open a platform path in a
        // different screen class while keeping the same extras.
        Intent intent = new Intent(context, page);
        intent.putExtra("title", title);
        intent.putExtra("url", WebUrls.page(path));
        context.startActivity(intent);
    }

    /**
     * Backs GetValue and PutValue and reads KyzhLib.context when the activity object is built, so
     * that context has to be set before any WebActivity is created.
     */
    public SPUtils sp = new SPUtils(KyzhLib.context);

    /**
     * Starts as the Intent url and is overwritten by shouldOverrideUrlLoading on every intercepted
     * navigation, so after the first link it holds the last requested URL, not the starting one.
     */
    public String currentUrl;
    /**
     * 页面打开类型
     * 0普通网页
     * 1H5刷脸（需要摄像头等权限）
     */
    public int pageType;

    /**
     * Reads the extras before branching, because both load paths use currentUrl. Any type other
     * than 0 takes the face path: OpenWebPage may pass a page's own type, so a type of 2 also
     * triggers the permission request. Below API 23 permissions are granted at install time, so
     * the page loads directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_web"));

        TitleView tv = findViewById(CPResourceUtil.getId("titleView"));
        String title = getIntent().getStringExtra("title");
        currentUrl = getIntent().getStringExtra("url");
        //页面打开类型
        pageType = getIntent().getIntExtra("type", 0);

        tv.setText(title);
        wv = findViewById(CPResourceUtil.getId("webview"));
        // Only type 0 installs the bridge and custom clients; the face path in loadWebPage sets up
        // its own clients and settings.
        if(pageType == 0) {
            setupWebView();
            return;
        }

        //打开实名中心
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请摄像头权限
            requestCameraPermissions();
        } else {
            //加载页面
            loadWebPage();
        }
    }

    /**
     * Ties the request made in requestCameraPermissions to the result handled in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_CODE = 12;

    /**
     * Results for other request codes, and an empty result array from a cancelled request, are
     * ignored here. The four entries follow the order of the requested array: camera, audio,
     * storage, phone state. One denial is enough to go to onPermissionDenied, which closes the
     * screen instead of loading a page that cannot use the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("WebActivity", "checkSelfPermission is granted1111");
                //加载页面
                loadWebPage();
            } else {
                onPermissionDenied();
            }
        }
    }

    /**
     * Walks the WebView's own history first, so a Back press returns to the previous page and only
     * finishes the activity when there is no earlier entry.
     */
    @Override
    public void onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    /**
     * Every result is forwarded whatever its request code, and WBH5FaceVerifySDK decides whether
     * it belongs to a pending face check started from the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("WebActivity", "onActivityResult" + (data != null ? data.getDataString() : null) + "---onActivityResult--" + requestCode + "---onActivityResult--" + resultCode);
        /*
         * 把原生刷脸后的返回值交给H5刷脸页面
         */
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
    }

    /**
     * Used only on the face path. Its WebViewClient just defers to the default behaviour, so there
     * is no host routing, no Referer header and no kyzhcontext bridge here; the chrome client and
     * settings come from the face SDK helpers.
     */
    public final void loadWebPage() {
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });


        wv.setWebChromeClient(new H5FaceWebChromeClient(this));


        // 设置支持js代码
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(wv, getApplicationContext());
        // Loading comes last so the face SDK settings already apply to the first request.
        wv.loadUrl(currentUrl);
    }

    /**
     * Created the first time a rationale is needed and reused after that; title, message and
     * buttons are set again on each call.
     */
    public AlertDialog.Builder permissionDialogBuilder = null;
    /**
     * Kept so onPermissionDenied can dismiss the rationale dialog before the activity finishes.
     */
    public AlertDialog permissionDialog;

    /**
     * Has three outcomes: all four permissions already held loads the page at once; a rationale is
     * due, so a dialog explains and asks again only from its positive button; otherwise the system
     * request is made directly. Both request routes end in onRequestPermissionsResult.
     */
    public final void requestCameraPermissions() {
        Log.e("WebActivity", "askForPermission()");
        // 先判断有没有权限 ，没有就在这里进行权限的申请
        if (ContextCompat.checkSelfPermission(WebActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(WebActivity.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(WebActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(WebActivity.this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            Log.e("WebActivity", "checkSelfPermission is not granted");

            // Android returns true here for a permission the user denied before without choosing
            // not to be asked again, so one such permission is enough to show the explanation
            // first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(WebActivity.this,
                    Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(WebActivity.this,
                    Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(WebActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(WebActivity.this,
                    Manifest.permission.READ_PHONE_STATE)) {
                if (permissionDialogBuilder == null) {
                    Log.e("WebActivity", "shouldShowRequestPermissionRationale is true");
                    permissionDialogBuilder = new AlertDialog.Builder(this);
                }
                permissionDialogBuilder.setTitle("温馨提示")
                        .setMessage("完成H5刷脸需要相应权限哦")
                        .setPositiveButton("去设置", (dialog, which) -> {
                            // Requests all four together, even those already granted, so the
                            // results always have the four entries the result handler checks.
                            ActivityCompat.requestPermissions(WebActivity.this, new String[]{
                                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The cancel button leaves the screen, since the face page is never
                            // loaded without the permissions; the isFinishing check avoids a
                            // second finish.
                            if (!WebActivity.this.isFinishing()) {
                                finish();
                            }
                        });
                permissionDialog = permissionDialogBuilder.show();
            } else {
                // Reached on a first request or when the user chose not to be asked again; in the
                // second case Android answers at once with a denial, which leads to
                // onPermissionDenied.
                Log.e("WebActivity", "shouldShowRequestPermissionRationale is false");
                // 还没有申请过权限，先申请权限
                ActivityCompat.requestPermissions(WebActivity.this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
            }
        } else {
            // Nothing to ask for, so the page loads without a result callback.
            Log.e("WebActivity", "checkSelfPermission is granted");
            //加载页面
            loadWebPage();
        }
    }

    /**
     * Clears the stored dialog reference so a later call does not dismiss a stale dialog, then
     * closes the screen unless it is already finishing.
     */
    public final void onPermissionDenied() {
        Log.e("WebActivity", "askPermissionError: ");
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (!WebActivity.this.isFinishing()) {
            finish();
        }
    }

    //配置webview
    public final void setupWebView() {
        // Sets JavaScript, file access, zoom and no caching before the first load, so the starting
        // page already runs with them.
        WebSettings wvSettings = wv.getSettings();
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setAllowFileAccess(true);
        wvSettings.setBuiltInZoomControls(true);
        wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The bridge is registered before loadUrl, so scripts on the starting page can call
        // kyzhcontext right away.
        wv.addJavascriptInterface(new KyzhContext(), "kyzhcontext");
        wv.loadUrl(currentUrl);
        wv.setWebChromeClient(new WebChromeClient() {
            /**
             * 网页调用window.alert()时以Toast显示内容
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // An empty alert is answered without a toast; cancel must still be called so the
                // page script is not left waiting for the alert.
                if (TextUtils.isEmpty(message)) {
                    result.cancel();
                    return true;
                }
                // An exact match on one fixed message clears the login with no error text before
                // the toast shows; any other text is only shown.
                if (TextUtils.equals(message, "注销成功")) {
                    clearLogin(null);
                }
                ToastUtils.showL(WebActivity.this, message);
                result.cancel();
                return true;
            }

            /**
             * 弹出一个确认对话框，用户点击确定和取消后将分别返回true、false给JavaScript
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the JsResult is always finished by one of its
                // two buttons and the page script gets its answer.
                new AlertDialog.Builder(WebActivity.this).setTitle("对话框")
                        .setMessage(message)
                        .setPositiveButton("确定", (dialogInterface, i) -> result.confirm())
                        .setNegativeButton("取消", (dialogInterface, i) -> result.cancel())
                        .setCancelable(false).show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompts keep the WebView's default handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, final SslError sslError) {
                // Changes the mixed-content mode for later loads, then cancels the request that
                // raised the error, so that resource does not load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 当webview混合请求http与https资源时，就需进行以下设置
                    wvSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentUrl = webResourceRequest.getUrl().toString();
                }

                try {
                    // getHost returns null for schemes such as mailto: and tel:, which is why the
                    // host test below also checks for null.
                    String host = Uri.parse(currentUrl).getHost();
                    if (currentUrl.startsWith("weixin://") //微信
                            || currentUrl.startsWith("alipays://") //支付宝
                            || currentUrl.startsWith("alipay://") //支付宝
                            || currentUrl.startsWith("mailto:") //邮件
                            || currentUrl.startsWith("tel:")//拨号
                            || host != null && !WHITE_HOSTS.contains(host) && !host.equals(Uri.parse(UserSession.baseUrl).getHost()) //白名单外的网页用浏览器打开
                    ) {
                        // Hands the URL to whatever app handles an ACTION_VIEW for it; returning
                        // true stops the WebView from loading it as well.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl))); //跳转到第三方应用
                        return true;
                    } else {
                        // Loads the URL itself with a Referer of the session base URL and returns
                        // true so the WebView does not load the same URL a second time without the
                        // header.
                        HashMap<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", UserSession.baseUrl);
                        webView.loadUrl(currentUrl, extraHeaders);
                        return true;
                    }
                } catch (Exception e) {
                    Log.d("WebActivity", e.getMessage());
                    // Any exception, such as an ACTION_VIEW with no app to handle it, returns
                    // false and leaves the load to the WebView.
                    return false;
                }
            }
        });
    }


    /**
     * 关闭悬浮球Activity，并关闭当前Activity
     */
    public final void closeBallAndFinish() {
        // Closes the ball activity first, so it is gone when this page finishes.
        closeBallActivity();
        finish();
    }

    public final void closeBallActivity() {
        // Matching uses the class's full name as returned by getClass().getName().
        closeActivitiesByName("com.tellerel.sdk2.ui.usercenter.ball.KyzhBallActivity");
    }

    /**
     * Collects matches first and finishes them in a second pass, so KyzhSdk.finishActivitys is not
     * changed while it is being iterated. Only activities not yet finishing are finished and
     * removed; ones already finishing stay in the list. An empty or null name does nothing.
     */
    public final void closeActivitiesByName(String className) {
        if (!TextUtils.isEmpty(className)) {
            try {
                List<Activity> removeActivitys = new ArrayList<>();
                for (Activity activity : KyzhSdk.finishActivitys) {
                    if (activity != null) {
                        if (className.equals(activity.getClass().getName())) {
                            removeActivitys.add(activity);
                        }
                    }
                }
                for (Activity activity : removeActivitys) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                        KyzhSdk.finishActivitys.remove(activity);
                    }
                }
            } catch (Exception e) {
                Log.d("WebActivity", e.getMessage());
            }
        }
    }

    /**
     * 关闭所有
     */
    public final void closeAllActivities() {
        // Finishes every tracked activity except the one equal to KyzhLib.context, removes them
        // from the list in a second pass after the loop, then finishAffinity finishes this
        // activity and those below it in its task that share its affinity.
        try {
            List<Activity> removeActivitys = new ArrayList<>();
            for (Activity activity : KyzhSdk.finishActivitys) {
                if (activity != null) {
                    if (!activity.equals(KyzhLib.context)) {
                        removeActivitys.add(activity);
                        activity.finish();
                    }
                }
            }
            for (Activity activity : removeActivitys) {
                KyzhSdk.finishActivitys.remove(activity);
            }
            this.finishAffinity();
        } catch (Exception e) {
            Log.d("WebActivity", e.getMessage());
        }
    }

    /**
     * Chooses by listener and error text. With KyzhLib.logofflistener set, an empty error logs out
     * through that listener and finishes every activity in KyzhSdk.activitys, while a non-empty
     * error is only passed to its error method. Without the listener, a non-empty error is shown
     * as a toast, and an empty one logs out, closes the task and ends the process. Null and ""
     * count as the same empty case.
     */
    public final void clearLogin(String error) {
        if (KyzhLib.logofflistener != null) {
            if (TextUtils.isEmpty(error)) {
                KyzhLib.logOut(KyzhLib.logofflistener);
                try {
                    for (int i = 0; i < KyzhSdk.activitys.size(); i++) {
                        KyzhSdk. activitys.get(i).finish();
                    }
                }catch (Exception e){

                }
            } else {
                KyzhLib.logofflistener.error(error);

            }

        } else {
            // The toast branch returns before logOut, so an error text never logs the user out
            // when no listener is set.
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showL(WebActivity.this, error);
                return;
            }

            KyzhLib.logOut(null);
            this.finishAffinity();
            // System.exit ends the whole process, so code after a call to clearLogin may not run
            // on this branch.
            System.exit(0);
        }
    }

    /**
     * The page reaches these methods as window.kyzhcontext. WebView calls bridge methods on one of
     * its own background threads, not the UI thread, which is why every method that touches wv
     * goes through wv.post.
     */
    private final class KyzhContext {
        /**
         * Preference key holding one JSON object that maps each stored name to its value.
         */
        private static final String KYZH_DATA_CONTEXT = "KYZH_DATA_CONTEXT";

        /**
         * Combines manifest channel and author values with UserSession fields into one JSON text;
         * if anything throws, the page gets "{}".
         */
        @JavascriptInterface
        public String GetUserInfo() {
            try {

                HashMap<String, Object> map = new HashMap<>();

                map.put("Channel", ManifestUtil.getChannel(KyzhLib.context));
                map.put("Author", ManifestUtil.getAuthor(KyzhLib.context));
                map.put("appid", UserSession.appId);

                map.put("idcard_verify", UserSession.idcardVerify);
                map.put("login_uid", UserSession.uid);
                map.put("user_name", UserSession.userName);
                map.put("small_num", UserSession.smallNum);
                map.put("member_id", UserSession.memberId);
                map.put("user_name_h", UserSession.userNameH);

                return new JSONObject(map).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "{}";
        }

        /**
         * Reads the whole stored object and returns one entry. With stored
         * {"cfg":{"a":1},"n":"x"}, GetValue("cfg") returns {"a":1} as JSON text, GetValue("n")
         * returns x, and a missing name returns "" from optString. A parse failure also returns
         * "".
         */
        @JavascriptInterface
        public String GetValue(String name) {
            if (TextUtils.isEmpty(name)) {
                return "";
            }
            try {
                String dataString = sp.getString(KYZH_DATA_CONTEXT, "{}");
                JSONObject json = new JSONObject(dataString);
                // A nested object is returned as JSON text; anything else falls through to
                // optString, which turns numbers, booleans and arrays into their text form.
                JSONObject item = json.optJSONObject(name);
                if (item != null) {
                    return item.toString();
                } else {
                    return json.optString(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Does a read, change and write of the one stored JSON object and returns "1" on success
         * or "0" for an empty name or an exception. PutValue("cfg","{\"a\":1}") stores a nested
         * object, PutValue("n","abc") stores the text abc because it is not a JSON object, and
         * PutValue("cfg","") removes cfg.
         */
        @JavascriptInterface
        public String PutValue(String name, String json) {
            if (TextUtils.isEmpty(name)) {
                return "0";
            }
            try {
                String dataString = sp.getString(KYZH_DATA_CONTEXT, "{}");
                JSONObject dataJson = new JSONObject(dataString);
                if (TextUtils.isEmpty(json)) {
                    dataJson.remove(name);
                    sp.putString(KYZH_DATA_CONTEXT, dataJson.toString());
                } else {
                    JSONObject item = null;
                    try {
                        // Parse failures are caught here so that text which is not a JSON object
                        // is still saved, as a plain string.
                        item = new JSONObject(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (item == null) {
                        dataJson.put(name, json);
                    } else {
                        dataJson.put(name, item);
                    }
                    sp.putString(KYZH_DATA_CONTEXT, dataJson.toString());
                }
                Log.d("TAG", "onReceiveValue: " + dataJson.toString());
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";
        }

        /**
         * Opens a new WebActivity only for http or https URLs whose host is in WHITE_HOSTS. A
         * relative URL or another scheme leaves both host strings empty, which never match, so it
         * gets the same toast as an empty URL. The type is passed on, so any non-zero value sends
         * the new page down the face-verification path.
         */
        @JavascriptInterface
        public void OpenWebPage(String url, String title, int type) {
            if (!TextUtils.isEmpty(url)) {
                String http = "", https = "";
                if (url.startsWith("http://")) {
                    http = Uri.parse(url).getHost();
                } else if (url.startsWith("https://")) {
                    https = Uri.parse(url).getHost();
                }
                // 只允许打开白名单域名下的页面
                boolean match = WHITE_HOSTS.contains(http) || WHITE_HOSTS.contains(https);
                if (match) {
                    // Fills placeholders with session values, for example {{uid}} with
                    // UserSession.uid, only after the host has passed the check, so session values
                    // go only into whitelisted URLs.
                    url = url.replace("{{uid}}", UserSession.uid)
                            .replace("{{username}}", UserSession.userName)
                            .replace("{{appid}}", UserSession.appId)
                            .replace("{{token}}", UserSession.token)
                            .replace("{{author}}", ManifestUtil.getAuthor(KyzhLib.context))
                            .replace("{{memberid}}", UserSession.memberId);

                    // Built from KyzhLib.context rather than this activity, so the new page is
                    // started from that context.
                    Intent intent = new Intent(KyzhLib.context, WebActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    intent.putExtra("type", type);
                    KyzhLib.context.startActivity(intent);
                } else {
                    ToastUtils.showL(WebActivity.this, "窗口打开失败，Url无效！");
                }
            } else {
                ToastUtils.showL(WebActivity.this, "窗口打开失败，Url无效！");
            }
        }

        /**
         * An empty message shows no loading dialog; DismissLoadingDialog closes it afterwards.
         */
        @JavascriptInterface
        public void ShowLoadingStartMessage(String message) {
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.loadingStart(WebActivity.this, message);
            }
        }

        @JavascriptInterface
        public void DismissLoadingDialog() {
            DialogUtils.dismissLoadingDialog();
        }

        @JavascriptInterface
        public void ShowToastMessage(String message) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showL(WebActivity.this, message);
            }
        }

        @JavascriptInterface
        public void ShowUpAppDialog() {
            DialogUtils.showUpApp(WebActivity.this);
        }

        /**
         * Closes the ball activity and this page before the login screen starts, so neither stays
         * above it.
         */
        @JavascriptInterface
        public void ShowLoginDialog() {
            closeBallAndFinish();
            KyzhLib.startLogin(true, KyzhLib.accountListener);
        }

        @JavascriptInterface
        public void ShowKyzhAbout() {
            KyzhAboutActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhService() {
            KyzhServiceActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhPayHistory() {
            KyzhPayHistoryActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhCoupon() {
            KyzhCouponActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhBindEmail() {
            KyzhBindEmailActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhUnbindemail(String email) {
            KyzhUnbindemailActivity.start(WebActivity.this, email);
        }

        @JavascriptInterface
        public void ShowKyzhNews() {
            KyzhNewsActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowOpenService() {
            OpenServiceActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhGift() {
            KyzhGiftActivity.start(WebActivity.this);
        }

        /**
         * An empty phone uses the overload without a phone number.
         */
        @JavascriptInterface
        public void ShowKyzhChangePassword(String phone) {
            if (TextUtils.isEmpty(phone)) {
                KyzhChangePasswordActivity.start(WebActivity.this);
            } else {
                KyzhChangePasswordActivity.start(WebActivity.this, phone);
            }

        }

        @JavascriptInterface
        public void ShowKyzhBindphone() {
            KyzhBindphoneActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void ShowKyzhUnbindphone(String phone) {
            KyzhUnbindphoneActivity.start(WebActivity.this, phone);
        }

        @JavascriptInterface
        public void ShowKyzhUserCenter() {
            KyzhUserCenterActivity.start(WebActivity.this);
        }

        /**
         * These activity pages open as plain type 0 pages, so they also get the bridge.
         */
        @JavascriptInterface
        public void ShowKyzhRenWu() {
            WebActivity.startWebPage(WebActivity.this, "任务中心", WebUrls.page(WebUrls.taskCenterPath));
        }

        @JavascriptInterface
        public void ShowKyzhFanli() {
            WebActivity.startWebPage(WebActivity.this, "返利活动", WebUrls.page(WebUrls.rebatePath));
        }

        @JavascriptInterface
        public void ShowKyzhHongBao() {
            WebActivity.startWebPage(WebActivity.this, "领红包活动", WebUrls.page(WebUrls.redPacketPath));
        }

        /**
         * The agreement and privacy pages use fixed URLs from WebUrls instead of a platform path.
         */
        @JavascriptInterface
        public void ShowUserAgreement() {
            WebActivity.startWebPage(WebActivity.this, "用户协议", WebUrls.userAgreementUrl);
        }

        @JavascriptInterface
        public void ShowPrivacyPolicyPage() {
            WebActivity.startWebPage(WebActivity.this, "隐私政策", WebUrls.privacyPolicyUrl);
        }

        /**
         * Shows a dialog that cannot be cancelled, using the exit layout. The tv2 button calls the
         * named JavaScript function with null; the tv3 button closes the task and ends the process
         * only when exitCode is 0, otherwise it just closes the dialog. With cancleJsCallback
         * "onCancel" the script run is javascript:onCancel(null).
         */
        @JavascriptInterface
        public void ShowExitAppDialog(int exitCode, String message, String cancleJsCallback) {
            final View dialogView = View.inflate(WebActivity.this, CPResourceUtil.getLayoutId("kyzh_dialog_exitapp"), null);

            TextView tvContent = dialogView.findViewById(CPResourceUtil.getId("tvContent"));
            tvContent.setText(message);
            final AlertDialog exitDialog = new AlertDialog.Builder(WebActivity.this, CPResourceUtil.getStyleId("kyzhPactDialog"))
                    .setCancelable(false)
                    .setView(dialogView)
                    .create();

            dialogView.findViewById(CPResourceUtil.getId("tv2")).setOnClickListener(view -> {
                exitDialog.dismiss();
                // Posted to the WebView because the click can come after the page has moved on and
                // the script call has to run on the view's thread.
                wv.post(() -> {
                    // evaluateJavascript exists only from KitKat; older versions run the same
                    // script as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        wv.evaluateJavascript("javascript:" + cancleJsCallback + "(null)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        wv.loadUrl("javascript:" + cancleJsCallback + "(null)");
                    }
                });
            });
            dialogView.findViewById(CPResourceUtil.getId("tv3")).setOnClickListener(view -> {
                exitDialog.dismiss();
                if (exitCode == 0) {
                    WebActivity.this.finishAffinity();
                    System.exit(0);
                }
            });
            exitDialog.show();
        }

        /**
         * Acts only when DoubleClickUtile.doubleCheck returns true; with a session token the
         * logoff page URL is logOffUrl followed by the token, otherwise the user is asked to log
         * in.
         */
        @JavascriptInterface
        public void ShowLogOffDialog() {
            if (DoubleClickUtile.doubleCheck()) {
                if (!TextUtils.isEmpty(UserSession.token)) {
                    WebActivity.startWebPage(WebActivity.this, "账号注销", WebUrls.logOffUrl + UserSession.token);
                } else {
                    ToastUtils.showL(WebActivity.this, "请先登录");
                }
            }
        }

        /**
         * The named function is called with null only when the privacy policy listener reports
         * notice.
         */
        @JavascriptInterface
        public void ShowPrivacyPolicy(final String okJsCallback) {
            KyzhLib.showPrivacyPolicy(WebActivity.this, new EmptyListener() {
                @Override
                public void notice() {
                    wv.post(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            wv.evaluateJavascript("javascript:" + okJsCallback + "(null)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            wv.loadUrl("javascript:" + okJsCallback + "(null)");
                        }
                    });
                }
            });
        }

        /**
         * Closes the ball activity and this page first, then shows the dialog on KyzhLib.context,
         * which must be an Activity because it is cast.
         */
        @JavascriptInterface
        public void ShowChangeNumDialog() {
            closeBallAndFinish();
            DialogUtils.showChangeNumDialog((Activity) KyzhLib.context, UserSession.userName, -1);
        }

        @JavascriptInterface
        public void ShowpreLoginView() {
            closeBallAndFinish();
            KyzhLib.startLogin(true, KyzhLib.accountListener);
        }

        /**
         * Reuses the exit dialog layout; tv2 calls cancleJsCallback and tv3 calls okJsCallback,
         * each with null, after closing the dialog.
         */
        @JavascriptInterface
        public void ShowMessageDialog(String message, final String cancleJsCallback, final String okJsCallback) {
            final View dialogView = View.inflate(WebActivity.this, CPResourceUtil.getLayoutId("kyzh_dialog_exitapp"), null);

            TextView tvContent = dialogView.findViewById(CPResourceUtil.getId("tvContent"));
            tvContent.setText(message);
            final AlertDialog messageDialog = new AlertDialog.Builder(WebActivity.this, CPResourceUtil.getStyleId("kyzhPactDialog"))
                    .setCancelable(false)
                    .setView(dialogView)
                    .create();
            dialogView.findViewById(CPResourceUtil.getId("tv2")).setOnClickListener(view -> {
                messageDialog.dismiss();
                wv.post(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        wv.evaluateJavascript("javascript:" + cancleJsCallback + "(null)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        wv.loadUrl("javascript:" + cancleJsCallback + "(null)");
                    }
                });
            });
            dialogView.findViewById(CPResourceUtil.getId("tv3")).setOnClickListener(view -> {
                messageDialog.dismiss();
                wv.post(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        wv.evaluateJavascript("javascript:" + okJsCallback + "(null)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        wv.loadUrl("javascript:" + okJsCallback + "(null)");
                    }
                });
            });

            messageDialog.show();
        }

        /**
         * The named function runs with null once the exception dialog reports notice.
         */
        @JavascriptInterface
        public void ShowExceptionDialog(String message, String errorCode, final String okJsCallback) {
            DialogUtils.showExceptionDialog(WebActivity.this, message, errorCode, new EmptyListener() {
                @Override
                public void notice() {
                    wv.post(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            wv.evaluateJavascript("javascript:" + okJsCallback + "(null)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            wv.loadUrl("javascript:" + okJsCallback + "(null)");
                        }
                    });

                }
            });
        }

        @JavascriptInterface
        public void ShowGiftDialog(String giftCode) {
            DialogUtils.showGiftDialog(WebActivity.this, giftCode);

        }

        /**
         * Opens the verify dialog with the shared face listeners from KyzhLib.
         */
        @JavascriptInterface
        public void ShowVerifyDialog() {
            KyzhLib.showVerifyDialog(WebActivity.this, KyzhLib.facelisteners);
        }

        /**
         * Title, button text and content come from the page; okJsCallback runs with null when the
         * button is pressed. The dialog cannot be cancelled, so that button is the only way to
         * close it.
         */
        @JavascriptInterface
        public void ShowInfoDialog(String title, String conform, String content, final String okJsCallback) {
            final View dialogView = View.inflate(WebActivity.this, CPResourceUtil.getLayoutId("kyzh_dialog_gonggao"), null);
            TextView tv1 = dialogView.findViewById(CPResourceUtil.getId("tv1"));
            tv1.setText(title);
            TextView tvContent = dialogView.findViewById(CPResourceUtil.getId("tvContent"));
            if (!TextUtils.isEmpty(content)) {
                // Escaped angle brackets are turned back into tags before parsing, so content like
                // &lt;b&gt;Hi&lt;/b&gt; becomes <b>Hi</b> and then, after fromHtml and toString,
                // the plain text Hi.
                content = content.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            }
            tvContent.setText(Html.fromHtml(content).toString());
            // Lets long content scroll inside the text view.
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

            final AlertDialog infoDialog = new AlertDialog.Builder(WebActivity.this, CPResourceUtil.getStyleId("kyzhPactDialog"))
                    .setCancelable(false)
                    .setView(dialogView)
                    .create();
            TextView tv3 = dialogView.findViewById(CPResourceUtil.getId("tv3"));
            tv3.setText(conform);
            tv3.setOnClickListener(view -> {
                infoDialog.dismiss();
                wv.post(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        wv.evaluateJavascript("javascript:" + okJsCallback + "(null)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        wv.loadUrl("javascript:" + okJsCallback + "(null)");
                    }
                });
            });
            infoDialog.show();
        }

        /**
         * The named function runs with null once the notice dialog reports notice.
         */
        @JavascriptInterface
        public void ShowNotice(final String okJsCallback) {
            KyzhLib.showNotice(WebActivity.this, new EmptyListener() {
                @Override
                public void notice() {
                    wv.post(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            wv.evaluateJavascript("javascript:" + okJsCallback + "(null)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            wv.loadUrl("javascript:" + okJsCallback + "(null)");
                        }
                    });

                }
            });

        }

        /**
         * Code 0 with a logout listener logs out through it; any other code, or no listener, goes
         * to clearLogin with an empty error, which takes clearLogin's empty-error branch.
         * closeBallAndFinish runs afterwards unless clearLogin has already ended the process.
         */
        @JavascriptInterface
        public void LogOut(int code) {
            if (code == 0 && KyzhLib.logoutListener != null) {
                KyzhLib.logOut(KyzhLib.logoutListener);
            } else {
                clearLogin("");
            }
            closeBallAndFinish();
        }

        /**
         * Closes the task's activities and ends the process at once, with no confirmation.
         */
        @JavascriptInterface
        public void ExitGame() {
            WebActivity.this.finishAffinity();
            System.exit(0);
        }

        /**
         * Each floating-view method closes the ball activity and this page before changing the
         * floating view.
         */
        @JavascriptInterface
        public void OpenFloatingOView() {
            closeBallAndFinish();
            KyzhLib.openFloatingView();
        }

        @JavascriptInterface
        public void CloseFloatingView() {
            closeBallAndFinish();
            KyzhLib.closeFloatingView((Activity) KyzhLib.context);
        }

        /**
         * Toggles according to FloatViewController.isFloatViewShown: shown means it is closed,
         * hidden means it is opened.
         */
        @JavascriptInterface
        public void ChangeFloatingView() {
            closeBallAndFinish();
            Log.e("xuanfuqiu", "onChange: " + FloatViewController.isFloatViewShown);
            if (FloatViewController.isFloatViewShown) {
                KyzhLib.closeFloatingView((Activity) KyzhLib.context);
            } else {
                KyzhLib.openFloatingView();
            }
        }

        @JavascriptInterface
        public void ShowFloatingView() {
            closeBallAndFinish();
            Log.e("xuanfuqiu", "onChange: " + FloatViewController.isFloatViewShown);
            KyzhLib.openFloatingView();
        }

        @JavascriptInterface
        public void HideFloatingView() {
            closeBallAndFinish();
            Log.e("xuanfuqiu", "onChange: " + FloatViewController.isFloatViewShown);
            KyzhLib.closeFloatingView((Activity) KyzhLib.context);
        }

        /**
         * Calls the named function with paramsJson wrapped in single quotes and spaces. For
         * callBackName "cb" and paramsJson {"a":1}, the script is javascript:cb( ' {"a":1} ' ), so
         * the function gets a string with a leading and trailing space.
         */
        @JavascriptInterface
        public void JsCallback(final String callBackName, final String paramsJson) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        wv.evaluateJavascript("javascript:" + callBackName + "( ' " + paramsJson + " ' )", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        wv.loadUrl("javascript:" + callBackName + "( ' " + paramsJson + " ' )");
                    }
                }
            });
        }

        /**
         * Runs callBackName as a complete script, not as a function name. On KitKat and later the
         * result, which evaluateJavascript returns as JSON text, is stored through PutValue under
         * dataName: an object result is stored as a nested object, while a string result keeps its
         * quotes. On older versions the script runs as a URL and nothing is stored.
         */
        @JavascriptInterface
        public void SetJsCallback(final String callBackName, final String dataName) {
            if (!TextUtils.isEmpty(callBackName)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            wv.evaluateJavascript(callBackName, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // 把执行结果保存到dataName下
                                    if (!TextUtils.isEmpty(dataName)) {
                                        // PutValue is called directly as a Java method here, on
                                        // the UI thread, not through the page.
                                        PutValue(dataName, value);
                                    }
                                }
                            });
                        } else {
                            wv.loadUrl(callBackName);
                        }
                    }
                });
            }
        }

        /**
         * Same effect as CloseFloatingView without touching the floating view: the ball activity
         * and this page close.
         */
        @JavascriptInterface
        public void CloseAllBallActivity() {
            closeBallAndFinish();
        }

        /**
         * Also ends this page, because closeAllActivities finishes with finishAffinity.
         */
        @JavascriptInterface
        public void CloseAllActivity() {
            closeAllActivities();
        }

        /**
         * Finishes only this page; tracked activities stay open.
         */
        @JavascriptInterface
        public void CloseActivity() {
            finish();
        }

        @JavascriptInterface
        public void CloseBallActivity() {
            closeBallActivity();
        }

        /**
         * Closes every tracked activity whose full class name equals the given name.
         */
        @JavascriptInterface
        public void CloseActivityByName(String name) {
            closeActivitiesByName(name);
        }
    }


}
