/*
 * Keeps typed values by key in put order, writes and reads the binary form recursively through
 * SFSDataWrapper, and renders the dump and the JSON from the same entries.
 */
package com.smartfoxserver.v2.entities.data;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the SmartFox SFSObject (not served), called members only: typed values by key in
 * the order they were put, their dump and JSON text, and the binary form the client stand-in
 * (sfs2x.client.SmartFox) and the game server stand-in send on the wire.
 */
public class SFSObject implements ISFSObject {
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<>();

    public static SFSObject newFromBinaryData(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new IllegalArgumentException("not SFSObject data", e);
        }
    }

    public void putUtfString(String key, String value) {
        data.put(key, new SFSDataWrapper(SFSDataWrapper.UTF_STRING, value));
    }

    public void putInt(String key, int value) {
        data.put(key, new SFSDataWrapper(SFSDataWrapper.INT, value));
    }

    public void putIntArray(String key, Collection<Integer> value) {
        data.put(key, new SFSDataWrapper(SFSDataWrapper.INT_ARRAY, value));
    }

    public void putSFSObject(String key, ISFSObject value) {
        data.put(key, new SFSDataWrapper(SFSDataWrapper.SFS_OBJECT, value));
    }

    public void putSFSArray(String key, ISFSArray value) {
        data.put(key, new SFSDataWrapper(SFSDataWrapper.SFS_ARRAY, value));
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    public SFSDataWrapper get(String key) {
        return data.get(key);
    }

    public String getUtfString(String key) {
        SFSDataWrapper value = data.get(key);
        return value == null ? null : (String) value.getObject();
    }

    public ISFSObject getSFSObject(String key) {
        SFSDataWrapper value = data.get(key);
        return value == null ? null : (ISFSObject) value.getObject();
    }

    public byte[] toBinary() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public String getDump() {
        StringBuilder sb = new StringBuilder();
        dump(sb, "\t");
        return sb.toString();
    }

    public String toJson() {
        return new Gson().toJson(plain());
    }

    void write(DataOutputStream out) throws IOException {
        // The count is a 4-byte int with no type byte before it, unlike SmartFox, whose binary
        // form begins with the SFS_OBJECT type byte and a 16-bit count, so only this stub reads
        // these bytes.
        out.writeInt(data.size());
        for (Map.Entry<String, SFSDataWrapper> entry : data.entrySet()) {
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
    }

    static SFSObject read(DataInputStream in) throws IOException {
        SFSObject object = new SFSObject();
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readUTF();
            object.data.put(key, SFSDataWrapper.read(in));
        }
        return object;
    }

    void dump(StringBuilder sb, String indent) {
        for (Map.Entry<String, SFSDataWrapper> entry : data.entrySet()) {
            entry.getValue().dump(sb, indent, entry.getKey());
        }
    }

    Map<String, Object> plain() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, SFSDataWrapper> entry : data.entrySet()) {
            map.put(entry.getKey(), entry.getValue().plain());
        }
        return map;
    }
}
