package com.selranex.zombie.net;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * Stand-in for the game server (plain, loopback only): serves one zone on 127.0.0.1 in the wire
 * format of the SmartFox client stand-in (sfs2x.client.SmartFox). A login to its zone is answered
 * with the user name and the connection's session number, one to another zone with a login error;
 * an extension request is answered with a response for the same cmd carrying the request's params;
 * a logout is answered with the zone name. Every message received is kept in order.
 */
public class GameServer {
    private static final String TAG = "GameServer";

    /** Every message received from any client, in order. */
    public final List<ISFSObject> received = Collections.synchronizedList(new ArrayList<>());
    private final String zone;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private int sessions;

    public GameServer(String zone) {
        this.zone = zone;
    }

    /** Listens on a free loopback port and returns it. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept, "GameServer").start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        dropAll();
    }

    /** Closes every client connection from the server side. */
    public void dropAll() throws IOException {
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                sockets.add(socket);
                int session = ++sessions;
                new Thread(() -> serve(socket, session), "GameServer-" + session).start();
            }
        } catch (IOException e) {
            Log.d(TAG, "stopped: " + e);
        }
    }

    private void serve(Socket socket, int session) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                ISFSObject request = SmartFox.readMessage(in);
                received.add(request);
                ISFSObject answer = answer(request, session);
                if (answer != null) {
                    SmartFox.writeMessage(out, answer.toBinary());
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "session " + session + " ended: " + e);
        } finally {
            sockets.remove(socket);
        }
    }

    private ISFSObject answer(ISFSObject request, int session) {
        String name = request.getUtfString("c");
        ISFSObject answer = new SFSObject();
        if (LoginRequest.NAME.equals(name) && zone.equals(request.getUtfString("zone"))) {
            answer.putUtfString("c", SFSEvent.LOGIN);
            answer.putUtfString("user", request.getUtfString("user"));
            ISFSObject data = new SFSObject();
            data.putInt("session", session);
            answer.putSFSObject("data", data);
        } else if (LoginRequest.NAME.equals(name)) {
            answer.putUtfString("c", SFSEvent.LOGIN_ERROR);
            answer.putUtfString("errorMessage", "Zone " + request.getUtfString("zone") + " does not exist");
        } else if (ExtensionRequest.NAME.equals(name)) {
            answer.putUtfString("c", SFSEvent.EXTENSION_RESPONSE);
            answer.putUtfString("cmd", request.getUtfString("cmd"));
            answer.putSFSObject("params", request.getSFSObject("params"));
        } else if (LogoutRequest.NAME.equals(name)) {
            answer.putUtfString("c", SFSEvent.LOGOUT);
            answer.putUtfString("zoneName", zone);
        } else {
            return null;
        }
        return answer;
    }
}
