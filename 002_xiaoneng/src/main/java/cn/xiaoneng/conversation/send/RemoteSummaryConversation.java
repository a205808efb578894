/*
 * Builds a conversation summary request. Each summary id and content pair becomes an item in a
 * JSON array next to the conversation id. The inherited ntEvaluation builder then wraps the body.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSummaryConversation extends BaseMsg {

    /**
     * 一条咨询总结
     */
    public static class NtSummary {
        public String summaryid;
        public String content;

        public NtSummary(String summaryid, String content) {
            this.summaryid = summaryid;
            this.content = content;
        }
    }

    private final NtSummary[] summary;

    public RemoteSummaryConversation(String converid, NtSummary... summary) {
        m = NMsgCode.remoteSummaryConversation;
        this.converid = converid;
        this.summary = summary;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            // Null varargs produce an empty summary array, and two summaries give two objects with
            // summaryid and content, in argument order.
            if (summary != null) {
                for (NtSummary sum : summary) {
                    JSONObject item = new JSONObject();
                    item.put("summaryid", sum.summaryid);
                    item.put("content", sum.content);
                    items.put(item);
                }
            }
            body.put("converid", converid);
            body.put("summary", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ntEvaluation(body);
    }
}
