package com.smartfoxserver.v2.entities.data;

// SKELETON: to be written
public class SFSObject implements ISFSObject {
    public void putUtfString(String key, String value) { throw new UnsupportedOperationException("TODO"); }
    public void putInt(String key, int value) { throw new UnsupportedOperationException("TODO"); }
    public void putSFSObject(String key, ISFSObject value) { throw new UnsupportedOperationException("TODO"); }
    public String getDump() { throw new UnsupportedOperationException("TODO"); }
    public String toJson() { throw new UnsupportedOperationException("TODO"); }
}
