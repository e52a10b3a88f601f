package com.bun.supplier;

// SKELETON: to be written
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
