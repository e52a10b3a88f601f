package com.selranex.zombie.util;

import android.content.pm.PackageManager;
import android.os.Process;

import com.selranex.zombie.GameContext;

/**
 * Runtime permission checks for the game activity.
 */
public class Permission {

    /**
     * True when Android reports the permission as granted to this process.
     */
    public static boolean isPermissionGranted(String permission) {
        return GameContext.getGameActivity().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
