package com.bun.supplier;

// SKELETON: to be written
public interface IdSupplier {
    String getOAID();
}
