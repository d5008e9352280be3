/*
 * connect opens the socket within five seconds and starts a thread that parses frames into a
 * lock-free queue until reading fails, then closes the socket. send writes frames from any thread,
 * and poll takes responses without waiting. Each NetConnect serves one connect, since a closed
 * Socket cannot connect again.
 */
package com.junerking.net;

import com.junerking.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One TCP connection to the game server. Each frame is the content's length, the api and the
 * content. A reader thread queues every response until it is polled.
 */
public class NetConnect {

    public interface SocketCallBack {
        boolean accept(int api);

        void socketCallBack(RequestMessage request, ResponseMessage message) throws Exception;
    }

    public static class RequestMessage {
        public final int api;
        public final byte[] content;
        public final SocketCallBack callBack;

        public RequestMessage(int api, byte[] content, SocketCallBack callBack) {
            this.api = api;
            this.content = content;
            this.callBack = callBack;
        }
    }

    public static class ResponseMessage {
        public final int api;
        public final byte[] content;

        public ResponseMessage(int api, byte[] content) {
            this.api = api;
            this.content = content;
        }
    }

    private static final int CONNECT_TIMEOUT = 5000;

    private final Socket socket = new Socket();
    private final ConcurrentLinkedQueue<ResponseMessage> responses = new ConcurrentLinkedQueue<>();
    private DataOutputStream out;
    /**
     * Volatile because the reader thread clears it while other threads read it.
     */
    private volatile boolean connected = false;

    public void connect(String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        // Set before the reader starts, so a close from an early read failure is not overwritten.
        connected = true;
        new Thread("NetConnect reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until a whole frame arrives; a closed socket or a cut-short frame
                        // throws and ends the loop.
                        responses.add(read(in));
                    }
                } catch (IOException e) {
                    LogUtils.out("connection closed: " + e);
                } finally {
                    // Runs on any exit, so isConnected turns false once the stream ends.
                    close();
                }
            }
        }.start();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Synchronized so that frames written by different threads never interleave on the stream.
     */
    public synchronized void send(RequestMessage request) throws IOException {
        write(out, request.api, request.content);
    }

    /**
     * Returns null at once when the queue is empty; responses queued before a close can still be
     * polled.
     */
    public ResponseMessage poll() {
        return responses.poll();
    }

    /**
     * Closing a Socket that is already closed has no effect, so both this method and the reader
     * may call it.
     */
    public void close() {
        connected = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Length and api are big-endian ints, so api 123 with no content is the 8 bytes
     * 0,0,0,0,0,0,0,123. flush pushes the frame out of the buffer right away.
     */
    public static void write(DataOutputStream out, int api, byte[] content) throws IOException {
        out.writeInt(content.length);
        out.writeInt(api);
        out.write(content);
        out.flush();
    }

    public static ResponseMessage read(DataInputStream in) throws IOException {
        int length = in.readInt();
        int api = in.readInt();
        byte[] content = new byte[length];
        in.readFully(content);
        return new ResponseMessage(api, content);
    }
}
