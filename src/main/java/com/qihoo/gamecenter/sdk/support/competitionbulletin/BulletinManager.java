package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppMeta;

/**
 * The game's bulletin board: a web page (meta-data "matrix_bulletin_url") opened in the SDK's web
 * container.
 */
public class BulletinManager {

    private static final BulletinManager instance = new BulletinManager();

    private Activity activity = null;

    public static BulletinManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String from) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
    }

    /** Opens the bulletin page; from tells the page where it was opened from. */
    public void show(Activity activity, String from) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("page_url", AppMeta.getMetaData(activity, "matrix_bulletin_url"));
        intent.putExtra("page_from", from);
        activity.startActivity(intent);
    }
}
