/*
 * Overrides put so that a null or empty-string value leaves the object unchanged, including any
 * earlier value under that key.
 */
package cn.xiaoneng.conversation.msgutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不保存 null 与空字符串的 JSONObject
 */
public class NJSONObject extends JSONObject {

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        if (value == null || "".equals(value)) {
            return this;
        }
        return super.put(name, value);
    }
}
