/*
 * Shows push messages as status-bar notifications after fetching their icon and optional sound.
 * showNotification stores the statistics callback and starts the downloads. Each download callback
 * posts the message to the handler once the files it needs are present. The handler then calls
 * doShowPush to build and post the notification. A click on the notification sends the click
 * broadcast, with the message's fields as extras, and the click handler reads those extras back.
 * One instance is shared, bound to the first context passed in.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.model.PushMessage;
import com.qihoo.gamecenter.gamepush.notification.util.DownloadCallback;
import com.qihoo.gamecenter.gamepush.notification.util.FileDownloadTask;
import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger2;
import com.qihoo.sdkplugging.resource.ResourceHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class PushNotificationManager {
    /**
     * Created by the first getInstance call and never replaced here.
     */
    private static PushNotificationManager instance = null;

    private NotificationManager notificationManager = null;

    /**
     * The context from the first getInstance call; it is used for downloads, resources, package
     * names and the click PendingIntent.
     */
    private Context context;

    // 客户端SDK的埋点
    private static HostPluginBizCallback.HostCallback statCallback;

    private PushNotificationManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;

    }

    /**
     * Once an instance exists, the context passed in is ignored.
     */
    public static PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationManager(context);
        }
        return instance;
    }

    /**
     * 向通知栏发送一个通知。
     *
     * @param pushMessage 包含推送push消息的javabean
     */
    public synchronized void showNotification(final PushMessage pushMessage,
                                              HostPluginBizCallback.HostCallback statCallback) {
        // An empty push id is rejected because the notification id is derived from it.
        if (context == null || notificationManager == null || pushMessage == null
                || TextUtils.isEmpty(pushMessage.getPushId())) {
            Logger2.debug("PushNotificationManager",
                    "invalid null params in   showNomalNotification().");
        } else {
            // The field is static, so the latest callback is used for every message shown
            // afterwards, including messages whose downloads are still running.
            this.statCallback = statCallback;
            doDownload(pushMessage);
        }
    }

    /**
     * Built when the manager is constructed and tied to that thread's looper; download callbacks
     * post here, so doShowPush runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a PushMessage are ignored.
            if (msg != null && msg.obj != null
                    && msg.obj instanceof PushMessage) {
                doShowPush((PushMessage) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    public void doShowPush(final PushMessage pushMessage) {

        // The same push id always gives the same notification id, so a repeated message replaces
        // the earlier notification instead of adding another.
        int notificationId = getNotificationId(pushMessage.getPushId());

        Notification notification = null;
        try {
            // Any exception while building is logged and treated as no notification.
            notification = buildNotification(pushMessage, false,
                    notificationId);
        } catch (Exception e) {
            Logger2.error("PushNotificationManager", e);
        }

        if (notification == null) {
            Logger2.debug("PushNotificationManager",
                    "notification is null. doShowPush().");
        } else {
            Logger2.debug("PushNotificationManager",
                    "going 2 call notify, doShowPush().");
            notificationManager.notify(notificationId, notification);

            // Event 3 is reported only after notify has been called.
            if (statCallback != null) {
                HashMap<String, String> ext = new HashMap<String, String>();
                ext.put("pushid", pushMessage.getSdkPushId());
                ext.put("pushtype", pushMessage.getPushType() + "");
                statCallback.onPushEvent(context, pushMessage.getPushId(),
                        3L, ext);
            }

        }
    }

    // 开始下载图片和声音
    public void doDownload(final PushMessage pushMessage) {
        if (pushMessage != null && pushMessage.isValid(context)) {
            Logger2.debug("PushNotificationManager",
                    "prepare to download icon--", pushMessage.getIconUrl());
            // The icon download always runs. Its callback posts the message only when no sound is
            // expected or the push is silent; otherwise posting is left to the sound callback.
            FileDownloadTask iconDownloadTask = new FileDownloadTask(context,
                    ".png", new DownloadCallback() {

                @Override
                public void onComplete(String fileName) {
                    Logger2.debug("PushNotificationManager",
                            "download icon  finished,filepath--", fileName);
                    pushMessage.setIconPath(fileName);
                    pushMessage.setIconDownloaded(true);
                    // For example, with hasSound false the message is shown as soon as the icon
                    // arrives. With a sound and a non-silent push, this callback posts nothing.
                    if (!pushMessage.hasSound() || pushMessage.isSilentPush()) {
                        Message msg = new Message();
                        msg.obj = pushMessage;
                        handler.sendMessage(msg);
                    }
                }
            });

            iconDownloadTask.execute(pushMessage.getIconUrl());

            Logger2.debug("PushNotificationManager",
                    "prepare to download sound--", pushMessage.getSoundUrl());
            if (pushMessage.hasSound()) {
                FileDownloadTask soundDownloadTask = new FileDownloadTask(
                        context, ".mp3", new DownloadCallback() {

                    @Override
                    public void onComplete(String fileName) {
                        Logger2.debug("PushNotificationManager",
                                "download sound  finished,filepath--",
                                fileName);
                        pushMessage.setSoundPath(fileName);
                        pushMessage.setSoundDownloaded(true);
                        // Silent pushes are already posted from the icon callback, so excluding
                        // them here keeps one message from being posted twice.
                        if (pushMessage.isAllDownloaded() && !pushMessage.isSilentPush()) {
                            Message msg = new Message();
                            msg.obj = pushMessage;
                            handler.sendMessage(msg);
                        }
                    }
                });

                soundDownloadTask.execute(pushMessage.getSoundUrl());
            }
        } else {
            Logger2.debug("PushNotificationManager",
                    "param bean is invalid.  in  doDownload()");
        }
    }

    /**
     * 构造通知，点击时发送 com.qihoo.sdk.push.clicked 广播。
     *
     * @param pushMessage        PushMessage对象
     * @param useDefaultDrawable true：此时使用默认图标
     * @param requestCode        PendingIntent的请求码
     * @return 通知对象，点击意图无法构造时为null
     */
    @SuppressWarnings("deprecation")
    private Notification buildNotification(PushMessage pushMessage,
                                           boolean useDefaultDrawable, int requestCode) {

        Notification n = null;
        // A resource id of 0 means both lookups failed, and the builder then gets no small icon.
        int id_small_icon = getIconResId("qihoo360_a_orange_icon");
        if (id_small_icon > 0) {
            n = new NotificationCompat.Builder(context)
                            .setSmallIcon(id_small_icon).build();
            n.icon = id_small_icon;
        } else {
            n = new NotificationCompat.Builder(context)
                    .build();
        }

        // 构造点击通知的意图
        Intent openIntent = buildClickIntent(pushMessage);
        // A null click intent makes the whole notification null, so doShowPush posts nothing.
        if (openIntent == null) {
            Logger2.debug("PushNotificationManager", "openIntent  is emty ,so return.");
            return null;
        }
        n.when = System.currentTimeMillis();
        n.tickerText = pushMessage.getTitle();
        // Starts with lights only; the sound step below adds DEFAULT_SOUND when no custom sound
        // file is available.
        n.defaults = Notification.DEFAULT_LIGHTS;
        // The notification id is used as the request code, so each message gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same push id comes
        // again.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                requestCode, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Fills contentView with the standard layout that the icon code below edits. A null title
        // or content throws here, and the exception is caught in doShowPush.
        n.setLatestEventInfo(context, pushMessage.getTitle().trim(),
                pushMessage.getContent().trim(), contentIntent);

        String model = android.os.Build.MODEL;
        Logger2.debug("PushNotificationManager", "model:", model);

        // When the model string is empty, the caller's argument stays in effect; doShowPush passes
        // false.
        if (!TextUtils.isEmpty(model)) {
            boolean defaultDrawable = ResourceHelper.isDefaultDrawable(model,
                    context);
            Logger2.debug("PushNotificationManager", "defaultDrawable:",
                    defaultDrawable);

            useDefaultDrawable = defaultDrawable;
        }
        try {
            boolean globalIconSeted = false;
            if (!useDefaultDrawable) {
                // Reflection reads the framework's internal icon view id in the standard layout.
                // Any failure jumps to the catch, which leaves n.icon as the builder step set it.
                Class<?> R_ID = Class.forName("com.android.internal.R$id");
                Field field_icon = R_ID.getField("icon");
                field_icon.setAccessible(true);
                int id_icon = field_icon.getInt(null);

                if (n.contentView != null && id_icon > 0) {
                    if (!TextUtils.isEmpty(pushMessage.getIconPath())) {
                        Bitmap iconBitmap = loadBitmap(pushMessage
                                .getIconPath());

                        if (iconBitmap != null && !iconBitmap.isRecycled()) {
                            Logger2.debug("PushNotificationManager",
                                    "notification icon from net  is setted:id_icon:",
                                    id_icon);
                            n.contentView.setImageViewBitmap(id_icon,
                                    iconBitmap);
                            // Only a decoded downloaded bitmap counts as set; the default-resource
                            // branch leaves the flag false.
                            globalIconSeted = true;
                        }
                    } else { // 使用默认图标
                        if (id_small_icon > 0) {
                            n.contentView.setImageViewResource(
                                    id_icon, id_small_icon); // 设置默认图标
                        }
                    }
                }

            }
            // Without a downloaded bitmap, the status-bar icon is set to the looked-up resource
            // id, which is 0 when both lookups failed.
            if (!globalIconSeted) {
                n.icon = getIconResId("qihoo360_a_orange_icon");
                Logger2.debug("PushNotificationManager",
                        "use default icon");
            }
        } catch (Exception e) {
            Logger2.error("PushNotificationManager", e);
        }

        n.audioStreamType = Notification.STREAM_DEFAULT;
        // A custom sound needs both the sound flag and a downloaded path; otherwise the system
        // default sound is added to defaults.
        if (pushMessage.hasSound() && !TextUtils.isEmpty(pushMessage.getSoundPath()) ) {
                Logger2.debug("PushNotificationManager", "downloadSoundPath:", pushMessage.getSoundPath());
                n.sound = Uri.fromFile(new File(pushMessage.getSoundPath())); // 自定义铃声
        } else {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        // Clicking the notification also dismisses it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        return n;
    }

    // 获取通知栏的 id
    private int getNotificationId(String pushId) {
        // Mixing in the package name separates ids of different apps for the same push id; a
        // negative hash is negated.
        int id = (context.getPackageName() + ".push.notification.id." + pushId)
                .hashCode();
        id = id < 0 ? -id : id;
        return id;
    }

    private Bitmap loadBitmap(String pathFilepath) {
        Bitmap bitmap = null;

        // Returns null for an empty path, a path that is not a file, an undecodable file or any
        // exception; the caller then keeps the default icon.
        if (!TextUtils.isEmpty(pathFilepath)) {
            try {
                if (FileUtils.isFile(pathFilepath)) {
                    Bitmap bitmaptemp = BitmapFactory
                            .decodeFile(pathFilepath);
                    if (bitmaptemp != null && !bitmaptemp.isRecycled()) {
                        bitmap = bitmaptemp;
                    }
                }
            } catch (Exception e) {
                // 表示使用默认图标
            }
        }
        return bitmap;
    }

    /**
     * 获取图标资源id。如果在指定的包名中找不到，则取该包在Manifest.xml中配置的应用程序图标。
     *
     * @param iconName 图标资源名
     * @return 资源id，获取失败时为0
     */
    private int getIconResId(String iconName) {
        int icon = 0;
        if (context != null) {
            String pkgName = context.getApplicationContext().getPackageName();

            // 先从该包中查找给定名称的资源
            try {
                // getIdentifier returns 0 when the package has no drawable with that name.
                icon = context.getResources().getIdentifier(iconName,
                        "drawable", pkgName);
            } catch (Exception e) {
                Logger2.error("PushNotificationManager", e);
                icon = 0;
            } catch (Error e) {
                Logger2.error("PushNotificationManager", e);
                icon = 0;
            }
            Logger2.debug("PushNotificationManager", "icon: " + iconName + ", id: " + icon);
            // 如果没有找到对应名称的图标资源，则从Manifest中获取配置的应用程序图标资源
            if (icon == 0) {
                try {
                    // Falls back to the application icon declared in the same package's manifest;
                    // the id stays 0 if that is not positive.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                    if (packageInfo.applicationInfo.icon > 0) {
                        icon = packageInfo.applicationInfo.icon;
                    }
                    Logger2.debug("PushNotificationManager", "pkg: " + pkgName + ",applicationInfo.icon, id: " + icon);
                } catch (Exception e) {
                    Logger2.error("PushNotificationManager", e);
                } catch (Error e) {
                    Logger2.error("PushNotificationManager", e);
                }
            }
        }
        return icon;
    }

    /**
     * 构造通知的Intent对象。
     *
     * @param pushMessage 封装了推送信息的PushMessage
     */
    private Intent buildClickIntent(PushMessage pushMessage) {
        Intent intent = null;
        if (pushMessage == null) {
            return intent;
        }
        // The action must match the filter that NotificationReceiverManager registers. Each extra
        // key here is read back by PushClickHandler under the same name.
        intent = new Intent("com.qihoo.sdk.push.clicked");

        intent.putExtra("pushid", pushMessage.getPushId());
        // PushClickHandler reads this with getIntExtra, defaulting to 0.
        intent.putExtra("pushid.action", pushMessage.getAction());
        intent.putExtra("pushid.packagename",
                pushMessage.getPackageName());
        intent.putExtra("push.activity", pushMessage.getActivity());
        intent.putExtra("push.webview.url",
                pushMessage.getWebviewUrl());
        intent.putExtra("push.webview.download.url",
                pushMessage.getDownloadUrl());
        // Records this app's package so the click handler opens the container activity inside it.
        intent.putExtra("push.notification.pkg.pname", context.getPackageName());

        intent.putExtra("sdk.pushid", pushMessage.getSdkPushId());
        // The push type is stored as a string because the click handler reads it with
        // getStringExtra.
        intent.putExtra("sdk.push.type", pushMessage.getPushType() + "");
        return intent;
    }

}
