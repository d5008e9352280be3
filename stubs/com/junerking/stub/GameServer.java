// Stand-in for the game's server: logs players in, answers heartbeats and credits verified purchases.
package com.junerking.stub;

import com.junerking.net.NetConnect;
import com.junerking.proto.PoolProto;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    /** The players by unique id. */
    public final Map<String, PoolProto.CCPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, DataOutputStream> sessions = new ConcurrentHashMap<>();
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    /** Listens on this machine (127.0.0.1) on port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread("GameServer") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        sockets.add(socket);
                        new Thread("GameServer client") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        String id = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                NetConnect.ResponseMessage request = NetConnect.read(in);
                byte[] reply;
                if (request.api == 101) {
                    PoolProto.CCLoginRequest login = PoolProto.CCLoginRequest.parseFrom(request.content);
                    boolean old_user = players.containsKey(login.getUniqueId());
                    id = old_user ? login.getUniqueId() : UUID.randomUUID().toString();
                    PoolProto.CCPlayer player = old_user ? players.get(id)
                            : PoolProto.CCPlayer.newBuilder().setUniqueId(id).build();
                    player = player.toBuilder().setName(login.getName()).build();
                    players.put(id, player);
                    DataOutputStream older = sessions.put(id, out);
                    try {
                        if (older != null) {
                            send(older, 401, new byte[0]);
                        }
                    } catch (IOException e) {
                        // that connection is gone already
                    }
                    reply = PoolProto.CCLoginResponse.newBuilder().setStatus(status(1, "")).setPlayer(player)
                            .setCurrTimestamp(System.currentTimeMillis()).setOldUser(old_user).build().toByteArray();
                } else if (request.api == 112) {
                    PoolProto.CCBuyItemRequest buy = PoolProto.CCBuyItemRequest.parseFrom(request.content);
                    PoolProto.CCUpdatePlayerResponse.Builder response = PoolProto.CCUpdatePlayerResponse.newBuilder();
                    if (id == null) {
                        response.setStatus(status(0, "not logged in"));
                    } else if (!orders.add(buy.getOrderId())) {
                        response.setStatus(status(0, "order already used"));
                    } else {
                        PoolProto.CCPlayer player = players.get(id);
                        player = player.toBuilder().setCoins(player.getCoins() + buy.getCount()).build();
                        players.put(id, player);
                        response.setStatus(status(1, "")).setPlayer(player);
                    }
                    reply = response.build().toByteArray();
                } else if (request.api == 123) {
                    reply = new byte[0];
                } else {
                    continue;
                }
                send(out, request.api, reply);
            }
        } catch (IOException e) {
            // the client left
        } finally {
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private static PoolProto.CCStatus status(int status, String reason) {
        return PoolProto.CCStatus.newBuilder().setStatus(status).setErrorReason(reason).build();
    }

    private static void send(DataOutputStream out, int api, byte[] content) throws IOException {
        synchronized (out) {
            NetConnect.write(out, api, content);
        }
    }
}
