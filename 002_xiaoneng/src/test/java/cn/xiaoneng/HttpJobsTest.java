package cn.xiaoneng;

import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.dbcenter.XNDbHelper;
import cn.xiaoneng.filecenter.NtUploadFileManager;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.settings.EvaluateInfo;
import cn.xiaoneng.settings.NConversationSummary;
import cn.xiaoneng.settings.NEvaluationConfig;
import cn.xiaoneng.settings.NFastResponseBean;
import cn.xiaoneng.settings.SettingsManager;
import cn.xiaoneng.stt.SttProxy;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.transfer.GroupBean;
import cn.xiaoneng.transfer.MemberBean;
import cn.xiaoneng.transfer.NTransferManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.HyperJavascript;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The core's HTTP jobs and helpers against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    private final SDKCoreManager core() {
        return SDKCoreManager.getInstance();
    }

    @Test
    public void chatWindowSettings() throws Exception {
        Recorder listener = Host.login(Host.uid("win"));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        core().getChatWinSettings(Host.SITE);
        Host.await("settings", () -> !listener.of("onSettingsInfo").isEmpty());
        assertTrue(listener.of("onSettingsInfo").get(0).startsWith("Stand-in Shop|https://stand-in.invalid/logo.png|1|1|{"));
        assertEquals(Host.SITE + "|1|1|We are away; leave a message.|Sales desk", listener.of("onLeaveMsgInfo").get(0));
        assertEquals("Phone", listener.leaveSettings.get(1).title);
        assertEquals(1, listener.leaveSettings.get(0).required);
        assertEquals(0, globalUtil.enable_face);
        assertEquals(2, globalUtil.voice_recognition_position);
        assertEquals(1, globalUtil.leaveMsgPlan);

        Host.CLOUD.site().put("autoconnect", 1);
        try {
            core().getChatWinSettings(Host.SITE);
            Host.await("second settings", () -> listener.of("onSettingsInfo").size() == 2);
            assertEquals(0, core().autoconnect);
        } finally {
            Host.CLOUD.site().put("autoconnect", 0);
        }

        NServersManager.getInstance().destroyInstatnce();
        new NtConfigDbHelper(ConfigDBKeyName.saveServer).putString(Host.SITE, "");
        globalUtil.serverHeader = Host.CLOUD.baseUrl() + "/magicbox/index?a_parameter_long_enough_to_make_a_gate_reply_that_is_no_address_map=";
        core().getChatWinSettings(Host.SITE);
        Host.await("stored settings", () -> listener.of("onSettingsInfo").size() == 3);
        assertEquals(listener.of("onSettingsInfo").get(1), listener.of("onSettingsInfo").get(2));

        Host.network(false);
        SettingsManager.getInstance().getChatWindowSettings(Host.SITE, listener);
        assertEquals(3, listener.of("onSettingsInfo").size());
    }

    @Test
    public void toolbarLeaveMessageAndFastQuestions() throws Exception {
        Recorder listener = Host.login(Host.uid("tool"));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        core().getWaiterWindowFunction(Host.SITE);
        Host.await("toolbar", () -> Host.CLOUD.hits("/function/toolbar/" + Host.SITE) > 0 && globalUtil.isAvailableInviteEvaluate);
        JSONObject evaluate = Host.CLOUD.site().getJSONArray("toolbar").getJSONObject(0);
        evaluate.put("enable", 0);
        try {
            int before = Host.CLOUD.hits("/function/toolbar/" + Host.SITE);
            core().getWaiterWindowFunction(Host.SITE);
            Host.await("toolbar off", () -> Host.CLOUD.hits("/function/toolbar/" + Host.SITE) > before && !globalUtil.isAvailableInviteEvaluate);
        } finally {
            evaluate.put("enable", 1);
        }

        String leave = new JSONObject().put("name", "Ann").put("phone", "555").toString();
        core().sendLeaveMsg(leave);
        Host.await("leave message", () -> !Host.CLOUD.leaveMessages().isEmpty()
                && Host.CLOUD.leaveMessages().get(Host.CLOUD.leaveMessages().size() - 1).optString("name").equals("Ann"));

        core().getFastQuestion(Host.TEMPLATE, "1");
        Host.await("fast questions", () -> listener.has("onFastQuestion", "How long does delivery take?"));
        assertFalse(listener.has("onFastQuestion", "Where is my order?"));
    }

    @Test
    public void restHistoryAndTemplates() throws Exception {
        Recorder listener = Host.login(Host.uid("rest"));
        Peer alice = Peer.online(Peer.ALICE);
        core().startChat();
        Host.await("conversation", () -> !listener.of("onConversationInformation").isEmpty());
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        for (String id : new String[]{"h-1", "h-2"}) {
            core().sendMsg(11, new JSONObject().put("message", id).put("createTime", System.currentTimeMillis()).toString(), 1, id, converId, core().getNtid());
        }
        Host.await("acks", () -> listener.of("onSendStatus").size() == 2);
        alice.close();
        assertEquals(converId, core().getCoversationListByUserid(Host.SITE, core().getNtid()).getString(0));

        XNDbHelper db = NDbManger.getInstance().getNDBHelper();
        db.deleteMsg("h-1");
        List<String> history = core().getHistoryMsgByConverId(Host.SITE, converId, 1, 10, 1);
        assertEquals(2, history.size());
        assertTrue(history.toString().contains("h-1") && history.toString().contains("h-2"));
        assertFalse(db.checkNewMsg("h-1"));
        assertTrue(core().getHistoryMsgByConverId(Host.SITE, "none", 1, 10, 1).isEmpty());

        List<List<TemplateIdInfo>> got = new CopyOnWriteArrayList<List<TemplateIdInfo>>();
        core().getTemplateInfoList(got::add);
        Host.await("templates", () -> !got.isEmpty());
        assertEquals(1, got.get(0).size());
        assertEquals(Host.TEMPLATE, got.get(0).get(0).templateid);
        assertEquals("Sales", got.get(0).get(0).templatename);
    }

    @Test
    public void goodsAndUploads() throws Exception {
        Host.login(Host.uid("goods"));
        assertEquals("Tea pot", new JSONObject(core().getGoodInfo("p100")).getString("name"));
        assertEquals("", core().getGoodInfo("p999"));

        File dir = Files.createTempDirectory("up").toFile();
        for (NtUploadFileManager.FileType type : new NtUploadFileManager.FileType[]{NtUploadFileManager.FileType.PICTURE,
                NtUploadFileManager.FileType.VOICE, NtUploadFileManager.FileType.VEDIO}) {
            File file = new File(dir, type + ".bin");
            byte[] bytes = ("bytes of " + type + "\r\n--x\u0000\u00ff").getBytes("ISO-8859-1");
            Files.write(file.toPath(), bytes);
            JSONObject reply = new JSONObject(core().uploadFile(file.getPath(), type)).getJSONObject("data");
            assertEquals(bytes.length, reply.getInt("size"));
            try (InputStream in = new URL(reply.getString("url")).openStream()) {
                assertEquals(new String(bytes, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
            }
        }
        File empty = new File(dir, "empty.bin");
        empty.createNewFile();
        assertNull(core().uploadFile(empty.getPath(), NtUploadFileManager.FileType.PICTURE));
        assertNull(core().uploadFile("", NtUploadFileManager.FileType.PICTURE));
    }

    @Test
    public void trails() throws Exception {
        Host.login(Host.uid("trail"));
        Host.await("login trail", () -> Host.CLOUD.trails().stream().anyMatch(t -> t.toString().contains("登录账号")));
        TrailCollector page = new TrailCollector();
        page.title = "Product page";
        page.productid = "p100";
        page.customTrail.put("campaign", "winter");
        core().startAction(TrailType.none, page);
        Host.await("trail", () -> Host.CLOUD.trails().stream().anyMatch(t -> t.toString().contains("Product page")));
        JSONObject trail = Host.CLOUD.trails().stream().filter(t -> t.toString().contains("Product page")).findFirst().get();
        GlobalUtil util = GlobalUtilFactory.getGlobalUtil();
        assertEquals(String.valueOf(util.getScreenWidth() * util.getScreenHeight()), trail.getJSONObject("navigation").getJSONObject("Terminal").getString("scs"));
        assertEquals(util.getMachineId(), trail.getJSONObject("body").getString("imei"));
        assertEquals("winter", trail.getJSONObject("custom").getString("campaign"));
        assertEquals("p100", trail.getJSONObject("navigation").getJSONArray("Product").getJSONObject(0).getString("prid"));
        assertFalse(trail.getJSONObject("navigation").has("Order"));

        int count = Host.CLOUD.trails().size();
        core().sendDefaultTrail("Product page");
        core().startAction(TrailType.push, new TrailCollector[]{titled("Push on")});
        Host.await("push", () -> GlobalUtilFactory.pushEnable);
        Thread.sleep(300);
        assertEquals(count + 1, Host.CLOUD.trails().size());

        Host.CLOUD.site().put("trailStatus", 0);
        try {
            // off at a later login of the same core, which has sent trails: none goes out again
            count = Host.CLOUD.trails().size();
            String off = Host.uid("off");
            core().login(off, off, null);
            Host.awaitIdle();
            core().startAction(TrailType.none, titled("Hidden"));
            Thread.sleep(500);
            assertEquals(count, Host.CLOUD.trails().size());

            Host.login(Host.uid("notrail"));
            core().startAction(TrailType.none, titled("Hidden"));
            Thread.sleep(500);
            assertFalse(Host.CLOUD.trails().stream().anyMatch(t -> t.toString().contains("Hidden") || t.toString().contains("notrail")));
        } finally {
            Host.CLOUD.site().put("trailStatus", 1);
        }
        // turned on again, the next login's trail goes out
        String again = Host.uid("again");
        core().login(again, again, null);
        Host.await("trails on again", () -> Host.CLOUD.trails().stream().anyMatch(t -> t.toString().contains("登录账号" + again)));
    }

    private static TrailCollector titled(String title) {
        TrailCollector trail = new TrailCollector();
        trail.title = title;
        return trail;
    }

    @Test
    public void serverAddressesAreFetchedOnceAndKept() throws Exception {
        Host.initialised();
        String gate = "/api/gate/visitant/" + Host.SITE;
        int before = Host.CLOUD.hits(gate);
        Map<String, String> servers = NServersManager.getInstance().getServer();
        assertEquals("tcp://127.0.0.1:" + Host.CLOUD.chat().port(), servers.get("im_server"));
        assertEquals(Host.CLOUD.baseUrl(), servers.get("httpServer_acount"));
        NServersManager.getInstance().getServer();
        assertEquals(before + 1, Host.CLOUD.hits(gate));
        long correction = GlobalUtilFactory.getGlobalUtil().serverTime_correct;
        assertTrue(Math.abs(correction) < 60000);
        assertEquals(String.valueOf(correction), servers.get("serverTimeCorrect"));

        NServersManager.getInstance().destroyInstatnce();
        assertEquals(servers.get("im_http"), NServersManager.getInstance().getServer().get("im_http"));
        assertEquals(before + 1, Host.CLOUD.hits(gate));
        assertTrue(new JSONObject(new NtConfigDbHelper(ConfigDBKeyName.saveServer).getString(Host.SITE)).has("serverTime"));

        GlobalUtilFactory.siteId = "kf_unknown";
        Map<String, String> kept = NServersManager.getInstance().getServersFromURL();
        assertEquals(servers.get("im_http"), kept.get("im_http"));
        GlobalUtilFactory.siteId = Host.SITE;
    }

    @Test
    public void localStore() throws Exception {
        Host.login(Host.uid("db") + ".mail@shop.example");
        XNDbHelper db = NDbManger.getInstance().getNDBHelper();
        JSONObject msg = new JSONObject().put("userId", "u").put("toUsers", Host.TEMPLATE).put("converId", "c1").put("msgTime", "1000")
                .put("msgId", "d-1").put("msgContent", "{}").put("msgType", "11").put("superMsgType", "1").put("msgStatus", "0").put("waiterId", "w");
        assertTrue(db.checkNewMsg("d-1"));
        db.saveMsg(msg.toString());
        assertFalse(db.checkNewMsg("d-1"));
        db.saveMsg(msg.put("msgContent", "{\"m\":\"edited\"}").toString());
        db.saveMsg(new JSONObject(msg.toString()).put("msgId", "d-2").put("msgTime", "2000").put("msgContent", "{\"m\":\"second\"}").toString());
        db.saveMsg(new JSONObject(msg.toString()).put("msgId", "d-3").put("msgType", "99").toString());
        List<JSONObject> selected = db.selectMsg(Host.TEMPLATE, 10, false, 0);
        assertEquals(2, selected.size());
        assertEquals("{\"m\":\"second\"}", selected.get(0).getString("msgContent"));
        assertEquals("{\"m\":\"edited\"}", selected.get(1).getString("msgContent"));
        assertEquals(1, db.selectMsg(Host.TEMPLATE, 10, false, 1500).size());
        assertTrue(db.haseMsg(Host.TEMPLATE, 10).size() >= 2);
        core().updateMsgStatus("d-2", 1);
        assertEquals(1, new JSONObject(db.selectMsg(Host.TEMPLATE, 1, false, 0).get(0).getString("msgContent")).getInt("sendstatus"));
        db.deleteMsg("d-2");
        assertTrue(db.checkNewMsg("d-2"));
        assertNull(db.selectMsg("", 10, false, 0));

        db.saveLastMsg(Host.TEMPLATE, "Sales", "w1", "Alice", "hello", "0", "3000", "icon");
        db.saveLastMsg(Host.TEMPLATE, "Sales", "w1", "Alice", "later", "0", "4000", "icon");
        List<JSONObject> last = db.selectLastMsg();
        assertEquals(1, last.size());
        assertEquals("later", last.get(0).getString("lastMsgContent"));
        db.upDateLastMsg(Host.TEMPLATE, NDbManger.getInstance().getCustListTableName(), "unread", "5000", 2, true);
        assertEquals("1", db.selectLastMsg().get(0).getString("unReadMsgCount"));

        NtConfigDbHelper config = new NtConfigDbHelper(ConfigDBKeyName.localConfig);
        config.putString("s", "v");
        config.putInt("i", 7);
        config.putBoolean("b", true);
        assertEquals("v", config.getString("s"));
        assertEquals(7, config.getInt("i"));
        assertTrue(config.getBoolean("b", false));
        assertEquals(-1, config.getInt("missing", -1));
        assertEquals("", new NtConfigDbHelper(ConfigDBKeyName.callback).getString("s"));
    }

    @Test
    public void agentLookups() throws Exception {
        Host.login(Host.uid("look"));
        List<NConversationSummary> tree = SettingsManager.getInstance().getSummarys(Host.SITE);
        assertEquals(1, tree.size());
        assertEquals(2, new JSONArray(tree.get(0).children).length());
        List<NConversationSummary> children = SettingsManager.getInstance().getChildrenSummarys(Host.SITE, "s_root");
        assertEquals("s_stock", children.get(1).summaryid);

        assertEquals(3, SettingsManager.getInstance().getFastRespones(Host.SITE, "", "").size());
        List<NFastResponseBean> sales = SettingsManager.getInstance().getFastRespones(Host.SITE, Host.TEMPLATE, "");
        assertEquals("The price is on the product page.", sales.get(0).fastResponses.get(0).response);
        assertEquals("f_bob", SettingsManager.getInstance().getFastRespones(Host.SITE, "", Peer.BOB).get(0).groupId);
        assertNull(SettingsManager.getInstance().getFastRespones("", "", ""));

        List<EvaluateInfo> all = new NEvaluationConfig(Host.SITE, Host.TEMPLATE).getEvaluationConfigs();
        assertEquals(3, all.size());
        assertEquals("o_fast", all.get(1).optionId.get(0));
        assertTrue(all.get(2).optionId.isEmpty());
        assertEquals(0, (int) all.get(1).itemUseable.get(1));
        assertEquals(1, new NEvaluationConfig(Host.SITE, "").getEvaluationConfigs().size());
        assertEquals("1", NEvaluationConfig.evaluationButton);

        List<GroupBean> groups = NTransferManager.getInstance().getGroupList(Host.SITE);
        assertEquals("g_after", groups.get(0).children.get(1).groupId);
        List<MemberBean> members = NTransferManager.getInstance().getMemberList("g_sales", Host.SITE);
        assertEquals("alice", members.get(0).users.get(0).username);
        assertNull(NTransferManager.getInstance().getMemberList("g_none", Host.SITE));
        MemberBean everyone = NTransferManager.getInstance().getMemberList("g_all", Host.SITE).get(0);
        assertEquals("g_sales", everyone.children.get(0).groupId);
        assertEquals("g_after", everyone.children.get(1).groupId);
    }

    @Test
    public void cardMessagesFetchTheirHtmlOnce() throws Exception {
        Recorder listener = Host.login(Host.uid("card"));
        Peer alice = Peer.online(Peer.ALICE);
        try {
            core().startChat();
            Host.await("conversation", () -> !listener.of("onConversationInformation").isEmpty());
            String converId = GlobalUtilFactory.getGlobalUtil().converId;
            JSONObject card = new JSONObject().put("converid", converId).put("msgtype", 15).put("sys", 0)
                    .put("params", new JSONObject().put("xn_siteid", "x").put("goods", "p100").put("note", "ü&?").put("xn_waiterid", "x"));
            for (String id : new String[]{"card-1", "card-2"}) {
                alice.publish(core().getNtid(), new JSONObject().put("m", 5003).put("body", new JSONObject(card.toString()).put("messageid", id)).toString(), converId);
            }
            Host.await("cards", () -> listener.of("onReceiveMsg").size() == 2);
            assertTrue(listener.of("onReceiveMsg").get(1).contains("data-key=\\\\\\\"goods\\\\\\\">p100"));
            assertTrue(listener.of("onReceiveMsg").get(1).contains("data-key=\\\\\\\"note\\\\\\\">ü&?"));
            assertTrue(listener.of("onReceiveMsg").get(1).contains("data-key=\\\\\\\"xn_waiterid\\\\\\\">" + Peer.ALICE));
            assertEquals(1, Host.CLOUD.hits("/magicbox/index"));
        } finally {
            alice.close();
        }
    }

    @Test
    public void hyperMediaBridgeAndSpeechWithoutEngine() throws Exception {
        Recorder listener = Host.login(Host.uid("hyper"));
        HyperJavascript bridge = new HyperJavascript();
        bridge.OpenWebUrl("https://shop.example/item");
        bridge.OpenNTalkerPage("leavemsg");
        bridge.OpenNTalkerPage("apprise");
        bridge.OpenNTalkerPage("elsewhere");
        bridge.SendMessage(1, 1, "card text");
        assertEquals("[https://shop.example/item, leavemsg, apprise]", listener.of("getHyperMsg").toString());
        assertEquals("[card text]", listener.of("sendHyperText").toString());

        SttProxy speech = (SttProxy) SttProxy.getInstance();
        speech.init(RuntimeEnvironment.getApplication(), "key", null);
        speech.startListening();
        speech.stopListening();
        speech.cancel();
        speech.notifyNetInvalid();
        speech.setViewListener(null);
        speech.destroy();
        assertFalse(speech.isListening());
        assertNull(SttProxy.kernal());
    }

    @Test
    public void helpers() throws Exception {
        Host.initialised();
        GlobalUtil util = GlobalUtilFactory.getGlobalUtil();
        assertTrue(util.checkUserid("a.b-c_d@e"));
        assertFalse(util.checkUserid("a b"));
        assertTrue(util.checkAppid("kf_9000"));
        assertFalse(util.checkAppid("kf9000"));
        assertFalse(util.checkAppid("kf_9000!"));
        assertEquals("", util.getUserId("bad id"));
        assertEquals(60, util.getUserId("u123456789012345678901234567890123456789012345678901234567890xyz").length());
        assertEquals(32, util.getUserName("n12345678901234567890123456789012345").length());
        String machine = util.getMachineId();
        assertEquals(machine, util.getMachineId());

        String sid = util.getTrail_sid();
        assertEquals(sid, util.getTrail_sid());
        java.lang.reflect.Field field = GlobalUtil.class.getDeclaredField("trail_sid");
        field.setAccessible(true);
        field.set(util, String.valueOf(System.currentTimeMillis() - 4 * 60 * 60 * 1000 - 1000));
        assertNotEquals(field.get(util), util.getTrail_sid());

        assertTrue(MsgUtils.getMsgId().startsWith("as"));
        String first = MsgUtils.getMsgId();
        assertTrue(Long.parseLong(MsgUtils.getMsgId().substring(2)) > Long.parseLong(first.substring(2)));
        util.clientType = 1;
        assertTrue(MsgUtils.getMsgId().startsWith("aa"));
        util.serverTime_correct = -100000;
        assertTrue(Math.abs(System.currentTimeMillis() - 100000 - MsgUtils.getMsgTime()) < 1000);
    }
}
