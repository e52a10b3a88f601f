/*
 * Checks OAIDUtil.get against MdidSdkHelper, whose static oaid and answerDelayMs fields the helper
 * sets before each call.
 */
package com.evsanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAIDUtilTest {
    private static String get(String oaid, long answerDelayMs) {
        MdidSdkHelper.oaid = oaid;
        MdidSdkHelper.answerDelayMs = answerDelayMs;
        return OAIDUtil.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void oaidIsWhatTheServiceAnswersInTime() {
        assertEquals("a1b2", get("a1b2", 0));
        assertEquals("c3d4", get("c3d4", 20));
        // An ID of all zeros and a delay of -1 both come back as null, while answers after 0 or 20
        // ms are returned as given.
        assertNull(get("00000000-0000-0000-0000-000000000000", 0));
        assertNull(get("e5f6", -1));
    }
}
