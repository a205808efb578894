/*
 * Passes a cooperate notice on as the complete notice JSON text, without reading its body.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyCooperate extends RemoteNotify {

    public RemoteNotifyCooperate(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
