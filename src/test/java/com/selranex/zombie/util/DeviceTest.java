/*
 * Checks that Device.CMDExecute.run, started in "/", returns exactly what echo prints, trailing
 * newline included.
 */
package com.selranex.zombie.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void commandOutputHoldsOnlyTheBytesRead() throws Exception {
        assertEquals("Processor : X\n", Device.CMDExecute.run(new String[] {"echo", "Processor : X"}, "/"));
    }
}
