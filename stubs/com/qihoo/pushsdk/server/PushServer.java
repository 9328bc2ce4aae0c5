/*
 * Stand-in for the push server, which is not rebuilt here: a small TCP server on the loopback
 * address that speaks the client's own codec (PushMessageEncoder / PushMessageDecoder). It
 * acknowledges binds, answers pings, pushes a message it is given to a bound uid, and keeps every
 * frame it receives (so the client's acks can be seen).
 */
package com.qihoo.pushsdk.server;

import com.qihoo.pushsdk.codec.PushMessageDecoder;
import com.qihoo.pushsdk.codec.PushMessageEncoder;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushMessageBatch;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PushServer implements Closeable {

    private final ServerSocketChannel server = ServerSocketChannel.open();
    private final PushMessageEncoder encoder = new PushMessageEncoder();
    private final Set<SocketChannel> clients = ConcurrentHashMap.newKeySet();
    private final Map<String, SocketChannel> bound = new ConcurrentHashMap<>();
    private final BlockingQueue<PushMessageBatch> received = new LinkedBlockingQueue<>();
    private final AtomicLong nextId = new AtomicLong(1);

    /**
     * Listens on the loopback address at port (0: any free port).
     */
    public PushServer(int port) throws IOException {
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final SocketChannel client = server.accept();
                        clients.add(client);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "PushServer client").start();
                    }
                } catch (IOException e) {
                    // Closed.
                }
            }
        }, "PushServer").start();
    }

    public int getPort() {
        return server.socket().getLocalPort();
    }

    private void serve(SocketChannel client) {
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        try {
            while (client.read(buffer) >= 0) {
                buffer.flip();
                PushMessageBatch frame;
                while ((frame = PushMessageDecoder.next(buffer)) != null) {
                    received.add(frame);
                    if (PushMessageBatch.BIND.equals(frame.getType())) {
                        bound.put(frame.getValue("uid"), client);
                        send(client, new PushMessageBatch(PushMessageBatch.BIND_ACK, frame.getMessageId()));
                    } else if (PushMessageBatch.UNBIND.equals(frame.getType())) {
                        bound.remove(frame.getValue("uid"));
                        send(client, new PushMessageBatch(PushMessageBatch.UNBIND_ACK, frame.getMessageId()));
                    } else if (PushMessageBatch.PING.equals(frame.getType())) {
                        send(client, new PushMessageBatch(PushMessageBatch.PONG, frame.getMessageId()));
                    }
                }
                buffer.compact();
            }
        } catch (Exception e) {
            // The client is gone.
        }
        bound.values().remove(client);
        clients.remove(client);
        try {
            client.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private void send(SocketChannel client, PushMessageBatch frame) throws Exception {
        ByteBuffer bytes = encoder.encode(frame);
        synchronized (client) {
            while (bytes.hasRemaining()) {
                client.write(bytes);
            }
        }
    }

    /**
     * Pushes one message to the client bound with uid, asking for an ack; false when none is bound.
     */
    public boolean push(String uid, long id, String text) throws Exception {
        SocketChannel client = bound.get(uid);
        if (client == null) {
            return false;
        }
        PushMessageBatch frame = new PushMessageBatch(PushMessageBatch.MESSAGE, nextId.getAndIncrement());
        frame.getValues().put("ack", "ack-" + frame.getMessageId());
        frame.getMessages().add(new PushMessage(id, text.getBytes("UTF-8")));
        send(client, frame);
        return true;
    }

    /**
     * The next frame of this type received, skipping others; null when none comes within timeout
     * ms of the last frame.
     */
    public PushMessageBatch next(String type, long timeout) throws InterruptedException {
        PushMessageBatch frame;
        do {
            frame = received.poll(timeout, TimeUnit.MILLISECONDS);
        } while (frame != null && !type.equals(frame.getType()));
        return frame;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (SocketChannel client : clients) {
            client.close();
        }
    }
}
