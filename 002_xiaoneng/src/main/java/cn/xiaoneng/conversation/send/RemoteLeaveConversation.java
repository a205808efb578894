/*
 * Leave request built like the exit request, through exitORleaveConversation, and told apart only
 * by the remoteLeaveConversation message code.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteLeaveConversation extends BaseMsg {

    public RemoteLeaveConversation(String converId) {
        m = NMsgCode.remoteLeaveConversation;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        return exitORleaveConversation();
    }
}
