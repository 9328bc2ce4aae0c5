package com.qihoo.pushsdk.listener;

import java.nio.channels.SocketChannel;

/**
 * What a push connection reports: its state, the frames received and the frames sent.
 */
public interface ConnectionListener<T> {

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();

    void onRecvPong(T message);

    void onRecvBindAck(T message);

    void onRecvUnbindAck(T message);

    void onRecvMessage(T message);

    void onSendPing(T message, boolean isSuccess);

    void onSendBind(T message, boolean isSuccess);

    void onSendMsgAck(T message, boolean isSuccess);

    void onSendUnBind(T message, boolean isSuccess);
}
