package com.bun.supplier;

/**
 * Stand-in for the MSA device identifier SDK's ID holder (not rebuilt): the OAID the service gave.
 */
public interface IdSupplier {
    String getOAID();
}
