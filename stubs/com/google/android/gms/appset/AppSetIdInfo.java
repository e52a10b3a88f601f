package com.google.android.gms.appset;

/**
 * Stand-in for Google Play services' app set ID answer (not rebuilt): the ID.
 */
public class AppSetIdInfo {
    private final String id;

    AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
