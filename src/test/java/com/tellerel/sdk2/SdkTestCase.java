/*
 * Gives the tests a shared harness that starts the game the way a host would. Before each test it
 * starts a KyzhServer with one account and points UserSession.baseUrl at it. It then empties the
 * static session, float-ball and activity-list state, builds a plain Activity as the game and runs
 * ChannelImpl.init. Subclasses drive the SDK through helpers that work on the latest dialog, the
 * next started intent and the WebActivity's kyzhcontext bridge. Most helpers idle the main looper
 * after acting, so work the SDK posted has run before a test asserts. The resets are needed
 * because the SDK keeps this state in static fields, which would otherwise carry over from one
 * test into the next.
 */
package com.tellerel.sdk2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.ui.customs.WebActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.server.KyzhServer;
import com.torsatro.gamesdk.channel.ChannelImpl;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdk.core.impl.floatball.FloatViewController;
import sdk.core.impl.session.UserSession;

/**
 * The game as the host starts it: the server stand-in on loopback, a game activity and ChannelImpl's
 * init, with the host's callbacks recorded in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Works like Runnable but may throw checked exceptions, so assertExits can wrap calls such as
     * call(...), which declare Exception.
     */
    protected interface Action {
        void run() throws Exception;
    }

    /**
     * Holds the host callbacks in the order they arrive, and tests often read the last entry; for
     * example a login result appends "login <type> <extra>" and a logout appends "logout".
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * The same listener is passed to both init and login, so every callback the channel makes ends
     * up in events.
     */
    protected final ChannelCallBackListener host = new ChannelCallBackListener() {
        public void onInitResult(boolean success) {
            events.add("init " + success);
        }

        public void onLoginResult(LoginResult result) {
            events.add("login " + result.type + " " + result.extra);
        }

        public void onLogout() {
            events.add("logout");
        }

        public void onPayResult(PayResult result) {
            events.add("pay " + result.type);
        }

        public void onReportRoleResult(boolean success) {
            events.add("role " + success);
        }
    };
    /** a game's logoff listener: its calls go to events too */
    protected final LogoutListener logoff = new LogoutListener() {
        public void success() {
            events.add("logoff");
        }

        // This two-argument success records nothing, so only the no-argument success and error
        // ever show in events.
        public void success(String arg0, String arg1) {
        }

        public void error(String result) {
            events.add("logoff " + result);
        }
    };
    protected KyzhServer server;
    protected Activity game;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own channel.
     */
    protected ChannelImpl channel = new ChannelImpl();

    @Before
    public void startGame() throws Exception {
        // login() and fillLogin type this account name and password, so changing it means changing
        // them too.
        server = new KyzhServer().addAccount("player1", "secret1");
        // start returns the base URL from which every SDK request and page url is built; tests
        // compare the urls they see against it.
        UserSession.baseUrl = server.start();
        // These are set to empty strings rather than null because tests check the token with
        // isEmpty() and compare it to "".
        UserSession.token = UserSession.uid = UserSession.memberId = UserSession.userName = UserSession.loginInfo = "";
        FloatViewController.isFloatViewShown = false;
        FloatViewController.setLoginState(0);
        KyzhLib.accountListener = null;
        KyzhLib.logofflistener = null;
        // Without clearing these static lists, they would still hold screens opened by an earlier
        // test.
        KyzhSdk.activitys.clear();
        KyzhSdk.finishActivitys.clear();
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start other screens.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs on the freshly reset state, and its answer arrives in events as "init true" or
        // "init false".
        channel.init(game, new HashMap<>(), host);
    }

    @After
    public void stopServer() {
        // Stops the server started in startGame so it does not outlive the test.
        server.stop();
    }

    /** waits in short bounded steps, idling the main looper, until done holds */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep, about five seconds in all; the sleep gives
        // background work time to finish, and idle() runs whatever it posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    protected static void fillLogin(String name, String password) {
        // Relies on the login dialog being the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(CPResourceUtil.getId("etAccount"))).setText(name);
        ((EditText) dialog.findViewById(CPResourceUtil.getId("etPassword"))).setText(password);
        // The click does not idle the looper, so callers wait for the result with await.
        dialog.findViewById(CPResourceUtil.getId("btnLogin")).performClick();
    }

    /**
     * Runs the whole login as a player would and returns only once UserSession holds a non-empty
     * token.
     */
    protected void login() throws InterruptedException {
        channel.login(game, new HashMap<>(), host);
        fillLogin("player1", "secret1");
        await(() -> !UserSession.token.isEmpty());
    }

    /** clicks a view of the latest dialog by its id name */
    protected static void click(String id) {
        ShadowDialog.getLatestDialog().findViewById(CPResourceUtil.getId(id)).performClick();
        // Idling here makes the handlers the click posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** clicks a button of the latest AlertDialog */
    protected static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the text of a view of the latest dialog */
    protected static String text(String id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(CPResourceUtil.getId(id))).getText().toString();
    }

    protected static Intent nextStarted() {
        // Removes and returns the next intent the application was asked to start, or null when
        // none is left, so each intent can be read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Robolectric does not launch started activities by itself, so this builds the screen from
        // the recorded intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** a plain page opened as the SDK opens it */
    protected WebActivity openPage() {
        // startWebPage only records a start intent; opening that intent gives the WebActivity the
        // tests work with, with its bridge already attached.
        WebActivity.startWebPage(game, "活动", UserSession.baseUrl + "h5/index?from=test");
        return open(WebActivity.class, nextStarted());
    }

    /** calls the page's kyzhcontext bridge as the page's script does */
    protected static Object call(WebActivity page, String name, Object... args) throws Exception {
        // Fetches the object the page registered under kyzhcontext, the same object a script on
        // the page sees.
        Object bridge = shadowOf(page.wv).getJavascriptInterface("kyzhcontext");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // Methods are matched by name and argument count only, so arguments must already have
            // fitting types; for example an int literal is boxed to Integer and fits an int
            // parameter.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // setAccessible lets the test invoke the method even when the bridge's class is
                // not public to it.
                method.setAccessible(true);
                try {
                    Object result = method.invoke(bridge, args);
                    // Idles before returning so that UI work the bridge method posted has already
                    // happened.
                    shadowOf(Looper.getMainLooper()).idle();
                    return result;
                } catch (InvocationTargetException e) {
                    // Rethrows the bridge method's own exception instead of the reflection
                    // wrapper, so the SecurityException that assertExits expects reaches it.
                    throw (Exception) e.getCause();
                }
            }
        }
        // Thrown when no declared method has both that name and that number of parameters.
        throw new NoSuchMethodException(name);
    }

    protected static String evaluated(WebActivity page) {
        // Idles first so that scripts posted from callbacks have been evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last evaluated script is kept, so tests read it right after each action.
        return shadowOf(page.wv).getLastEvaluatedJavascript();
    }

    /** the action must end the process: System.exit is turned into an exception while it runs */
    protected static void assertExits(Action action) throws Exception {
        // The current manager is saved so finally can restore it even when the action fails.
        SecurityManager former = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so only exiting is blocked while the action runs.
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM ends, and the message carries the
                // status, for example "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only when the action returned without calling System.exit.
            fail("the process did not end");
        } catch (SecurityException e) {
            // A SecurityException whose message does not start with "exit" fails the test here.
            assertTrue(e.getMessage().startsWith("exit"));
        } finally {
            System.setSecurityManager(former);
        }
    }
}
