/*
 * STAND-IN: the vendor cloud's MQTT chat service, which can't be had here (see shared/CLOUD.md).
 * An embedded Moquette broker carries the traffic; this dispatcher reads each request published to
 * "<siteid>:NDolphin", keeps users, conversations and messages in memory, and answers with notices
 * on the topics named by the users' ntids.
 */
package cn.xiaoneng.stub.cloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatService extends AbstractInterceptHandler {

    /** a conversation: members map ntid to chatstatus (1 present, 0 gone) */
    static class Conversation {
        final String converid;
        final String templateid;
        final String visitor;
        final long createat = System.currentTimeMillis();
        final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        String requestid = "";
        boolean ended;
        JSONObject evaluation = new JSONObject();
        JSONArray summary = new JSONArray();

        Conversation(String converid, String templateid, String visitor) {
            this.converid = converid;
            this.templateid = templateid;
            this.visitor = visitor;
        }

        /** the agent that took the conversation last */
        String agent() {
            String agent = null;
            for (String member : members.keySet()) if (isAgent(member)) agent = member;
            return agent;
        }

        JSONObject summaryJson() {
            return new JSONObject().put("converid", converid).put("templateid", templateid).put("createat", createat)
                    .put("visitor", visitor).put("evaluation", evaluation).put("summary", summary);
        }
    }

    private final JSONObject site;
    private final Server broker = new Server();
    private int port;
    private final Map<String, String> clients = new LinkedHashMap<String, String>();
    private final Map<String, Integer> status = new LinkedHashMap<String, Integer>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, String> tasks = new LinkedHashMap<String, String>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int next = 0;

    ChatService(JSONObject site) {
        this.site = site;
    }

    void start(int mqttPort) throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        if (mqttPort == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                mqttPort = free.getLocalPort();
            }
        }
        props.setProperty("port", String.valueOf(mqttPort));
        props.setProperty("data_path", Files.createTempDirectory("stand-in-mqtt").toString());
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(props), Collections.singletonList(this));
        port = mqttPort;
    }

    void stop() {
        broker.stopServer();
    }

    public int port() {
        return port;
    }

    /** a copy of every request JSON the service has received, in order */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    static boolean isAgent(String ntid) {
        return ntid != null && ntid.contains("_ISME9754_T2D_");
    }

    @Override
    public String getID() {
        return "stand-in-dispatcher";
    }

    @Override
    public synchronized void onConnect(InterceptConnectMessage msg) {
        clients.put(msg.getClientID(), msg.getUsername());
        status.put(msg.getUsername(), isAgent(msg.getUsername()) ? 0 : 1);
    }

    @Override
    public synchronized void onDisconnect(InterceptDisconnectMessage msg) {
        clients.remove(msg.getClientID());
    }

    @Override
    public synchronized void onConnectionLost(InterceptConnectionLostMessage msg) {
        clients.remove(msg.getClientID());
    }

    @Override
    public void onSessionLoopError(Throwable error) {
        error.printStackTrace();
    }

    public synchronized boolean isConnected(String ntid) {
        return clients.containsValue(ntid);
    }

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        if (!msg.getTopicName().endsWith(":NDolphin")) return;
        ByteBuf payload = msg.getPayload();
        byte[] bytes = new byte[payload.readableBytes()];
        payload.getBytes(payload.readerIndex(), bytes);
        dispatch(new String(bytes, StandardCharsets.UTF_8));
    }

    /** records and handles one request; one at a time, so a request seen in received() is handled */
    private synchronized void dispatch(String text) {
        received.add(text);
        try {
            dispatch(new JSONObject(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatch(JSONObject nim) {
        JSONObject content = new JSONObject(nim.getString("content"));
        JSONObject head = content.getJSONObject("head");
        JSONObject body = content.optJSONObject("body");
        if (body == null) body = new JSONObject();
        String sender = head.optString("u", nim.optString("fromUser"));
        int m = head.getInt("m");
        String converid = body.optString("converid", nim.optString("toConversation", ""));
        if (converid.isEmpty()) converid = nim.optString("toConversation", "");
        Conversation conv = conversations.get(converid);
        switch (m) {
            case 2001:
                notice(sender, 5008, userInfo(sender));
                break;
            case 2002:
                status.put(sender, body.optInt("status"));
                notice(sender, 5008, userInfo(sender));
                for (Conversation c : openOf(sender)) toOthers(c, sender, 5008, userInfo(sender));
                if (isAgent(sender) && body.optInt("status") == 1) {
                    for (Conversation waiting : waiting()) admit(waiting, sender);
                    notice(sender, 6000, new JSONObject().put("groups", site.getJSONArray("groups")));
                    notice(sender, 6001, new JSONObject().put("users", agents()));
                }
                break;
            case 3000:
                List<Conversation> all = new ArrayList<Conversation>();
                for (Conversation c : conversations.values()) if (c.members.containsKey(sender) || sender.equals(c.visitor)) all.add(c);
                notice(sender, 5002, page(all, body.optInt("page", 1), body.optInt("rp", 10)));
                break;
            case 3001:
                JSONArray open = new JSONArray();
                for (Conversation c : openOf(sender)) open.put(c.summaryJson());
                notice(sender, 5000, new JSONObject().put("conversations", open));
                break;
            case 3003:
                if (isAgent(sender) && conv != null) {
                    join(conv, sender);
                } else {
                    requestChat(sender, body);
                }
                break;
            case 3004:
            case 3005:
                if (conv == null) unknown(sender, "no conversation " + converid);
                else join(conv, sender);
                break;
            case 3006:
                ack(sender, nim.optString("messageid"));
                if (conv != null) {
                    conv.messages.add(body);
                    toOthers(conv, sender, 5003, body);
                }
                break;
            case 3007:
            case 3008:
                if (conv == null) break;
                if (m == 3008 && sender.equals(conv.visitor)) {
                    conv.members.remove(sender);
                    conv.ended = true;
                    toOthers(conv, sender, 5007, new JSONObject().put("converid", conv.converid));
                } else {
                    if (m == 3008) conv.members.remove(sender);
                    else conv.members.put(sender, 0);
                    toOthers(conv, sender, 5006, new JSONObject().put("member", member(sender, 0)));
                }
                break;
            case 3016:
                if (conv != null) toOthers(conv, sender, 5004, new JSONObject().put("converid", conv.converid)
                        .put("message", body.optString("message")).put("fromuser", sender));
                break;
            case 3018:
                for (Conversation c : waiting()) if (sender.equals(c.visitor)) c.ended = true;
                notice(sender, 5010, new JSONObject().put("templateid", body.optString("templateid")).put("position", 0));
                break;
            case 3106:
                String agent = conv == null ? null : onlineAgent();
                if (agent == null) notice(sender, 5026, new JSONObject().put("converid", converid));
                else admit(conv, agent);
                break;
            case 3202:
                if (conv != null) conv.summary = body.optJSONArray("summary");
                break;
            case 3204:
                if (conv != null) conv.evaluation = body;
                break;
            case 3203:
                if (conv != null) notice(conv.visitor, 5031, new JSONObject().put("converid", conv.converid));
                break;
            case 3101:
                tasks.put(body.optString("taskid"), sender);
                body.put("fromuser", sender);
                for (JSONObject t : StubCloud.objects(body.optJSONArray("targets"))) notice(t.optString("targetid"), 5020, body);
                break;
            case 3102:
                body.put("fromuser", sender);
                String asker = tasks.get(body.optString("taskid"));
                if (asker != null) notice(asker, 5021, body);
                if (conv != null && body.optInt("operation") == 1) join(conv, sender);
                break;
            case 4002:
                notice(sender, 6002, page(waiting(), body.optInt("page", 1), body.optInt("rp", 10)));
                break;
            default:
                unknown(sender, "unknown request code " + m);
        }
    }

    private void requestChat(String visitor, JSONObject body) {
        String templateid = body.optString("templateid", "");
        if (templateid.isEmpty()) templateid = site.getJSONArray("templates").getJSONObject(0).getString("templateid");
        for (Conversation c : openOf(visitor)) {
            if (c.templateid.equals(templateid)) {
                c.requestid = body.optString("requestid");
                if (c.agent() == null) queued(c);
                else join(c, visitor);
                return;
            }
        }
        Conversation conv = new Conversation(templateid + "_" + (++next), templateid, visitor);
        conv.requestid = body.optString("requestid");
        conv.members.put(visitor, 1);
        conversations.put(conv.converid, conv);
        String agent = onlineAgent();
        if (agent != null) admit(conv, agent);
        else queued(conv);
    }

    /** a waiting visitor hears only its place in the queue */
    private void queued(Conversation conv) {
        notice(conv.visitor, 5010, new JSONObject().put("templateid", conv.templateid).put("position", waiting().indexOf(conv) + 1));
    }

    /** adds an agent to a conversation: 5001 to the visitor and the agent */
    private void admit(Conversation conv, String agent) {
        conv.members.put(agent, 1);
        notice(conv.visitor, 5001, information(conv));
        notice(agent, 5001, information(conv));
    }

    /** adds or re-admits a member: 5001 to it, 5006 to the others; an agent taking a waiting conversation also sends its visitor 5001 */
    private void join(Conversation conv, String user) {
        boolean taken = isAgent(user) && conv.agent() == null;
        conv.members.put(user, 1);
        notice(user, 5001, information(conv));
        if (taken) notice(conv.visitor, 5001, information(conv));
        toOthers(conv, user, 5006, new JSONObject().put("member", member(user, 1)));
    }

    private JSONObject information(Conversation conv) {
        String agent = conv.agent();
        JSONObject waiter = new JSONObject();
        if (agent != null) waiter.put("userid", agent).put("username", nameOf(agent));
        return new JSONObject().put("converid", conv.converid).put("templateid", conv.templateid)
                .put("requestid", conv.requestid).put("waiter", waiter);
    }

    private JSONObject member(String user, int chatstatus) {
        return new JSONObject().put("userid", user).put("username", nameOf(user))
                .put("type", isAgent(user) ? 1 : 2).put("chatstatus", chatstatus);
    }

    private JSONObject userInfo(String user) {
        return new JSONObject().put("userid", user).put("status", status.getOrDefault(user, 0)).put("type", isAgent(user) ? 1 : 2);
    }

    private String nameOf(String user) {
        for (JSONObject a : StubCloud.objects(site.getJSONArray("agents"))) {
            if (a.getString("userid").equals(user)) return a.getString("username");
        }
        return user;
    }

    private JSONArray agents() {
        JSONArray users = new JSONArray();
        for (JSONObject agent : StubCloud.objects(site.getJSONArray("agents"))) {
            JSONObject a = new JSONObject(agent.toString());
            users.put(a.put("status", isConnected(a.getString("userid")) ? status.getOrDefault(a.getString("userid"), 0) : 0));
        }
        return users;
    }

    private String onlineAgent() {
        for (Map.Entry<String, Integer> e : status.entrySet()) {
            if (isAgent(e.getKey()) && e.getValue() == 1 && isConnected(e.getKey())) return e.getKey();
        }
        return null;
    }

    private List<Conversation> openOf(String user) {
        List<Conversation> open = new ArrayList<Conversation>();
        for (Conversation c : conversations.values()) if (!c.ended && c.members.containsKey(user)) open.add(c);
        return open;
    }

    private List<Conversation> waiting() {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Conversation c : conversations.values()) if (!c.ended && c.agent() == null) list.add(c);
        return list;
    }

    private static JSONObject page(List<Conversation> list, int page, int rp) {
        page = Math.max(page, 1);
        rp = rp <= 0 ? 10 : rp;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * rp; i < Math.min(list.size(), page * rp); i++) items.put(list.get(i).summaryJson());
        return new JSONObject().put("page", page).put("rp", rp).put("total", list.size()).put("conversations", items);
    }

    private void toOthers(Conversation conv, String sender, int code, JSONObject body) {
        for (Map.Entry<String, Integer> e : conv.members.entrySet()) {
            if (!e.getKey().equals(sender) && e.getValue() == 1) notice(e.getKey(), code, body);
        }
    }

    private void unknown(String sender, String message) {
        notice(sender, 6201, new JSONObject().put("message", message));
    }

    private void notice(String user, int code, JSONObject body) {
        publish(user, new JSONObject().put("subType", 11)
                .put("content", new JSONObject().put("m", code).put("body", body).toString()));
    }

    private void ack(String user, String messageid) {
        publish(user, new JSONObject().put("subType", 41).put("targetid", messageid));
    }

    private void publish(String user, JSONObject nim) {
        nim.put("type", 6).put("fromUser", site.getString("siteid") + ":NDolphin").put("toUser", user)
                .put("messageid", UUID.randomUUID().toString()).put("servertime", System.currentTimeMillis());
        broker.internalPublish(MqttMessageBuilders.publish().topicName(user).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(nim.toString(), StandardCharsets.UTF_8)).build(), getID());
    }

    /** the converids of a customer's latest conversations, newest first */
    synchronized JSONArray converIdsOf(String customer, int count) {
        List<String> ids = new ArrayList<String>();
        for (Conversation c : conversations.values()) if (c.visitor.equals(customer)) ids.add(0, c.converid);
        return new JSONArray(ids.subList(0, Math.min(count, ids.size())));
    }

    /** stored message bodies of a conversation, paged; newest first when newestFirst */
    synchronized JSONArray messagesOf(String converid, int page, int perPage, boolean newestFirst) {
        Conversation conv = conversations.get(converid);
        JSONArray out = new JSONArray();
        if (conv == null) return out;
        List<JSONObject> list = new ArrayList<JSONObject>(conv.messages);
        if (newestFirst) Collections.reverse(list);
        page = Math.max(page, 1);
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) out.put(list.get(i));
        return out;
    }
}
