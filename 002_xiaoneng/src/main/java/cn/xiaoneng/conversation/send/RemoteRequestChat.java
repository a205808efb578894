/*
 * Chat request with no arguments: only the message code is set before requestChatMsg builds the
 * text.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteRequestChat extends BaseMsg {

    public RemoteRequestChat() {
        m = NMsgCode.remoteRequestChat;
    }

    @Override
    public String createMsg4Send() {
        return requestChatMsg();
    }
}
