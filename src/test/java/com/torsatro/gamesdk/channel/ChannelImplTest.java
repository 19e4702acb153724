/*
 * Runs ChannelImpl end to end against the in-process KyzhServer. Each test drives one of the
 * channel's calls (init, login, logout, pay, role report, exit or splash) and then checks three
 * things: the text lines the host listener appends to events, the fields left in UserSession and
 * the token saved through SPUtils. Every test starts with the init result as event 0, so a test's
 * own events start at index 1, and each login() adds one more. Calls that reach the server finish
 * asynchronously, so tests poll with await before reading the event they expect.
 */
package com.torsatro.gamesdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerel.androidsdkdemo.R;
import com.tellerel.sdk2.SdkTestCase;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.SPUtils;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.core.impl.session.UserSession;

public class ChannelImplTest extends SdkTestCase {
    private static final String ORDER = "{\"cpOrderId\":\"o1\",\"serverId\":\"s1\",\"amount\":\"6\",\"charid\":\"c1\",\"extinfo\":\"x\"}";
    private static final String ROLE = "{\"role_name\":\"hero\",\"charid\":\"c1\",\"level\":\"10\",\"power\":\"99\",\"serverid\":\"s1\",\"servername\":\"一服\"}";

    @Test
    public void initReadsTheAppIdAndAnEmptyAppIdFails() {
        // The setup's init has already succeeded and stored the app id. The empty-id call below
        // must reach error() before init returns, because the flag is checked right after.
        assertEquals("[init true]", events.toString());
        assertEquals("10001", UserSession.appId);
        final boolean[] failed = {false};
        KyzhLib.init(game, "", "", "", true, true, new InitListener() {
            public void success() {
            }

            public void error() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
    }

    @Test
    public void loginThroughTheDialogPassesTheServersToken() throws Exception {
        login();
        // A successful login event is "login SUCCESS " followed by the extra JSON. Cutting that
        // prefix leaves the object whose token, type and value are checked.
        JsonObject extra = JsonParser.parseString(events.get(1).substring("login SUCCESS ".length())).getAsJsonObject();
        assertEquals(UserSession.token, extra.get("token").getAsString());
        assertEquals("1", extra.get("type").getAsString());
        assertEquals("18", extra.get("value").getAsString());
        // The token is also saved under KYZH_PRE_TOKEN, which is what lets a later login skip the
        // dialog.
        assertEquals(UserSession.token, new SPUtils(game).getString(SPUtils.KYZH_PRE_TOKEN, ""));
        assertEquals("player1", UserSession.userName);
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        channel.login(game, new HashMap<>(), host);
        // An empty password is refused locally with a toast and adds no event. So the wrong
        // password's server reply is the first login event, at index 1.
        fillLogin("player1", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        fillLogin("player1", "wrong");
        await(() -> events.size() == 2);
        // A failed LoginResult carries an empty extra, so the event ends with the trailing space.
        assertEquals("login FAILED ", events.get(1));
        assertEquals("", UserSession.token);
    }

    @Test
    public void aSavedTokenLogsInWithoutTheDialog() throws Exception {
        login();
        String token = UserSession.token;
        // Clearing the in-memory token and the dialog record leaves only the saved preference. The
        // login must then go through the token path, reuse the same token and show no dialog.
        UserSession.token = "";
        ShadowDialog.reset();
        channel.login(game, new HashMap<>(), host);
        await(() -> events.size() == 3);
        assertEquals(token, UserSession.token);
        assertTrue(events.get(2).startsWith("login SUCCESS"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutAndAChangeOfAccountReachTheGame() throws Exception {
        login();
        channel.logout(game, host);
        assertEquals("logout", events.get(2));
        assertEquals("", UserSession.token);
        // The default "?" shows that the key is overwritten with an empty string rather than
        // removed.
        assertEquals("", new SPUtils(game).getString(SPUtils.KYZH_PRE_TOKEN, "?"));

        login();
        // Events are now init, login, logout, login. Confirming the change of account with tv3
        // must add a second logout, at index 4.
        DialogUtils.showChangeNumDialog(game, UserSession.userName, -1);
        click("tv3");
        assertEquals("logout", events.get(4));
        assertEquals("", UserSession.token);
    }

    @Test
    public void payIsUnpaidUntilTheServerSaysPaidAndNeedsALogin() throws Exception {
        // Without a login, pay fails at once without waiting on the server.
        channel.pay(game, ORDER, host);
        assertEquals("pay FAILED", events.get(1));
        login();
        channel.pay(game, ORDER, host);
        // Events are init, refused pay, login, then this pay. An unpaid answer from the server is
        // reported as FAILED.
        await(() -> events.size() == 4);
        assertEquals("pay FAILED", events.get(3));
        server.paid = true;
        channel.pay(game, ORDER, host);
        await(() -> events.size() == 5);
        assertEquals("pay SUCCESS", events.get(4));
        // The refused pay never reached the server, so this paid order is the server's second,
        // after the unpaid one.
        assertEquals("o1", server.orders.get(1).get("cp_order_id"));
    }

    @Test
    public void reportRoleInfoNeedsALoginAndReachesTheServer() throws Exception {
        channel.reportRoleInfo(game, ROLE, host);
        // Without a login, the role report fails at once without waiting on the server.
        assertEquals("role false", events.get(1));
        login();
        channel.reportRoleInfo(game, ROLE, host);
        await(() -> events.size() == 4);
        assertEquals("role true", events.get(3));
        assertEquals("hero", server.roles.get(0).get("role_name"));
    }

    @Test
    public void exitAsksAndConfirmingEndsTheProcess() throws Exception {
        channel.exit(game, 0, null);
        // tv2 cancels the exit dialog; tv3 confirms it.
        click("tv2");
        assertFalse(game.isFinishing());
        channel.exit(game, 0, null);
        assertExits(() -> click("tv3"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void splashFollowsTheOrientation() {
        assertEquals(R.drawable.qc_splash_h, channel.getSplashDrawableId(Configuration.ORIENTATION_LANDSCAPE));
        // Any orientation other than landscape, here UNDEFINED, gets the portrait splash.
        assertEquals(R.drawable.qc_splash_p, channel.getSplashDrawableId(Configuration.ORIENTATION_UNDEFINED));
        assertNotNull(game.getDrawable(R.drawable.qc_splash_h));
        assertNotNull(game.getDrawable(R.drawable.qc_splash_p));
    }
}
