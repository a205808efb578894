/*
 * Exercises the utility classes under Robolectric: the XML readers for fast replies and consult
 * types, the flat XML map, the MQTT JSON wrapper, the shared timer and the file helpers. Each test
 * feeds fixed text through in-memory streams, a temp directory or a local HTTP server. It checks
 * both the parsed values and the null results that bad input must give.
 */
package cn.xiaoneng.utils;

import cn.xiaoneng.bean.ConsultTypeGroup;
import cn.xiaoneng.bean.ConsultTypeLabel;
import cn.xiaoneng.bean.FastReplyGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Part001Test {

    /**
     * Two reply groups, g1 with two labels and g2 with one, so the list reader must report a total
     * of "2" for g1.
     */
    static final String FAST = "<replies><group id=\"g1\" name=\"Hello\"><label id=\"l1\">Hi</label><label id=\"l2\">Welcome</label></group>"
            + "<group id=\"g2\" name=\"Bye\"><label id=\"l3\">See you</label></group></replies>";
    /**
     * One top-level group c1 holding a label and two nested groups, used to check that nesting
     * becomes a tree rather than flat siblings.
     */
    static final String CONSULT = "<consults><group id=\"c1\" name=\"Orders\"><label id=\"a\">Late</label>"
            + "<group id=\"c2\" name=\"Refund\"><label id=\"b\">How long</label><label id=\"b2\">Partly</label></group>"
            + "<group id=\"c3\" name=\"Exchange\"><label id=\"e\">Size</label></group></group></consults>";

    /**
     * Wraps text as UTF-8 bytes so each reader gets a fresh stream, since a consumed stream cannot
     * be read again.
     */
    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void fastReplyXmlToMapAndList() {
        // The map is keyed on the group name and holds the label texts in document order.
        Map<String, ArrayList<String>> map = XmlUtil.readFastReplyToMap(in(FAST), "replies");
        assertEquals(Arrays.asList("Hi", "Welcome"), map.get("Hello"));
        assertEquals(Arrays.asList("See you"), map.get("Bye"));

        ArrayList<FastReplyGroup> groups = XmlUtil.readFastReplyToList(in(FAST), "replies");
        assertEquals(2, groups.size());
        assertEquals("g1", groups.get(0).getGroupID());
        // The total comes back as a string holding the label count.
        assertEquals("2", groups.get(0).getTotal());
        assertEquals("Welcome", groups.get(0).getList().get(1).getResponse());
        assertEquals("See you", groups.get(1).getList().get(0).getResponse());
    }

    @Test
    public void consultTypesToTreeAndSubLists() {
        ArrayList<ConsultTypeGroup> tree = XmlUtil.readConsultTypesToList(in(CONSULT), "consults");
        assertEquals(1, tree.size());
        ConsultTypeGroup orders = tree.get(0);
        assertEquals("Orders", orders.getGroupName());
        assertEquals("Late", orders.getLabelList().get(0).getConsult());
        ConsultTypeGroup refund = orders.getGroupList().get(0);
        assertEquals("How long", refund.getLabelList().get(0).getConsult());
        assertEquals(2, refund.getLabelList().size());
        ConsultTypeGroup exchange = orders.getGroupList().get(1);
        assertEquals("Exchange", exchange.getGroupName());
        assertEquals("Size", exchange.getLabelList().get(0).getConsult());

        // In the first row the sub-groups come before the labels: index 0 is Refund, 1 is Exchange
        // and 2 is label a.
        ArrayList<ArrayList<Object>> sub = XmlUtil.makeSubConsultTypeList(tree);
        assertEquals(refund, sub.get(0).get(0));
        assertEquals("a", ((ConsultTypeLabel) sub.get(0).get(2)).getLabelID());

        // An empty nested group must not stop parsing of the following top-level group Other.
        tree = XmlUtil.readConsultTypesToList(in("<consults><group id=\"c1\" name=\"Orders\"><group id=\"c2\" name=\"Empty\"></group></group>"
                + "<group id=\"c5\" name=\"Other\"><label id=\"z\">Else</label></group></consults>"), "consults");
        assertEquals(2, tree.size());
        assertEquals("Else", tree.get(1).getLabelList().get(0).getConsult());
    }

    @Test
    public void xmlBadInputGivesNullOrWhatWasRead() {
        // A null stream, an empty root name, a null root and an empty tree each give null.
        assertNull(XmlUtil.readFastReplyToMap(null, "replies"));
        assertNull(XmlUtil.readFastReplyToList(in(FAST), ""));
        assertNull(XmlUtil.readConsultTypesToList(in(CONSULT), null));
        assertNull(XmlUtil.makeSubConsultTypeList(new ArrayList<Object>()));
        // Truncated XML keeps what was read before the break, so the completed label Hi is still
        // returned.
        assertEquals(Arrays.asList("Hi"), XmlUtil.readFastReplyToMap(in("<replies><group name=\"Hello\"><label>Hi</label><label>"), "replies").get("Hello"));
    }

    @Test
    public void xmlFromLocalFileElseFromUrl() throws Exception {
        File dir = Files.createTempDirectory("xml").toFile();
        File local = new File(dir, "fast.xml");
        Files.write(local.toPath(), FAST.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, and the hit counter shows whether the URL was
        // fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger hits = new AtomicInteger();
        server.createContext("/fast.xml", ex -> {
            hits.incrementAndGet();
            byte[] body = FAST.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fast.xml";
        try {
            // An existing local file is read and the server is not contacted.
            assertEquals(2, XmlUtil.readFastReplyToList(XmlUtil.getXmlToStream(url, local.getPath()), "replies").size());
            assertEquals(0, hits.get());
            // A missing local file falls back to the URL, which raises hits to 1.
            assertEquals(2, XmlUtil.readFastReplyToList(XmlUtil.getXmlToStream(url, new File(dir, "none.xml").getPath()), "replies").size());
            assertEquals(1, hits.get());
            assertNull(XmlUtil.getXmlToStream(null, null));
            assertNull(XmlUtil.getXmlToStream(null, new File(dir, "none.xml").getPath()));
            // No context matches /missing.xml, so the request gets a non-2xx answer and the result
            // is null.
            assertNull(XmlUtil.getXmlToStream(url.replace("fast", "missing"), null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void xmlToFlatMap() {
        // Attributes and child element text land in one flat map, and a bare ampersand in text
        // comes back unchanged.
        Map<String, String> map = XmlParseUtil.pullFromXMLToMap("<msg type=\"2\"><text>a & b</text></msg>", null);
        assertEquals("2", map.get("type"));
        assertEquals("a & b", map.get("text"));
        // With a null string, the stream argument is parsed instead.
        assertEquals("x", XmlParseUtil.pullFromXMLToMap(null, in("<m><k>x</k></m>")).get("k"));
        // Whitespace and newlines between elements must not hide the name value.
        assertEquals("Tom", XmlParseUtil.pullFromXMLToMap("<r id=\"7\">\n  <name>Tom</name>\n</r>", null).get("name"));
        assertNull(XmlParseUtil.pullFromXMLToMap("", null));
    }

    @Test
    public void mqttJsonParseAndBuild() throws Exception {
        MQTTJSON parsed = new MQTTJSON("{\"method\":\"login\",\"params\":[\"u1\",\"t1\"]}");
        assertEquals("login", parsed.getMethod());
        assertEquals("t1", parsed.getParams().getString(1));
        // A single string parameter is wrapped in a one-element params array.
        assertEquals("{\"method\":\"send\",\"params\":[\"hi\"]}", new MQTTJSON("send", "hi").toString());
        assertEquals("[\"a\",\"b\"]", new MQTTJSON("m", new String[]{"a", "b"}).getJson().getJSONArray("params").toString());
        assertEquals(2, new MQTTJSON("m", new JSONArray("[1,2]")).getJson().getJSONArray("params").length());
        // Unparseable text yields a null method, and a missing params key yields null params,
        // without throwing.
        assertNull(new MQTTJSON("not json").getMethod());
        assertNull(new MQTTJSON("{\"method\":\"x\"}").getParams());
    }

    @Test
    public void timedTasksRunAndStop() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        // The task repeats about every 500 ms, and the loop waits up to 5 seconds for two runs.
        GlobalTimer.getInstance().addRunable(task, 500);
        long end = System.currentTimeMillis() + 5000;
        while (runs.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(runs.get() >= 2);
        GlobalTimer.getInstance().removeRunable(task);
        int stopped = runs.get();
        // 1.5 seconds covers three periods, so an unchanged count shows that the task was removed.
        Thread.sleep(1500);
        assertEquals(stopped, runs.get());

        long[] ranAt = new long[2];
        for (int i = 0; i < 2; i++) {
            int slot = i;
            // Each task removes itself from inside run, and this must not make the timer skip the
            // other task in that pass.
            GlobalTimer.getInstance().addRunable(new Runnable() {
                public void run() {
                    ranAt[slot] = System.currentTimeMillis();
                    GlobalTimer.getInstance().removeRunable(this);
                }
            }, 500);
        }
        end = System.currentTimeMillis() + 5000;
        while ((ranAt[0] == 0 || ranAt[1] == 0) && System.currentTimeMillis() < end) Thread.sleep(50);
        // A 250 ms window, half a period, tells one pass apart from two.
        assertTrue("both tasks run in the same pass", ranAt[0] > 0 && Math.abs(ranAt[0] - ranAt[1]) < 250);
    }

    @Test
    public void fileWriteAndReadBack() throws Exception {
        String dir = Files.createTempDirectory("fu").toString() + "/sub";
        // The sub directory does not exist yet, so writeFile must create it.
        FileUtil.writeFile(dir, "a.txt", "content");
        assertEquals("content", new String(FileUtil.readFile(dir, "a.txt").readAllBytes(), StandardCharsets.UTF_8));
        // A missing file or a null directory reads as null.
        assertNull(FileUtil.readFile(dir, "missing.txt"));
        assertNull(FileUtil.readFile(null, "a.txt"));
        // A null file name writes nothing, which leaves only a.txt in the directory.
        FileUtil.writeFile(dir, null, "x");
        assertEquals(1, new File(dir).list().length);
    }
}
