/*
 * Builds the reply to a cooperate request: the message code is set to
 * remoteConversationCooperateResult, the operation, task and description fields are filled, and
 * ntCooperateResult produces the text.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class NConversationAssociateSendResult extends BaseMsg {

    public NConversationAssociateSendResult(String converid, int operation, String taskid, int cooptype, String description) {
        m = NMsgCode.remoteConversationCooperateResult;
        this.converid = converid;
        operation_cooperate = operation;
        this.taskid = taskid;
        this.cooptype = cooptype;
        this.description = description;
    }

    @Override
    public String createMsg4Send() {
        return ntCooperateResult();
    }
}
