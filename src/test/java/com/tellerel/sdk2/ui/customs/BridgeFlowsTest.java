/*
 * Drives the kyzhcontext bridge end to end. Each test opens a WebActivity, calls bridge methods as
 * a script would, and then checks what the SDK did. It looks at the next started intent and its
 * url extra, the latest dialog's views, the last evaluated script, the toast, the clipboard, the
 * host events or the float view's visibility. Dialog answers come back to the page as
 * javascript:<callback>(null). Tests that need a session call login() first, because several
 * screens build their urls from the uid, token and member id.
 */
package com.tellerel.sdk2.ui.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.SdkTestCase;
import com.tellerel.sdk2.floatview.FloatView;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.sdk2.ui.usercenter.OpenServiceActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhAboutActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhServiceActivity;
import com.tellerel.sdk2.ui.usercenter.ball.KyzhBallActivity;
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

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import sdk.core.impl.session.UserSession;
import sdk.core.impl.url.WebUrls;

/**
 * What a page reaches through the kyzhcontext bridge: user-center screens, pages, dialogs, the account and the floating ball.
 */
public class BridgeFlowsTest extends SdkTestCase {

    /** the session's parameters that a platform page carries */
    private static String query() {
        // This is appended after a path for session-bound pages; with uid 7, token t and member id
        // 9 it gives "&appid=10001&uid=7&token=t&member_id=9". It reads UserSession at call time,
        // so it is only meaningful after login.
        return "&appid=10001&uid=" + UserSession.uid + "&token=" + UserSession.token + "&member_id=" + UserSession.memberId;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void userCenterCallsOpenTheirOwnScreens() throws Exception {
        login();
        WebActivity page = openPage();
        Object[][] calls = {
                {"ShowKyzhAbout", KyzhAboutActivity.class, WebUrls.aboutPath},
                {"ShowKyzhService", KyzhServiceActivity.class, WebUrls.servicePath},
                {"ShowKyzhPayHistory", KyzhPayHistoryActivity.class, WebUrls.payHistoryPath},
                {"ShowKyzhCoupon", KyzhCouponActivity.class, WebUrls.couponPath},
                {"ShowKyzhBindEmail", KyzhBindEmailActivity.class, WebUrls.bindEmailPath},
                {"ShowKyzhUnbindemail", KyzhUnbindemailActivity.class, WebUrls.unbindEmailPath + "&email=a@b.c", "a@b.c"},
                {"ShowKyzhNews", KyzhNewsActivity.class, WebUrls.newsPath},
                {"ShowOpenService", OpenServiceActivity.class, WebUrls.openServicePath},
                {"ShowKyzhGift", KyzhGiftActivity.class, WebUrls.giftPath},
                {"ShowKyzhChangePassword", KyzhChangePasswordActivity.class, WebUrls.changePasswordPath, ""},
                {"ShowKyzhChangePassword", KyzhChangePasswordActivity.class, WebUrls.changePasswordPath + "&phone=138", "138"},
                {"ShowKyzhBindphone", KyzhBindphoneActivity.class, WebUrls.bindPhonePath},
                {"ShowKyzhUnbindphone", KyzhUnbindphoneActivity.class, WebUrls.unbindPhonePath + "&phone=138", "138"},
                {"ShowKyzhUserCenter", KyzhUserCenterActivity.class, WebUrls.userCenterPath}};
        for (Object[] c : calls) {
            // copyOfRange from index 3 leaves an empty array for rows without arguments, which
            // matches the zero-parameter methods.
            call(page, (String) c[0], Arrays.copyOfRange(c, 3, c.length));
            Intent intent = nextStarted();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            // The expected url is the base url, then the row's path, then the session query, so a
            // row whose path ends in "&phone=138" expects that part between the path and the
            // query.
            assertEquals(UserSession.baseUrl + c[2] + query(), intent.getStringExtra("url"));
            // Opening each screen checks that its title view shows the intent's title extra.
            WebActivity screen = open((Class<WebActivity>) c[1], intent);
            assertEquals(intent.getStringExtra("title"), ((TextView) screen.findViewById(CPResourceUtil.getId("titleView"))).getText().toString());
        }
    }

    @Test
    public void pagesCarryTheSessionAndLogOffNeedsALogin() throws Exception {
        WebActivity page = openPage();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        call(page, "ShowLogOffDialog");
        // Without a session, the log-off call only shows the log-in-first toast and starts no
        // page.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login();
        // After login, the task, rebate and red-packet urls carry the session query, the agreement
        // and privacy urls are fixed, and the log-off url only has the token appended.
        String[][] pages = {
                {"ShowKyzhRenWu", UserSession.baseUrl + WebUrls.taskCenterPath + query()},
                {"ShowKyzhFanli", UserSession.baseUrl + WebUrls.rebatePath + query()},
                {"ShowKyzhHongBao", UserSession.baseUrl + WebUrls.redPacketPath + query()},
                {"ShowUserAgreement", WebUrls.userAgreementUrl},
                {"ShowPrivacyPolicyPage", WebUrls.privacyPolicyUrl},
                {"ShowLogOffDialog", WebUrls.logOffUrl + UserSession.token}};
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        for (String[] p : pages) {
            call(page, p[0]);
            // Each call must start exactly one page, because nextStarted pops intents in order and
            // a missing one would shift the comparisons.
            assertEquals(p[1], nextStarted().getStringExtra("url"));
        }
    }

    @Test
    public void exitAppDialogCancelsToThePageOrEndsTheApp() throws Exception {
        WebActivity page = openPage();
        // The arguments are the int mode 0, the message, and the callback name used on cancel.
        call(page, "ShowExitAppDialog", 0, "确定退出？", "onCancel");
        assertEquals("确定退出？", text("tvContent"));
        // tv2 is the cancel side: it closes the dialog and calls the page's callback with null.
        click("tv2");
        assertEquals("javascript:onCancel(null)", evaluated(page));
        call(page, "ShowExitAppDialog", 0, "确定退出？", "onCancel");
        // tv3 confirms, and confirming ends the process, so the click runs under assertExits.
        assertExits(() -> click("tv3"));
    }

    @Test
    public void messageAndInfoDialogsAnswerThePage() throws Exception {
        WebActivity page = openPage();
        // The second and third arguments name the callbacks for tv2 and tv3 respectively.
        call(page, "ShowMessageDialog", "继续吗？", "no", "yes");
        click("tv2");
        assertEquals("javascript:no(null)", evaluated(page));
        call(page, "ShowMessageDialog", "继续吗？", "no", "yes");
        click("tv3");
        assertEquals("javascript:yes(null)", evaluated(page));
        // The content arrives HTML-escaped; the dialog decodes it and drops the tags, so only the
        // inner text is expected in tvContent.
        call(page, "ShowInfoDialog", "公告", "知道了", "&lt;b&gt;新版本&lt;/b&gt;", "read");
        assertEquals("公告", text("tv1"));
        assertEquals("新版本", text("tvContent"));
        assertEquals("知道了", text("tv3"));
        click("tv3");
        assertEquals("javascript:read(null)", evaluated(page));
    }

    @Test
    public void exceptionGiftAndUpdateDialogs() throws Exception {
        WebActivity page = openPage();
        call(page, "ShowExceptionDialog", "出错了", "500", "ok");
        // This only checks that the code appears somewhere in the content, so the text around it
        // may change.
        assertTrue(text("tvContent").contains("500"));
        click("tv3");
        assertEquals("javascript:ok(null)", evaluated(page));
        call(page, "ShowGiftDialog", "GIFT-1");
        click("tv3");
        // After the confirm click, the gift code is expected as the first item of the primary
        // clip.
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        call(page, "ShowUpAppDialog");
        click("tv3");
        // The update dialog's confirm opens the download url with ACTION_VIEW.
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(WebUrls.downloadUrl, download.getDataString());
    }

    @Test
    public void verifyPrivacyAndNoticeDialogs() throws Exception {
        login();
        WebActivity page = openPage();
        call(page, "ShowVerifyDialog");
        click("tv3");
        Intent face = nextStarted();
        // Verification starts a page with type 1 and a real-name url under the base url.
        assertEquals(1, face.getIntExtra("type", 0));
        assertTrue(face.getStringExtra("url").startsWith(UserSession.baseUrl + WebUrls.realNamePath));
        call(page, "ShowPrivacyPolicy", "agreed");
        click("tv3");
        assertEquals("javascript:agreed(null)", evaluated(page));
        // With no notice set on the server, no dialog appears, but the callback only comes after a
        // request completes, so the test waits for it.
        call(page, "ShowNotice", "noNotice");
        await(() -> "javascript:noNotice(null)".equals(evaluated(page)));
        // Once these server fields are set, the next ShowNotice shows a dialog with them, and its
        // callback runs only when tv3 is clicked.
        server.noticeTitle = "公告";
        server.noticeContent = "今晚维护";
        call(page, "ShowNotice", "afterNotice");
        await(() -> "今晚维护".equals(text("tvContent")));
        assertEquals("公告", text("tv1"));
        click("tv3");
        assertEquals("javascript:afterNotice(null)", evaluated(page));
    }

    @Test
    public void accountCallsFromAPage() throws Exception {
        // Both login calls must close an open ball screen and show the login dialog.
        for (String name : new String[]{"ShowLoginDialog", "ShowpreLoginView"}) {
            KyzhBallActivity.start(game);
            KyzhBallActivity ball = open(KyzhBallActivity.class, nextStarted());
            call(openPage(), name);
            assertTrue(ball.isFinishing());
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(CPResourceUtil.getId("btnLogin")));
        }
        login();
        // Changing account logs out, which shows up as the host's logout callback, and shows the
        // login dialog again.
        call(openPage(), "ShowChangeNumDialog");
        click("tv3");
        assertEquals("logout", events.get(events.size() - 1));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(CPResourceUtil.getId("btnLogin")));
        login();
        // Mode 0 is a plain logout reported through the host listener.
        call(openPage(), "LogOut", 0);
        assertEquals("logout", events.get(events.size() - 1));
        login();
        KyzhLib.logofflistener = logoff;
        // Mode 1 logs off: it calls the game's logoff listener and empties the token.
        call(openPage(), "LogOut", 1);
        assertEquals("logoff", events.get(events.size() - 1));
        assertEquals("", UserSession.token);
        WebActivity page = openPage();
        // ExitGame ends the process.
        assertExits(() -> call(page, "ExitGame"));
    }

    @Test
    public void floatingBallLogsInThenOpensTheBallScreen() throws Exception {
        // Clicking the ball while logged out shows the login dialog instead of starting the ball
        // screen.
        FloatView ball = FloatView.getInstance(game);
        ball.performClick();
        fillLogin("player1", "secret1");
        await(() -> !UserSession.token.isEmpty());
        assertEquals(View.VISIBLE, ball.getVisibility());
        // After login the ball is both visible and attached to a parent.
        assertNotNull(ball.getParent());
        // Each pair is a bridge call and the visibility expected after it: 8 is View.GONE and 0 is
        // View.VISIBLE. Each row starts from the previous row's state, and the two
        // ChangeFloatingView calls give 8 and then 0.
        String[][] calls = {{"HideFloatingView", "8"}, {"ShowFloatingView", "0"}, {"CloseFloatingView", "8"}, {"OpenFloatingOView", "0"}, {"ChangeFloatingView", "8"}, {"ChangeFloatingView", "0"}};
        for (String[] c : calls) {
            call(openPage(), c[0]);
            assertEquals(Integer.parseInt(c[1]), ball.getVisibility());
        }
        // Once logged in, the same click starts the ball screen instead.
        ball.performClick();
        assertEquals(KyzhBallActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
