package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Stand-in for the MSA device identifier SDK (not rebuilt): InitSdk asks the device's identifier
 * service for its OAID, which answers through the listener either inside InitSdk or later from
 * another thread.
 */
public class MdidSdkHelper {
    /**
     * The SDK's code for an answer that comes later through the listener.
     */
    private static final int INIT_ERROR_RESULT_DELAY = 1008614;

    /**
     * The OAID the device's service gives; null when the device has none (then OnSupport gets
     * false).
     */
    public static String oaid;

    /**
     * How long the service takes to answer: 0 answers inside InitSdk, more answers after that many
     * ms from another thread, and a negative value never answers.
     */
    public static long answerDelayMs;

    /**
     * Returns 0 when the listener was already called, INIT_ERROR_RESULT_DELAY when it will be
     * called later (or never).
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final String id = oaid;
        final long delay = answerDelayMs;
        if (delay == 0) {
            answer(listener, id);
            return 0;
        }
        if (delay > 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        return;
                    }
                    answer(listener, id);
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
        return INIT_ERROR_RESULT_DELAY;
    }

    private static void answer(IIdentifierListener listener, final String id) {
        IdSupplier supplier = id == null ? null : new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }
        };
        listener.OnSupport(id != null, supplier);
    }
}
