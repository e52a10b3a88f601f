/*
 * Tests the static Net facade against a local GameServer that listens on the port its start
 * returns, opened fresh for each test. What the game would be told is recorded in
 * ShadowNet.responses as maps holding a cmd and its params. await scans that list from the cursor
 * seen, so each response is consumed once and in order, while server.received holds what actually
 * reached the server. setUp and tearDown both release the static client, so no connection survives
 * from one test to the next.
 */
package com.selranex.zombie.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.selranex.zombie.ShadowNative;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.x.wasteland.WasteLandActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private WasteLandActivity activity;
    private GameServer server;
    private int port;
    /**
     * Index of the first response not yet consumed; await moves it past each match, so a second
     * await for the same cmd needs a newer response.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        ShadowNative.reset();
        ShadowNet.reset();
        activity = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
        // A static client left by an earlier test is dropped before the server starts.
        Net.releaseSfsClient();
        server = new GameServer("zone1");
        port = server.start();
    }

    @After
    public void tearDown() throws Exception {
        Net.releaseSfsClient();
        server.stop();
    }

    /** Waits for the next response to the game named cmd and returns its params. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> await(String cmd) throws InterruptedException {
        // 500 rounds of 10 ms give about 5 s before giving up.
        for (int i = 0; i < 500; i++) {
            // The list's lock is held while it is scanned.
            synchronized (ShadowNet.responses) {
                for (int j = seen; j < ShadowNet.responses.size(); j++) {
                    if (cmd.equals(ShadowNet.responses.get(j).get("cmd"))) {
                        // Earlier entries that did not match are skipped as well: with
                        // [connection, ping, login] and seen at 1, await("login") returns index 2,
                        // sets seen to 3, and the ping is never returned.
                        seen = j + 1;
                        return (Map<String, Object>) ShadowNet.responses.get(j).get("params");
                    }
                }
            }
            Thread.sleep(10);
        }
        // The failure message lists every recorded response, which shows what arrived instead.
        throw new AssertionError("no " + cmd + " in " + ShadowNet.responses);
    }

    private void connect() throws InterruptedException {
        Net.connect("127.0.0.1", port, "zone1", false);
        // Params are recorded with their values as strings, so success is compared with "true"
        // rather than a boolean.
        assertEquals("true", await("connection").get("success"));
    }

    @Test
    public void connectReachesTheGameAndKeepsSettings() throws Exception {
        connect();
        assertTrue(Net.isConnected());
        // Only one real attempt may be recorded, in the form host:port@zone.
        assertEquals(List.of("127.0.0.1:" + port + "@zone1"), ShadowNet.connectModes);

        // An empty host, a zero port and an empty zone given while connected leave both the stored
        // settings and the connection unchanged.
        Net.connect("", 0, "", false);
        assertEquals("127.0.0.1", Net.getIP());
        assertEquals(port, Net.getPort());
        assertEquals("zone1", Net.getZone());
        assertTrue(Net.isConnected());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginSendsRegionAndDeviceInfo() throws Exception {
        connect();
        ISFSObject sfso = Net.getSFSObject();
        sfso.putUtfString("token", "t1");
        Net.login(sfso, "u1", "secret");
        // The login reaches the server only after the main looper runs, so the looper is drained
        // before awaiting the reply.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> login = await("login");
        assertEquals("u1", login.get("user"));
        // Nested objects in a response become nested maps; the server answers with session "1"
        // inside data.
        assertEquals("1", ((Map<String, Object>) login.get("data")).get("session"));
        // The login is the first message the server received after connecting, so it is taken from
        // index 0.
        ISFSObject sent = server.received.get(0);
        assertEquals("zone1", sent.getUtfString("zone"));
        ISFSObject params = sent.getSFSObject("params");
        assertEquals("t1", params.getUtfString("token"));
        // The region sent is the country of the activity's current locale.
        assertEquals(activity.getResources().getConfiguration().locale.getCountry(), params.getUtfString("region"));
        ISFSObject deviceInfo = params.getSFSObject("device_info");
        assertEquals(Build.MODEL, deviceInfo.getUtfString("model"));
        assertEquals(Build.VERSION.RELEASE, deviceInfo.getUtfString("os_version"));
        // screen_w is sent as an integer, so the boxed value is compared with widthPixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, deviceInfo.get("screen_w").getObject());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendHandsTheResponseWithNestedFields() throws Exception {
        // A send made before any connect creates no client.
        Net.send("hero.upgrade", Net.getSFSObject());
        assertNull(Net.GetClient());

        connect();
        ISFSObject hero = Net.getSFSObject();
        hero.putUtfString("name", "Ann");
        ISFSArray items = Net.getSFSArray();
        items.addSFSObject(hero);
        items.addInt(7);
        // getIntArray returns a list that addToIntArray appends to, and the result is stored with
        // putIntArray.
        List<Integer> ids = (List<Integer>) Net.getIntArray();
        Net.addToIntArray(ids, 1);
        Net.addToIntArray(ids, 2);
        ISFSObject data = Net.getSFSObject();
        data.putInt("level", 3);
        data.putSFSObject("hero", hero);
        data.putSFSArray("items", items);
        data.putIntArray("ids", ids);
        Net.send("hero.upgrade", data);

        Map<String, Object> params = await("hero.upgrade");
        // Every value comes back as a string, nested structure included: 3 becomes "3", the
        // SFSObject a map, the array a list of [map, "7"], and the int array ["1", "2"].
        assertEquals("3", params.get("level"));
        assertEquals(Map.of("name", "Ann"), params.get("hero"));
        assertEquals(Arrays.asList(Map.of("name", "Ann"), "7"), params.get("items"));
        assertEquals(Arrays.asList("1", "2"), params.get("ids"));
    }

    @Test
    public void closingAndLosingTheConnection() throws Exception {
        connect();
        Client first = Net.GetClient();
        // killconnection is reported with reason "unknown", the same as a loss caused by the
        // server, unlike disconnect's "manual".
        Net.killconnection();
        assertEquals("unknown", await("connectionLost").get("reason"));
        assertFalse(Net.isConnected());

        connect();
        // After killconnection, reconnecting reuses the same client object.
        assertSame(first, Net.GetClient());
        // An answered request shows the server has accepted the connection it is to drop.
        Net.send("ping", Net.getSFSObject());
        await("ping");
        // The server drops every connection it holds, which is an unexpected loss from the
        // client's side.
        server.dropAll();
        assertEquals("unknown", await("connectionLost").get("reason"));

        connect();
        Net.disconnect();
        assertEquals("manual", await("connectionLost").get("reason"));
        // disconnect discards the client, so the next connect must build a new one.
        assertNull(Net.GetClient());

        connect();
        Client second = Net.GetClient();
        assertNotSame(first, second);
        // releaseSfsClient also discards the client, but it sends no connectionLost, which the
        // count of 3 below relies on.
        Net.releaseSfsClient();
        assertNull(Net.GetClient());
        connect();
        assertNotSame(second, Net.GetClient());
        // The three losses are killconnection, dropAll and disconnect; the release added none.
        assertEquals(3, ShadowNet.responses.stream().filter(r -> "connectionLost".equals(r.get("cmd"))).count());

        // A send through a released connection fails: the game hears of it once, the next connect makes a new client.
        Client third = Net.GetClient();
        // The release is made on the client itself, so Net still holds it and the sends below go
        // through a released connection.
        third.releaseSfsClient();
        Net.send("ping", Net.getSFSObject());
        Net.send("ping", Net.getSFSObject());
        CountDownLatch glDone = new CountDownLatch(1);
        // The notification count is read only after a task posted to the GL thread has run,
        // waiting at most 5 s.
        activity.runOnGLThread(glDone::countDown);
        assertTrue(glDone.await(5, TimeUnit.SECONDS));
        // The two failed sends must produce exactly one NConnectionLost notification to native
        // code.
        assertEquals(1, ShadowNative.calls.stream().filter("nativePostNotification(NConnectionLost)"::equals).count());
        connect();
        assertNotSame(third, Net.GetClient());
    }

    @Test
    public void logoutSentJustBeforeDisconnectReachesTheServer() throws Exception {
        // The logout-before-disconnect case depends on timing, so ten rounds give more chances for
        // a lost logout to show.
        for (int i = 1; i <= 10; i++) {
            connect();
            Net.logout();
            Net.disconnect();
            assertEquals("manual", await("connectionLost").get("reason"));
            // The logout may reach the server after connectionLost has been reported, so the count
            // is polled for up to 100 × 10 ms.
            for (int wait = 0; wait < 100 && logouts() < i; wait++) {
                Thread.sleep(10);
            }
            // Each round must add exactly one logout: round i expects i in total.
            assertEquals(i, logouts());
        }
    }

    private long logouts() {
        // The received list is locked while it is streamed.
        synchronized (server.received) {
            // Server-side, messages are picked out by their "c" field.
            return server.received.stream().filter(m -> "logout".equals(m.getUtfString("c"))).count();
        }
    }

    @Test
    public void withoutNetworkConnectOnlyStoresSettings() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, connect stores the zone but creates no client and opens no connection.
        Net.connect("127.0.0.1", port, "zone9", false);
        assertEquals("zone9", Net.getZone());
        assertNull(Net.GetClient());
        assertFalse(Net.isConnected());
    }
}
