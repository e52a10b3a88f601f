package com.google.android.gms.appset;

// SKELETON: to be written
public class AppSetIdInfo {
    public String getId() { throw new UnsupportedOperationException("TODO"); }
    public int getScope() { throw new UnsupportedOperationException("TODO"); }
}
