/*
 * Builds an outgoing cooperate request. The constructor stores the conversation, task, visitor
 * name, cooperate type, description and targets in inherited fields. createMsg4Send then
 * serializes them through the inherited ntCooperate builder.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

public class NConversationAssociate extends BaseMsg {

    /**
     * 协作的目标客服
     */
    public static class NCooperateTargets {
        public String targetid;
        public int type;

        public NCooperateTargets(String targetid, int type) {
            this.targetid = targetid;
            this.type = type;
        }
    }

    /**
     * The targets varargs may be empty; the array is assigned as given.
     */
    public NConversationAssociate(String converid, String taskid, String vistorname, int cooptype, String description, NCooperateTargets... targets) {
        m = NMsgCode.remoteConversationCooperate;
        this.converid = converid;
        this.taskid = taskid;
        this.vistorname = vistorname;
        this.cooptype = cooptype;
        this.description = description;
        targets_cooperate = targets;
    }

    @Override
    public String createMsg4Send() {
        return ntCooperate();
    }
}
