/*
 * Sets the enter-conversation code and the conversation id, then lets the inherited
 * enterConversation builder produce the outgoing text.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteEnterConversation extends BaseMsg {

    public RemoteEnterConversation(String converId) {
        m = NMsgCode.remoteEnterConversation;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        return enterConversation();
    }
}
