/*
 * Checks the UI type the application reports: 0 under the default configuration and 1 when the
 * sw600dp qualifier is applied.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MlsApplicationTest {

    @Test
    public void phoneFormHasPhoneUiType() {
        MlsApplication app = (MlsApplication) RuntimeEnvironment.getApplication();
        assertEquals(0, app.getUiType());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletFormHasTabletUiType() {
        MlsApplication app = (MlsApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, app.getUiType());
    }
}
