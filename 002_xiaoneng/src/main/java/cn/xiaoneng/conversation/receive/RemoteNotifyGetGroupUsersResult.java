/*
 * Hands a group-users result notice on as its whole JSON text, leaving the body untouched.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyGetGroupUsersResult extends RemoteNotify {

    public RemoteNotifyGetGroupUsersResult(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
