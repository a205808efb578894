/*
 * Keeps per-template conversation state (agent details, unread count, evaluation switches,
 * leave-message settings, queue flags) in one instance per template id, held in a static map.
 * getConversationManager returns the instance for an id, creating and storing it on first request;
 * clear empties the map. The fields are public and are read and changed directly by callers, so
 * the instance returned for an id is the shared state for that conversation.
 */
package cn.xiaoneng.conversation;

import android.text.TextUtils;

import cn.xiaoneng.account.WaiterInfo;
import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.settings.EvaluateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 处理会话消息的管理类
 *
 */
public class NConversationManager implements Serializable {

    /**
     * Keyed by template id and static, so every caller in the process that asks for the same id
     * sees the same instance until clear runs.
     */
    private static Map<String, NConversationManager> coversationMap = new ConcurrentHashMap<String, NConversationManager>();

    public String appkey;

    public String toUser;//会话对象uid

    public int newconver = 1;//是否新开会话 1是 0否

    public String templateid;//{二选一}会话模板id

    //各种标示、记录、缓存
    public String settingicon = null;

    public String kfid = null;//客服ID

    private static final long serialVersionUID = 1L;

    public String kfname = null;//接待客服名称
    public int kefustatus = -1;//当前客服状态
    public boolean chatWindowOpen = false;//是否在当前聊天窗口

    public int unReadMsgNum = 0;//未读消息数量

    public int autoconnect = 0; //0 定时检测离线留言 1主动检测

    public List<LeaveMsgSettingBody> leaveMsgSettingList = null;//非在线留言配置集合
    public int leaveuseable;//是否要取留言配置

    public int isNotice; //是否开启渠道消息提醒功能
    public String noticeContent; //非工作时间客户端提醒信息

    public String leaveContentValueTips = null;
    public int comeToChatWindowNum = 0;

    /**
     * 满意度评价开关
     */
    public boolean initiative_evaluate = false;
    public boolean enforcement_evaluate = false;
    public int evaluated = -1; // -1 为未设置值，0不需要，1需要

    /**
     * 保存默认评价信息
     */
    public ArrayList<EvaluateInfo> evaluateInfos = null;

    public long lastMsgTime;//最后一条消息时间

    public String templateName = "";

    public String waiterSignature = "";
    public String waiterIconUrl = "";
    public String waiterId = "";
    public String waitername = "";
    public int waiterType = 1; // 客服类型 1人工 0 机器人

    public List<WaiterInfo> waiterList = new ArrayList<WaiterInfo>();

    public volatile boolean isQueuing = false;//是否在排队 true 在排队
    public volatile boolean isTouchVoice; //用户点击语音消息时的处理标识

    /**
     * Returns null for a null or empty id; otherwise the first call for an id creates an empty
     * manager with default field values, and later calls return that same object.
     */
    public static NConversationManager getConversationManager(String templatId) {
        if (TextUtils.isEmpty(templatId)) return null;
        NConversationManager manager = coversationMap.get(templatId);
        if (manager == null) {
            manager = new NConversationManager();
            coversationMap.put(templatId, manager);
        }

        return manager;
    }

    /**
     * Instances already handed out stay usable, but the map no longer holds them, so the next
     * lookup for the same id returns a new manager with default values.
     */
    public static void clear() {
        coversationMap.clear();
    }


}
