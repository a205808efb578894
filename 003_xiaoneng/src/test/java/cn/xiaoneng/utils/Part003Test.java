/*
 * Robolectric tests for MQTTJSON, a JSON wrapper of a method name and a params array, and for the
 * periodic tasks of the shared GlobalTimer.
 */
package cn.xiaoneng.utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Part003Test {

    @Test
    public void mqttJsonParseAndBuild() throws Exception {
        MQTTJSON parsed = new MQTTJSON("{\"method\":\"push\",\"params\":[\"a\"]}");
        assertEquals("push", parsed.getMethod());
        assertEquals("a", parsed.getParams().getString(0));
        // Built messages put method before params and wrap a single string param in a one-element
        // array.
        assertEquals("{\"method\":\"m\",\"params\":[\"p\"]}", new MQTTJSON("m", "p").toString());
        assertEquals("[\"a\",\"b\"]", new MQTTJSON("m", new String[]{"a", "b"}).getJson().getJSONArray("params").toString());
        // The regex keeps only the params array, so the check does not depend on how an empty
        // method is written.
        assertEquals("[3]", new MQTTJSON("", new JSONArray("[3]")).toString().replaceAll(".*\"params\":(\\[3\\]).*", "$1"));
        // Text that is not JSON, or JSON without a method, gives a null method instead of
        // throwing.
        assertNull(new MQTTJSON("").getMethod());
        assertNull(new MQTTJSON("{\"params\":[]}").getMethod());
    }

    @Test
    public void timedTasksRunAtTheirIntervalAndStop() throws Exception {
        AtomicInteger fast = new AtomicInteger();
        AtomicInteger slow = new AtomicInteger();
        Runnable fastTask = fast::incrementAndGet;
        Runnable slowTask = slow::incrementAndGet;
        GlobalTimer.getInstance().addRunable(fastTask, 400);
        GlobalTimer.getInstance().addRunable(slowTask, 60000);
        // A null task is added to show that the timer tolerates it and still runs the others.
        GlobalTimer.getInstance().addRunable(null, 100);
        long end = System.currentTimeMillis() + 5000;
        while (fast.get() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(fast.get() >= 3);
        // The 60 s task has already run once within the 5 s wait, so a task's first run does not
        // wait for its interval.
        assertEquals(1, slow.get());
        GlobalTimer.getInstance().removeRunable(fastTask);
        GlobalTimer.getInstance().removeRunable(slowTask);
        int stopped = fast.get();
        // The 1.5 s wait spans more than three 400 ms intervals, so any run after removal would
        // show.
        Thread.sleep(1500);
        assertEquals(stopped, fast.get());
    }
}
