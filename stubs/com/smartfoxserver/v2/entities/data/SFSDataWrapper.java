package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Replacement for the SmartFox data wrapper (not served), called members only: one typed value of
 * an SFSObject or SFSArray. It also writes and reads the value in the binary form that the client
 * stand-in (sfs2x.client.SmartFox) and the game server stand-in share, and renders it for getDump
 * and toJson.
 */
public class SFSDataWrapper {
    static final int INT = 4;
    static final int UTF_STRING = 8;
    static final int INT_ARRAY = 12;
    static final int SFS_ARRAY = 17;
    static final int SFS_OBJECT = 18;

    private final int typeId;
    private final Object object;

    SFSDataWrapper(int typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(typeId);
        switch (typeId) {
            case INT:
                out.writeInt((Integer) object);
                break;
            case UTF_STRING:
                byte[] bytes = ((String) object).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                break;
            case INT_ARRAY:
                Collection<?> ints = (Collection<?>) object;
                out.writeInt(ints.size());
                for (Object value : ints) {
                    out.writeInt((Integer) value);
                }
                break;
            case SFS_ARRAY:
                ((SFSArray) object).write(out);
                break;
            default:
                ((SFSObject) object).write(out);
        }
    }

    static SFSDataWrapper read(DataInputStream in) throws IOException {
        int typeId = in.readByte();
        switch (typeId) {
            case INT:
                return new SFSDataWrapper(typeId, in.readInt());
            case UTF_STRING:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new SFSDataWrapper(typeId, new String(bytes, StandardCharsets.UTF_8));
            case INT_ARRAY:
                List<Integer> ints = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--) {
                    ints.add(in.readInt());
                }
                return new SFSDataWrapper(typeId, ints);
            case SFS_ARRAY:
                return new SFSDataWrapper(typeId, SFSArray.read(in));
            case SFS_OBJECT:
                return new SFSDataWrapper(typeId, SFSObject.read(in));
            default:
                throw new IOException("unknown type " + typeId);
        }
    }

    /** One dump line "(type) name: value", or the header line and the nested lines one tab deeper. */
    void dump(StringBuilder sb, String indent, String name) {
        String type = typeId == INT ? "int" : typeId == UTF_STRING ? "utf_string"
                : typeId == INT_ARRAY ? "int_array" : typeId == SFS_ARRAY ? "sfs_array" : "sfs_object";
        sb.append(indent).append('(').append(type).append(") ").append(name).append(':');
        if (typeId == SFS_OBJECT) {
            ((SFSObject) object).dump(sb.append('\n'), indent + '\t');
        } else if (typeId == SFS_ARRAY) {
            ((SFSArray) object).dump(sb.append('\n'), indent + '\t');
        } else {
            sb.append(' ').append(object).append('\n');
        }
    }

    /** The value as plain maps, lists, numbers and strings, for JSON. */
    Object plain() {
        if (typeId == SFS_OBJECT) {
            return ((SFSObject) object).plain();
        }
        if (typeId == SFS_ARRAY) {
            return ((SFSArray) object).plain();
        }
        return object;
    }
}
