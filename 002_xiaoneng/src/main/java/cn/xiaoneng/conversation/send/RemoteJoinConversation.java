/*
 * Join request that stores the conversation id and join type in inherited fields; joinConversation
 * builds the text from them under the join code.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteJoinConversation extends BaseMsg {

    public RemoteJoinConversation(String converId, int joinType) {
        m = NMsgCode.remoteJoinConversation;
        converid = converId;
        joinConversationType = joinType;
    }

    @Override
    public String createMsg4Send() {
        return joinConversation();
    }
}
