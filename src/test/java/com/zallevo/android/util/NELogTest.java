/*
 * Checks that NELog writes to the log only while isDev or prodLog is set, and that each level
 * method still returns its Log level constant when it writes nothing.
 */
package com.zallevo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NELogTest {

    @After
    public void restoreFlags() {
        // The flags are static, so they are restored after each test so one test cannot change the
        // next.
        NELog.isDev = true;
        NELog.prodLog = false;
    }

    @Test
    public void logsOnlyWhileAFlagIsSet() {
        NELog.isDev = false;
        NELog.prodLog = true;
        NELog.i("T", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("T").get(0).msg);

        NELog.prodLog = false;
        assertEquals(Log.WARN, NELog.w("U", "hidden"));
        assertEquals(Log.VERBOSE, NELog.v("U", "hidden"));
        assertEquals(Log.INFO, NELog.i("U", "hidden"));
        assertEquals(Log.ERROR, NELog.e("U", "hidden"));
        assertEquals(Log.DEBUG, NELog.d("U", "hidden"));
        assertTrue(ShadowLog.getLogsForTag("U").isEmpty());
    }
}
