package com.google.android.gms.tasks;

// SKELETON: to be written
public abstract class Task<T> {
    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);
}
