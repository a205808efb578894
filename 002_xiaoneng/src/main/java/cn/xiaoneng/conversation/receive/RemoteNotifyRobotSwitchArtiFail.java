/*
 * Returns the full JSON text of a RobotSwitchArtiFail notice without inspecting its body.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyRobotSwitchArtiFail extends RemoteNotify {

    public RemoteNotifyRobotSwitchArtiFail(JSONObject notice) {
        super(notice);
    }

    public String parseJson() {
        return parse();
    }
}
