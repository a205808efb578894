package cn.xiaoneng;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * The other party of a chat in the tests (an agent, or a visitor): a plain Paho client on the stand-in's broker that sends
 * requests as the given ntid and keeps the notices it receives.
 */
public class Peer implements MqttCallback {

    /**
     * Agent ntids; the tests look for them in conversation information, the stored waiterId and
     * onConversationInformation payloads.
     */
    public static final String ALICE = "kf_9000_ISME9754_T2D_alice";
    public static final String BOB = "kf_9000_ISME9754_T2D_bob";

    public final String ntid;
    private final MqttClient client;
    /**
     * Filled on Paho's callback thread and read by await on the test thread, so both lock on this
     * list.
     */
    private final List<JSONObject> notices = new ArrayList<JSONObject>();

    public Peer(String ntid) throws Exception {
        this.ntid = ntid;
        // Three connection attempts in all before the last exception is thrown.
        client = connect(ntid, 3);
    }

    /** an agent that has gone online (status 1) */
    public static Peer online(String ntid) throws Exception {
        Peer agent = new Peer(ntid);
        agent.send(2002, new JSONObject().put("status", 1));
        agent.await(6001);
        return agent;
    }

    /** connects and subscribes; tries again when the broker drops a subscription sent right after its CONNACK */
    private MqttClient connect(String ntid, int tries) throws Exception {
        // A fresh random client id each time, so a retry or a second peer never shares an id with
        // a live connection.
        MqttClient mqtt = new MqttClient("tcp://127.0.0.1:" + Host.CLOUD.chat().port(), "T_" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
        mqtt.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(ntid);
        try {
            mqtt.connect(options);
            mqtt.subscribe(ntid, 1);
            return mqtt;
        } catch (Exception e) {
            // Detaching the callback first keeps a failed client from feeding notices into this
            // peer.
            mqtt.setCallback(null);
            mqtt.close(true);
            if (tries <= 1) throw e;
            return connect(ntid, tries - 1);
        }
    }

    /** publishes a request {"head":{m,u,...},"body":body} to the chat service */
    public void send(int m, JSONObject body) throws Exception {
        JSONObject head = new JSONObject().put("m", m).put("u", ntid).put("t", "t").put("e", Host.SITE).put("v", "3.0");
        // The body's converid becomes toConversation; optString gives "" when the body has none.
        publish(Host.SITE + ":NDolphin", new JSONObject().put("head", head).put("body", body).toString(), body.optString("converid"));
    }

    /** publishes content straight to another user's topic */
    public void publish(String topic, String content, String converid) throws Exception {
        JSONObject nim = new JSONObject().put("type", 6).put("subType", 11).put("fromUser", ntid).put("toUser", topic)
                .put("messageid", UUID.randomUUID().toString()).put("toConversation", converid).put("content", content);
        // QoS 1, not retained.
        client.publish(topic, nim.toString().getBytes("UTF-8"), 1, false);
    }

    /** waits for the next notice with that code not yet taken, and takes it */
    public JSONObject await(int m) throws Exception {
        return await(m, "");
    }

    /** waits for the next notice with that code whose body holds the text, and takes it */
    public JSONObject await(int m, String text) throws Exception {
        // Gives up after 10 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (notices) {
                for (JSONObject notice : notices) {
                    // An empty text matches any body. A matching notice without a "body" object
                    // throws a JSONException.
                    if (notice.optInt("m") == m && notice.getJSONObject("body").toString().contains(text)) {
                        // Removing inside the loop is fine because the method returns right away.
                        // The oldest match is taken, so repeated awaits see notices in arrival
                        // order.
                        notices.remove(notice);
                        return notice.getJSONObject("body");
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(ntid + " got no notice " + m);
    }

    public void close() throws Exception {
        client.disconnect();
        client.close();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        JSONObject nim = new JSONObject(new String(message.getPayload(), "UTF-8"));
        // Only subType 11 envelopes are kept, and their content must parse as JSON.
        if (nim.optInt("subType") != 11) return;
        synchronized (notices) {
            notices.add(new JSONObject(nim.getString("content")));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
