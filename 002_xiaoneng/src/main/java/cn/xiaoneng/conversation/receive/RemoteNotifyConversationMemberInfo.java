/*
 * Passes a conversation member-info notice through unchanged: the parse method returns the whole
 * notice serialized as JSON.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyConversationMemberInfo extends RemoteNotify {

    public RemoteNotifyConversationMemberInfo(JSONObject notice) {
        super(notice);
    }

    public String parseConversationMemberInfoJson() {
        return parse();
    }
}
