/*
 * Exposes methods that JavaScript in a WebView can call. A page can close its host screen through
 * the OnClickFinish callback, open a URL in another app or in a new in-app web screen, copy text,
 * show a toast, or launch an installed app by package name. The Context given to the constructor
 * serves every call that needs one. startApp hands off to the static runApp, which resolves the
 * package's launcher activity and starts it. runApp and setClipBoard swallow any exception, so a
 * page calling them gets no error back.
 */
package com.qihoo.gameunionforsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class JavaScriptInject
{
    private static final String TAG = "JavaScriptInject";

    private Context mContext;
    private WebView mWebView;

    public static final int CHANGE_AVARTAR_BACK = 100;

    /**
     * Receives finishWeb calls; when it is null, finishWeb does nothing.
     */
    private OnClickFinish mOnClickFinish;

    public JavaScriptInject(Context context, OnClickFinish onClickFinish, WebView wb)
    {
        this.mContext = context;
        this.mOnClickFinish = onClickFinish;
        this.mWebView = wb;
    }

    /**
     * getPackageInfo throws if the package is not installed, and next() throws if the launcher
     * query finds no activity; in either case the empty catch ends the call with nothing started.
     */
    public static void runApp(Context context, String packageName)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setPackage(packageInfo.packageName);
            // Only the first activity that matches the launcher query is used.
            ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities(launcherIntent, 0).iterator().next();
            if (resolveInfo != null)
            {
                String activityPackage = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;
                Intent startIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName = new ComponentName(activityPackage, activityName);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a non-Activity context start the activity; RESET_TASK_IF_NEEDED
                // makes it launch as the front door of that app's task when an existing task is
                // brought forward.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startIntent.setComponent(componentName);
                context.startActivity(startIntent);
            }
        }
        catch (Exception e)
        {
        }
    }

    @JavascriptInterface
    public void finishWeb()
    {
        if (this.mOnClickFinish != null)
            this.mOnClickFinish.onClishFinish();
    }

    @JavascriptInterface
    public void jumpToSystemWebView(String url)
    {
        // A null context, or a null or empty url, makes this a no-op; otherwise the system chooses
        // which app handles the ACTION_VIEW intent.
        if ((this.mContext != null) && (!TextUtils.isEmpty(url)))
            try
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                if (!(this.mContext instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    @JavascriptInterface
    public void openNewWeb(String url, String extra)
    {
        // extra is ignored; only a non-empty url opens a new screen through TransferEngine.
        if (!TextUtils.isEmpty(url))
            TransferEngine.JumpToSimpleWebView(this.mContext, url);
    }

    @SuppressLint({"NewApi", "ServiceCast"})
    @JavascriptInterface
    public void setClipBoard(String text)
    {
        try
        {
            int sdkVersion = Build.VERSION.SDK_INT;
            // The android.content ClipboardManager exists from Honeycomb (API 11); older devices
            // use the android.text version, which stores plain text only.
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            {
                ((ClipboardManager)this.mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", text));
            }
            else
            {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)this.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
        }
        catch (Exception e)
        {
        }
    }

    @JavascriptInterface
    public void startApp(String packageName)
    {
        // This lookup only checks that the package is installed, and runApp repeats it before
        // launching; an unknown name is printed by the catch below and starts nothing.
        PackageManager packageManager = this.mContext.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null)
                runApp(this.mContext, packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toastCallback(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the host decide what closing means; SimpleWebView answers by finishing its activity.
     */
    public static interface OnClickFinish
    {
        public void onClishFinish();
    }
}
