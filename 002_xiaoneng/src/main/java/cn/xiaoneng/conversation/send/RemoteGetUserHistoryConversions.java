/*
 * History request that carries rp, page and a callback id in inherited fields; getHistoryMsg turns
 * them and the message code into outgoing text.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteGetUserHistoryConversions extends BaseMsg {

    public RemoteGetUserHistoryConversions(int rp, int page, String callbackid) {
        m = NMsgCode.remoteGetUserHistoryConversions;
        this.rp = rp;
        this.page = page;
        this.callbackid = callbackid;
    }

    @Override
    public String createMsg4Send() {
        return getHistoryMsg();
    }
}
