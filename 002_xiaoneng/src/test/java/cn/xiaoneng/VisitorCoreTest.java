/*
 * Drives the SDKCoreManager singleton as a visitor through Host helpers, while Peer clients on the
 * same broker act as agents. Each test builds its state with visitor() or chatting(), then acts on
 * the core and checks three things: the Recorder's events, GlobalUtil fields and the local message
 * database, and the requests the cloud logged through Host.CLOUD.chat().received(). Agents made
 * through agent() are closed after every test. Several tests park a task on the shared
 * NtThreadPools worker behind a latch, so the core's queued work waits until the test has set up
 * the case it wants.
 */
package cn.xiaoneng;

import android.content.Context;

import cn.xiaoneng.conversation.send.RemoteEvaluationConversion;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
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
 * A visitor (client type 2) driving SDKCoreManager against the stand-in cloud; agents are played by
 * plain MQTT clients.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorCoreTest {

    /**
     * Every agent from agent() is added here so that closeAgents() can disconnect it after the
     * test.
     */
    private final List<Peer> agents = new ArrayList<Peer>();
    /**
     * Set by chatting(), or by a test that brings the agent online later.
     */
    private Peer alice;
    private SDKCoreManager core;
    private Context app;

    @After
    public void closeAgents() throws Exception {
        // JUnit runs this after every test, failing ones included, so no agent stays connected
        // into the next test.
        for (Peer agent : agents) agent.close();
    }

    /** an agent gone online, closed after the test */
    private Peer agent(String ntid) throws Exception {
        // Peer.online returns only after the 6001 reply to its status request, so the agent counts
        // as online before any visitor asks for a chat.
        Peer agent = Peer.online(ntid);
        agents.add(agent);
        return agent;
    }

    /** init, the template, a listener and a login; waits for the IM connection */
    private Recorder visitor(String uid) throws Exception {
        Recorder listener = Host.login(uid);
        app = RuntimeEnvironment.getApplication();
        // The singleton is read after Host.login, so the field holds the instance that login set
        // up.
        core = SDKCoreManager.getInstance();
        return listener;
    }

    /** alice online, then a visitor who starts a chat, which she takes; waits for the conversation information */
    private Recorder chatting(String uid) throws Exception {
        // Alice must be online before startChat; with no agent the chat is queued instead, as the
        // queued-chat test shows.
        alice = agent(Peer.ALICE);
        Recorder listener = visitor(uid);
        core.startChat();
        Host.await("conversation information", () -> !listener.of("onConversationInformation").isEmpty());
        return listener;
    }

    /**
     * The flag is read by reflection, since the core offers no getter for it.
     */
    private boolean available() throws Exception {
        Field field = SDKCoreManager.class.getDeclaredField("isConversationAvailable");
        field.setAccessible(true);
        return field.getBoolean(core);
    }

    private static String text(String message) throws Exception {
        // The message body carries the text and the current time in milliseconds.
        return new JSONObject().put("message", message).put("createTime", System.currentTimeMillis()).toString();
    }

    @Test
    public void initRejectsBadConfigAndLogsAStoredUserBackIn() throws Exception {
        app = Host.fresh();
        core = SDKCoreManager.getInstance();
        Host.Result bad = new Host.Result();
        GlobalConfig noSite = Host.config();
        noSite.siteId = "";
        // An empty site id is refused with 203, both as the return value and through the result
        // callback.
        assertEquals(203, core.init(app, noSite, bad));
        assertEquals(Integer.valueOf(203), bad.code);

        String uid = Host.uid("back");
        Recorder first = visitor(uid);
        String ntid = core.getNtid();
        // With the login flag set, a fresh core after init logs the stored user back in by itself:
        // a new listener sees 10, the ntid is unchanged and the flag reads false afterwards.
        core.setLoginFlag(true);
        core.destroyNSDK();

        core = SDKCoreManager.getInstance();
        Recorder again = new Recorder();
        core.setNSDKCoreListener(again);
        Host.Result init = new Host.Result();
        core.init(app, Host.config(), init);
        Host.await("login again", () -> again.has("onIMStatus", "10"));
        assertEquals(Integer.valueOf(1), init.code);
        assertEquals(ntid, core.getNtid());
        assertFalse(core.getLoginFlag());

        // Destroyed again without the flag, the next init only finishes; the 300 ms pause leaves
        // time for any late IM status, and none may arrive.
        core.destroyNSDK();
        core = SDKCoreManager.getInstance();
        Recorder plain = new Recorder();
        core.setNSDKCoreListener(plain);
        Host.Result init2 = new Host.Result();
        core.init(app, Host.config(), init2);
        Host.await("init", () -> init2.code != null);
        Thread.sleep(300);
        assertTrue(plain.of("onIMStatus").isEmpty());
        assertTrue(first.has("onIMStatus", "10"));
    }

    @Test
    public void loginGetsAccountAndConnects() throws Exception {
        // An empty uid logs in a guest whose ntid starts with the site and "_ISME9754_". The
        // database table name is "waiter" plus the ntid without underscores, so an ntid
        // "S_ISME9754_g" gives "waiterSISME9754g".
        Recorder guest = visitor("");
        String guestNtid = core.getNtid();
        assertTrue(guestNtid.startsWith(Host.SITE + "_ISME9754_"));
        assertEquals(32, core.getToken().length());
        assertEquals("waiter" + guestNtid.replace("_", ""), NDbManger.getInstance().getTableName());
        assertEquals(1, guest.of("onIMStatus").stream().filter("10"::equals).count());

        String uid = Host.uid("named");
        visitor(uid);
        assertEquals(Host.SITE + "_ISME9754_" + uid, core.getNtid());
        assertEquals("Name " + uid, core.getUserName());

        // restarted, the same user is logged in while the network drops: the saved ntid is kept
        Host.initialised();
        core = SDKCoreManager.getInstance();
        // The latch holds the worker, so login's work runs only after the network is switched off;
        // the account request then fails, and the saved ntid must survive it.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        cn.xiaoneng.http.NtThreadPools.getInstance().getThread().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        Recorder restarted = new Recorder();
        core.setNSDKCoreListener(restarted);
        core.login(uid, "Name " + uid, null);
        Host.network(false);
        hold.countDown();
        Host.awaitIdle();
        assertEquals(Host.SITE + "_ISME9754_" + uid, core.getNtid());
        // With the network back, the same user's IM connection comes up.
        Host.network(true);
        Host.await("IM connection", () -> restarted.has("onIMStatus", "10"));
        Host.awaitIdle();

        Host.network(false);
        Host.Result offline = new Host.Result();
        // Offline, login returns 0 at once and reports the same 0 through its result.
        assertEquals(0, core.login("x", "x", offline));
        assertEquals(Integer.valueOf(0), offline.code);
    }

    @Test
    public void loginFailsWithoutAToken() throws Exception {
        app = Host.initialised();
        core = SDKCoreManager.getInstance();
        // The account URL is pointed at a path the server does not serve, so no token comes back.
        // The callback gets 12002, initSuccess stays 0 and successed() is never called.
        core.getFlashServer().put("httpServer_acount", Host.CLOUD.baseUrl() + "/nowhere");
        List<Integer> codes = new ArrayList<Integer>();
        core.login(Host.uid("tok"), "t", new cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback() {
            public void successed() { codes.add(1); }
            public void failed(int code) { codes.add(code); }
        });
        Host.await("failure", () -> codes.contains(12002));
        assertEquals(0, GlobalUtilFactory.getGlobalUtil().initSuccess);
        assertFalse(codes.contains(1));
    }

    @Test
    public void logoutClosesImAndLogsGuestIn() throws Exception {
        String uid = Host.uid("out");
        Recorder listener = visitor(uid);
        String named = core.getNtid();
        assertEquals(0, core.logout());
        // The wait ends once a 10 follows the first 20, which is the guest connecting after the
        // named user's IM was closed.
        Host.await("guest connection", () -> listener.of("onIMStatus").lastIndexOf("10") > listener.of("onIMStatus").indexOf("20"));
        // a 30 may stand between when the stand-in broker drops the new connection (README)
        assertEquals("[10, 20, 10]", listener.of("onIMStatus").stream().filter(status -> !status.equals("30")).collect(Collectors.toList()).toString());
        assertNotEquals(named, core.getNtid());
        // After logout the user id becomes the machine id.
        assertEquals(GlobalUtilFactory.getGlobalUtil().getMachineId(), core.getUserId());
    }

    @Test
    public void startChatSetsConversationAndRedeliversIt() throws Exception {
        Recorder listener = chatting(Host.uid("start"));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // The first conversation event is a JSON object whose body carries the converid that the
        // core also keeps in GlobalUtil and its conversation map.
        JSONObject info = new JSONObject(listener.of("onConversationInformation").get(0)).getJSONObject("body");
        assertEquals(info.getString("converid"), globalUtil.converId);
        assertTrue(globalUtil.converId.startsWith(Host.TEMPLATE + "_"));
        assertTrue(globalUtil.coversationMap.containsKey(globalUtil.converId));

        // A second startChat during a live conversation repeats the same event before it returns,
        // which is why there is no wait before the checks.
        core.startChat();
        assertEquals(2, listener.of("onConversationInformation").size());
        assertEquals(listener.of("onConversationInformation").get(0), listener.of("onConversationInformation").get(1));
    }

    @Test
    public void sendMsgIsPublishedAcknowledgedAndStored() throws Exception {
        Recorder listener = chatting(Host.uid("send"));
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        // Sending only after alice's 5001 for this conversation means she is already in it when
        // the 5003 arrives.
        alice.await(5001, converId);
        core.sendMsg(11, text("one"), 1, "m-one", converId, core.getNtid());
        Host.await("status", () -> listener.has("onSendStatus", "m-one"));
        assertEquals("one", alice.await(5003).getString("message"));
        Host.awaitIdle();
        // The sent message is stored once, tagged with alice as its agent.
        List<JSONObject> stored = NDbManger.getInstance().getNDBHelper().selectMsg(Host.TEMPLATE, 10, false, 0);
        assertEquals(1, stored.size());
        assertEquals(Peer.ALICE, stored.get(0).getString("waiterId"));

        // saveMsg only stores: a second row appears, but no send status is ever reported for it.
        core.saveMsg(11, text("kept"), 1, "m-kept");
        Host.await("saved", () -> NDbManger.getInstance().getNDBHelper().selectMsg(Host.TEMPLATE, 10, false, 0).size() == 2);
        assertFalse(listener.has("onSendStatus", "m-kept"));
    }

    @Test
    public void sendMsgQueuesWhileUnavailableAndFlushesOnNextConversation() throws Exception {
        Recorder listener = chatting(Host.uid("queue"));
        String oldId = GlobalUtilFactory.getGlobalUtil().converId;
        core.exitConversation(oldId);
        Host.await("left", () -> !available());
        // The pause lets the core's limit of one agent request per second pass, so the next send
        // may start a new chat.
        Thread.sleep(1100);
        // both sends wait on the worker, so the second comes before any answer to the first one's chat request
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        cn.xiaoneng.http.NtThreadPools.getInstance().getThread().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The same message id is sent twice while no conversation is available; only one send
        // status may follow.
        core.sendMsg(11, text("later"), 1, "m-later", oldId, core.getNtid());
        core.sendMsg(11, text("later"), 1, "m-later", oldId, core.getNtid());
        hold.countDown();
        Host.await("flushed", () -> listener.has("onSendStatus", "m-later"));
        String newId = GlobalUtilFactory.getGlobalUtil().converId;
        assertNotEquals(oldId, newId);
        Thread.sleep(300);
        assertEquals(1, listener.of("onSendStatus").size());
        // The last logged request holding m-later is taken, and its body must name the new
        // conversation rather than the one that was left.
        JSONObject stored = new JSONObject(Host.CLOUD.chat().received().stream().filter(r -> r.contains("m-later")).reduce((a, b) -> b).get());
        assertEquals(newId, new JSONObject(stored.getString("content")).getJSONObject("body").getString("converid"));
    }

    @Test
    public void sendsGivenAtOnceWhileUnavailableGoOnceEachInOrderToTheNextConversation() throws Exception {
        Recorder listener = chatting(Host.uid("burst"));
        String oldId = GlobalUtilFactory.getGlobalUtil().converId;
        alice.await(5001, oldId);
        core.exitConversation(oldId);
        Host.await("left", () -> !available());
        Thread.sleep(1100);
        String[] ids = {"burst-n1", "burst-n2", "burst-n3"};
        // Three distinct messages sent while unavailable must each be acknowledged, reach alice in
        // order under the new converid and appear exactly once in the cloud's log.
        for (String id : ids) core.sendMsg(11, text(id), 1, id, oldId, core.getNtid());
        Host.await("acknowledged", () -> listener.of("onSendStatus").size() == 3);
        String newId = GlobalUtilFactory.getGlobalUtil().converId;
        assertNotEquals(oldId, newId);
        for (String id : ids) {
            JSONObject sent = alice.await(5003);
            assertEquals(id, sent.getString("message"));
            assertEquals(newId, sent.getString("converid"));
            assertTrue(listener.has("onSendStatus", id));
        }
        Thread.sleep(300);
        for (String id : ids) assertEquals(1, Host.CLOUD.chat().received().stream().filter(r -> r.contains(id)).count());
    }

    @Test
    public void sendsKeepTheirOrderAlsoWhileImIsClosed() throws Exception {
        Recorder listener = chatting(Host.uid("order"));
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        alice.await(5001, converId);
        for (String id : new String[]{"s1", "s2", "s3", "s4"}) core.sendMsg(11, text(id), 1, id, converId, core.getNtid());
        for (String id : new String[]{"s1", "s2", "s3", "s4"}) assertEquals(id, alice.await(5003).getString("message"));

        Thread.sleep(1100); // the core asks for an agent at most once a second
        // The IM client under the core is closed directly, so the following sends have to reopen
        // it.
        cn.xiaoneng.network.NIMClient.getInstance().disconnect();
        Host.await("closed", () -> listener.has("onIMStatus", "20"));
        // Only statuses recorded after this point are counted below.
        int statuses = listener.of("onIMStatus").size();
        for (String id : new String[]{"c1", "c2", "c3"}) core.sendMsg(11, text(id), 1, id, converId, core.getNtid());
        for (String id : new String[]{"c1", "c2", "c3"}) assertEquals(id, alice.await(5003).getString("message"));
        Thread.sleep(1000);
        // the three sends share one reconnect (a dropped connection, 30, brings its own)
        List<String> all = listener.of("onIMStatus");
        List<String> after = all.subList(statuses, all.size());
        // The number of 10s minus the number of 30s must be 1: after = [10] gives 1 - 0, and [30,
        // 10, 10] gives 2 - 1.
        assertEquals(1, after.stream().filter("10"::equals).count() - after.stream().filter("30"::equals).count());
    }

    @Test
    public void queuedChatCanBeLeftAndHoldsMessagesUntilAnAgentTakesIt() throws Exception {
        Recorder listener = visitor(Host.uid("queued"));
        // With no agent online the chat is queued; exitQueue(1) reports position 0, and the second
        // startChat brings a third queue event.
        core.startChat();
        Host.await("queued", () -> listener.has("onQueueInformation", "\"position\""));
        core.exitQueue(1);
        Host.await("queue left", () -> listener.has("onQueueInformation", "\"position\":0"));
        Thread.sleep(1100);
        core.startChat();
        Host.await("queued again", () -> listener.of("onQueueInformation").size() == 3);
        // Messages with an empty converid are held while queued: the conversation stays
        // unavailable and no conversation event arrives.
        core.sendMsg(11, text("held 1"), 1, "held-1", "", core.getNtid());
        core.sendMsg(11, text("held 2"), 1, "held-2", "", core.getNtid());
        Host.awaitIdle();
        assertFalse(available());
        assertTrue(listener.of("onConversationInformation").isEmpty());

        // Once alice comes online she takes the queued chat, and the held messages reach her in
        // the order they were sent.
        alice = agent(Peer.ALICE);
        Host.await("taken", () -> listener.has("onConversationInformation", Peer.ALICE));
        assertEquals("held 1", alice.await(5003).getString("message"));
        assertEquals("held 2", alice.await(5003).getString("message"));
    }

    @Test
    public void noticesReachTheirCallbacks() throws Exception {
        Recorder listener = chatting(Host.uid("notices"));
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        alice.await(5001, converId);
        JSONObject from = new JSONObject().put("userid", Peer.ALICE).put("type", 1);
        // Two messages arrive, one with sys 0 and one with sys 1; both reach onReceiveMsg, but
        // only the sys 0 one, a-1, is stored.
        alice.send(3006, new JSONObject().put("converid", converId).put("messageid", "a-1").put("message", "hi there")
                .put("msgtype", 11).put("sys", 0).put("fromuser", from));
        alice.send(3006, new JSONObject().put("converid", converId).put("messageid", "a-sys").put("message", "joined")
                .put("msgtype", 11).put("sys", 1).put("fromuser", from));
        Host.await("two messages", () -> listener.of("onReceiveMsg").size() == 2);
        assertTrue(listener.has("onReceiveMsg", "hi there"));
        Thread.sleep(200);
        List<JSONObject> stored = NDbManger.getInstance().getNDBHelper().selectMsg(Host.TEMPLATE, 10, false, 0);
        assertEquals(1, stored.size());
        assertEquals("a-1", stored.get(0).getString("msgId"));

        // 3007 makes the member leave and the conversation unavailable, 3005 brings both back, and
        // the agent's status 2 makes it unavailable again.
        alice.send(3007, new JSONObject().put("converid", converId));
        Host.await("member left", () -> listener.has("onConversationMemberInfo", "\"chatstatus\":0") && !available());
        alice.send(3005, new JSONObject().put("converid", converId));
        Host.await("member back", () -> listener.has("onConversationMemberInfo", "\"chatstatus\":1") && available());
        alice.send(2002, new JSONObject().put("status", 2));
        Host.await("agent busy", () -> listener.has("onUserInformation", "\"status\":2") && !available());

        JSONObject head = new JSONObject().put("m", 3006);
        // A 3006 published straight to the visitor's own topic, rather than through the chat
        // service, is delivered to onReceiveMsg as well.
        alice.publish(core.getNtid(), new JSONObject().put("head", head).put("body", new JSONObject().put("converid", converId)
                .put("messageid", "relayed").put("message", "relayed text").put("msgtype", 11).put("sys", 0).put("fromuser", from)).toString(), converId);
        Host.await("relayed", () -> listener.has("onReceiveMsg", "relayed text"));

        // 3008 then 3203 for this conversation lead to an evaluation invite carrying its converid.
        alice.send(3008, new JSONObject().put("converid", converId));
        alice.send(3203, new JSONObject().put("converid", converId));
        Host.await("invite", () -> listener.has("onInviteConversationEvaluation", converId));
        alice.send(3016, new JSONObject().put("converid", converId).put("message", "typing"));
        Host.await("predict", () -> listener.has("onPredictMessage", "typing"));
        core.exitConversation(converId);
        // Entering an unknown conversation, then an empty one with GlobalUtil's converId cleared,
        // ends in a system message saying there is no conversation.
        core.enterConversation("unknown");
        GlobalUtilFactory.getGlobalUtil().converId = "";
        core.enterConversation("");
        Host.await("system message", () -> listener.has("onSystemMessage", "no conversation"));
    }

    @Test
    public void conversationControlRequestsAreAnswered() throws Exception {
        Recorder listener = chatting(Host.uid("control"));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        String converId = globalUtil.converId;

        core.changeUserStatus(3);
        Host.await("status", () -> listener.has("onUserInformation", "\"status\":3"));

        alice.send(2002, new JSONObject().put("status", 2));
        Host.await("agent busy", () -> !available());
        // With the only agent busy, the switch to a human agent reports back through
        // onRobotSwitchResult; once bob is online, the same request brings him in.
        core.sendRobotSwitchArtificial(converId, core.getNtid(), Host.TEMPLATE);
        Host.await("no agent", () -> listener.has("onRobotSwitchResult", converId));
        Peer bob = agent(Peer.BOB);
        core.sendRobotSwitchArtificial(converId, core.getNtid(), Host.TEMPLATE);
        bob.await(5001, converId);
        Host.await("agent joined", () -> listener.has("onConversationInformation", Peer.BOB));
        Host.await("available", this::available);

        // Leaving twice must send one notice: bob's next 5006 notice must show chatstatus 1 after
        // enterConversation. Notices are taken in arrival order, so a second leave notice would
        // fail that check.
        core.leaveConversation(converId);
        core.leaveConversation(converId);
        assertEquals(new JSONObject().put("member", new JSONObject().put("userid", core.getNtid()).put("username", core.getNtid())
                .put("type", 2).put("chatstatus", 0)).toString(), bob.await(5006).toString());
        core.enterConversation(converId);
        Host.await("entered", () -> listener.of("onConversationInformation").size() >= 3);
        assertEquals(1, bob.await(5006).getJSONObject("member").getInt("chatstatus"));
        // joinConversation makes the conversation available before it returns, and bob gets one
        // more member notice.
        core.joinConversation(converId, 0);
        assertTrue(available());
        bob.await(5006);
        // Exiting twice logs exactly one 3008 request from the visitor.
        core.exitConversation(converId);
        core.exitConversation(converId);
        assertEquals(converId, bob.await(5007).getString("converid"));
        Thread.sleep(300);
        long exits = Host.CLOUD.chat().received().stream().filter(r -> r.contains("3008") && r.contains(core.getNtid())).count();
        assertEquals(1, exits);

        // The chosen evaluation option reaches the cloud and then shows up in the user's history.
        core.sendEvaluation(converId, 1, "fine", new RemoteEvaluationConversion.NtEvaluation("i_service", "o_good", "Good"));
        Host.await("evaluation", () -> Host.CLOUD.chat().received().stream().anyMatch(r -> r.contains("o_good")));
        core.getUserHistoryConversions(10, 1, "cb");
        Host.await("history", () -> listener.has("onUserHistoryConversations", "o_good"));
    }

    @Test
    public void predictMessageOnlyWhileAvailable() throws Exception {
        chatting(Host.uid("typing"));
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        alice.await(5001, converId);
        // While available, typing goes to the agent as 5004 with the text and the converid; after
        // leaving, "unseen" must not reach the cloud within 3.8 s.
        core.predicMsg("draft");
        JSONObject typing = alice.await(5004);
        assertEquals("draft", typing.getString("message"));
        assertEquals(converId, typing.getString("converid"));
        core.leaveConversation(converId);
        alice.await(5006);
        core.predicMsg("unseen");
        Thread.sleep(3800);
        assertEquals(0, Host.CLOUD.chat().received().stream().filter(r -> r.contains("unseen")).count());
    }

    @Test
    public void userQueriesReachTheListener() throws Exception {
        Recorder listener = chatting(Host.uid("query"));
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        core.getUser();
        Host.await("user", () -> listener.has("onUserInformation", core.getNtid()));
        // The open-conversation list for the site includes the current converid, and a history
        // page of size 1 reports a total of 1.
        core.getUserConversation(Host.SITE);
        Host.await("open conversations", () -> listener.has("onConversationList", converId));
        core.getUserHistoryConversions(1, 1, "cb");
        Host.await("history", () -> listener.has("onUserHistoryConversations", "\"total\":1"));
    }

    @Test
    public void removedListenerHearsNothingAndDestroyedCoreStartsAfresh() throws Exception {
        Recorder listener = visitor(Host.uid("gone"));
        int heard = listener.events.size();
        // After removeListener the chat request still goes out, logged as 3003 with the visitor's
        // ntid, but the old listener hears nothing more.
        core.removeListener();
        core.startChat();
        Host.await("chat request", () -> Host.CLOUD.chat().received().stream().anyMatch(r -> r.contains("3003") && r.contains(core.getNtid())));
        Thread.sleep(300);
        assertEquals(heard, listener.events.size());

        SDKCoreManager old = core;
        // Destroying returns 0, the next getInstance gives a new core and the database helper is
        // gone.
        assertEquals(0, core.destroyNSDK());
        assertNotEquals(old, SDKCoreManager.getInstance());
        assertNull(NDbManger.getInstance().getNDBHelper());
        assertEquals(heard, listener.events.size());
    }
}
