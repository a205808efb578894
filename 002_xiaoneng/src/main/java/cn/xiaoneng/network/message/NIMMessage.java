/*
 * One IM message and its JSON form, which NIMClient sends and receives as the UTF-8 MQTT payload.
 * fromJson reads each key leniently, and toString writes the same keys back.
 */
package cn.xiaoneng.network.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 消息，以 JSON 在 MQTT 上传输
 */
public class NIMMessage {

    private int type;
    private int subType;
    private String fromUser;
    private String toUser;
    private String messageid;
    private String toConversation;
    private String content;
    private String targetid;
    private long servertime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setToConversation(String toConversation) {
        this.toConversation = toConversation;
    }

    public String getContentString() {
        return content;
    }

    public void setContentString(String content) {
        this.content = content;
    }

    public String getTargetid() {
        return targetid;
    }

    public long getServertime() {
        return servertime;
    }

    /**
     * Throws JSONException only when the text is not a JSON object; missing keys never throw.
     */
    public static NIMMessage fromJson(String json) throws JSONException {
        JSONObject jso = new JSONObject(json);
        NIMMessage message = new NIMMessage();
        // An absent or non-numeric type, subType or servertime reads as 0.
        message.type = jso.optInt("type");
        message.subType = jso.optInt("subType");
        // A missing string key falls back to null, not to an empty string.
        message.fromUser = jso.optString("fromUser", null);
        message.toUser = jso.optString("toUser", null);
        message.messageid = jso.optString("messageid", null);
        message.toConversation = jso.optString("toConversation", null);
        message.content = jso.optString("content", null);
        message.targetid = jso.optString("targetid", null);
        message.servertime = jso.optLong("servertime");
        return message;
    }

    @Override
    public String toString() {
        // put with a null value removes the key, so null string fields are left out of the output
        // rather than written as JSON null.
        JSONObject jso = new JSONObject();
        try {
            jso.put("type", type);
            jso.put("subType", subType);
            jso.put("fromUser", fromUser);
            jso.put("toUser", toUser);
            jso.put("messageid", messageid);
            jso.put("toConversation", toConversation);
            jso.put("content", content);
            jso.put("targetid", targetid);
            // Written only when non-zero. Because fromJson reads a missing servertime as 0, a
            // round trip still gives the same value, and NIMClient passes only non-zero values to
            // onServerTime.
            if (servertime != 0) jso.put("servertime", servertime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }
}
