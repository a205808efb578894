/*
 * Carries a new user status in the inherited status_user field and serializes it through
 * changeUserStatus when sent.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteChangeUserStatus extends BaseMsg {

    public RemoteChangeUserStatus(int status) {
        m = NMsgCode.remoteChangeUserStatus;
        status_user = status;
    }

    @Override
    public String createMsg4Send() {
        return changeUserStatus();
    }
}
