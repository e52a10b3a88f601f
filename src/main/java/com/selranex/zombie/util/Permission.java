package com.selranex.zombie.util;

// SKELETON: to be written
public class Permission {
    public static boolean isPermissionGranted(String permission) { throw new UnsupportedOperationException("TODO"); }
}
