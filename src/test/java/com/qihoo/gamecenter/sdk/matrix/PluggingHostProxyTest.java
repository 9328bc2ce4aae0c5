/*
 * Each test destroys any earlier SDK init, builds a fresh game activity and proxy, and clears
 * LoginInfo and the recorded UnityPlayer messages, so session state and messages start empty.
 * Pages a command starts are read with nextPage and run with open, where the container answers and
 * finishes without a plugin. The tests cover session and account commands, web pages, payments,
 * settings and toasts, callbacks, and the real-name check, whose query an anonymous subclass
 * answers in place of the plugin.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.realname.RealNameRecord;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.hidegame.UnityWechatActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The plugin's commands to the host, sent as the plugin sends them: doPluggingCommand(1, 31, n, data).
 */
@RunWith(RobolectricTestRunner.class)
public class PluggingHostProxyTest {

    private Activity activity;
    private PluggingHostProxy proxy;

    @Before
    public void startGame() {
        MatrixSdk.destroy(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(UnityWechatActivity.class).setup().get();
        proxy = new PluggingHostProxy(activity);
        LoginInfo.clear();
        UnityPlayer.messages.clear();
    }

    private Object command(int type, Object data) {
        return proxy.doPluggingCommand(1, 31, type, data);
    }

    /**
     * Each call takes one started intent off the queue, so null shows the last command started
     * nothing.
     */
    private static Intent nextPage() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs a started SDK page as Android would; without a plugin it answers and finishes. */
    private static Activity open(Intent page) {
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, page).setup().get();
    }

    /**
     * A successful login result; commands 20017, 20003, 20019, 20018, 20026 and 20027 return its
     * qid, qt, account, access token, third-party account and third-party token, in that order.
     */
    private static void login() {
        LoginInfo.onLoginResult("{\"error_code\":0,\"content\":{\"qid\":\"42\",\"qt\":\"QT\",\"access_token\":\"tok\","
                + "\"account\":\"player\",\"third_party_account\":\"wx\",\"third_party_access_token\":\"wxtok\"}}");
    }

