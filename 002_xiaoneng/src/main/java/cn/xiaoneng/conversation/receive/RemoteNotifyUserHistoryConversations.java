/*
 * Returns a user-history-conversations notice as the complete notice JSON text.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyUserHistoryConversations extends RemoteNotify {

    public RemoteNotifyUserHistoryConversations(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
