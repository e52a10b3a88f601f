package sfs2x.client;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.BaseRequest;

/**
 * Replacement for the SmartFox client (not served), called members only: one TCP connection to the
 * host and port it is given. Requests are written in order on a writer thread. A reader thread per
 * connection raises the connection event, then turns each server message into the event its "c"
 * field names, its other fields being the event's arguments, and at the end raises the connection
 * lost event ("manual" after disconnect, "unknown" otherwise). The wire format (each message an
 * SFSObject's binary data after its length) is shared with the game server stand-in only.
 */
public class SmartFox {
    private static final String TAG = "SmartFox";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SFSWriter");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile boolean connected;
    private volatile String lostReason;

    /** Writes one message: the binary data of an SFSObject after its length. */
    public static void writeMessage(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Reads one message written by writeMessage. */
    public static SFSObject readMessage(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return SFSObject.newFromBinaryData(bytes);
    }

    public void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects in the background; a call while connecting or connected is ignored. */
    public void connect(String host, int port) {
        if (socket != null) {
            Log.w(TAG, "already connected or connecting");
            return;
        }
        Socket s = new Socket();
        socket = s;
        lostReason = "unknown";
        new Thread(() -> run(s, host, port), "SFSReader").start();
    }

    /** Closes the connection, or ends an attempt in progress, after the requests already sent. */
    public void disconnect() {
        lostReason = "manual";
        Socket s = socket;
        WRITER.execute(() -> close(s));
    }

    /** Drops the connection abruptly, as a network failure would. */
    public void killConnection() {
        close(socket);
    }

    public void send(BaseRequest request) {
        byte[] bytes = request.getMessage().toBinary();
        Socket s = socket;
        if (!connected) {
            Log.w(TAG, "not connected: request dropped");
            return;
        }
        WRITER.execute(() -> {
            try {
                writeMessage(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())), bytes);
            } catch (IOException e) {
                Log.w(TAG, "send failed", e);
            }
        });
    }

    private void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    private void run(Socket s, String host, int port) {
        Map<String, Object> args = new HashMap<>();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            socket = null;
            args.put("success", false);
            args.put("errorMessage", e.toString());
            dispatch(new SFSEvent(SFSEvent.CONNECTION, args));
            return;
        }
        connected = true;
        args.put("success", true);
        dispatch(new SFSEvent(SFSEvent.CONNECTION, args));
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                SFSObject message = readMessage(in);
                Map<String, Object> arguments = new HashMap<>();
                for (String key : message.getKeys()) {
                    arguments.put(key, message.get(key).getObject());
                }
                dispatch(new SFSEvent((String) arguments.remove("c"), arguments));
            }
        } catch (IOException e) {
            Log.d(TAG, "connection ended: " + e);
        }
        connected = false;
        close(s);
        socket = null;
        Map<String, Object> lost = new HashMap<>();
        lost.put("reason", lostReason);
        dispatch(new SFSEvent(SFSEvent.CONNECTION_LOST, lost));
    }

    private void dispatch(SFSEvent event) {
        for (IEventListener listener : listeners.getOrDefault(event.getType(), List.of())) {
            try {
                listener.dispatch(event);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed on " + event.getType(), e);
            }
        }
    }
}
