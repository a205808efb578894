/*
 * Builds an outgoing conversation evaluation. The constructor keeps the type, the remark and the
 * chosen options. createMsg4Send assembles them into a body object, which the inherited
 * ntEvaluation wraps for sending.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteEvaluationConversion extends BaseMsg {

    /**
     * 一个评价项的选择
     */
    public static class NtEvaluation {
        public String itemid;
        public String optionid;
        public String content;

        public NtEvaluation(String itemid, String optionid, String content) {
            this.itemid = itemid;
            this.optionid = optionid;
            this.content = content;
        }
    }

    private final int type;
    private final String remark;
    private final NtEvaluation[] evaluation;

    public RemoteEvaluationConversion(String converid, int type, String remark, NtEvaluation... evaluation) {
        m = NMsgCode.remoteEvaluationConverstion;
        this.converid = converid;
        this.type = type;
        this.remark = remark;
        this.evaluation = evaluation;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            // A null varargs array gives an empty evaluation list instead of a
            // NullPointerException, and each option becomes an object with itemid, optionid and
            // content.
            if (evaluation != null) {
                for (NtEvaluation eva : evaluation) {
                    JSONObject item = new JSONObject();
                    item.put("itemid", eva.itemid);
                    item.put("optionid", eva.optionid);
                    item.put("content", eva.content);
                    items.put(item);
                }
            }
            body.put("converid", converid);
            body.put("type", type);
            // This is a plain JSONObject, so a null remark, itemid, optionid or content leaves
            // that key out of the body.
            body.put("remark", remark);
            body.put("evaluation", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ntEvaluation(body);
    }
}
