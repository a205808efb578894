/*
 * Passes a predict-message notice through as the complete notice JSON text, with nothing
 * extracted.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyOnPredictMessage extends RemoteNotify {

    public RemoteNotifyOnPredictMessage(JSONObject notice) {
        super(notice);
    }

    public String parsePredictMessageJson() {
        return parse();
    }
}
