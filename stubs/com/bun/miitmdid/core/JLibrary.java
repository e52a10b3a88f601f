package com.bun.miitmdid.core;

import android.content.Context;

// SKELETON: to be written
public class JLibrary {
    public static void InitEntry(Context context) { throw new UnsupportedOperationException("TODO"); }
}
