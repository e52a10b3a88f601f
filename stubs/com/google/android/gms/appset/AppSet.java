package com.google.android.gms.appset;

import android.content.Context;

// SKELETON: to be written
public class AppSet {
    public static AppSetIdClient getClient(Context context) { throw new UnsupportedOperationException("TODO"); }
}
