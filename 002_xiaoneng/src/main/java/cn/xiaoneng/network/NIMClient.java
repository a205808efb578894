/*
 * Keeps one MQTT session for IM. connect() closes any earlier client, logs in with the configured
 * user id and token, subscribes to the user id topic, then reports 10 to the callback stored by
 * init(). pulish() sends a message's JSON to the topic named by its toUser, and incoming payloads
 * become NIMMessage on the shared one-thread executor. A generation counter lets a delayed failure
 * report be dropped once a newer connect or disconnect has happened.
 */
package cn.xiaoneng.network;

import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.utils.NtLog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * IM 客户端：用 MQTT 连接 broker，订阅以自己 ntid 命名的主题，消息发往以 toUser 命名的主题
 */
public class NIMClient implements MqttCallback {

    /**
     * These are the values given to onLoginStatus: 10 after connect and subscribe succeed, 20 from
     * disconnect() when a client was live, and 30 from failLater().
     */
    public static final int STATUS_CONNECTED = 10;
    public static final int STATUS_DISCONNECTED = 20;
    public static final int STATUS_FAILED = 30;

    /**
     * 连接失败或断线后，稍等再上报，避免重连过于频繁
     */
    private static final long RETRY_PAUSE = 1000;

    /**
     * 断开时等待未完成工作的最长时间
     */
    private static final long QUIESCE = 1000;

    private static NIMClient instance = null;

    private NIMClientConfig config;
    private NIMCallback callback;
    /**
     * Set only after a full connect and subscribe; it is volatile so pulish() and the MQTT
     * callbacks can read it without the lock.
     */
    private volatile MqttClient client;
    /**
     * 每次连接或断开加一
     */
    private volatile int generation;

    private NIMClient() {
    }

    public static synchronized NIMClient getInstance() {
        if (instance == null) {
            instance = new NIMClient();
        }
        return instance;
    }

    public synchronized void init(NIMClientConfig config, NIMCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void connect() {
        MqttClient mqtt = null;
        synchronized (this) {
            // Drops any earlier client; the bump that follows makes that client's pending failure
            // report stale.
            close();
            generation++;
            try {
                // With a clean session the broker keeps no earlier subscription, so the subscribe
                // below is needed on every connect.
                mqtt = new MqttClient(config.get_mqtt_brokerUrl(), config.get_mqtt_clientId(), new MemoryPersistence());
                mqtt.setCallback(this);
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setUserName(config.get_userId());
                if (config.get_token() != null) options.setPassword(config.get_token().toCharArray());
                mqtt.connect(options);
                mqtt.subscribe(config.get_userId(), 1);
                client = mqtt;
            } catch (Exception e) {
                NtLog.e_logic("NIMClient", "connect failed: " + e);
                e.printStackTrace();
                if (mqtt != null) {
                    try {
                        mqtt.setCallback(null);
                        mqtt.close(true);
                    } catch (Exception ignored) {
                    }
                }
                failLater();
                return;
            }
        }
        report(STATUS_CONNECTED);
    }

    /**
     * 在工作线程上断开，排在此前交给它的发送之后，这些消息仍能发出
     */
    public void disconnect() {
        boolean connected;
        synchronized (this) {
            // Sampled under the same lock as connect(), so 20 is reported only for a full
            // connection, and before the queued close has run.
            generation++;
            connected = client != null;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (NIMClient.this) {
                    // This second bump also voids a failure report started after the first one,
                    // for example by connectionLost().
                    generation++;
                    close();
                }
            }
        });
        if (connected) report(STATUS_DISCONNECTED);
    }

    public void pulish(NIMMessage message) throws Exception {
        // Reads the field once, so the client that is checked is the client that is used.
        MqttClient mqtt = client;
        if (mqtt == null || !mqtt.isConnected()) {
            throw new IllegalStateException("IM not connected");
        }
        mqtt.publish(message.getToUser(), message.toString().getBytes("UTF-8"), 1, false);
    }

    private void close() {
        // Callers hold the lock; detaching the callback first keeps the old client's own
        // disconnect from reaching connectionLost().
        MqttClient old = client;
        client = null;
        if (old == null) return;
        try {
            old.setCallback(null);
            if (old.isConnected()) old.disconnect(QUIESCE);
            old.close();
        } catch (Exception e) {
            NtLog.e_logic("NIMClient", "close: " + e);
        }
    }

    private void report(int status) {
        NIMCallback cb = callback;
        if (cb != null) cb.onLoginStatus(status);
    }

    /**
     * 稍后上报 30；其间若已重新连接或主动断开，则不再上报
     */
    private void failLater() {
        // Example: a failed connect leaves generation at 3. If nothing bumps it within 1000 ms, 30
        // is reported; a connect() in the meantime makes it 4 and the report is skipped.
        final int failed = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RETRY_PAUSE);
                } catch (InterruptedException ignored) {
                }
                if (failed == generation) report(STATUS_FAILED);
            }
        }).start();
    }

    @Override
    public void connectionLost(Throwable cause) {
        NtLog.e_logic("NIMClient", "connection lost: " + cause);
        // 连接建立过程中断开时 client 仍为空，由 connect() 上报失败
        if (client == null) return;
        // There is no bump here, so the report stands unless a connect or disconnect follows;
        // meanwhile pulish() throws and disconnect() reports no 20.
        client = null;
        failLater();
    }

    /**
     * 交给工作线程处理，与此前交给它的发送按先后执行
     */
    @Override
    public void messageArrived(String topic, final MqttMessage mqttMessage) {
        // Parse and callback errors are only logged, so later messages still flow; a non-zero
        // servertime goes to onServerTime before the message itself.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NIMMessage message = NIMMessage.fromJson(new String(mqttMessage.getPayload(), "UTF-8"));
                    NIMCallback cb = callback;
                    if (cb == null) return;
                    if (message.getServertime() != 0) cb.onServerTime(message.getServertime());
                    cb.onMessageArrived(message);
                } catch (Exception e) {
                    NtLog.e_logic("NIMClient", "bad message: " + e);
                }
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
