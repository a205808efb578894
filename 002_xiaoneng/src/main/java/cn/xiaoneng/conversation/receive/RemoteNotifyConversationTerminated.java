/*
 * Returns a conversation-terminated notice as its full JSON text, with no body fields extracted.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyConversationTerminated extends RemoteNotify {

    public RemoteNotifyConversationTerminated(JSONObject notice) {
        super(notice);
    }

    public String parseConversationTerminatedParse() {
        return parse();
    }
}
