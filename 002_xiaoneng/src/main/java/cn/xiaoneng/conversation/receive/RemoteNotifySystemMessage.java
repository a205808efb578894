/*
 * Passes a system-message notice on as its whole serialized JSON, with nothing extracted.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifySystemMessage extends RemoteNotify {

    public RemoteNotifySystemMessage(JSONObject notice) {
        super(notice);
    }

    public String parseSystemInformationJson() {
        return parse();
    }
}
