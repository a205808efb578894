/*
 * Pending-conversation page request: rp and page are stored in inherited fields and also passed
 * straight to ntGetPengdingConversation when the text is built.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteGetPendingConversation extends BaseMsg {

    public RemoteGetPendingConversation(int rp, int page) {
        m = NMsgCode.remoteGetPendingConversation;
        this.rp = rp;
        this.page = page;
    }

    @Override
    public String createMsg4Send() {
        return ntGetPengdingConversation(rp, page);
    }
}
