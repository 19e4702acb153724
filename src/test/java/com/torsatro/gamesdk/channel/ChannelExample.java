/*
 * Runs one pass through the channel API against a local KyzhServer and prints each host callback
 * as it comes. Every printed line also bumps a counter, and each step after login waits until the
 * counter reaches that step's number before the next call. The steps therefore have to stay in
 * this order. Nothing is asserted, so a failure shows only as a missing or different printed line.
 */
package com.torsatro.gamesdk.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.server.KyzhServer;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdk.core.impl.session.UserSession;

/**
 * The example start, not a test (its name keeps it out of mvn test): it plays the aggregation
 * framework's part. It starts the KyzhServer stand-in with an account, points UserSession.baseUrl at
 * it, builds a game activity and calls ChannelImpl's init, login (filling the login dialog),
 * reportRoleInfo, pay, logout and exit, printing every callback.
 * Run: mvn -q test -Dtest=ChannelExample [-Dkyzh.account=... -Dkyzh.password=... -Dkyzh.order=...]
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    /**
     * Counts the printed callbacks; await compares it with the number expected by that point, for
     * example 2 after init and login.
     */
    private int callbacks;

    @Test
    public void run() throws Exception {
        String account = System.getProperty("kyzh.account", "player1");
        String password = System.getProperty("kyzh.password", "secret1");
        String order = System.getProperty("kyzh.order", "cp-order-1");
        // The account is added with the same name and password the dialog is filled with, so the
        // login can succeed.
        KyzhServer server = new KyzhServer().addAccount(account, password);
        UserSession.baseUrl = server.start();
        System.out.println("server stand-in at " + UserSession.baseUrl + ", account " + account);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelCallBackListener host = new ChannelCallBackListener() {
            public void onInitResult(boolean success) {
                print("onInitResult " + success);
            }

            public void onLoginResult(LoginResult result) {
                print("onLoginResult " + result.type + " " + result.extra);
            }

            public void onLogout() {
                print("onLogout");
            }

            public void onPayResult(PayResult result) {
                print("onPayResult " + result.type);
            }

            public void onReportRoleResult(boolean success) {
                print("onReportRoleResult " + success);
            }
        };
        ChannelImpl channel = new ChannelImpl();
        channel.init(game, new HashMap<>(), host);

        channel.login(game, new HashMap<>(), host);
        // The login dialog must be the latest one shown at this point.
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(CPResourceUtil.getId("etAccount"))).setText(account);
        ((EditText) login.findViewById(CPResourceUtil.getId("etPassword"))).setText(password);
        login.findViewById(CPResourceUtil.getId("btnLogin")).performClick();
        // Waits for the second callback, the login result that follows init's; if it never comes,
        // the run simply goes on.
        await(2);

        // Role data is passed as a JSON string, and the report result is the third callback.
        channel.reportRoleInfo(game, "{\"role_name\":\"hero\",\"charid\":\"c1\",\"level\":\"10\",\"power\":\"999\",\"serverid\":\"s1\",\"servername\":\"一服\"}", host);
        await(3);
        // The pay JSON carries the order id read from the property, and its result is the fourth
        // callback.
        channel.pay(game, "{\"cpOrderId\":\"" + order + "\",\"serverId\":\"s1\",\"amount\":\"6\",\"charid\":\"c1\",\"extinfo\":\"\"}", host);
        await(4);
        // logout is not awaited, so its callback prints whenever it arrives.
        channel.logout(game, host);
        // exit gets a null listener, and only whether its dialog is showing is printed.
        channel.exit(game, 0, null);
        print("exit dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        server.stop();
    }

    private void print(String line) {
        callbacks++;
        System.out.println(line);
    }

    /** waits, in bounded steps, until the given number of callbacks has come */
    private void await(int count) throws InterruptedException {
        // Unlike the shared await, this one never fails; after about five seconds it returns and
        // the run continues.
        for (int i = 0; i < 500 && callbacks < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
