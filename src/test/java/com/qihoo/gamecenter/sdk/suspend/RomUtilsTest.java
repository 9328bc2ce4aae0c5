/*
 * Checks that RomUtils.getProperty returns the SDK level Build reports for its system property,
 * and null for a null key.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RomUtilsTest {

    @Test
    public void readsSystemPropertyAndNullOnFailure() {
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), RomUtils.getProperty("ro.build.version.sdk"));
        assertNull(RomUtils.getProperty(null));
    }
}
