/*
 * Base for pushed-notice wrappers: it keeps the whole notice, offers its body with an empty
 * fallback, and by default returns the notice unchanged as text.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 服务器推送的通知 {"m":code,"body":{...}}，解析结果为交给界面回调的 JSON 文本
 */
public class RemoteNotify {

    protected final JSONObject notice;

    public RemoteNotify(JSONObject notice) {
        this.notice = notice;
    }

    /**
     * 通知的 body，缺失时为空对象
     */
    protected JSONObject body() {
        JSONObject body = notice.optJSONObject("body");
        return body == null ? new JSONObject() : body;
    }

    protected String parse() {
        return notice.toString();
    }
}
