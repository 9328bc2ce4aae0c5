/*
 * Mutable holder for the client id and uid that MessageFactory copies into a bind frame's values.
 */
package com.qihoo.pushsdk.request;

public class BindRequest {

    private String clientId;
    private String uid;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
