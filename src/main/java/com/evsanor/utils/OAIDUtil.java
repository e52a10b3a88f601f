/*
 * Fetches the device OAID through MdidSdkHelper and waits a bounded time for the library's
 * asynchronous answer. get makes a fresh instance, starts the library with that instance as
 * listener, then blocks on a semaphore that OnSupport releases when the callback arrives, whether
 * or not an id was supplied. The id read after the wait is kept in a static field, and an id found
 * in the excluded list becomes null. preInit starts the library's entry point with the application
 * context and logs a failure instead of throwing.
 */
package com.evsanor.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class OAIDUtil implements IIdentifierListener {
    private static final String TAG = OAIDUtil.class.getSimpleName();
    /**
     * Wait limit in milliseconds for get; if the callback has not come by then, get reads oaid
     * without it, so null can mean a timeout.
     */
    private static final long OAID_TIMEOUT = 100L;
    private static String[] OAID_EXCLUDED = {
            "00000000-0000-0000-0000-000000000000"
    };
    private static String OAID = null;
    private String oaid;
    /**
     * Starts with zero permits, so tryAcquire in get waits until OnSupport releases one or the
     * timeout passes.
     */
    private Semaphore oaidPreparedSem = new Semaphore(0);

    /**
     * Try to get OAID in {@code OAID_TIMEOUT} ms.
     */
    public static String get(Context context) {
        OAIDUtil adUtil = new OAIDUtil();
        int err = adUtil.init(context);
        Log.e(TAG, " get errorCode = " + err);

        try {
            // The boolean result is not checked, so a timeout and a delivered callback both go on
            // to read oaid.
            adUtil.oaidPreparedSem.tryAcquire(OAID_TIMEOUT, TimeUnit.MILLISECONDS);
            OAID = adUtil.oaid;
            if (OAID != null && Arrays.asList(OAID_EXCLUDED).contains(OAID)) {
                OAID = null;
            }
        } catch (InterruptedException e) {
            // Interruption is rethrown without a throws clause, so callers get the
            // InterruptedException itself.
            throw sneakyThrow(e);
        }

        return OAID;
    }

    private int init(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        if (isSupport && idSupplier != null) {
            oaid = idSupplier.getOAID();
        }
        // Released even when no id is supplied, so a waiting get wakes at once instead of running
        // out the timeout.
        oaidPreparedSem.release();
    }

    public static void preInit(Context context) {
        try {
            JLibrary.InitEntry(context.getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "Unable init OAID lib. " + e.getMessage());
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged and
        // the declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
