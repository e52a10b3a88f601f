package com.selranex.zombie.net;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's native side of Net (no .so exists here): Robolectric runs these methods
 * in place of Net's JNI methods (robolectric.properties names this class). The game's dictionaries
 * and arrays are a Map and a List kept under the handle the Java side builds them with, and each
 * response handed to the game is kept in order.
 */
@Implements(Net.class)
public class ShadowNet {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    /** Every dictionary passed to nativeOnResponse, in order. */
    public static final List<Map<String, Object>> responses = Collections.synchronizedList(new ArrayList<>());
    /** Every server info passed to nativeConnectMode, in order. */
    public static final List<String> connectModes = Collections.synchronizedList(new ArrayList<>());

    public static void reset() {
        objects.clear();
        responses.clear();
        connectModes.clear();
    }

    private static long keep(Object object) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dictionary(long handle) {
        return (Map<String, Object>) objects.get(handle);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> array(long handle) {
        return (List<Object>) objects.get(handle);
    }

    @Implementation
    protected static long nativeCCDictionary() {
        return keep(Collections.synchronizedMap(new LinkedHashMap<String, Object>()));
    }

    @Implementation
    protected static long nativeCCArray() {
        return keep(Collections.synchronizedList(new ArrayList<>()));
    }

    @Implementation
    protected static void nativeAddStringToCCDictionary(long ptrCCDictionary, String key, String value) {
        dictionary(ptrCCDictionary).put(key, value);
    }

    @Implementation
    protected static void nativeAddCCObjectToCCDictionary(long ptrCCDictionary, String key, long ptrObject) {
        dictionary(ptrCCDictionary).put(key, objects.get(ptrObject));
    }

    @Implementation
    protected static void nativeAddStringToCCArray(long ptrCCArray, String value) {
        array(ptrCCArray).add(value);
    }

    @Implementation
    protected static void nativeAddCCObjectToCCArray(long ptrCCArray, long ptrObject) {
        array(ptrCCArray).add(objects.get(ptrObject));
    }

    @Implementation
    protected static void nativeOnResponse(long ptrCCDictionary) {
        responses.add(dictionary(ptrCCDictionary));
    }

    @Implementation
    protected static void nativeConnectMode(String serverInfo) {
        connectModes.add(serverInfo);
    }
}
