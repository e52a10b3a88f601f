package games.h365.sdk.util;

import android.content.Context;

// SKELETON: to be written
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws Exception { throw new UnsupportedOperationException("TODO"); }

    public static final class Info {
        public String getId() { throw new UnsupportedOperationException("TODO"); }
    }
}
