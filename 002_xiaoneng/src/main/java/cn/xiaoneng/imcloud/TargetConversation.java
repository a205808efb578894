/*
 * Routes incoming IM messages by subtype to SDKCoreManager. Subtype 11 passes the content string
 * on as a received message, subtype 41 passes the target id on as a send status, and every other
 * subtype is dropped.
 */
package cn.xiaoneng.imcloud;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.message.NIMMessage;

public class TargetConversation {

    private static TargetConversation target;

    private TargetConversation() {

    }

    public static TargetConversation getInstance() {
        if (target == null) {
            target = new TargetConversation();
        }
        return target;
    }


    public void onReceiveMsg(NIMMessage message) {

        switch (message.getSubType()) {

            case 11:
                String infoStr = message.getContentString();
                SDKCoreManager.getInstance().receiveMessage(infoStr);
                break;
            // 消息发送状态
            case 41:
                // A status message without a target id is ignored.
                if (message.getTargetid()!=null)
                    SDKCoreManager.getInstance().onSendMsgStatus(message.getTargetid());
                break;


            default:
                break;
        }
    }

}
