package com.smartfoxserver.v2.entities.data;

// SKELETON: to be written
public interface ISFSObject {
    void putUtfString(String key, String value);
    void putInt(String key, int value);
    void putSFSObject(String key, ISFSObject value);
    String getDump();
    String toJson();
}