    @Test
    public void sessionLoginLogoutAndAccountSwitch() {
        // 20004 tells whether a user is logged in. 20005 starts the login page, function 257,
        // which here finishes without logging anyone in.
        assertEquals(false, command(20004, null));
        command(20005, null);
        Intent loginPage = nextPage();
        assertEquals(257, loginPage.getIntExtra("function_code", 0));
        assertTrue(open(loginPage).isFinishing());
        assertEquals(false, command(20004, null));

        login();
        assertEquals(true, command(20004, null));
        assertArrayEquals(new Object[] {"42", "QT", "player", "tok", "wx", "wxtok"}, new Object[] {command(20017, null),
                command(20003, null), command(20019, null), command(20018, null), command(20026, null), command(20027, null)});
        // 20028 with null data keeps the session; with the activity as data it logs out, so 20004
        // is false and 20017 returns null.
        command(20028, null);
        assertEquals(true, command(20004, null));
        command(20028, activity);
        assertEquals(false, command(20004, null));
        assertNull(command(20017, null));

        // 20020 sends GameMain a MatrixCallBack message of "258" through UnityPlayer.
        command(20020, "switch");
        assertArrayEquals(new String[] {"GameMain", "MatrixCallBack", "258"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void webPagesOpenInTheContainer() {
        // 20007 opens the URL in the container with function 2049 and page_from "wukong"; an empty
        // URL opens nothing.
        command(20007, "http://page.example/");
        Intent web = nextPage();
        assertEquals(2049, web.getIntExtra("function_code", 0));
        assertEquals("http://page.example/", web.getStringExtra("page_url"));
        assertEquals("wukong", web.getStringExtra("page_from"));
        command(20007, "");
        assertNull(nextPage());
        command(20014, null);
        Intent full = nextPage();
        // 0x801 is 2049, the same function as 20007, here with an empty page_url.
        assertEquals(0x801, full.getIntExtra("function_code", 0));
        assertEquals("", full.getStringExtra("page_url"));
        command(20015, null);
        Intent board = nextPage();
        assertEquals("http://bulletin.example/", board.getStringExtra("page_url"));
        assertEquals("fuchuang", board.getStringExtra("page_from"));
        // 20022 and 20023 return URLs without opening a page.
        assertEquals("http://bbs.example/", command(20022, null));
        assertEquals("http://kefu.example/", command(20023, null));
    }

    @Test
    public void paymentsAnswerUnpaid() throws Exception {
        // 20006 with a paytype logs requestCode -100.
        command(20006, new JSONObject().put("params", "order=1").put("paytype", 2));
        assertTrue(MatrixSdkTest.logged("PluggingHostProxy", "requestCode:-100"));
        command(20008, "order=2");
        // The result line for 20008 may arrive later, so the test polls up to 50 times at 40 ms (2
        // s) for resultStatus 4000.
        for (int i = 0; i < 50 && !MatrixSdkTest.logged("PluggingHostProxy", "alipay_result:resultStatus={4000}"); i++) {
            Thread.sleep(40);
        }
        assertTrue(MatrixSdkTest.logged("PluggingHostProxy", "alipay_result:resultStatus={4000}"));

        Intent wallet = new Intent();
        // 20035 starts a page; once it runs, the caller's intent holds PLUGIN_UNAVAILABLE as the
        // wallet pay result.
        command(20035, wallet);
        open(nextPage());
        assertEquals(ResultCodes.PLUGIN_UNAVAILABLE, wallet.getStringExtra("main_plugin_wallet_pay_result"));

        assertEquals("http://pay.example/notify", command(20002, null));
        assertEquals("http://pay.example/callback", command(20021, null));
    }

    @Test
    public void settingsToastMessagesAndCpCallbacks() {
        // 20025 reads a setting that starts at "1", and 20024 overwrites it.
        assertEquals("1", command(20025, null));
        command(20024, "0");
        assertEquals("0", command(20025, null));
        command(20029, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // 20033 answers false for data 7.
        assertEquals(false, command(20033, 7));
        final ArrayList<String> results = new ArrayList<String>();
        ArrayList<Object> message = new ArrayList<Object>();
        message.add("done");
        message.add(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        });
        // 20034 takes a list of text followed by a callback, and calls the callback with that
        // text.
        command(20034, message);
        assertEquals("done", results.get(0));
    }

    @Test
    public void realNameCheckNeedsALoggedInUser() {
        // Without a plugin the anti-addiction query fails, so nothing is opened.
        login();
        command(20037, 2);
        assertNull(nextPage());
        LoginInfo.clear();

        // The plugin's answer to the query: the user has no real-name data yet.
        proxy = new PluggingHostProxy(activity) {
            @Override
            protected void doSdkAntiAddictionQuery(String token, String qid, IDispatcherCallback callback) {
                callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
            }
        };
        // Without a logged-in user, type 1 opens nothing even though the query answers.
        command(20037, 1);
        assertNull(nextPage());

        login();
        command(20037, 1);
        // A logged-in user with no real-name data gets the register page, function 260, carrying
        // the qid "42".
        Intent register = nextPage();
        assertEquals(260, register.getIntExtra("function_code", 0));
        assertEquals("42", register.getStringExtra("qihoo_user_id"));
        assertFalse(RealNameRecord.isVerified(activity, "42"));
        // Running the register page records "42" as verified, so the next type 1 check opens
        // nothing.
        open(register);
        assertTrue(RealNameRecord.isVerified(activity, "42"));
        command(20037, 1);
        assertNull(nextPage());
        // Type 0 opens function 0x0901 even for the verified user.
        command(20037, 0);
        assertEquals(0x0901, nextPage().getIntExtra("function_code", 0));
    }
}
