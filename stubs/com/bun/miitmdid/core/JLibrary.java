package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device identifier SDK's loader (not rebuilt): the stand-in has no native
 * library to load, so there is nothing to do.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
