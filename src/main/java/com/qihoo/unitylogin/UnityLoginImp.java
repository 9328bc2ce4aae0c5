/*
 * Bridges Unity to the WeChat SDK for sign-in, web-page sharing and writing image bytes to
 * storage. The constructor builds one IWXAPI from the context held in BasicConfig, so it must run
 * after UnityRTCSDK.init has stored that context. Login and share first check that WeChat is
 * installed; if it is not, they tell Unity's GameMain object through the callback's
 * noInstallWechat instead of sending a request. A share attaches a thumbnail read from the bundled
 * share.png asset.
 */
package com.qihoo.unitylogin;

import android.content.res.AssetManager;
import android.util.Log;

import com.qihoo.unityshare.WechatShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnityLoginImp {
    /**
     * Only noInstallWechat does anything: it sends WeChatNotInstall to GameMain with no argument,
     * which is how both weChatLogin and weChatShare report a missing app.
     */
    private UnityLoginCallback callback = new UnityLoginCallback() {
        public void authSuccess(String code) {

        }

        public void authFailed(String err) {

        }

        public void noInstallWechat() {
            UnityPlayer.UnitySendMessage("GameMain", "WeChatNotInstall", "");
        }
    };
    private IWXAPI api;

    public UnityLoginImp() {
        //微信SSO
        api = WXAPIFactory.createWXAPI(BasicConfig.getInstance().getContext(), Constants.APP_ID);
    }

    public boolean weChatLogin() {
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.noInstallWechat();
            }
            return false;
        }

        // Stays false when sendReq reports failure or when building or sending the request throws;
        // the exception is only logged.
        boolean ret = false;
        try {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            ret = api.sendReq(req);
        } catch (Exception e) {
            Log.e("Avery", "weChatLogin error " + e);
        }
        return ret;
    }

    public boolean isInstalledWeChat() {
        return api.isWXAppInstalled();
    }


    /**
     * 分享到wx
     */
    public int weChatShare(String url, String title, String des, int type, byte[] bimage, int imageLength) {
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.noInstallWechat();
            }
            return 0;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        // Thumbnail bytes come from readByte, so they are null when the asset cannot be read.
        msg.thumbData = readByte();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WechatShareUtils.buildTransaction("webpage");
        req.message = msg;
        // type goes straight through as the share scene, so the caller must pass one of the SDK's
        // SendMessageToWX.Req scene values; 0 is returned on both paths.
        req.scene = type;
        api.sendReq(req);
        return 0;
    }

    /**
     * 保存图片到SD卡
     */
    public void saveMyBitmap(String btname, byte[] bf) {
        // The name is btname plus .png in a fixed directory, for example btname "cover" writes
        // cover.png. The directory is not created here, so if it is missing the stream cannot open
        // and the method returns without writing.
        File f = new File("/sdcard/LiveEngine/" + btname + ".png");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }
        try {
            fOut.write(bf);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //读取asset中的png图片转化为字节数据
    private byte[] readByte() {
        // Reads the whole asset into an array sized by available(), and returns null if opening or
        // reading throws.
        byte[] bytes;
        AssetManager am = BasicConfig.getInstance().getContext().getAssets();
        try {
            InputStream is = am.open("share.png");
            int length = is.available();
            bytes = new byte[length];
            is.read(bytes);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }
}
