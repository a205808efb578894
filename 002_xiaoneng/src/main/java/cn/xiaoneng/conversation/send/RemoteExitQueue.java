/*
 * Queue-exit request that stores headto and its message code, then serializes through the
 * inherited exitQueue builder.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteExitQueue extends BaseMsg {

    public RemoteExitQueue(int headto) {
        m = NMsgCode.remoteExitQueue;
        this.headto = headto;
    }

    @Override
    public String createMsg4Send() {
        return exitQueue();
    }
}
