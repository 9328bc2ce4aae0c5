/*
 * Drives the in-app web screen SimpleWebView and the jump helper ZSJumpUtil under Robolectric, and
 * checks what they hand to Android: the loaded URL, cookies, the JavaScript bridge, started
 * intents, the clipboard and toasts. Each test opens the screen through open() and reads the real
 * WebView's shadow through web(). Where a launcher must resolve, installStore() registers one
 * first. Before each test a loopback HTTP server starts and its port goes into the
 * gameunion.dopoint.url system property, so the page's DAU post lands in the posts queue, where
 * the first test reads it; the server stops after each test.
 */
package com.qihoo.gameunionforsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameUnionWebTest {

    /**
     * The Robolectric application shared by the tests; the clipboard and the started-activity
     * checks read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bodies received by the loopback server, in arrival order; with capacity 10, add() throws
     * IllegalStateException on an eleventh unread body.
     */
    private final BlockingQueue<String> posts = new ArrayBlockingQueue<String>(10);
    private HttpServer dauServer;

    @Before
    public void pointDauAtLoopback() throws Exception {
        // The DAU point goes to this machine only: a loopback server that keeps each posted body.
        dauServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context matches every path, so the /dau path set below is recorded along with
        // any other.
        dauServer.createContext("/", exchange -> {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would make next() throw NoSuchElementException.
            posts.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // The declared length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        dauServer.start();
        // Set only after start(), because port 0 lets the system pick a free port and only the
        // bound address tells which one.
        System.setProperty("gameunion.dopoint.url", "http://127.0.0.1:" + dauServer.getAddress().getPort() + "/dau");
    }

    @After
    public void stopDauServer() {
        // The setting stays on loopback: a page's post that is still under way goes nowhere else.
        dauServer.stop(0);
    }

    /**
     * setup() runs create, start and resume, so the page load has already been requested when the
     * controller comes back.
     */
    private ActivityController<SimpleWebView> open(Intent intent) {
        return Robolectric.buildActivity(SimpleWebView.class, intent).setup();
    }

    /**
     * Reads the private mWebView field by reflection; if that field is renamed, every test fails
     * here.
     */
    private static ShadowWebView web(SimpleWebView activity) {
        return shadowOf((WebView) ReflectionHelpers.getField(activity, "mWebView"));
    }

    /**
     * Adds a launcher activity with a MAIN/LAUNCHER filter to the shadow package manager, so a
     * launcher lookup for that package resolves; tests compare started intents with the returned
     * component.
     */
    private static ComponentName installStore() {
        ComponentName launcher = new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    @Test
    public void startLoadsThePageWithCookiesAndBridgeAndPostsTheDauPoint() throws Exception {
        // A bare host activity; startWebView starts the web screen from it, and that started
        // intent is then fed to open().
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZSJumpUtil.startWebView(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        SimpleWebView activity = open(started).get();

        String url = "http://www.baidu.com/";
        assertEquals(url, web(activity).getLastLoadedUrl());
        String md5 = DeviceUtils.getAndroidDeviceMd5(app);
        // The cookie for the loaded URL must list q and t, then __m2 holding the device MD5 from
        // DeviceUtils.
        assertEquals("q; t; __m2=" + md5, CookieManager.getInstance().getCookie(url));
        // A page off the game union's https host gets no bridge.
        assertNull(web(activity).getJavascriptInterface("mWebView"));

        // poll waits up to 10 s and returns null on timeout, which fails the equality; the body
        // carries the same MD5 as m2 plus the pkg value.
        assertEquals("m2=" + md5 + "&pkg=com.qihoo.hidegame", posts.poll(10, TimeUnit.SECONDS));

        // The plugin web view's close view closes the screen.
        activity.onWindowFocusChanged(true);
        // Reaches the close view through mContent's getCloseView by reflection and clicks it.
        ReflectionHelpers.<View>callInstanceMethod(ReflectionHelpers.getField(activity, "mContent"), "getCloseView").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageElseFinishes() {
        // An https page on the game union host, the case in which the bridge is attached.
        SimpleWebView activity = open(new Intent(app, SimpleWebView.class)
                .putExtra(SimpleWebView.OPEN_URL, "https://page.gameunion.example/")).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history, back calls goBack once and also loads a javascript: URL that runs the
        // page's onBackPressed; the screen stays open.
        web(activity).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(web(activity).getLastLoadedUrl().startsWith("javascript:if(onBackPressed"));
        assertFalse(activity.isFinishing());

        // Without history, back finishes the screen; the goBack count staying at 1 shows no second
        // goBack was made.
        web(activity).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeCallsFromThePage() {
        ComponentName launcher = installStore();
        SimpleWebView activity = open(new Intent(app, SimpleWebView.class)
                .putExtra(SimpleWebView.OPEN_URL, "https://page.gameunion.example/")).get();
        // The bridge object is registered under the name mWebView.
        JavaScriptInject bridge = (JavaScriptInject) web(activity).getJavascriptInterface("mWebView");
        // From API 17 a page sees only the annotated methods.
        for (Method method : JavaScriptInject.class.getDeclaredMethods()) {
            // Only public instance methods are checked; static and non-public members need no
            // annotation.
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
                assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
            }
        }

        // jumpToSystemWebView hands the URL to an ACTION_VIEW intent instead of this screen.
        bridge.jumpToSystemWebView("http://other.example/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://other.example/a", view.getDataString());

        // openNewWeb starts another SimpleWebView with the URL in OPEN_URL; here the second
        // argument is null.
        bridge.openNewWeb("http://page.gameunion.example/next", null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("http://page.gameunion.example/next", next.getStringExtra(SimpleWebView.OPEN_URL));

        bridge.setClipBoard("CODE-1");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // startApp starts the package's launcher with exactly NEW_TASK and RESET_TASK_IF_NEEDED;
        // for a package without a launcher nothing is started.
        bridge.startApp("com.qihoo.appstore");
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, run.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, run.getFlags());
        bridge.startApp("com.not.installed");
        assertNull(shadowOf(activity).getNextStartedActivity());

        bridge.toastCallback("done");
        assertEquals("done", ShadowToast.getTextOfLatestToast());

        // Leaving for another host takes the bridge away from the next page.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(null, "http://other.example/");
        // shouldOverrideUrlLoading is called directly with a null view, and the bridge must be
        // gone afterwards.
        assertNull(web(activity).getJavascriptInterface("mWebView"));

        bridge.finishWeb();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLaunchCarriesTheGiftDetail() {
        // Without the store or the security app nothing starts.
        ZSJumpUtil.startGameUnionDetail(app, "gift-7", "req", "sdk");
        // Both calls come before installStore, so neither can resolve a launcher.
        ZSJumpUtil.startWeishi(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName launcher = installStore();
        ZSJumpUtil.startGameUnionDetail(app, "gift-7", "req", "sdk");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        // NEW_TASK must be set because the start comes from the application context, not an
        // activity.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("gift-7", launch.getStringExtra(ZSJumpUtil.KEY_GIFT_ID));
        assertEquals(ZSJumpUtil.APP_STORE_INTENT_START_LIBAO_DETAIL_INDEX, launch.getIntExtra("start_activity_index", 0));
        // The fourth argument of startGameUnionDetail lands in from_out_side and the third in
        // from_out_side_start_type.
        assertEquals("sdk", launch.getStringExtra("from_out_side"));
        assertEquals("req", launch.getStringExtra("from_out_side_start_type"));
    }
}
