/*
 * Stand-in for the live-video SDK's scheduling callback interface (the SDK is on no registry):
 * errCode 0 with the room's sn, or an error code with a reason.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHLiveCloudPrepareCallBack {

    void scheduleCallback(int errCode, String sn, String data);
}
