/*
 * Serializes a queue-information notice whole and returns it, extracting nothing from the body.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyQueueInformation extends RemoteNotify {

    public RemoteNotifyQueueInformation(JSONObject notice) {
        super(notice);
    }

    public String parseQueueInformationJson() {
        return parse();
    }
}
