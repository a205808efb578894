/*
 * Turns a cooperate-result notice into its complete JSON text, with nothing else extracted.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyCooperateResult extends RemoteNotify {

    public RemoteNotifyCooperateResult(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
