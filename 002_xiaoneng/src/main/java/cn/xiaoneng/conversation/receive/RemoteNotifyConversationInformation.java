/*
 * Applies a conversation-information notice to shared state before handing the notice text on. The
 * conversation id goes into the global util. The current conversation manager gets the waiter id
 * and a fresh last-message time.
 */
package cn.xiaoneng.conversation.receive;

import android.text.TextUtils;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import org.json.JSONObject;

public class RemoteNotifyConversationInformation extends RemoteNotify {

    public RemoteNotifyConversationInformation(JSONObject notice) {
        super(notice);
    }

    /**
     * 记下当前会话 id 和接待客服；访客端（clientType 2）把会话放入 coversationMap，最后聊天时间记为现在
     */
    public String parseConversationInformationJson() {
        String converid = body().optString("converid");
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Nothing is updated when the id is missing or empty, but the notice text is still
        // returned.
        if (globalUtil != null && !TextUtils.isEmpty(converid)) {
            globalUtil.converId = converid;
            NConversationManager manager = SDKCoreManager.getInstance().getCurrenctConversationManager();
            if (manager != null) {
                JSONObject waiter = body().optJSONObject("waiter");
                // waiterId keeps its old value if the body has no waiter object.
                if (waiter != null) manager.waiterId = waiter.optString("userid");
                manager.lastMsgTime = System.currentTimeMillis();
                if (globalUtil.clientType == 2) globalUtil.coversationMap.put(converid, manager);
            }
        }
        return parse();
    }
}
