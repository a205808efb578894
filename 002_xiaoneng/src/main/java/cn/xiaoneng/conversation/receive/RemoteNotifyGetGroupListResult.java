/*
 * Returns a group-list result notice unchanged, serialized as the full notice JSON.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyGetGroupListResult extends RemoteNotify {

    public RemoteNotifyGetGroupListResult(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
