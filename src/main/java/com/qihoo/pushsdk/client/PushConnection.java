/*
 * Keeps one non-blocking TCP link to the push server. connect opens the selector and channel and
 * starts a thread that finishes the connect and feeds the bytes it receives to the decoder. send
 * can run on other threads and writes each frame whole under a lock, then reports the outcome to
 * the listener. close marks the link closed before closing the selector and channel, so the read
 * thread stops without reporting a loss.
 */
package com.qihoo.pushsdk.client;

import com.qihoo.pushsdk.codec.PushMessageDecoder;
import com.qihoo.pushsdk.codec.PushMessageEncoder;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.event.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.listener.ConnectionListener;
import com.qihoo.pushsdk.message.PushMessageBatch;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * One TCP link to the push server over a non-blocking SocketChannel. Its own thread finishes the
 * connect and reads frames; the decoder's listener hears of the connect, of every frame received
 * and sent, and of the link's loss (also a connect not finished within the connect timeout). It
 * also keeps the link's response timeouts.
 */
public class PushConnection extends ResponseTimeOutEventManager {

    private final PushMessageDecoder decoder;
    private final PushMessageEncoder encoder;
    private final ConnectionListener<PushMessageBatch> listener;
    /**
     * This field is volatile because close sets it on another thread while the read loop checks it
     * on every turn.
     */
    private volatile boolean closed;
    private Selector selector;
    private SocketChannel channel;

    public PushConnection(PushMessageDecoder decoder, PushMessageEncoder encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
        this.listener = decoder.getListener();
    }

    public void connect(final InetSocketAddress address) throws IOException {
        selector = Selector.open();
        channel = SocketChannel.open();
        channel.configureBlocking(false);
        // The key starts out watching OP_CONNECT; connected switches it to OP_READ once the
        // connect completes.
        final SelectionKey key = channel.register(selector, SelectionKey.OP_CONNECT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(address, key);
            }
        }, "PushConnection").start();
    }

    private void read(InetSocketAddress address, SelectionKey key) {
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        try {
            // A non-blocking connect can finish at once and return true, in which case no
            // OP_CONNECT event is needed; otherwise finishConnect completes it inside the loop.
            if (channel.connect(address)) {
                connected(key);
            }
            while (!closed) {
                // Until the link is connected, select waits at most the connect timeout, and zero
                // ready keys means that time ran out. Once connected, the timeout is 0, which
                // means wait with no limit.
                if (selector.select(channel.isConnected() ? 0 : StackConfig.getInstance().getConnectTimeout()) == 0
                        && !channel.isConnected()) {
                    throw new IOException("connect timed out");
                }
                selector.selectedKeys().clear();
                if (key.isConnectable() && channel.finishConnect()) {
                    connected(key);
                } else if (key.isReadable()) {
                    // A full buffer means a single frame has grown past 64 KiB and can never be
                    // decoded, and a read of -1 means the server has closed the link; either case
                    // ends the link.
                    if (!buffer.hasRemaining() || channel.read(buffer) < 0) {
                        throw new IOException("connection lost or frame too large");
                    }
                    buffer.flip();
                    decoder.decode(buffer);
                    // compact moves the bytes of an unfinished frame to the start of the buffer so
                    // the next read appends to them.
                    buffer.compact();
                }
            }
        } catch (Exception e) {
            // After close, the exceptions caused by closing are expected, so no loss is reported.
            if (!closed) {
                listener.onDisconnected();
            }
        }
    }

    private void connected(SelectionKey key) {
        key.interestOps(SelectionKey.OP_READ);
        listener.onConnected(channel);
    }

    public void send(SocketChannel socketChannel, PushMessageBatch message) throws Exception {
        ByteBuffer frame = encoder.encode(message);
        boolean sent = false;
        try {
            // The lock stops frames from concurrent senders from interleaving. The loop is needed
            // because a non-blocking write can take only part of a frame.
            synchronized (this) {
                while (frame.hasRemaining()) {
                    socketChannel.write(frame);
                }
            }
            sent = true;
        } finally {
            if (PushMessageBatch.PING.equals(message.getType())) {
                listener.onSendPing(message, sent);
            } else if (PushMessageBatch.BIND.equals(message.getType())) {
                listener.onSendBind(message, sent);
            } else if (PushMessageBatch.MESSAGE_ACK.equals(message.getType())) {
                listener.onSendMsgAck(message, sent);
            } else if (PushMessageBatch.UNBIND.equals(message.getType())) {
                listener.onSendUnBind(message, sent);
            }
        }
    }

    public void close() {
        // closed is set before anything is closed, so the read thread, woken when the selector
        // closes, treats the resulting exception as expected.
        closed = true;
        shutdown();
        try {
            if (selector != null) {
                selector.close();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }
}
