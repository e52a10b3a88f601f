package com.selranex.zombie.net;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * One game server connection, driven through the SmartFox client. Every event the client raises
 * reaches the game as one dictionary passed to Net.nativeOnResponse, on the client's thread: "cmd"
 * names the event (the SFSEvent type, or for an extension response the extension's cmd) and
 * "params" holds its data, nested objects and arrays as the game's dictionaries and arrays and
 * every other value as text. A successful connection is first told to Net.nativeConnectMode as
 * "ip:port@zone".
 */
public class Client {
    private static final String[] EVENTS = { SFSEvent.CONNECTION, SFSEvent.CONNECTION_LOST,
            SFSEvent.LOGIN, SFSEvent.LOGIN_ERROR, SFSEvent.LOGOUT, SFSEvent.EXTENSION_RESPONSE };
    private static final AtomicInteger lastId = new AtomicInteger();

    private final String clientId = String.valueOf(lastId.incrementAndGet());
    private SmartFox sfs;
    private volatile String serverInfo;

    /**
     * Connects in the background; the connection event tells the result. No BlueBox (HTTP tunnel)
     * exists here, so noBlueBox changes nothing.
     */
    public void connect(String ip, int port, String zone, boolean noBlueBox) {
        if (sfs == null) {
            sfs = new SmartFox();
            for (String type : EVENTS) {
                sfs.addEventListener(type, this::onEvent);
            }
        }
        serverInfo = ip + ":" + port + "@" + zone;
        sfs.connect(ip, port);
    }

    /** The game is told of the closed connection as a connection loss with reason "manual". */
    public void disconnect() {
        if (sfs != null) {
            sfs.disconnect();
        }
    }

    public boolean isConnected() {
        return sfs != null && sfs.isConnected();
    }

    /** Drops the connection as a network failure would; the game is told of the loss. */
    public void killconnection() {
        if (sfs != null) {
            sfs.killConnection();
        }
    }

    public void logout() {
        if (sfs != null) {
            sfs.send(new LogoutRequest());
        }
    }

    /** Throws NullPointerException once the SmartFox client is released. */
    public void send(BaseRequest request) {
        sfs.send(request);
    }

    public String getClientId() {
        return clientId;
    }

    /** Closes the connection without telling the game; the next connect makes a new client. */
    public void releaseSfsClient() {
        if (sfs != null) {
            sfs.removeAllEventListeners();
            sfs.disconnect();
            sfs = null;
        }
    }

    /** Ends a connection attempt in progress; the game is told by a failed connection event. */
    public void stopConnecting() {
        if (sfs != null && !sfs.isConnected()) {
            sfs.disconnect();
        }
    }

    private void onEvent(SFSEvent event) {
        Map<String, Object> args = event.getArguments();
        String cmd = event.getType();
        long params;
        if (SFSEvent.EXTENSION_RESPONSE.equals(cmd)) {
            cmd = (String) args.get("cmd");
            params = toGame(args.get("params"));
        } else {
            params = Net.nativeCCDictionary();
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                put(params, arg.getKey(), arg.getValue());
            }
        }
        if (SFSEvent.CONNECTION.equals(cmd) && Boolean.TRUE.equals(args.get("success"))) {
            Net.nativeConnectMode(serverInfo);
        }
        long response = Net.nativeCCDictionary();
        Net.nativeAddStringToCCDictionary(response, "cmd", cmd);
        Net.nativeAddCCObjectToCCDictionary(response, "params", params);
        Net.nativeOnResponse(response);
    }

    private static void put(long dictionary, String key, Object value) {
        long nested = toGame(value);
        if (nested != 0) {
            Net.nativeAddCCObjectToCCDictionary(dictionary, key, nested);
        } else {
            Net.nativeAddStringToCCDictionary(dictionary, key, String.valueOf(value));
        }
    }

    private static void add(long array, Object value) {
        long nested = toGame(value);
        if (nested != 0) {
            Net.nativeAddCCObjectToCCArray(array, nested);
        } else {
            Net.nativeAddStringToCCArray(array, String.valueOf(value));
        }
    }

    /** The game's dictionary or array for an object or array value; 0 for any other value. */
    private static long toGame(Object value) {
        if (value instanceof ISFSObject) {
            ISFSObject object = (ISFSObject) value;
            long dictionary = Net.nativeCCDictionary();
            for (String key : object.getKeys()) {
                put(dictionary, key, object.get(key).getObject());
            }
            return dictionary;
        }
        if (value instanceof ISFSArray) {
            ISFSArray sfsArray = (ISFSArray) value;
            long array = Net.nativeCCArray();
            for (int i = 0; i < sfsArray.size(); i++) {
                add(array, sfsArray.getElementAt(i));
            }
            return array;
        }
        if (value instanceof Collection) {
            long array = Net.nativeCCArray();
            for (Object item : (Collection<?>) value) {
                add(array, item);
            }
            return array;
        }
        return 0;
    }
}
