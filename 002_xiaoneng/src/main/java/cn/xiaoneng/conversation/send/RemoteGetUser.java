/*
 * Sets only the get-user message code; the text comes from the inherited getuserConversation
 * builder.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteGetUser extends BaseMsg {

    public RemoteGetUser() {
        m = NMsgCode.remoteGetUser;
    }

    @Override
    public String createMsg4Send() {
        return getuserConversation();
    }
}
