/*
 * Puts the given text in the inherited message field under the predict-message code and serializes
 * it with predictMsg.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class RemoteOnPredictMessage extends BaseMsg {

    public RemoteOnPredictMessage(String msg) {
        m = NMsgCode.remoteOnPredictMessage;
        message = msg;
    }

    @Override
    public String createMsg4Send() {
        return predictMsg();
    }
}
