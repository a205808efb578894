package cn.xiaoneng;

import android.content.Context;

import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The example: a visitor chats through the core against the stand-in cloud, and every callback the
 * listener receives is printed. No agent is online at first, so the chat is queued and the messages
 * are held; then an agent (a plain MQTT client) comes online, takes the chat and receives them. Run with (see README): mvn -q -B install -DskipTests && mvn -q -B -f 002_xiaoneng test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void visitorChats() throws Exception {
        Context app = Host.fresh();
        SDKCoreManager core = SDKCoreManager.getInstance();
        Host.Result init = new Host.Result();
        core.init(app, Host.config(), init);
        Host.await("init", () -> init.code != null);
        GlobalUtilFactory.getGlobalUtil().templateId = Host.TEMPLATE;
        Recorder listener = new Recorder(true);
        core.setNSDKCoreListener(listener);

        Host.Result login = new Host.Result();
        core.login("reader01", "Reader", login);
        Host.await("IM connection", () -> listener.has("onIMStatus", "10"));
        // Lets the tasks queued by login finish before the chat starts, so startChat does not race
        // them.
        Host.awaitIdle();
        core.startChat();
        Host.await("queue information", () -> !listener.of("onQueueInformation").isEmpty());

        String[] ids = {"example-1", "example-2"};
        for (int i = 0; i < ids.length; i++) {
            String text = new JSONObject().put("message", "hello " + (i + 1)).put("createTime", System.currentTimeMillis()).toString();
            // These go out while no agent is online, so the core holds them rather than delivering
            // them.
            core.sendMsg(11, text, 1, ids[i], GlobalUtilFactory.getGlobalUtil().converId, core.getNtid());
        }
        Peer agent = Peer.online(Peer.ALICE);
        // Waits until both ids have a send status before reading anything on the agent's side.
        Host.await("both send statuses", () -> listener.of("onSendStatus").containsAll(java.util.Arrays.asList(ids)));
        // One wait per sent id, so a missing message ends the test in a timeout.
        for (int i = 0; i < ids.length; i++) System.out.println("agent received: " + agent.await(5003));
        agent.close();

        // Stored messages are read only after the worker has gone idle, since saving runs there.
        Host.awaitIdle();
        List<JSONObject> history = NDbManger.getInstance().getNDBHelper().selectMsg(Host.TEMPLATE, 10, false, 0);
        for (JSONObject msg : history) System.out.println("stored: " + msg);
        // Exactly two are expected, so the template must start each run with no stored history.
        assertEquals(2, history.size());
        core.logout();
    }
}
