/*
 * Invite-evaluation request whose body holds only the conversation id; the inherited ntEvaluation
 * builder wraps it under the invite code.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteInviteEvaluationConverstion extends BaseMsg {

    public RemoteInviteEvaluationConverstion(String converid) {
        m = NMsgCode.remoteInviteEvaluationConverstion;
        this.converid = converid;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            // A null converid leaves the body empty, since a plain JSONObject drops null puts.
            body.put("converid", converid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ntEvaluation(body);
    }
}
