/*
 * Returns an evaluation-invite notice as its full JSON text and reads no body fields.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyInviteConversationEvaluation extends RemoteNotify {

    public RemoteNotifyInviteConversationEvaluation(JSONObject notice) {
        super(notice);
    }

    public String parseQueueInformationJson() {
        return parse();
    }
}
