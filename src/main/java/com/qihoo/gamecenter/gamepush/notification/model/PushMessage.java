/*
 * Holds one push message. Its texts and targets are fixed at construction, while the local icon
 * and sound paths and their downloaded flags are filled in later through the setters. isValid
 * decides whether it can be shown, and isAllDownloaded whether every needed file is ready.
 */
package com.qihoo.gamecenter.gamepush.notification.model;

import android.content.Context;
import android.text.TextUtils;

/**
 * A push message as the notification shows it: its texts, the icon and sound to download, and the
 * click action with its target.
 */
public class PushMessage {
    private String pushId;
    /**
     * This is the event id the push arrived under, kept apart from the payload's own pushId.
     */
    private String sdkPushId;
    private int pushType;
    private String title;
    private String content;
    private String iconUrl;
    /**
     * Stays null until setIconPath is called after the icon has been downloaded.
     */
    private String iconPath;
    private boolean iconDownloaded;
    private String soundUrl;
    private String soundPath;
    private boolean soundDownloaded;
    private boolean silentPush;
    private int action;
    private String packageName;
    private String activity;
    private String webviewUrl;
    private String downloadUrl;

    /**
     * sdkPushId comes first here, before pushId, unlike the field order, so callers must take care
     * not to swap the two strings.
     */
    public PushMessage(String sdkPushId, String pushId, int pushType, String title, String content,
                       String iconUrl, String soundUrl, boolean silentPush, int action,
                       String packageName, String activity, String webviewUrl, String downloadUrl) {
        this.sdkPushId = sdkPushId;
        this.pushId = pushId;
        this.pushType = pushType;
        this.title = title;
        this.content = content;
        this.iconUrl = iconUrl;
        this.soundUrl = soundUrl;
        this.silentPush = silentPush;
        this.action = action;
        this.packageName = packageName;
        this.activity = activity;
        this.webviewUrl = webviewUrl;
        this.downloadUrl = downloadUrl;
    }

    /** A message can be shown when it has an id, a title and a text. */
    public boolean isValid(Context context) {
        // Unlike pushId and title, content only has to be non-null, so pushId "7", title "Hi" and
        // content "" is valid.
        return context != null && !TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(title) && content != null;
    }

    public boolean hasSound() {
        return !TextUtils.isEmpty(soundUrl);
    }

    public boolean isAllDownloaded() {
        // Without a sound URL only the icon counts. With soundUrl "a.mp3", iconDownloaded true and
        // soundDownloaded false, the result is false.
        return iconDownloaded && (!hasSound() || soundDownloaded);
    }

    public String getPushId() {
        return pushId;
    }

    public String getSdkPushId() {
        return sdkPushId;
    }

    public int getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconDownloaded(boolean iconDownloaded) {
        this.iconDownloaded = iconDownloaded;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setSoundDownloaded(boolean soundDownloaded) {
        this.soundDownloaded = soundDownloaded;
    }

    public boolean isSilentPush() {
        return silentPush;
    }

    public int getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivity() {
        return activity;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
