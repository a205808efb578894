/*
 * Returns a pending-conversation notice unchanged, as the full notice JSON text.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyPendingConversation extends RemoteNotify {

    public RemoteNotifyPendingConversation(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
