package com.google.android.gms.tasks;

// SKELETON: to be written
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
