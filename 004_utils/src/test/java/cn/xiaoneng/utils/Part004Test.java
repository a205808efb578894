/*
 * Robolectric tests for the utils module: XML-to-map parsing in XNCoreUtils, MQTTJSON,
 * GlobalTimer, XNLOG's debug switch, POST form encoding, id rules and label texts, MyUtil's time,
 * network, URL, preference and product-parameter helpers, and NtalkerError with DNSDecode. Each
 * test calls static helpers with literal input and checks what they return. The shared Robolectric
 * application supplies the context, the preferences and the system services.
 */
package cn.xiaoneng.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Part004Test {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void xmlToFlatMap() throws Exception {
        // pullFromXMLToMapFU flattens the children of the named root into tag-to-text pairs.
        Map<String, String> servers = XNCoreUtils.pullFromXMLToMapFU("servers", "<servers><im>tcp://a</im><http>http://b</http></servers>", null);
        assertEquals("tcp://a", servers.get("im"));
        assertEquals("http://b", servers.get("http"));
        // A blank root name, or a null XML text with no stream, gives null.
        assertNull(XNCoreUtils.pullFromXMLToMapFU(" ", "<a/>", null));
        assertNull(XNCoreUtils.pullFromXMLToMapFU("servers", null, null));

        // The msg element's type attribute lands under "type" and its text under "msg"; a bare
        // ampersand in the text is accepted and kept.
        Map<String, String> msg = XNCoreUtils.pullFromXMLToMap("<r><msg type=\"2\" id=\"9\">fish & chips</msg><msgtype>11</msgtype><evaluate>5</evaluate></r>");
        assertEquals("2", msg.get("type"));
        assertEquals("fish & chips", msg.get("msg"));
        assertEquals("11", msg.get("msgtype"));
        assertEquals("5", msg.get("evaluate"));
        // A msg of type 5 is left out of the map.
        assertFalse(XNCoreUtils.pullFromXMLToMap("<r><msg type=\"5\">hidden</msg></r>").containsKey("msg"));

        // Truncated XML must still return the values read before the cut, and the 5 s limit on the
        // future turns a parser that hangs into a failure.
        assertEquals("tcp://a", CompletableFuture.supplyAsync(() -> XNCoreUtils.pullFromXMLToMapFU("servers", "<servers><im>tcp://a</im><ht", null)).get(5, TimeUnit.SECONDS).get("im"));
        assertEquals("11", CompletableFuture.supplyAsync(() -> XNCoreUtils.pullFromXMLToMap("<r><msgtype>11</msgtype><ms")).get(5, TimeUnit.SECONDS).get("msgtype"));
    }

    @Test
    public void mqttJsonParseAndBuild() throws Exception {
        MQTTJSON parsed = new MQTTJSON("{\"method\":\"m1\",\"params\":[\"x\",\"y\"]}");
        assertEquals("m1", parsed.getMethod());
        assertEquals(2, parsed.getParams().length());
        assertEquals("{\"method\":\"m2\",\"params\":[\"p\"]}", new MQTTJSON("m2", "p").toString());
        // With a null method the JSON has params only, with no method key.
        assertEquals("[\"a\"]", new MQTTJSON(null, new String[]{"a"}).getJson().getJSONArray("params").toString());
        assertFalse(new MQTTJSON(null, new String[]{"a"}).getJson().has("method"));
        // A null source text gives a null inner JSON, and non-JSON text makes toString return
        // "null".
        assertNull(new MQTTJSON((String) null).getJson());
        assertEquals("null", new MQTTJSON("not json").toString());
    }

    @Test
    public void timedTasksRunAndStop() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        GlobalTimer.getInstance().addRunable(task, 500);
        long end = System.currentTimeMillis() + 5000;
        while (runs.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(runs.get() >= 2);
        GlobalTimer.getInstance().removeRunable(task);
        int stopped = runs.get();
        Thread.sleep(1500);
        assertEquals(stopped, runs.get());

        // Two self-removing tasks with the same 500 ms interval must both run, within 250 ms of
        // each other, so a removal during a pass does not make the timer skip the next task of
        // that pass.
        long[] ranAt = new long[2];
        for (int i = 0; i < 2; i++) {
            int slot = i;
            GlobalTimer.getInstance().addRunable(new Runnable() {
                public void run() {
                    ranAt[slot] = System.currentTimeMillis();
                    GlobalTimer.getInstance().removeRunable(this);
                }
            }, 500);
        }
        end = System.currentTimeMillis() + 5000;
        while ((ranAt[0] == 0 || ranAt[1] == 0) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue("both tasks run in the same pass", ranAt[0] > 0 && Math.abs(ranAt[0] - ranAt[1]) < 250);
    }

    @Test
    public void loggingSwitch() {
        // With debug off even error logs are dropped.
        XNLOG.enableDebug(false);
        XNLOG.e("hidden");
        assertTrue(ShadowLog.getLogsForTag("XNLOG").isEmpty());
        XNLOG.enableDebug(true);
        XNLOG.d("d");
        XNLOG.i("i");
        XNLOG.w("w", "more");
        XNLOG.e("e");
        // Once enabled, d, i, w and e each write one line under tag XNLOG; the third is the
        // warning, whose extra argument is joined to it with a space.
        assertEquals(4, ShadowLog.getLogsForTag("XNLOG").size());
        assertTrue(ShadowLog.getLogsForTag("XNLOG").get(2).msg.endsWith("w more"));
        // The debug switch is set through a static call, so it is turned off again for later
        // tests.
        XNLOG.enableDebug(false);
    }

    @Test
    public void postParams() {
        // Pairs are joined as key=value with &, and values are form-encoded as UTF-8, so a space
        // becomes + and a non-ASCII character becomes percent escapes.
        assertEquals("a=1&b=x+y&c=%E4%BD%A0", XNHttpPostParam.getPostParams("a", "1", "b", "x y", "c", "你"));
        // No arguments give an empty string, while an odd count, a key left without a value, gives
        // null.
        assertEquals("", XNHttpPostParam.getPostParams());
        assertNull(XNHttpPostParam.getPostParams("a", "1", "b"));
    }

    @Test
    public void idRulesAndTexts() {
        // Ids holding _ISME9754_ count as UIDs; those that also hold T2D are KF ids and are not
        // visit ids.
        assertTrue(XNCoreUtils.isUID("kf_1_ISME9754_guest"));
        assertTrue(XNCoreUtils.isKFID("kf_1_ISME9754_T2D_alice"));
        assertTrue(XNCoreUtils.isVisitID("kf_1_ISME9754_guest"));
        assertFalse(XNCoreUtils.isVisitID("kf_1_ISME9754_T2D_alice"));
        assertFalse(XNCoreUtils.isUID(null));
        // The site id is the text before the second underscore, so kf_9000_123456 gives kf_9000;
        // with no such underscore, or empty input, the result is null.
        assertEquals("kf_9000", XNCoreUtils.getSiteidFromSettingid("kf_9000_123456"));
        assertNull(XNCoreUtils.getSiteidFromSettingid("nounderscore"));
        assertNull(XNCoreUtils.getSiteidFromSettingid(""));
        // Solve code 30 and score 4 map to fixed Chinese labels, and codes without a label give an
        // empty string.
        assertEquals("已解决；", XNCoreUtils.getSolveText(30));
        assertEquals("", XNCoreUtils.getSolveText(0));
        assertEquals("满意；", XNCoreUtils.getScoreText(4));
        assertEquals("", XNCoreUtils.getScoreText(9));
        float density = app.getResources().getDisplayMetrics().density;
        // dip2px multiplies by density and rounds: at density 1.0, 10 dip gives (int)(10 + 0.5) =
        // 10 px, and px2dip brings it back to 10.
        assertEquals((int) (10 * density + 0.5f), XNCoreUtils.dip2px(app, 10));
        assertEquals(10, XNCoreUtils.px2dip(app, XNCoreUtils.dip2px(app, 10)));
    }

    @Test
    public void myUtilTimeNetworkAndUrls() {
        // getUniqueTime must grow strictly between two calls made back to back.
        long first = MyUtil.getUniqueTime();
        assertTrue(MyUtil.getUniqueTime() > first);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so "MOBILE" is set on the info by reflection.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals(MyUtil.NETWORKTYPE_MOBILE, MyUtil.getNetWorkType(app));
        // No active network gives NETWORKTYPE_NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MyUtil.NETWORKTYPE_NONE, MyUtil.getNetWorkType(app));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        // getUrl appends the map as a query string and leaves the URL unchanged for an empty map.
        assertEquals("http://h/p?k=v", MyUtil.getUrl("http://h/p", params));
        assertEquals("http://h/p", MyUtil.getUrl("http://h/p", new HashMap<String, String>()));
        // getDecoderUTF8 form-encodes its input, with a space becoming +, and null gives an empty
        // string.
        assertEquals("a+b%E4%B8%AD", MyUtil.getDecoderUTF8("a b中"));
        assertEquals("", MyUtil.getDecoderUTF8(null));
        assertEquals("abc", MyUtil.makeGuestTableName("a-b-c"));
        // makeSystemURL fills the ###USERID###, ###SITEID### and ###TOKEN### placeholders; a blank
        // template gives null.
        assertEquals("http://s/u1/kf_1/t", MyUtil.makeSystemURL("http://s/###USERID###/###SITEID###/###TOKEN###", "u1", "kf_1", "t"));
        assertNull(MyUtil.makeSystemURL(" ", "u", "s", "t"));
        assertEquals("b/y/icon.png", MyUtil.makeVisitorSourceURL("b/y/icon", "a/x/icon.png", "icon"));
        // isCustomer requires the T2D marker in the id.
        assertTrue(MyUtil.isCustomer("kf_1_ISME9754_T2D_a"));
        assertFalse(MyUtil.isCustomer("kf_1_ISME9754_a"));
    }

    @Test
    public void clientIdAndVisitorSourceThroughPreferences() throws Exception {
        // makeClientid makes a 23-character id, keeps it in the named preferences and returns the
        // same id on the next call.
        String id = MyUtil.makeClientid(app, "ids");
        assertEquals(23, id.length());
        assertEquals(id, MyUtil.makeClientid(app, "ids"));
        new XNSPHelper(app, "short").putValue("clientid", "tooshort");
        // A stored id of the wrong length is replaced rather than reused.
        assertNotEquals("tooshort", MyUtil.makeClientid(app, "short"));

        // A site with no preferences gives null.
        assertNull(MyUtil.getVisitorSourceAddress(app, "kf_none", "android", 5));
        XNSPHelper sp = new XNSPHelper(app, "kf_1");
        sp.putValue("android", new JSONObject().put("icon", "http://i/android.png").toString());
        sp.putValue("input", new JSONObject().put("icon", "http://i/input.png").put("wap_icon", "http://i/input_wap.png").toString());
        // The expected results show that a null source reads "android" for type 5 and "input" for
        // type 4, that an unknown source reads "input", and that type 3 reads wap_icon, which the
        // android entry lacks, so that case gives null.
        assertEquals("http://i/android.png", MyUtil.getVisitorSourceAddress(app, "kf_1", null, 5));
        assertEquals("http://i/input_wap.png", MyUtil.getVisitorSourceAddress(app, "kf_1", "unknown", 3));
        assertEquals("http://i/input.png", MyUtil.getVisitorSourceAddress(app, "kf_1", null, 4));
        assertNull(MyUtil.getVisitorSourceAddress(app, "kf_1", "android", 3));
    }

    @Test
    public void productParameterJson() throws Exception {
        // Blank or null name and price are left out of the required JSON, while seller id, product
        // id and URL are kept.
        JSONObject required = MyUtil.getRequiredNtalkerParams("s1", "p1", " ", null, "http://p");
        assertEquals(Arrays.asList("s1", "p1", "http://p"), Arrays.asList(required.getString("sellerid"), required.getString("id"), required.getString("url")));
        assertFalse(required.has("name"));
        // In the optional JSON an empty value is kept as "", and a null one is left out.
        JSONObject optional = MyUtil.getOptionalNtalkerParams(required, "9", "", null, null, null, null, "brand");
        assertEquals("", optional.getString("siteprice"));
        assertFalse(optional.has("score"));
        // A null base JSON gives null.
        assertNull(MyUtil.getOptionalNtalkerParams(null, "1", "1", "1", "1", "1", "1", "1"));
        assertEquals("v", MyUtil.getSelfDefineNtalkerParams(new JSONObject(), "k", "v").getString("k"));
        // An odd count of key/value arguments gives an empty object, with no partial pairs.
        assertEquals(0, MyUtil.getSelfDefineNtalkerParams(new JSONObject(), "k", "v", "odd").length());
        // A single product is wrapped as item; a list becomes items holding the array as a string,
        // hence the escaped quotes.
        assertEquals("{\"item\":{\"id\":\"p1\"}}", MyUtil.getNtalkerParam(new JSONObject().put("id", "p1")));
        assertEquals("{\"items\":\"[{\\\"id\\\":1}]\"}", MyUtil.getNtalkerParam(Arrays.asList(new JSONObject().put("id", 1))));
        assertNull(MyUtil.getNtalkerParam((java.util.List<JSONObject>) null));
    }

    @Test
    public void errorMessagesAndDns() {
        NtalkerError errors = NtalkerError.getInstance();
        // getErrorReason maps known ids to their texts, returns unknown ones unchanged, and gives
        // the unknown-error text for null.
        assertEquals("正在连接服务器！", errors.getErrorReason(NtalkerError.RECONNECTING_ERROR_ID));
        assertEquals("网站已关闭", errors.getErrorReason("网站已关闭"));
        assertEquals("99999", errors.getErrorReason("99999"));
        assertEquals("未知错误", errors.getErrorReason(null));
        assertEquals("127.0.0.1", DNSDecode.decodeDNS("localhost"));
        // decodeDNS resolves a host name to an address string and gives null when the name cannot
        // be resolved; .invalid is a reserved name that never resolves.
        assertNull(DNSDecode.decodeDNS("no-such-host.invalid"));
    }
}
