/*
 * Wraps a conversation-list notice; parsing adds no handling and returns the full notice JSON as
 * text.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyConversationList extends RemoteNotify {

    public RemoteNotifyConversationList(JSONObject notice) {
        super(notice);
    }

    public String parseConversationListJson() {
        return parse();
    }
}
