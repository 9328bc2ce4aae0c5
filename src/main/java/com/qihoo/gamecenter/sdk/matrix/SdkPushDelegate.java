/*
 * Receives push-connection and push-message callbacks as well as host-plugin callbacks, turning
 * connection changes into local broadcasts and routing each message either to the plugin system or
 * to an in-process PushSdkWorker. getInstance creates the object once but replaces its stored
 * context on every call, so broadcasts use the context most recently passed in. When the plugin
 * can work, messages go to the host handler as ordered lists; otherwise the worker handles them
 * and is given this object as its callback.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.gamepush.PushSdkWorker;
import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.support.utils.PluginLog;
import com.qihoo.pushsdk.PushManager;
import com.qihoo.pushsdk.client.PushClientManager;
import com.qihoo.pushsdk.util.StringUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkPushDelegate
        implements HostPluginBizCallback.HostCallback, PushClientManager.Callback
{
    private static SdkPushDelegate instance = null;

    private PushSdkWorker pushWorker = null;
    private Context context = null;

    private SdkPushDelegate() { }
    /**
     * Every call replaces the stored context, even when the instance already exists, so passing
     * null switches off the status broadcasts below.
     */
    public static SdkPushDelegate getInstance(Context c)
    {
        if (instance == null) {
            instance = new SdkPushDelegate();
            PluginLog.log("SdkPushDelegate", "SdkPushDelegate  newed .");
        }

        instance.context = c;
        return instance;
    }

    @Override
    public void onConnected()
    {
        LogUtil.debug("GamePushBizEnter", "onConnected 推送链接成功");
        if(context != null)
        {
            // Each connection callback sends the same action with a status text under one extra
            // key, and sends nothing when no context is stored.
            Intent tcpStatus = new Intent("360sdk_plugin_push_tcp_status");
            tcpStatus.putExtra("360sdk_plugin_push_tcp_status_str_key", "onConnected 推送链接成功");
            context.sendBroadcast(tcpStatus);
        }
    }

    @Override
    public void onDisconnected()
    {
        LogUtil.debug("GamePushBizEnter", "onConnectFailed 推送链接失败");
        if(context != null)
        {
            Intent tcpStatus = new Intent("360sdk_plugin_push_tcp_status");
            tcpStatus.putExtra("360sdk_plugin_push_tcp_status_str_key", "onConnectFailed 推送链接失败");
            context.sendBroadcast(tcpStatus);
        }
    }

    @Override
    public void onReconnect()
    {
        LogUtil.debug("GamePushBizEnter", "onNeedRestart 推送需要重连");
        // A reconnect first re-reports the uid to the push service, then broadcasts its status.
        PushManager.getInstance().reportUid();
        if(context != null)
        {
            Intent tcpStatus = new Intent("360sdk_plugin_push_tcp_status");
            tcpStatus.putExtra("360sdk_plugin_push_tcp_status_str_key", "onNeedRestart 推送需要重连");
            context.sendBroadcast(tcpStatus);
        }
    }

    @Override
    public void onEvent(String eventId, String pushData)
    {
        // Empty payloads are dropped; an empty event id becomes "0", so whoever receives the
        // message always gets an id.
        if(StringUtil.isEmpty(pushData))
        {
            return ;
        }

        if(StringUtil.isEmpty(eventId))
        {
            eventId = "0";
        }

        if(ApkPluggingManager.getInstance().isPluginCanWork()) {
            LogUtil.debug("GamePushBizEnter", "接收到消息，发送给插件处理：" + eventId);
            // The plugin side reads these by position: event id at index 0, payload at index 1.
            ArrayList pushEntrys = new ArrayList();
            pushEntrys.add(eventId);
            pushEntrys.add(pushData);
            ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31,
                                                                    50007, pushEntrys);
        }else{
            LogUtil.debug("GamePushBizEnter", "接收到消息，发送给母体处理：" + eventId);
            // Created on the first message the plugin cannot take and reused after that.
            if(pushWorker == null) {
                pushWorker = new PushSdkWorker();
            }
            pushWorker.handleMessage(PushManager.getContext(), eventId, pushData, true, this);
        }
    }

    @Override
    public void onStatEvent(Context context, String eventId, HashMap map)
    {
        ApkPluggingManager.getInstance().eventToHostQHStat(context, eventId, map);
    }

    @Override
    public void onPushEvent(Context context, String eventId, long misTime, HashMap map)
    {
        if(context == null || StringUtil.isEmpty(eventId))
        {
            return;
        }

        // Fixed order: context, event id, time, then the map only if it is non-null, so the list
        // holds three or four items.
        ArrayList pushEntrys = new ArrayList();
        pushEntrys.add(context);
        pushEntrys.add(eventId);
        pushEntrys.add(misTime);

        if(map != null)
        {
            pushEntrys.add(map);
        }
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31,
                                                                20036, pushEntrys);
    }

    @Override
    public void onCallbackResult(Object callback, String retInfo)
    {
        if(callback == null)
        {
            return ;
        }
        // The cast and the game's onFinished share one try, so a callback of the wrong type or any
        // exception it throws is logged instead of propagating.
        try{
            ((IDispatcherCallback)callback).onFinished(retInfo);
        }
        catch(Exception e)
        {
            LogUtil.debug("haimayun", "母体中调用Cp的回调发生异常：" + e.toString());
        }
    }

}
