/*
 * Checks the game's Unity bridge under Robolectric: UnityWechatActivity turning a launch link into
 * JSON for Unity, WXEntryActivity turning WeChat OpenSDK responses into Unity messages, and
 * UnityLoginImp's login, share and bitmap calls. Every result is read from UnityPlayer.messages, a
 * list of string triples (object, method, text) that @Before clears, so lastMessage() sees only
 * the current test's sends. Tests that build UnityLoginImp directly first put the application into
 * BasicConfig, which launching the activity does by itself in the first test.
 */
package com.qihoo.hidegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.qihoo.hidegame.wxapi.WXEntryActivity;
import com.qihoo.unitylogin.BasicConfig;
import com.qihoo.unitylogin.UnityLoginImp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UnityWechatTest {

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    private String[] lastMessage() {
        // Throws IndexOutOfBoundsException when nothing was sent, so a missing message fails the
        // test.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void launchUriReachesUnityAsJson() throws Exception {
        // Started cold from a link.
        ActivityController<UnityWechatActivity> controller = Robolectric.buildActivity(UnityWechatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("your-scheme://share?room=7"))).setup();
        // Launching the activity puts the application itself into BasicConfig.
        assertSame(RuntimeEnvironment.getApplication(), BasicConfig.getInstance().getContext());
        // The query becomes a JSON object, room=7 giving {"room":"7"}, sent to GameMain's
        // WeChatOpenUrlCallBack.
        assertArrayEquals(new String[] {"GameMain", "WeChatOpenUrlCallBack", "{\"room\":\"7\"}"}, lastMessage());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("your-scheme://share?room=12&from=wx&room=99"));
        // The manifest must route this scheme to UnityWechatActivity, or a link could never reach
        // it.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(UnityWechatActivity.class.getName(), resolved.activityInfo.name);
        // With a repeated key the first value wins: room=12&from=wx&room=99 gives room "12", and
        // from "wx" is carried along.
        controller.newIntent(intent);
        String[] message = lastMessage();
        assertEquals("GameMain", message[0]);
        assertEquals("WeChatOpenUrlCallBack", message[1]);
        JSONObject json = new JSONObject(message[2]);
        assertEquals("12", json.getString("room"));
        assertEquals("wx", json.getString("from"));
        // The activity clears the intent's data once it has read it.
        assertNull(intent.getData());

        UnityPlayer.messages.clear();
        // A link without a query sends nothing to Unity, yet its data is still cleared.
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("your-scheme://share"));
        controller.newIntent(bare);
        assertTrue(UnityPlayer.messages.isEmpty());
        assertNull(bare.getData());
    }

    /**
     * Each response goes to a fresh WXEntryActivity, which must send exactly the expected triple
     * and then finish.
     */
    private void respond(BaseResp resp, String method, String text) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onResp(resp);
        assertArrayEquals(new String[] {"GameMain", method, text}, lastMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatResponsesReachUnity() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "auth-code";
        // A successful login sends the auth code itself as the text.
        respond(login, "WeChatLoginCallBack", "auth-code");

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // Failures send the error code's constant name as the text, here ERR_AUTH_DENIED.
        respond(denied, "WeChatLoginCancel", "ERR_AUTH_DENIED");

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful share sends an empty text.
        respond(shared, "WeChatShareSuccess", "");

        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        respond(cancelled, "WeChatShareCancel", "ERR_USER_CANCEL");

        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        respond(failed, "WeChatShareFail", "ERR_SENT_FAILED");
    }

    @Test
    public void loginAndShareWithoutWeChatTellUnity() {
        BasicConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        UnityLoginImp login = new UnityLoginImp();
        // The fresh package manager has no WeChat package, so login returns false and tells Unity
        // WeChatNotInstall with an empty text.
        assertFalse(login.isInstalledWeChat());
        assertFalse(login.weChatLogin());
        assertArrayEquals(new String[] {"GameMain", "WeChatNotInstall", ""}, lastMessage());

        UnityPlayer.messages.clear();
        // Share returns 0 in the same case and sends the same method name.
        assertEquals(0, login.weChatShare("http://share.example/", "t", "d", SendMessageToWX.Req.WXSceneSession, null, 0));
        assertEquals("WeChatNotInstall", lastMessage()[1]);
    }

    @Test
    public void loginAndShareWithWeChatInstalledGoToWeChat() throws Exception {
        // WeChat as the OpenSDK knows it: its package, signed with the certificate the SDK checks.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        BasicConfig.getInstance().setContext(RuntimeEnvironment.getApplication());

        UnityLoginImp login = new UnityLoginImp();
        assertTrue(login.isInstalledWeChat());
        assertTrue(login.weChatLogin());
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Login and then share each start an activity in the WeChat package and send nothing to
        // Unity.
        assertEquals("com.tencent.mm", app.getNextStartedActivity().getComponent().getPackageName());
        login.weChatShare("http://share.example/", "t", "d", SendMessageToWX.Req.WXSceneSession, null, 0);
        assertEquals("com.tencent.mm", app.getNextStartedActivity().getComponent().getPackageName());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void saveMyBitmapWritesNothingWhereTheFolderIsMissing() {
        BasicConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The write targets /sdcard/LiveEngine, which doesn't exist here; the call must return
        // without throwing and leave no file.
        new UnityLoginImp().saveMyBitmap("frame", new byte[] {1, 2, 3});
        assertFalse(new File("/sdcard/LiveEngine/frame.png").exists());
    }
}
