package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' app set ID client (not rebuilt); AppSet gives one.
 */
public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
