/*
 * Exit request for a conversation: it sets its code and id, and uses the same
 * exitORleaveConversation builder as the leave request.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteExitConversation extends BaseMsg {

    public RemoteExitConversation(String converId) {
        m = NMsgCode.remoteExitConversation;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        return exitORleaveConversation();
    }
}
