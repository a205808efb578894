/*
 * Mutable holder for IM connection settings. Only the broker URL, client id, user id and token
 * have getters; NIMClient uses the user id as both the MQTT user name and the subscription topic,
 * and the token as the password.
 */
package cn.xiaoneng.network.config;

/**
 * IM 连接参数
 */
public class NIMClientConfig {

    /**
     * Public nested holder reached through _device, which starts as an empty Device rather than
     * null.
     */
    public static class Device {
        public String id;
    }

    public Device _device = new Device();

    private String userId;
    private String userName;
    private String appkey;
    private String token;
    private String portraitUri;
    private String httpServerUrl;
    private String mqttBrokerUrl;
    private String mqttClientId;

    public void set_userId(String userId) {
        this.userId = userId;
    }

    public void set_userName(String userName) {
        this.userName = userName;
    }

    public void set_appkey(String appkey) {
        this.appkey = appkey;
    }

    public void set_token(String token) {
        this.token = token;
    }

    public void set_portraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public void set_http_serverUrl(String httpServerUrl) {
        this.httpServerUrl = httpServerUrl;
    }

    public void set_mqtt_brokerUrl(String mqttBrokerUrl) {
        this.mqttBrokerUrl = mqttBrokerUrl;
    }

    public void set_mqtt_clientId(String mqttClientId) {
        this.mqttClientId = mqttClientId;
    }

    public String get_userId() {
        return userId;
    }

    /**
     * Null is allowed; connect then sends no password.
     */
    public String get_token() {
        return token;
    }

    public String get_mqtt_brokerUrl() {
        return mqttBrokerUrl;
    }

    public String get_mqtt_clientId() {
        return mqttClientId;
    }
}
