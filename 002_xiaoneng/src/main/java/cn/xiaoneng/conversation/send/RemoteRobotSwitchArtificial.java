/*
 * Builds the RobotSwitchArtificial request: the conversation, customer and template ids go into a
 * JSON body that the inherited ntRobotSwitch wraps.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRobotSwitchArtificial extends BaseMsg {

    /**
     * customerId is declared here, while converid and templateId are inherited fields.
     */
    private final String customerId;

    public RemoteRobotSwitchArtificial(String converid, String customerId, String templateId) {
        m = NMsgCode.remoteRobotSwitchArtificial;
        this.converid = converid;
        this.customerId = customerId;
        this.templateId = templateId;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            body.put("converid", converid);
            body.put("customerid", customerId);
            body.put("templateid", templateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ntRobotSwitch(body);
    }
}
