package com.smartfoxserver.v2.entities.data;

/**
 * Replacement for the SmartFox ISFSArray interface (not served), called members only; SFSArray
 * implements it.
 */
public interface ISFSArray {
    void addUtfString(String value);
    void addInt(int value);
    void addSFSObject(ISFSObject value);
    int size();
    Object getElementAt(int index);
}
