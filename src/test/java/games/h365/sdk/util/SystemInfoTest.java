/*
 * Checks SystemInfo's two asynchronous ID fetches under Robolectric. The app set ID must match
 * what the Play services AppSet client reports. The advertising ID must stay empty until a service
 * answers the advertising-ID start action. Each fetch is started with the application, and the
 * main looper is idled before the static getters are read.
 */
package games.h365.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.google.android.gms.appset.AppSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appSetIdIsPlayServicesId() {
        final String[] expected = new String[1];
        // The expected value is read straight from the AppSet client; both this listener and
        // SystemInfo's fetch complete during the idle below.
        AppSet.getClient(app).getAppSetIdInfo().addOnSuccessListener(info -> expected[0] = info.getId());
        SystemInfo.getAppSetId(app);
        idle();
        assertNotNull(expected[0]);
        assertEquals(expected[0], SystemInfo.getAppSetId());
    }

    @Test
    public void gaidComesFromTheAdvertisingIdServiceOnlyWhenThereIsOne() throws Exception {
        // With no advertising-ID service registered, the GAID stays "" and waitForGaid runs its
        // full second.
        SystemInfo.getAdvertisingIdInfo(app);
        waitForGaid();
        assertEquals("", SystemInfo.getGAID());

        // Registering a service that handles the start action and binding it to
        // AdvertisingIdService makes the second fetch return that service's id.
        ComponentName gms = new ComponentName("com.google.android.gms", "com.google.android.gms.ads.AdService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(gms);
        pm.addIntentFilterForService(gms, new IntentFilter("com.google.android.gms.ads.identifier.service.START"));
        shadowOf(app).setComponentNameAndServiceForBindService(gms, new AdvertisingIdService());
        SystemInfo.getAdvertisingIdInfo(app);
        waitForGaid();
        assertEquals(AdvertisingIdService.id, SystemInfo.getGAID());
    }

    /** The fetch runs on its own thread and connects through the main looper: wait up to 1 s. */
    private static void waitForGaid() throws InterruptedException {
        // Makes up to 100 rounds of idling plus 10 ms of sleep, leaving early once the GAID is
        // non-empty.
        for (int i = 0; i < 100 && SystemInfo.getGAID().isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
