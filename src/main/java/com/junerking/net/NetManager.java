/*
 * Owns one NetConnect at a time through a lazily created singleton. Connect opens it and logs in,
 * the request methods write protobuf frames onto it, and On_Message returns queued responses one
 * at a time for the caller to match against the registered listeners. Close_Connection ends the
 * socket and can also drop the connection.
 */
package com.junerking.net;

import com.google.protobuf.ByteString;
import com.junerking.model.ItemManager;
import com.junerking.proto.PoolProto;
import com.junerking.utils.LogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's one connection to its server and the listeners of its responses. The server's
 * address is a setting: the system properties billiards.server.host and billiards.server.port,
 * this machine by default.
 */
public class NetManager {
    private static final int API_LOGIN = 101;
    private static final int API_BUY_ITEM = 112;
    private static final int API_HEART_BEAT = 123;

    private static NetManager instance;

    /**
     * A LinkedHashMap that maps each listener to itself works as an ordered set; adding one again
     * keeps a single entry in its first position.
     */
    private final Map<NetConnect.SocketCallBack, NetConnect.SocketCallBack> listeners = Collections
            .synchronizedMap(new LinkedHashMap<NetConnect.SocketCallBack, NetConnect.SocketCallBack>());
    /**
     * Volatile and copied into a local in each method, so a check and the use that follows see the
     * same connection.
     */
    private volatile NetConnect connection;

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    public static synchronized void dispose() {
        if (instance != null) {
            instance.Close_Connection(true);
            // The next getInstance builds a new manager with no listeners.
            instance = null;
        }
    }

    public void addRecvMsgListener(NetConnect.SocketCallBack listener) {
        listeners.put(listener, listener);
    }

    /**
     * Returns the live map; iterating it needs synchronized on the map, as
     * Collections.synchronizedMap requires.
     */
    public Map<NetConnect.SocketCallBack, NetConnect.SocketCallBack> getRecvListeners() {
        return listeners;
    }

    public boolean getStatus() {
        NetConnect c = connection;
        return c != null && c.isConnected();
    }

    /** Opens the connection and sends the login with this player's id and name. */
    public boolean Connect() {
        // A new NetConnect each time, because a closed socket cannot reconnect.
        NetConnect c = new NetConnect();
        try {
            c.connect(System.getProperty("billiards.server.host", "127.0.0.1"),
                    Integer.getInteger("billiards.server.port", 9123));
            // Published before the login, because send reads this field.
            connection = c;
            ItemManager item = ItemManager.getInstance();
            PoolProto.CCLoginRequest.Builder login = PoolProto.CCLoginRequest.newBuilder();
            // Fields that are null are left unset, because protobuf builders reject null.
            if (item.getUniqueId() != null) {
                login.setUniqueId(item.getUniqueId());
            }
            if (item.getPlayerName() != null) {
                login.setName(item.getPlayerName());
            }
            send(API_LOGIN, login.build().toByteString(), null);
            return true;
        } catch (IOException e) {
            LogUtils.out("connect failed: " + e);
            c.close();
            return false;
        }
    }

    /** Closes the connection; with clear_messages its unread responses go too. */
    public void Close_Connection(boolean clear_messages) {
        NetConnect c = connection;
        if (c != null) {
            c.close();
            if (clear_messages) {
                // Without this step the closed connection stays reachable, so On_Message still
                // returns responses already queued.
                connection = null;
            }
        }
    }

    /** The next response from the server, or null. */
    public NetConnect.ResponseMessage On_Message() {
        NetConnect c = connection;
        return c == null ? null : c.poll();
    }

    public void heartBeatRequest(NetConnect.SocketCallBack cb) throws IOException {
        send(API_HEART_BEAT, ByteString.EMPTY, cb);
    }

    public void buyItemRequest(int count, String order_id, String package_name, String sku,
                               String token, String developer_payload, NetConnect.SocketCallBack cb) throws IOException {
        // Any null argument makes the builder throw NullPointerException before anything is sent.
        send(API_BUY_ITEM, PoolProto.CCBuyItemRequest.newBuilder().setCount(count)
                .setOrderId(order_id).setPackageName(package_name).setSku(sku).setToken(token)
                .setDeveloperPayload(developer_payload).build().toByteString(), cb);
    }

    private void send(int api, ByteString content, NetConnect.SocketCallBack cb) throws IOException {
        NetConnect c = connection;
        // A closed or missing connection throws here rather than queueing the request.
        if (c == null || !c.isConnected()) {
            throw new IOException("not connected");
        }
        c.send(new NetConnect.RequestMessage(api, content.toByteArray(), cb));
    }
}
