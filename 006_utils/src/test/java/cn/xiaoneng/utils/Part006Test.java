/*
 * Checks that NtLog's i_logic and e_ui write under tag xiaoneng only while debug is on, that
 * enableDebug(true) returns 0, and that i_logic joins its arguments with spaces at the start of
 * the message.
 */
package cn.xiaoneng.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Part006Test {

    @Test
    public void loggingSwitch() {
        NtLog.enableDebug(false);
        NtLog.i_logic("hidden");
        assertTrue(ShadowLog.getLogsForTag("xiaoneng").isEmpty());
        assertEquals(0, NtLog.enableDebug(true));
        NtLog.i_logic("shown", "twice");
        NtLog.e_ui("error");
        assertEquals(2, ShadowLog.getLogsForTag("xiaoneng").size());
        assertTrue(ShadowLog.getLogsForTag("xiaoneng").get(0).msg.startsWith("shown twice "));
        NtLog.enableDebug(false);
    }
}
