package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

// SKELETON: to be written
public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
