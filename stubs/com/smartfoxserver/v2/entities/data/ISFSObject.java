package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

/**
 * Replacement for the SmartFox ISFSObject interface (not served), called members only; SFSObject
 * implements it.
 */
public interface ISFSObject {
    void putUtfString(String key, String value);
    void putInt(String key, int value);
    void putIntArray(String key, Collection<Integer> value);
    void putSFSObject(String key, ISFSObject value);
    void putSFSArray(String key, ISFSArray value);
    Set<String> getKeys();
    SFSDataWrapper get(String key);
    String getUtfString(String key);
    ISFSObject getSFSObject(String key);
    byte[] toBinary();
    String getDump();
    String toJson();
}
