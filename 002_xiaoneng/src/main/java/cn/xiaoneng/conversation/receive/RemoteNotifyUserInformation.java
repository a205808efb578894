/*
 * Serializes a user-information notice in full and returns that text unchanged.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyUserInformation extends RemoteNotify {

    public RemoteNotifyUserInformation(JSONObject notice) {
        super(notice);
    }

    public String parseUserInformationJson() {
        return parse();
    }
}
