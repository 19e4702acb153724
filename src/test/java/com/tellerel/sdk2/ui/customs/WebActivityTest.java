/*
 * Checks WebActivity on its own. The areas covered are page loading with title, script and bridge,
 * and link routing in its WebViewClient. Also covered are alert and confirm handling in its
 * WebChromeClient and back navigation. The face page opened with startWebPageWithType is tested
 * for its permission gate and video capture. The bridge is tested for its value store, url
 * opening, loading dialog, toast, callbacks and screen closing. Robolectric's WebView shadow
 * records loads, evaluated scripts and the installed clients, so tests call the clients directly
 * instead of running a real page.
 */
package com.tellerel.sdk2.ui.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellerel.sdk2.SdkTestCase;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.ui.usercenter.ball.KyzhBallActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.core.impl.session.UserSession;

public class WebActivityTest extends SdkTestCase {
    /**
     * Opened through startWebPageWithType in the face-page tests, and expected as the loaded url
     * once permissions are granted.
     */
    private static final String FACE_URL = "https://m.portal.example/face";

    /**
     * Builds a main-frame GET request with a gesture and no headers, so only the url differs
     * between the routing cases.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    private WebActivity openFacePage() {
        // Unlike openPage, this start path asks for permissions before loading anything.
        WebActivity.startWebPageWithType(game, "实名认证", FACE_URL);
        return open(WebActivity.class, nextStarted());
    }

    @Test
    public void aPageOpensWithItsTitleScriptAndBridge() {
        WebActivity page = openPage();
        assertEquals("活动", ((TextView) page.findViewById(CPResourceUtil.getId("titleView"))).getText().toString());
        assertEquals(UserSession.baseUrl + "h5/index?from=test", shadowOf(page.wv).getLastLoadedUrl());
        assertTrue(page.wv.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(page.wv).getJavascriptInterface("kyzhcontext"));
    }

    @Test
    public void outsideLinksOpenTheirAppAndOthersLoadWithTheReferer() {
        WebActivity page = openPage();
        WebViewClient client = shadowOf(page.wv).getWebViewClient();
        // A non-http scheme is handed to the system with ACTION_VIEW, and true is returned so the
        // WebView itself does not load it.
        assertTrue(client.shouldOverrideUrlLoading(page.wv, request("weixin://pay?id=1")));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("weixin://pay?id=1", outside.getDataString());
        // An https url on an unrelated host also leaves the app through a view intent.
        assertTrue(client.shouldOverrideUrlLoading(page.wv, request("https://other.example/a")));
        assertEquals("https://other.example/a", nextStarted().getDataString());
        // A url on the portal's host stays in the same WebView and is loaded with the base url as
        // Referer.
        assertTrue(client.shouldOverrideUrlLoading(page.wv, request("https://www.portal.example/a")));
        assertEquals("https://www.portal.example/a", shadowOf(page.wv).getLastLoadedUrl());
        assertEquals(UserSession.baseUrl, shadowOf(page.wv).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void alertsToastALogoffClearsTheLoginAndConfirmsAnswer() throws Exception {
        login();
        WebActivity page = openPage();
        WebChromeClient chrome = shadowOf(page.wv).getWebChromeClient();
        // An alert with an empty message shows no toast.
        chrome.onJsAlert(page.wv, "", "", new JsResult(r -> { }));
        assertNull(ShadowToast.getTextOfLatestToast());
        KyzhLib.logofflistener = logoff;
        // An alert with this message is treated as a finished log-off: the page toasts it, clears
        // the token and calls the game's logoff listener.
        chrome.onJsAlert(page.wv, "", "注销成功", new JsResult(r -> { }));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserSession.token);
        assertTrue(events.contains("logoff"));
        // The confirm's answer is read from the JsResult after the dialog's positive button is
        // clicked.
        JsResult answer = new JsResult(r -> { });
        chrome.onJsConfirm(page.wv, "", "确定吗？", answer);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answer.getResult());
    }

    @Test
    public void backGoesBackInThePageElseCloses() {
        WebActivity page = openPage();
        shadowOf(page.wv).setCanGoBack(true);
        page.onBackPressed();
        // When the page has history, a back press goes back once instead of closing the screen.
        assertEquals(1, shadowOf(page.wv).getGoBackInvocations());
        shadowOf(page.wv).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void faceVerificationLoadsWhenGrantedAndHandsTheVideoBack() {
        WebActivity page = openFacePage();
        // The face page asks for four permissions and loads nothing until they are answered.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        assertNull(shadowOf(page.wv).getLastLoadedUrl());
        // new int[4] is all zeros, which is PERMISSION_GRANTED for each permission, so the page
        // loads the url with DOM storage on.
        page.onRequestPermissionsResult(12, asked, new int[4]);
        assertEquals(FACE_URL, shadowOf(page.wv).getLastLoadedUrl());
        assertTrue(page.wv.getSettings().getDomStorageEnabled());

        // A one-slot array lets the lambda store the uris it receives.
        Uri[][] video = {null};
        // A video accept type with capture enabled makes the page start the camera instead of a
        // file picker.
        shadowOf(page.wv).getWebChromeClient().onShowFileChooser(page.wv, v -> video[0] = v, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"video/*"};
            }

            public boolean isCaptureEnabled() {
                return true;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The data uri of the camera result goes back to the chooser callback as a one-element
        // array.
        page.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://video/1")));
        assertEquals(Uri.parse("content://video/1"), video[0][0]);
    }

    @Test
    public void faceVerificationClosesWhenDeniedAndExplainsAfterARefusal() {
        WebActivity page = openFacePage();
        // A single -1, which is PERMISSION_DENIED, is enough to close the page.
        page.onRequestPermissionsResult(12, new String[4], new int[]{0, -1, 0, 0});
        assertTrue(page.isFinishing());

        // When a rationale is due for the camera, an explanation dialog is shown first, and its
        // negative button closes the page.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        page = openFacePage();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.isFinishing());
    }

    @Test
    public void getUserInfoGivesTheSessionAndTheManifestsChannel() throws Exception {
        login();
        // GetUserInfo returns a JSON string that mixes session fields with fixed values, so it
        // must come after login().
        JSONObject info = new JSONObject((String) call(openPage(), "GetUserInfo"));
        assertEquals("kyzh", info.getString("Channel"));
        assertEquals("tellerel", info.getString("Author"));
        assertEquals("10001", info.getString("appid"));
        assertEquals(UserSession.uid, info.getString("login_uid"));
        assertEquals("player1", info.getString("user_name"));
    }

    @Test
    public void valuesAreKeptAcrossScreens() throws Exception {
        WebActivity page = openPage();
        // PutValue answers "1" when it stores a value, and stored values outlive the screen, so a
        // second page can read them.
        assertEquals("1", call(page, "PutValue", "pos", "{\"x\":1}"));
        assertEquals("1", call(page, "PutValue", "name", "abc"));
        page = openPage();
        assertEquals("{\"x\":1}", call(page, "GetValue", "pos"));
        assertEquals("abc", call(page, "GetValue", "name"));
        // An empty key is refused with "0", and reading it gives an empty string.
        assertEquals("0", call(page, "PutValue", "", "x"));
        assertEquals("", call(page, "GetValue", ""));
        call(page, "PutValue", "name", "");
        assertEquals("", call(page, "GetValue", "name"));
        // SetJsCallback evaluates the script and stores its result under the key once the
        // WebView's callback delivers it; here the test delivers "42" by hand.
        call(page, "SetJsCallback", "getScore()", "score");
        assertEquals("getScore()", evaluated(page));
        shadowOf(page.wv).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        assertEquals("42", call(page, "GetValue", "score"));
    }

    @Test
    public void openWebPageOpensOnlyWhiteListedUrls() throws Exception {
        login();
        WebActivity page = openPage();
        // The {{uid}} and {{appid}} placeholders are filled from the session, and the type
        // argument comes back as the intent's type extra.
        call(page, "OpenWebPage", "https://m.portal.example/vip?uid={{uid}}&a={{appid}}", "会员", 1);
        Intent intent = nextStarted();
        assertEquals("https://m.portal.example/vip?uid=" + UserSession.uid + "&a=10001", intent.getStringExtra("url"));
        assertEquals(1, intent.getIntExtra("type", 0));
        // A host that only mentions the allowed name in its path, or that adds another suffix
        // after it, is refused with a toast and starts nothing.
        call(page, "OpenWebPage", "https://evil.example/m.portal.example", "x", 0);
        call(page, "OpenWebPage", "https://m.portal.example.org/vip", "x", 0);
        assertEquals("窗口打开失败，Url无效！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void loadingDialogAndToastShowOnlyAMessage() throws Exception {
        WebActivity page = openPage();
        // Empty messages show neither a dialog nor a toast.
        call(page, "ShowLoadingStartMessage", "");
        call(page, "ShowToastMessage", "");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        call(page, "ShowLoadingStartMessage", "加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call(page, "DismissLoadingDialog");
        assertFalse(loading.isShowing());
        call(page, "ShowToastMessage", "好");
        assertEquals("好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsCallbackEvaluatesThePagesCallback() throws Exception {
        WebActivity page = openPage();
        call(page, "JsCallback", "onPay", "{\"ok\":1}");
        // The data is placed inside single quotes with one space on each side, exactly as this
        // expected string shows.
        assertEquals("javascript:onPay( ' {\"ok\":1} ' )", evaluated(page));
    }

    @Test
    public void screensCloseOneByNameOrAll() throws Exception {
        WebActivity page = openPage();
        KyzhBallActivity.start(game);
        KyzhBallActivity ball = open(KyzhBallActivity.class, nextStarted());
        WebActivity other = openPage();
        // CloseBallActivity finishes ball screens; the other page is only closed by the next call.
        call(page, "CloseBallActivity");
        assertTrue(ball.isFinishing());
        // Closing by class name finishes the other open WebActivity as well.
        call(page, "CloseActivityByName", WebActivity.class.getName());
        assertTrue(other.isFinishing());
        // CloseActivity finishes the page that made the call.
        call(page = openPage(), "CloseActivity");
        assertTrue(page.isFinishing());

        KyzhBallActivity.start(game);
        ball = open(KyzhBallActivity.class, nextStarted());
        // CloseAllBallActivity finishes both the ball screen and the calling page.
        call(page = openPage(), "CloseAllBallActivity");
        assertTrue(ball.isFinishing() && page.isFinishing());
        other = openPage();
        call(page = openPage(), "CloseAllActivity");
        assertTrue(other.isFinishing() && page.isFinishing());
        // The game's own activity is not closed by CloseAllActivity.
        assertFalse(game.isFinishing());
    }
}
