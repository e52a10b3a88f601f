package com.bun.supplier;

/**
 * Stand-in for the MSA device identifier SDK's listener (not rebuilt): gets the service's answer.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
