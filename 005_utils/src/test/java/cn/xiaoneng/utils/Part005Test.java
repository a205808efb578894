/*
 * Robolectric tests for XmlUtil's fast-reply and consult-type XML readers and its
 * local-file-or-URL loader, XNCoreUtils parsing and id helpers, OneTimer, NtLog's debug switch,
 * and POST encoding. Two fixed XML texts serve as input: FAST with two flat groups and CONSULT
 * with nested groups, each read through a fresh UTF-8 stream from in(). The loader test runs a JDK
 * HttpServer on a free local port and counts its hits to tell which source was read.
 */
package cn.xiaoneng.utils;

import android.content.Context;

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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Part005Test {

    /**
     * Two groups of labels; the group name keys the map, and each label's text is one reply.
     */
    static final String FAST = "<root><group id=\"g1\" name=\"Greet\"><label id=\"1\">Hi</label><label id=\"2\">Hello</label></group>"
            + "<group id=\"g2\" name=\"Close\"><label id=\"3\">Bye</label></group></root>";
    /**
     * c1 holds one label and two subgroups, c2 and c4, and c3 is a second top-level group.
     */
    static final String CONSULT = "<root><group id=\"c1\" name=\"Goods\"><label id=\"a\">Size</label>"
            + "<group id=\"c2\" name=\"Colour\"><label id=\"b\">Red</label><label id=\"b2\">Blue</label></group>"
            + "<group id=\"c4\" name=\"Fit\"><label id=\"d\">Loose</label></group></group>"
            + "<group id=\"c3\" name=\"Pay\"><label id=\"c\">Card</label></group></root>";

    /**
     * Each reader consumes its stream, so every call gets a new one.
     */
    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void fastReplyXmlToMapAndList() {
        // Labels are gathered under their group's name attribute in document order.
        Map<String, ArrayList<String>> map = XmlUtil.readFastReplyToMap(in(FAST), "root");
        assertEquals(Arrays.asList("Hi", "Hello"), map.get("Greet"));
        ArrayList<FastReplyGroup> groups = XmlUtil.readFastReplyToList(in(FAST), "root");
        assertEquals(2, groups.size());
        assertEquals("Close", groups.get(1).getGroupName());
        assertEquals("Bye", groups.get(1).getList().get(0).getResponse());
        // A null stream, or an empty root name, gives null.
        assertNull(XmlUtil.readFastReplyToList(null, "root"));
        assertNull(XmlUtil.readFastReplyToMap(in(FAST), ""));
    }

    @Test
    public void consultTypesToTreeAndSubLists() {
        // Only top-level groups are in the list, and nested groups hang off their parent's group
        // list.
        ArrayList<ConsultTypeGroup> tree = XmlUtil.readConsultTypesToList(in(CONSULT), "root");
        assertEquals(2, tree.size());
        assertEquals("Colour", tree.get(0).getGroupList().get(0).getGroupName());
        assertEquals(2, tree.get(0).getGroupList().get(0).getLabelList().size());
        ConsultTypeGroup fit = tree.get(0).getGroupList().get(1);
        assertEquals("Fit", fit.getGroupName());
        assertEquals("Loose", fit.getLabelList().get(0).getConsult());
        assertEquals("Card", tree.get(1).getLabelList().get(0).getConsult());
        // makeSubConsultTypeList gives one row per top-level group, and the first row holds c1's
        // label Size at index 2.
        ArrayList<ArrayList<Object>> sub = XmlUtil.makeSubConsultTypeList(tree);
        assertEquals(2, sub.size());
        assertEquals("Size", ((ConsultTypeLabel) sub.get(0).get(2)).getConsult());
        // A null tree, or a null root name, gives null.
        assertNull(XmlUtil.makeSubConsultTypeList(null));
        assertNull(XmlUtil.readConsultTypesToList(in(CONSULT), null));

        // A subgroup without labels must not stop the reader, so the group after it is still read
        // with its label.
        tree = XmlUtil.readConsultTypesToList(in("<root><group id=\"c1\" name=\"Goods\"><group id=\"c2\" name=\"Empty\"></group></group>"
                + "<group id=\"c3\" name=\"Pay\"><label id=\"c\">Card</label></group></root>"), "root");
        assertEquals(2, tree.size());
        assertEquals("Card", tree.get(1).getLabelList().get(0).getConsult());
    }

    @Test
    public void xmlFromLocalFileElseFromUrl() throws Exception {
        File local = Files.createTempFile("fast", ".xml").toFile();
        Files.write(local.toPath(), FAST.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; the handler counts hits and serves the same
        // FAST text.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger hits = new AtomicInteger();
        server.createContext("/x", ex -> {
            hits.incrementAndGet();
            byte[] body = FAST.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        try {
            // With a readable local file the URL is not fetched, so the hit count stays at zero.
            assertEquals(2, XmlUtil.readFastReplyToMap(XmlUtil.getXmlToStream(url, local.getPath()), "root").size());
            assertEquals(0, hits.get());
            // Without a local path the URL is fetched, exactly once.
            assertEquals(2, XmlUtil.readFastReplyToMap(XmlUtil.getXmlToStream(url, null), "root").size());
            assertEquals(1, hits.get());
            // A missing file with no URL, or no source at all, gives null.
            assertNull(XmlUtil.getXmlToStream(null, local.getPath() + ".none"));
            assertNull(XmlUtil.getXmlToStream(null, null));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void xmlToFlatMap() throws Exception {
        Map<String, String> servers = XNCoreUtils.pullFromXMLToMapFU("s", "<s><a>1</a><b>2</b></s>", null);
        assertEquals("1", servers.get("a"));
        assertEquals("2", servers.get("b"));
        // With null text the XML is read from the stream instead.
        assertEquals("x", XNCoreUtils.pullFromXMLToMapFU("s", null, in("<s><a>x</a></s>")).get("a"));
        // A null root name gives null.
        assertNull(XNCoreUtils.pullFromXMLToMapFU(null, "<s/>", null));
        Map<String, String> msg = XNCoreUtils.pullFromXMLToMap("<r><msg type=\"1\">a & b</msg><msgtype>12</msgtype></r>");
        assertEquals("a & b", msg.get("msg"));
        assertEquals("12", msg.get("msgtype"));
        assertFalse(XNCoreUtils.pullFromXMLToMap("<r><msg type=\"5\">x</msg></r>").containsKey("msg"));
        // Truncated text still yields the value read before the cut, and the 5 s limit turns a
        // hang into a failure.
        assertEquals("12", CompletableFuture.supplyAsync(() -> XNCoreUtils.pullFromXMLToMap("<r><msgtype>12</msgtype><ms")).get(5, TimeUnit.SECONDS).get("msgtype"));
    }

    @Test
    public void idRulesAndTexts() {
        assertTrue(XNCoreUtils.isVisitID("kf_1_ISME9754_u"));
        assertFalse(XNCoreUtils.isVisitID("kf_1_ISME9754_T2D_u"));
        assertTrue(XNCoreUtils.isKFID("kf_1_ISME9754_T2D_u"));
        assertFalse(XNCoreUtils.isUID("kf_1_u"));
        assertEquals("kf_1", XNCoreUtils.getSiteidFromSettingid("kf_1_99"));
        assertNull(XNCoreUtils.getSiteidFromSettingid("kf"));
        assertEquals("跟进中", XNCoreUtils.getSolveText(20));
        assertEquals("非常满意", XNCoreUtils.getScoreText(5));
        assertEquals("", XNCoreUtils.getScoreText(0));
        Context app = RuntimeEnvironment.getApplication();
        // The round trip dip to px and back returns the 4 that went in.
        assertEquals(4, XNCoreUtils.px2dip(app, XNCoreUtils.dip2px(app, 4)));
    }

    @Test
    public void oneTimerRunsAndStops() throws Exception {
        // A 500 ms task must run at least twice within 6 s and not at all during the 2.2 s after
        // its removal.
        OneTimer timer = new OneTimer();
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        timer.addRunable(task, 500);
        long end = System.currentTimeMillis() + 6000;
        while (runs.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(runs.get() >= 2);
        timer.removeRunable(task);
        int stopped = runs.get();
        Thread.sleep(2200);
        assertEquals(stopped, runs.get());
    }

    @Test
    public void loggingSwitchAndPostParams() {
        NtLog.enableDebug(false);
        NtLog.i_ui("hidden");
        // With debug off nothing is logged under tag ntalker.
        assertTrue(ShadowLog.getLogsForTag("ntalker").isEmpty());
        NtLog.enableDebug(true);
        NtLog.i_ui("ui");
        NtLog.e_logic("logic");
        // i_ui logs under tag ntalker with its text first, and e_logic logs under tag xiaoneng.
        assertTrue(ShadowLog.getLogsForTag("ntalker").get(0).msg.startsWith("ui "));
        assertEquals(1, ShadowLog.getLogsForTag("xiaoneng").size());
        NtLog.enableDebug(false);

        // Values are trimmed before encoding, so " x y " becomes x+y, and an empty value still
        // yields e=.
        assertEquals("k=x+y&e=", XNHttpPostParam.getPostParams("k", " x y ", "e", ""));
        // A key without a value gives null.
        assertNull(XNHttpPostParam.getPostParams("k"));
    }
}
