/*
 * Keeps typed values in add order; write uses a 4-byte count and no type byte, where SmartFox's
 * binary form starts with a type byte and a 16-bit count.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the SmartFox SFSArray (not served), called members only: typed values in the
 * order they were added; SFSObject writes, reads and renders it as one of its values.
 */
public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> items = new ArrayList<>();

    public void addUtfString(String value) {
        items.add(new SFSDataWrapper(SFSDataWrapper.UTF_STRING, value));
    }

    public void addInt(int value) {
        items.add(new SFSDataWrapper(SFSDataWrapper.INT, value));
    }

    public void addSFSObject(ISFSObject value) {
        items.add(new SFSDataWrapper(SFSDataWrapper.SFS_OBJECT, value));
    }

    public int size() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index).getObject();
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (SFSDataWrapper item : items) {
            item.write(out);
        }
    }

    static SFSArray read(DataInputStream in) throws IOException {
        SFSArray array = new SFSArray();
        for (int i = in.readInt(); i > 0; i--) {
            array.items.add(SFSDataWrapper.read(in));
        }
        return array;
    }

    void dump(StringBuilder sb, String indent) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).dump(sb, indent, String.valueOf(i));
        }
    }

    List<Object> plain() {
        List<Object> list = new ArrayList<>();
        for (SFSDataWrapper item : items) {
            list.add(item.plain());
        }
        return list;
    }
}
