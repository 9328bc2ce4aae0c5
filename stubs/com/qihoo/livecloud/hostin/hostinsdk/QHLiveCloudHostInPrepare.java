/*
 * Stand-in for the live-video SDK's scheduling step (the SDK is on no registry and its schedule
 * servers are not rebuilt): prepare() answers from the config it was handed and calls no URL. A
 * guest gets the room it asked for (setSsn); a host gets a new room named by its session id. A
 * config without uid or sign is refused, as a scheduler refuses an unsigned request.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.tools.LiveCloudConfig;

public class QHLiveCloudHostInPrepare {

    private LiveCloudConfig config;
    private String ssn;
    private QHLiveCloudPrepareCallBack callBack;

    public void setScheduleUrl(String url) {
        // nothing is fetched: the answer comes from the config
    }

    public void setLiveCloudConfig(LiveCloudConfig config) {
        this.config = config;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public void setCallBack(QHLiveCloudPrepareCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Answers on the main thread after this call has returned.
     */
    public void prepare() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(config.getUid()) || TextUtils.isEmpty(config.getSign())) {
                    callBack.scheduleCallback(1, null, "no uid or sign");
                } else {
                    callBack.scheduleCallback(0, TextUtils.isEmpty(ssn) ? config.getSid() : ssn, "");
                }
            }
        });
    }
}
