/*
 * Drives SDKCoreManager as a logged-in agent against the backend Host.CLOUD, while Peer MQTT
 * clients exchange numbered frames with it. Each test gets a fresh context, inits and logs in the
 * core, then acts through core calls or peer sends. It checks three sinks: frames a peer awaits by
 * type, raw strings caught by Waiter, and callbacks recorded by Recorder. Conditions are waited on
 * through Host.await and Host.awaitIdle. After each test every peer is closed and the core is
 * destroyed, and the hook waits until the backend reports the agent offline.
 */
package cn.xiaoneng;

import android.app.Application;
import android.content.Context;

import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.conversation.send.NConversationAssociate;
import cn.xiaoneng.conversation.send.RemoteSummaryConversation;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.io.NWaiterListener;
import cn.xiaoneng.utils.ANRService;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent side (client type 1) of the core: SDKCoreManager plays the agent alice, plain MQTT
 * clients play the visitor and the other agent.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentCoreTest {

    /** the agent app's waiter listener */
    static class Waiter implements NWaiterListener {
        /**
         * Copy-on-write lists are used because SDK threads add to them while the test thread
         * polls.
         */
        final List<String> messages = new CopyOnWriteArrayList<String>();
        final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();

        @Override
        public void onReceiveMsg(String infoStr) {
            messages.add(infoStr);
        }

        @Override
        public void onIMConnectStatus(int status) {
            statuses.add(status);
        }

        /**
         * These are plain substring checks for "m":<type> and the text. An empty text matches any
         * frame of that type, which the check after removal relies on, and a short type also
         * matches longer types that begin with its digits.
         */
        boolean has(int m, String text) {
            for (String message : messages) if (message.contains("\"m\":" + m) && message.contains(text)) return true;
            return false;
        }
    }

    private final List<Peer> peers = new ArrayList<Peer>();
    private SDKCoreManager core;
    private String agent;
    private Waiter waiter;
    private Recorder listener;

    @After
    public void closePeersAndAgent() throws Exception {
        // Peers are closed first, then the core. When an agent was logged in, the hook waits until
        // the backend sees it offline, so the next test does not find it still connected.
        for (Peer peer : peers) peer.close();
        SDKCoreManager.getInstance().destroyNSDK();
        if (agent != null) Host.await("agent gone", () -> !Host.CLOUD.chat().isConnected(agent));
    }

    private Peer peer(String ntid) throws Exception {
        // Registered so the @After hook closes it.
        Peer peer = new Peer(ntid);
        peers.add(peer);
        return peer;
    }

    /** init4app with both listeners */
    private Context initialised() throws Exception {
        Context app = Host.fresh();
        core = SDKCoreManager.getInstance();
        core.init4app(app, Host.config());
        Host.awaitIdle();
        waiter = new Waiter();
        listener = new Recorder();
        core.setWaiterListener(waiter);
        core.setNSDKCoreListener(listener);
        return app;
    }

    /** login4app as that agent; waits for a new IM connection */
    private void login4app(String ntid) throws Exception {
        // The index of the latest 10 before logging in, or -1 if there is none; only a 10 appended
        // later ends the wait. Example: statuses [10, 20] give 0, and the wait ends once a new 10
        // lands at index 2 or beyond.
        int connections = waiter.statuses.lastIndexOf(10);
        agent = ntid;
        core.login4app(ntid, ntid, "app-token");
        Host.await("IM connection", () -> waiter.statuses.lastIndexOf(10) > connections);
        Host.awaitIdle();
    }

    /** init4app and login4app as alice, with both listeners; waits for the IM connection */
    private Context agent() throws Exception {
        Context app = initialised();
        login4app(Peer.ALICE);
        return app;
    }

    /** a visitor of the site, played by a plain MQTT client */
    private Peer visitor() throws Exception {
        // A new id on each call, with the site's visitor prefix and a unique suffix from Host.uid.
        return peer("kf_9000_ISME9754_" + Host.uid("v"));
    }

    /** the agent goes online and a visitor's new conversation is handed to it; returns its id */
    private String assigned(Peer visitor) throws Exception {
        // Checked on both sides: the visitor's 5001 must name this agent as waiter, and the
        // agent's listener must report the same converid.
        core.changeUserStatus(1);
        visitor.send(3003, new JSONObject().put("templateid", Host.TEMPLATE).put("type", 1));
        JSONObject information = visitor.await(5001);
        assertEquals(core.getNtid(), information.getJSONObject("waiter").getString("userid"));
        String converId = information.getString("converid");
        Host.await("assigned", () -> listener.has("onConversationInformation", converId));
        return converId;
    }

    /** a visitor queued while no agent is online */
    private void waitingVisitor(Peer visitor) throws Exception {
        visitor.send(3003, new JSONObject().put("templateid", Host.TEMPLATE).put("type", 1));
        // With nobody online, the visitor's answer is frame 5010 rather than 5001.
        visitor.await(5010);
    }

    @Test
    public void init4appUsesTheKfGateAndStartsTheWatchdog() throws Exception {
        Application app = (Application) Host.fresh();
        core = SDKCoreManager.getInstance();
        // A null context and then a null config must both start no service.
        core.init4app(null, Host.config());
        core.init4app(app, null);
        assertNull(shadowOf(app).getNextStartedService());

        // Counted before the valid init, so the later wait proves that this call fetched the
        // visitor sources itself.
        int sources = Host.CLOUD.hits("/enterprises/configs/source");
        core.init4app(app, Host.config());
        // Besides setting clientType and initSuccess to 1, the valid init starts ANRService,
        // queries the kf gate for the site, and sets kf_server to the backend's base URL.
        assertEquals(1, GlobalUtilFactory.getGlobalUtil().clientType);
        assertEquals(1, GlobalUtilFactory.getGlobalUtil().initSuccess);
        assertEquals(ANRService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Host.await("visitor sources", () -> Host.CLOUD.hits("/enterprises/configs/source") > sources);
        assertTrue(Host.CLOUD.hits("/api/gate/kf/" + Host.SITE) > 0);
        assertEquals(Host.CLOUD.baseUrl(), core.getFlashServer().get("kf_server"));
    }

    @Test
    public void login4appSavesTheAccountAndConnectsWithIt() throws Exception {
        Context app = Host.fresh();
        core = SDKCoreManager.getInstance();
        core.init4app(app, Host.config());
        Host.awaitIdle();
        // With the network off, an empty id stores nothing. A valid login stores the account as
        // JSON whose ntid is alice, but it opens no database yet.
        Host.network(false);
        core.login4app("", "alice", "t");
        assertEquals("", new NtConfigDbHelper(ConfigDBKeyName.app).getString("app"));
        core.login4app(Peer.ALICE, "alice", "app-token");
        assertEquals(Peer.ALICE, new JSONObject(new NtConfigDbHelper(ConfigDBKeyName.app).getString("app")).getString("ntid"));
        assertNull(NDbManger.getInstance().getNDBHelper());

        // After a real login the table is named after the ntid with its underscores dropped:
        // kf_1_a would give vistorkf1a.
        agent();
        assertEquals(Peer.ALICE, core.getNtid());
        assertEquals("app-token", core.getToken());
        assertEquals("vistor" + Peer.ALICE.replace("_", ""), NDbManger.getInstance().getTableName());
        Peer bob = peer(Peer.BOB);
        // bob's own 2001 request gets a 5008 reply, before getUser delivers alice's information to
        // the listener.
        bob.send(2001, new JSONObject());
        bob.await(5008);
        core.getUser();
        Host.await("own user", () -> listener.has("onUserInformation", Peer.ALICE));
    }

    @Test
    public void waiterListenerGetsRawMessagesUntilRemoved() throws Exception {
        // The waiter gets getUser's reply as a raw 5008 frame. Once removed, it gets no 5000 frame
        // from getUserConversation, while Recorder still does.
        agent();
        core.getUser();
        Host.await("raw user information", () -> waiter.has(5008, Peer.ALICE));
        core.removerWaiterListener();
        core.getUserConversation(Host.SITE);
        Host.await("listener still served", () -> listener.has("onConversationList", "conversations"));
        assertFalse(waiter.has(5000, ""));
        core.logout();
        // After 300 ms the list still holds only the 10 from login, so logout's status never
        // reached the removed waiter.
        Thread.sleep(300);
        assertEquals(1, waiter.statuses.size());
    }

    @Test
    public void goingOnlineHandsOverWaitingConversations() throws Exception {
        Peer visitor = visitor();
        // The visitor queues before alice logs in. Going online then hands her that conversation
        // and also pushes group lists, group members with status 1, and a 6000 frame naming g_all.
        waitingVisitor(visitor);
        agent();
        core.changeUserStatus(1);
        String converId = visitor.await(5001, Peer.ALICE).getString("converid");
        Host.await("handed over", () -> listener.has("onConversationInformation", converId));
        Host.await("groups", () -> listener.has("onGetGroupListResult", "g_sales"));
        Host.await("users", () -> listener.has("onGetGroupUsersResult", "\"status\":1"));
        assertTrue(waiter.has(6000, "g_all"));
    }

    @Test
    public void pendingListJoinAndMessages() throws Exception {
        agent();
        Peer visitor = visitor();
        waitingVisitor(visitor);
        // Each listed entry carries a visitor and a converid; the loop keeps the converid of this
        // test's visitor.
        core.getPendingConversationList(100, 1);
        Host.await("pending", () -> listener.has("onConversationCooperateResult", visitor.ntid));
        String converId = "";
        JSONArray pending = new JSONObject(listener.of("onConversationCooperateResult").get(0)).getJSONObject("body").getJSONArray("conversations");
        for (int i = 0; i < pending.length(); i++) {
            if (pending.getJSONObject(i).getString("visitor").equals(visitor.ntid)) converId = pending.getJSONObject(i).getString("converid");
        }
        // Joining shows up on the visitor's side twice: a 5001 naming alice as waiter and a 5006
        // with alice as a member of type 1.
        core.joinConversation(converId, 0);
        assertEquals(Peer.ALICE, visitor.await(5001, converId).getJSONObject("waiter").getString("userid"));
        JSONObject member = visitor.await(5006).getJSONObject("member");
        assertEquals(Peer.ALICE, member.getString("userid"));
        assertEquals(1, member.getInt("type"));
        String joined = converId;
        Host.await("conversation", () -> GlobalUtilFactory.getGlobalUtil().converId.equals(joined));

        // an agent's conversation is not left for idling: only a visitor's own sends keep one fresh
        GlobalUtilFactory.getGlobalUtil().conversationTimeout = 1000;
        JSONObject from = new JSONObject().put("userid", visitor.ntid).put("type", 2);
        visitor.send(3006, new JSONObject().put("converid", converId).put("messageid", "v-1").put("message", "where is my order")
                .put("msgtype", 11).put("sys", 0).put("fromuser", from));
        Host.await("visitor message", () -> listener.has("onReceiveMsg", "where is my order"));
        assertTrue(waiter.has(5003, "where is my order"));
        // 3000 ms is three times the 1000 ms timeout just set, yet the agent's send below still
        // reaches the visitor and is acknowledged by onSendStatus for a-1.
        Thread.sleep(3000);
        core.sendMsg(11, new JSONObject().put("message", "on its way").put("createTime", System.currentTimeMillis()).toString(), 1, "a-1", converId, core.getNtid());
        assertEquals("on its way", visitor.await(5003).getString("message"));
        Host.await("ack", () -> listener.has("onSendStatus", "a-1"));
        // The visitor's 3008 ends the conversation, and the agent receives
        // onConversationTerminated.
        visitor.send(3008, new JSONObject().put("converid", converId));
        Host.await("visitor gone", () -> listener.has("onConversationTerminated", joined));
    }

    @Test
    public void enterLeaveAndExitGoToTheConversationNamed() throws Exception {
        agent();
        Peer first = visitor();
        // With two assigned conversations the second becomes current, yet leave, enter and exit
        // act on the first. Its visitor sees chatstatus 0, 1, then 0 in 5006 frames, and entering
        // also raises a second onConversationInformation for it.
        String firstId = assigned(first);
        String secondId = assigned(visitor());
        Host.await("second is current", () -> GlobalUtilFactory.getGlobalUtil().converId.equals(secondId));
        core.leaveConversation(firstId);
        assertEquals(0, first.await(5006).getJSONObject("member").getInt("chatstatus"));
        core.enterConversation(firstId);
        assertEquals(1, first.await(5006).getJSONObject("member").getInt("chatstatus"));
        Host.await("entered", () -> listener.of("onConversationInformation").stream().filter(i -> i.contains(firstId)).count() == 2);
        core.exitConversation(firstId);
        assertEquals(0, first.await(5006).getJSONObject("member").getInt("chatstatus"));
    }

    @Test
    public void agentsLogInAgainAndInTurn() throws Exception {
        initialised();
        // carol logs in twice in a row, then dave. Each round needs a new connection, a
        // handed-over conversation and a delivered message, with a unique message id taken from
        // nanoTime.
        for (String agent : new String[]{"kf_9000_ISME9754_T2D_carol", "kf_9000_ISME9754_T2D_carol", "kf_9000_ISME9754_T2D_dave"}) {
            login4app(agent);
            assertEquals(agent, core.getNtid());
            Peer visitor = visitor();
            String converId = assigned(visitor);
            core.sendMsg(11, new JSONObject().put("message", "hello from " + agent).put("createTime", System.currentTimeMillis()).toString(), 1, "r-" + System.nanoTime(), converId, core.getNtid());
            assertEquals("hello from " + agent, visitor.await(5003).getString("message"));
            core.logout();
        }
    }

    @Test
    public void evaluationAndSummaryShowInHistory() throws Exception {
        agent();
        Peer visitor = visitor();
        String converId = assigned(visitor);
        // The invitation reaches the visitor as 5031. The visitor's 3204 reply with a remark and
        // one item choice, and the agent's summary, must both show up in the agent's history.
        core.sendInviteEvaluationConverstion(converId);
        assertEquals(converId, visitor.await(5031).getString("converid"));
        visitor.send(3204, new JSONObject().put("converid", converId).put("type", 1).put("remark", "great")
                .put("evaluation", new org.json.JSONArray().put(new JSONObject().put("itemid", "i_service").put("optionid", "o_good"))));
        core.sendSummary(converId, new RemoteSummaryConversation.NtSummary("s_price", "asked the price"));
        Thread.sleep(300);
        core.getUserHistoryConversions(500, 1, "agent");
        Host.await("history", () -> listener.has("onUserHistoryConversations", "asked the price"));
        String history = listener.of("onUserHistoryConversations").get(0);
        assertTrue(history.contains("\"remark\":\"great\""));
    }

    @Test
    public void cooperationBothWays() throws Exception {
        agent();
        Peer visitor = visitor();
        String converId = assigned(visitor);
        Peer bob = peer(Peer.BOB);

        // Alice asks bob first: he gets 5020 with the task id and himself as target. Accepting
        // with 3102 gives alice a result, and bob receives 5001 for the conversation.
        core.sendConversationAssociate(converId, "task-1", "visitor", 1, "please help", new NConversationAssociate.NCooperateTargets(Peer.BOB, 1));
        JSONObject asked = bob.await(5020);
        assertEquals("task-1", asked.getString("taskid"));
        assertEquals(Peer.BOB, asked.getJSONArray("targets").getJSONObject(0).getString("targetid"));
        bob.send(3102, new JSONObject().put("converid", converId).put("taskid", "task-1").put("operation", 1).put("cooptype", 1));
        Host.await("result", () -> listener.has("onConversationCooperateResult", "task-1"));
        assertEquals(converId, bob.await(5001).getString("converid"));

        // Then bob asks alice; both the cooperate-result call and the associate-result call reach
        // him as 5021 carrying the given description.
        bob.send(3101, new JSONObject().put("converid", converId).put("taskid", "task-2").put("cooptype", 2)
                .put("targets", new org.json.JSONArray().put(new JSONObject().put("targetid", Peer.ALICE).put("type", 1))));
        Host.await("asked", () -> listener.has("onConversationCooperate", "task-2"));
        core.sendConversationCooperateResult(converId, 2, "task-2", 2, "busy");
        assertEquals("busy", bob.await(5021).getString("description"));
        core.sendConversationAssociateResult(converId, 2, "task-2", 2, "still busy");
        assertEquals("still busy", bob.await(5021).getString("description"));
    }

    @Test
    public void templatesUserAndConversationsAsAgent() throws Exception {
        agent();
        List<List<TemplateIdInfo>> got = new CopyOnWriteArrayList<List<TemplateIdInfo>>();
        // The method reference collects each callback's list; the first entry must be the site's
        // template.
        core.getTemplateInfoList(got::add);
        Host.await("templates", () -> !got.isEmpty());
        assertEquals(Host.TEMPLATE, got.get(0).get(0).templateid);
        Peer visitor = visitor();
        String converId = assigned(visitor);
        core.getUser();
        // Once a conversation is assigned, getUser reports status 1 and type 1, and the site's
        // conversation list includes that conversation.
        Host.await("user", () -> listener.has("onUserInformation", "\"status\":1,\"type\":1"));
        core.getUserConversation(Host.SITE);
        Host.await("conversations", () -> listener.has("onConversationList", converId));
    }
}
