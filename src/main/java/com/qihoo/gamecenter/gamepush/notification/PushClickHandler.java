/*
 * Handles a click on a push notification. It reads the extras that the click intent carries,
 * reports statistics through the host callback and may start an activity. Action 1 launches the
 * target package if it is installed; otherwise it opens the download page in the container
 * activity. Action 2 opens the web view URL in the container. A failure event is reported when the
 * action or a required string is missing. A success event is sent only after startActivity returns
 * without throwing.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.util.InstalledAppChecker;
import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger2;

import java.util.HashMap;

public class PushClickHandler {
    /**
     * The flag only chooses the wording of the start and end log lines; NotificationReceiver
     * passes true on its in-process path.
     */
    public void handleClick(Context context, Intent intent, boolean fromPluginOrHost) {
        if (context == null || intent == null) {
            return;
        }
        Logger2.debug("DoPushNotificationReceiver", "------- 由" + (fromPluginOrHost ? "母体" : "插件")
                + "处理本次通知栏点击动作 (开始) -------");
        // 解析参数
        int action = intent.getIntExtra("pushid.action", 0);
        String activityname = intent.getStringExtra("push.activity");
        String pkgname = intent.getStringExtra("pushid.packagename");
        String webviewUrl = intent.getStringExtra("push.webview.url");
        String pushid = intent.getStringExtra("pushid");
        String sdkPushId = intent.getStringExtra("sdk.pushid");
        String pushType = intent.getStringExtra("sdk.push.type");
        String pushDownloadUrl = intent.getStringExtra("push.webview.download.url");
        String selfPkgName = intent.getStringExtra("push.notification.pkg.pname");

        /************************* 上报统计信息（start）**************************/
        HostPluginBizCallback.HostCallback callback = HostPluginBizCallback.getCallback();
        Logger2.debug("DoPushNotificationReceiver", "mHostPluginBizDataCallback: is null ?【", callback == null, "】");

        // This map goes only with the failure event; the success event at the end passes null
        // instead.
        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put("pushid", sdkPushId);
        ext.put("pushtype", pushType);
        ext.put("pushActType", "" + action);

        // The failure is reported but processing continues. For example, action 1 with a package
        // name and no web view URL is reported as failed, yet it still launches the installed app.
        if (action <= 0 || TextUtils.isEmpty(pkgname) || TextUtils.isEmpty(webviewUrl)) { // 异常,参数不够
            if (callback != null) {
                Logger2.debug("DoPushNotificationReceiver",
                        "mHostPluginBizDataCallback: do stat for click action do failed.");
                ext.put("errmsg", "push 点击事件参数异常");
                callback.onPushEvent(context, pushid, 5L, ext);
            }
        }
        /************************* 上报统计信息（end）**************************/

        Logger2.debug("DoPushNotificationReceiver", "pushAction:", action);
        Logger2.debug("DoPushNotificationReceiver", "activityname:", activityname);
        Logger2.debug("DoPushNotificationReceiver", "pkgname:", pkgname);
        Logger2.debug("DoPushNotificationReceiver", "webviewUrl:", webviewUrl);
        Logger2.debug("DoPushNotificationReceiver", "pushid:", pushid);
        Logger2.debug("DoPushNotificationReceiver", "pushDownloadUrl:", pushDownloadUrl);

        // 处理启动动作
        Intent intentToStart = null;
        switch (action) {
            case 1: {
                boolean installed = InstalledAppChecker.isInstalled(context, pkgname);
                if (installed) { // 启动Activity
                    Logger2.debug("DoPushNotificationReceiver", "The phone is installed game:", activityname);
                    ext.put("pushDoActType", "1");
                    // Returns null when the package name is empty or the package has no launch
                    // intent; then nothing is started and no success event is sent.
                    intentToStart = createLaunchIntent(context, pkgname, activityname);
                    if (intentToStart != null) {
                        // Starting an activity from a receiver context needs NEW_TASK; adding it
                        // keeps the other flags that createLaunchIntent already set.
                        intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else { // 打开游戏内下载页面
                    // If the app is not installed and there is no download URL, intentToStart
                    // stays null and the click does nothing more.
                    if (!TextUtils.isEmpty(pushDownloadUrl)) {
                        ext.put("pushDoActType", "2");
                        // selfPkgName is the package that posted the notification, so the
                        // container activity is resolved inside that package.
                        intentToStart = createContainerIntent(context, selfPkgName);
                        // The key names are swapped relative to the incoming intent: sdkPushId
                        // goes under "pushid", while the notification's own pushid goes under
                        // "id".
                        intentToStart.putExtra("page_url", pushDownloadUrl);
                        intentToStart.putExtra("pushid", sdkPushId);
                        intentToStart.putExtra("id", pushid);
                        intentToStart.putExtra("pushType", pushType);
                        intentToStart.putExtra("fromPush", "1");
                    }
                }
                break;
            }
            case 2: {
                // Action 2 needs only the web view URL; the package name is not used on this path.
                if (!TextUtils.isEmpty(webviewUrl)) {
                    ext.put("pushDoActType", "2");
                    intentToStart = createContainerIntent(context, selfPkgName);
                    intentToStart.putExtra("page_url", webviewUrl);
                    intentToStart.putExtra("pushid", sdkPushId);
                    intentToStart.putExtra("id", pushid);
                    intentToStart.putExtra("pushType", pushType);
                    intentToStart.putExtra("fromPush", "1");
                    Logger2.debug("DoPushNotificationReceiver", "create OPEN_WEBVIEW  intent finished.");
                }
                break;
            }
            // Any other action value, including the default 0, starts nothing.
            default: {
                break;
            }
        }
        if (intentToStart != null) {
            boolean started = false;
            // Both Exception and Throwable are caught, so a missing or unresolvable activity is
            // only logged; started stays false and no success event is sent.
            try {
                context.startActivity(intentToStart);
                started = true;
            } catch (Exception e) {
                Logger2.error("DoPushNotificationReceiver", e);
            } catch (Throwable e) {
                Logger2.error("DoPushNotificationReceiver", e);
            }
            /************************ 启动Activity统计信息(start) **************************/
            if (started && callback != null) {
                Logger2.debug("DoPushNotificationReceiver",
                        "mHostPluginBizDataCallback: do stat for click action do Succ.");
                // The success event carries only the push id, with no extra map.
                callback.onPushEvent(context, pushid, 2L, null);
            }
            /************************ 启动Activity统计信息(end) **************************/
        }

        Logger2.debug("DoPushNotificationReceiver", "------- 由" + (fromPluginOrHost ? "母体" : "插件")
                + "处理本次通知栏点击动作 (结束) -------");
    }

    /**
     * 为启动一个activity创建Intent对象。 <br>
     *
     * @param context 上下文
     * @param pkgname 包名
     * @param clazz   类名
     * @return Intent对象，一般用于启动activity之用。
     */
    private Intent createLaunchIntent(Context context, String pkgname, String clazz) {
        Intent intent = null; // 跳转的activity的Intent
        // A null context or an empty package name gives a null result.
        if (context == null || TextUtils.isEmpty(pkgname)) {
            Logger2.debug("DoPushNotificationReceiver", "invalide params ,param  is empty  in call openAppLuncher.");
        } else {
            if (TextUtils.isEmpty(clazz)) { // 打开主版本的界面
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the null check below allows for that.
                intent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
            } else {
                intent = new Intent();
                try {
                    intent.setClassName(pkgname, clazz);
                    // getActivityInfo throws when the class is not declared in that package, and
                    // the catch then falls back to the launch intent. For example, an installed
                    // package with an unknown class name opens the app's main launcher screen.
                    context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                } catch (Exception e) {
                    Logger2.debug("DoPushNotificationReceiver", e);
                    // 当不存在clazz的时候，再次加载主版本界面
                    intent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
                }
            }
            if (intent != null) {
                // setFlags replaces any flags the launch intent carried with NEW_TASK plus
                // RESET_TASK_IF_NEEDED.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
        }
        return intent;
    }

    /**
     * 创建统一的插件化网页容器Intent对象
     *
     * @param context  上下文
     * @param startPkg 启动Activity所在APK的包名
     */
    private Intent createContainerIntent(Context context, String startPkg) {
        Intent intent = new Intent();

        // NEW_TASK together with MULTIPLE_TASK starts the container in a new task on each click
        // instead of reusing an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("function_code", 2049);

        // 以下参数供容器调用
        intent.putExtra("is_in_sdk_call", true);
        // An empty startPkg, for example when the extra was absent, falls back to the calling
        // context's own package.
        if (!TextUtils.isEmpty(startPkg)) {
            intent.setClassName(startPkg, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        } else {
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        }
        // Orientation is sampled from the receiving context at click time; only landscape gives
        // true, and every other value maps to false.
        int currentOrientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        intent.putExtra("screen_orientation", isLandscape);

        return intent;
    }
}
