/*
 * Get-user-conversation request that keeps the target in an inherited field and builds its text
 * with getuserConversation.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteGetUserConversation extends BaseMsg {

    public RemoteGetUserConversation(String target) {
        m = NMsgCode.remoteGetUserConversation;
        this.target = target;
    }

    @Override
    public String createMsg4Send() {
        return getuserConversation();
    }
}
