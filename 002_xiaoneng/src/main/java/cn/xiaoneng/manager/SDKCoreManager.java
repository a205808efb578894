/*
 * Connects the app UI, the account, storage and push helpers, and the IM connection in a single
 * instance. Outgoing requests are wrapped in BaseMsg subclasses and passed to send2IM, which
 * builds an NIMMessage on a pool thread and publishes it. Incoming IM text enters receiveMessage,
 * is dispatched on its "m" code to a parser, and the parsed JSON goes to the chat listener or the
 * agent listener. Two flags, imConnectionAvailable and isConversationAvailable, are shared by
 * these paths: chat messages sent while either is false are queued and later flushed by
 * recieveConversationInfo. IM is started by login, login4app or autoLoginIM and reports back
 * through onLoginStatus and onSendMsgStatus, while two GlobalTimer pollers track foreground state
 * and conversation idle time.
 */
package cn.xiaoneng.manager;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationInformation;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationList;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationMemberInfo;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationTerminated;
import cn.xiaoneng.conversation.receive.RemoteNotifyCooperate;
import cn.xiaoneng.conversation.receive.RemoteNotifyCooperateResult;
import cn.xiaoneng.conversation.receive.RemoteNotifyGetGroupListResult;
import cn.xiaoneng.conversation.receive.RemoteNotifyGetGroupUsersResult;
import cn.xiaoneng.conversation.receive.RemoteNotifyInviteConversationEvaluation;
import cn.xiaoneng.conversation.receive.RemoteNotifyOnPredictMessage;
import cn.xiaoneng.conversation.receive.RemoteNotifyPendingConversation;
import cn.xiaoneng.conversation.receive.RemoteNotifyQueueInformation;
import cn.xiaoneng.conversation.receive.RemoteNotifyRobotSwitchArtiFail;
import cn.xiaoneng.conversation.receive.RemoteNotifySendMessage;
import cn.xiaoneng.conversation.receive.RemoteNotifySystemMessage;
import cn.xiaoneng.conversation.receive.RemoteNotifyUserHistoryConversations;
import cn.xiaoneng.conversation.receive.RemoteNotifyUserInformation;
import cn.xiaoneng.conversation.receive.RemoteReceiveSendMessage;
import cn.xiaoneng.conversation.restful.NRestfulManager;
import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.conversation.send.NConversationAssociate;
import cn.xiaoneng.conversation.send.NConversationAssociateSendResult;
import cn.xiaoneng.conversation.send.RemoteChangeUserStatus;
import cn.xiaoneng.conversation.send.RemoteEnterConversation;
import cn.xiaoneng.conversation.send.RemoteEvaluationConversion;
import cn.xiaoneng.conversation.send.RemoteExitConversation;
import cn.xiaoneng.conversation.send.RemoteExitQueue;
import cn.xiaoneng.conversation.send.RemoteGetPendingConversation;
import cn.xiaoneng.conversation.send.RemoteGetUser;
import cn.xiaoneng.conversation.send.RemoteGetUserConversation;
import cn.xiaoneng.conversation.send.RemoteGetUserHistoryConversions;
import cn.xiaoneng.conversation.send.RemoteInviteEvaluationConverstion;
import cn.xiaoneng.conversation.send.RemoteJoinConversation;
import cn.xiaoneng.conversation.send.RemoteLeaveConversation;
import cn.xiaoneng.conversation.send.RemoteOnPredictMessage;
import cn.xiaoneng.conversation.send.RemoteRequestChat;
import cn.xiaoneng.conversation.send.RemoteRobotSwitchArtificial;
import cn.xiaoneng.conversation.send.RemoteSendMessage;
import cn.xiaoneng.conversation.send.RemoteSummaryConversation;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.filecenter.NtUploadFileManager;
import cn.xiaoneng.goods.GoodsInfoManager;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.imcloud.NIMManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.manager.inf.outer.NtalkerGetTemplateIdsCallbak;
import cn.xiaoneng.manager.io.NANRErrorListener;
import cn.xiaoneng.manager.io.NConverCoreListener;
import cn.xiaoneng.manager.io.NWaiterListener;
import cn.xiaoneng.manager.io.OnIMCallback;
import cn.xiaoneng.manager.io.OnNSDKListener;
import cn.xiaoneng.network.NIMClient;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.utils.GlobalTimer;
import cn.xiaoneng.push.IPushManager;
import cn.xiaoneng.push.PushManagerFactory;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.settings.SettingsManager;
import cn.xiaoneng.settings.WaiterSettingManager;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailManager;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.utils.ANRService;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.LifecycleHandler;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created lazily by getInstance. It implements both the SDK-facing interface and the IM callback,
 * so the same object receives the caller's requests and the connection events those requests
 * cause.
 */
public class SDKCoreManager implements OnNSDKListener, OnIMCallback {

    /**
     * The single instance. destroyNSDK sets it to null, so the next getInstance call builds a new
     * object with an empty queue, cleared flags and a fresh IM callback registration.
     */
    private static SDKCoreManager manager = null;
    /**
     * Chat UI receiver. receiveMessage returns before parsing when this is null.
     * setNSDKCoreListener ignores null, so removeListener is the only way to clear it.
     */
    private NConverCoreListener callbackListener = null;

    /**
     * Chat messages sent while IM or the conversation was unavailable. saveUnsendMsg adds to it
     * without duplicate messageids, and recieveConversationInfo publishes every entry and then
     * clears the list.
     */
    private List<BaseMsg> sendingMsgList = new ArrayList<>();
    /**
     * This class never assigns it, so it stays 0 unless outside code changes it. Any other value
     * turns startChat into a call that only returns 0.
     */
    public int autoconnect = 0;// 为 0 时 startChat() 会请求客服

    /** *****************************状态**********************************************/
    /**
     * IM 连接状态
     */
    private boolean imConnectionAvailable = false;
    /**
     * 会话是否可用
     */
    private boolean isConversationAvailable = false;
    /**
     * 输入状态回传延时运行
     */
    private PredictRunnable predictRun = new PredictRunnable();
    /**
     * Holds the latest typing preview and sends it once when the timer fires, then unschedules
     * itself. There is only one instance, so text set by a later predicMsg call before the timer
     * fires replaces the earlier text, and only the latest text is sent.
     */
    private class PredictRunnable implements Runnable {

        private String msg;

        private void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            RemoteOnPredictMessage predictMsg = new RemoteOnPredictMessage(msg);
            // Appends "pre" to a fresh message id, so the preview's id never equals a plain
            // getMsgId id used by other requests.
            send2IM(predictMsg,MsgUtils.getMsgId()+"pre");
            NtLog.i_logic("SDKCoreManager", "发送预知: msg = "+msg);
            // predictRun is this same object, so the preview is removed from GlobalTimer after one
            // send and is not sent again.
            GlobalTimer.getInstance().removeRunable(predictRun);
        }
    }

    /**
     * APP 退后台允许进入的时间
     **/
    private static final int activeTimeout = 2 * 60 * 1000;

    /**
     * 客服Listener
     */
    private NWaiterListener waiterListener;
    /**
     * Set by setNANRErrorListener and called without a null check by handleANR, so it must be set
     * before handleANR runs.
     */
    private NANRErrorListener anr = null;
    /**
     * Also marks the first init: init and init4app start the foreground poller only while this is
     * still null, and assign it right after, so a second init does not start a second poller.
     */
    public KeyguardManager keyguardManager = null;

    /**
     * Returns at once. The server list is fetched by NServersManager on a pool thread, and any
     * result stays inside that manager.
     */
    public void updateTime(){
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NServersManager.getInstance().getServersFromURL();
            }
        });
    }

    private SDKCoreManager() {
        // Registering here lets onLoginStatus and onSendMsgStatus reach this instance even before
        // any login. login and login4app register again just before each NIMManager.init.
        NIMManager.getInstance().setIMCallback(this);
    }

    /**
     * Returns the same object until destroyNSDK clears the field, after which a new one is
     * created.
     */
    public static SDKCoreManager getInstance() {
        if (manager == null)
            manager = new SDKCoreManager();
        return manager;
    }

    /**
     * True while a reconnect started by sendMsg or the foreground poller is pending. onLoginStatus
     * reads it on the next successful connect, requests an agent, and clears it. It is volatile
     * because pool and timer threads both write it.
     */
    private volatile boolean isRequestchat = false;
    /**
     * Builds the message on the caller's thread, then, on a pool thread, reconnects if needed,
     * stores the message, and either publishes it with the caller's msgId or queues it. Nothing
     * happens when GlobalUtil is unavailable. Publishing needs both IM and the conversation to be
     * up; otherwise the message waits in sendingMsgList until conversation info arrives.
     */
    public void sendMsg(final int msgType, final String msg, final int userType, final String msgId, final String converID, final String fromUser) {
        NtLog.i_logic("发送消息  IM连接状态状态 = "+imConnectionAvailable+"   待客云状态  = "+isConversationAvailable);
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // The converID from the caller is captured here. A message that ends up queued has its
        // converid overwritten with the current globalUtil.converId when recieveConversationInfo
        // flushes it.
        final RemoteSendMessage sendMsg = new RemoteSendMessage(converID, msgType, msg, userType, msgId);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NtLog.i_logic("发送消息  IM连接状态状态11 = "+imConnectionAvailable+"   待客云状态  = "+isConversationAvailable);
                // If IM is down, a reconnect is started and isRequestchat is set. onLoginStatus
                // then requests an agent once the connection reports status 10. Sends given while
                // that reconnect is under way start no other one; without a network none starts.
                if (!imConnectionAvailable) {
                    if (!isRequestchat)
                        autoLoginIM();
                    isRequestchat = globalUtil.checkNetState();
                }else{
                    isRequestchat = false;
                }
                // On the chat-client side (type 2), a connected IM without a live conversation
                // triggers an agent request. requestChat still throttles this to one request per
                // 1000 ms and replays cached conversation info otherwise.
                if(globalUtil.clientType == 2){
                    NtLog.i_logic("发送消息  IM连接状态状态22 = "+imConnectionAvailable+"   待客云状态  = "+isConversationAvailable);
                    if (imConnectionAvailable && !isConversationAvailable) {
                        requestChat(1);
                    }
                }

                String savemsg = sendMsg.getMsg4DB();
                // The row is written whether the message is then published or queued, but only
                // when fromUser equals the current ntid. A queued message therefore already has a
                // row, and the flush saves it again under the same id.
                if (!TextUtils.isEmpty(savemsg) && getNtid().equals(fromUser))
                    saveMsg2DB(savemsg); // 个性数据库

                if (imConnectionAvailable && isConversationAvailable) {

                    // Uses the caller's msgId rather than a fresh one, so the id in the stored row
                    // and the id in the published message are the same.
                    send2IM( sendMsg,msgId);
                    if (globalUtil.clientType == 2) {
                        if (!TextUtils.isEmpty(globalUtil.converId)) {
                            NConversationManager nConversationManager = globalUtil.coversationMap.get(globalUtil.converId);
                            if (nConversationManager != null) {
                                // A fresh lastMsgTime pushes back the idle check in
                                // ConverRunnable, which leaves a conversation only once the time
                                // since its last message exceeds conversationTimeout.
                                // checkCoversationTimeout starts that checker if it is not already
                                // running.
                                nConversationManager.lastMsgTime = System.currentTimeMillis();//更新最后聊天时间
                                checkCoversationTimeout();// 检查是否会话过期
                            }
                        }
                    }
                } else {
                    // A second send with the same messageid while offline is dropped inside
                    // saveUnsendMsg, so one retry does not queue two copies.
                    saveUnsendMsg(sendMsg);
                }
            }
        });
    }

    /** 只保存消息,不发送 */
    public void saveMsg(final int msgType, final String msg, final int userType, final String msgId) {
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // Unlike sendMsg, the conversation id is read from globalUtil when the task runs,
                // not taken from the caller. Nothing is published.
                final RemoteSendMessage sendMsg = new RemoteSendMessage(globalUtil.converId, msgType, msg, userType, msgId);
                String savemsg = sendMsg.getMsg4DB();
                // An empty DB string from getMsg4DB means there is nothing to store for this
                // message type, so no write is made.
                if (!TextUtils.isEmpty(savemsg))
                    saveMsg2DB(savemsg); // 个性数据库
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and returns NtUploadFileManager's result
     * unchanged.
     */
    public String uploadFile(String path, NtUploadFileManager.FileType type) {
        return NtUploadFileManager.getInstance().upLoadFile(path, type);
    }

    public NConversationManager getCurrenctConversationManager() {
        NConversationManager manager = null;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return null;
        // The lookup key is chosen by priority: toUser if non-empty, else templateId, else the
        // literal "templateId". For example, an empty toUser and templateId "kf_1" look up the
        // manager stored under "kf_1". Returns null when GlobalUtil is missing.
        if (!TextUtils.isEmpty(globalUtil.toUser))
            manager = NConversationManager.getConversationManager(globalUtil.toUser);
        else if (!TextUtils.isEmpty(globalUtil.templateId))
            manager = NConversationManager.getConversationManager(globalUtil.templateId);
        else
            manager = NConversationManager.getConversationManager("templateId");
        return manager;
    }

    /**
     * 修改用户状态
     */
    public void changeUserStatus(int status) {
        NtLog.i_logic("SDKCoreManager"," 用户改变状态 : "+status);
        // Sent regardless of connection or conversation state. The foreground poller uses it with
        // status 0 for the agent side (type 1) before it drops IM in the background.
        RemoteChangeUserStatus changeStatus = new RemoteChangeUserStatus(status);
        send2IM(changeStatus);
    }

    /**
     * 用户退出会话
     */
    public void exitConversation(String converId) {
        // Acts only while a conversation is marked available, and clears the flag before sending.
        // A second call is therefore a no-op, and later chat sends are queued instead of
        // published.
        if (!isConversationAvailable)
            return;
        NtLog.i_logic("SDKCoreManager"," 用户退出会话 converId: "+converId);
        isConversationAvailable = false;
        RemoteExitConversation exitConversation = new RemoteExitConversation(converId);
        send2IM(exitConversation);
    }

    /**
     * 排队中，用户退出排队
     */
    public void exitQueue(int headto) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return;

        // Sends only while no conversation is available, that is, while the user is still waiting
        // for an agent. Once a conversation is up, this call does nothing.
        if (!isConversationAvailable) {
            NtLog.i_logic("SDKCoreManager"," 用户退出排队 templateid: "+globalUtil.templateId+"   headto = "+headto);
            RemoteExitQueue exitQueue = new RemoteExitQueue(headto);
            send2IM(exitQueue);
            isConversationAvailable = false;
        }
    }

    /**
     * 发送转人工请求
     */
    public void sendRobotSwitchArtificial(String converid, String customerId, String templateId) {
        NtLog.i_logic("SDKCoreManager"," 用户发送转人工请求 converId: "+converid+"   访客Id = "+customerId+" templateId = "+templateId);
        // No state check is made here. A refusal comes back through receiveMessage as
        // remoteNotifyRobotSwitchArtiFail and is passed to onRobotSwitchResult.
        RemoteRobotSwitchArtificial switchArtificial = new RemoteRobotSwitchArtificial(converid, customerId, templateId);
        send2IM(switchArtificial);
    }

    /**
     * 用户离开会话
     */
    public void leaveConversation(String converId) {
        // Same guard as exitConversation: without an available conversation nothing is sent.
        // ConverRunnable and the background branch of the foreground poller call this for the
        // conversations in coversationMap.
        if (!isConversationAvailable)
            return;
        NtLog.i_logic("SDKCoreManager"," 用户发送离开会话请求 converId: "+converId);
        isConversationAvailable = false;
        RemoteLeaveConversation leaveConversation = new RemoteLeaveConversation(converId);
        send2IM(leaveConversation);
    }

    public void joinConversation(String converId, int joinType) {
        NtLog.i_logic("SDKCoreManager"," 用户发送加入会话请求 converId: " + converId+"  joinType = "+joinType);
        // Marks the conversation available before sending, so sendMsg publishes directly from now
        // on instead of queuing.
        isConversationAvailable = true;
        RemoteJoinConversation joinConversation = new RemoteJoinConversation(converId, joinType);
        send2IM(joinConversation);
    }

    /**
     * 用户进入会话
     */
    public void enterConversation(String converId) {
        NtLog.i_logic("SDKCoreManager"," 用户发送进入会话请求 converId: " + converId);
        // Clears availability before sending. The next conversation info frame, handled by
        // recieveConversationInfo, flushes any queued messages and sets the flag back to true.
        isConversationAvailable = false;
        RemoteEnterConversation enterConversation = new RemoteEnterConversation(converId);
        send2IM(enterConversation);
    }

    public void predicMsg(String msg){
        // Ignored while no conversation is available. Otherwise the text is stored in predictRun
        // and sent once, 3000 ms later, by GlobalTimer.
        if(isConversationAvailable) {
            predictRun.setMsg(msg);
            // 延时 3s 发送
            GlobalTimer.getInstance().addRunable(predictRun, 3 * 1000);
        }
    }

    /**
     * 发送获取用户信息请求
     */
    public void getUser() {
        // Returns before anything is sent: send2IM skips the request without network and otherwise
        // publishes it on a pool thread.
        RemoteGetUser getUser = new RemoteGetUser();
        send2IM(getUser);
    }

    public void getUserConversation(String target) {
        NtLog.i_logic("SDKCoreManager ", "当前活跃会话列表 target: "+target );
        // target is passed into the request unchanged. Like the other IM requests, nothing is
        // returned, and no availability flag is checked.
        RemoteGetUserConversation userConversation = new RemoteGetUserConversation(target);
        send2IM(userConversation);
    }

    /**
     * 查询用户历史会话
     * <p>
     * rp    数据数目
     * page  页数
     * callbackid 回调编号,匹配回调
     */
    public void getUserHistoryConversions(int rp, int page, String callbackid) {
        // rp and page are passed into the request unchanged, and callbackid travels with it. No
        // check is made on the page range.
        RemoteGetUserHistoryConversions history = new RemoteGetUserHistoryConversions(rp, page, callbackid);
        send2IM(history);
    }

    /**
     * Loads agent-window settings on a pool thread. Unlike getChatWinSettings, no listener is
     * passed, so nothing is delivered back to a listener from here.
     */
    public void getWaiterWindowFunction(final String appkey){
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                WaiterSettingManager.getInstance().getChatWindowSettings(appkey);
            }
        });
    }

    /**
     * ntid of the previous successful login. login compares it with the new ntid to decide whether
     * to remove the old account's push device status.
     */
    private String lastNtId;
    /**
     * Time in ms of the last agent request actually sent. requestChat sends again only when more
     * than 1000 ms have passed since then.
     */
    private long lastRequestchatTime;
    /**
     * 接收到消息，在回调，解析出消息封装成Json 串，回调消息
     * @param infoStr 原始消息字符串
     */
    public void receiveMessage(String infoStr) {
        NtLog.i_logic("SDKCoreManager "," 接收消息 原始消息 =  "+infoStr);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return;
        // On the agent side (type 1), the raw string goes to waiterListener first. The code below
        // still runs and stops at the chat-listener null check when no chat listener is set.
        if(globalUtil.clientType == 1) {
            if(waiterListener != null) {
                waiterListener.onReceiveMsg(infoStr);
            }else{
                NtLog.e_ui("waiterUI callback is null");
            }
        }

        if (callbackListener == null) {
            NtLog.e_ui("chatUI callback is null");
            return;
        }
        try {

            // Any exception from parsing, including a missing "body" or "member" object in the
            // member-info branch, is caught at the end and only printed. One bad frame does not
            // affect later frames.
            JSONObject njso = new JSONObject(infoStr);
            // The method code is read from top-level "m". When it is absent, -1 matches no branch
            // and falls through to the last branch, which looks for "m" inside a "head" object
            // instead.
            int method = njso.optInt("m", -1);
            if (method == NMsgCode.remoteNotifySendMessage) { // 聊天消息
                RemoteNotifySendMessage receiveMsg = new RemoteNotifySendMessage(njso,false);
                String str = receiveMsg.parseSendMessageJson();
                NtLog.i_logic("SDKCoreManager "," 接收消息 解析后消息 =  "+str);
                // An empty parse result is dropped. A result without "msgType" is treated as a
                // delivery status for a message this side sent and goes to onSendStatus, not
                // onReceiveMsg.
                if(TextUtils.isEmpty(str))
                    return;

                // 消息状态 msgId
                if(!str.contains("msgType")){
                    if(callbackListener != null)
                        callbackListener.onSendStatus(str);
                    return;
                }

                // 新消息
                if(callbackListener != null)
                    callbackListener.onReceiveMsg(str);

                // 系统消息不保存到数据库
                if(receiveMsg.sys == 1 || receiveMsg.sys == 2)
                    return;
                // Stored synchronously on this thread when a per-user DB exists. saveMsg2DB, by
                // contrast, posts the write to the pool. System messages (sys 1 or 2) returned
                // above and are never stored.
                if (NDbManger.getInstance().getNDBHelper() != null)
                    NDbManger.getInstance().getNDBHelper().saveMsg(str); // 保存到个性数据库

                // Every stored incoming chat message makes sure the idle checker is running. It
                // does not refresh any lastMsgTime itself.
                checkCoversationTimeout();
            }else if(method == NMsgCode.remoteNotifyConversationInformation){
                RemoteNotifyConversationInformation parseinfo = new RemoteNotifyConversationInformation(njso);
                String str = parseinfo.parseConversationInformationJson();
                // Conversation info goes through recieveConversationInfo, which also caches it,
                // flushes queued sends and marks the conversation available.
                recieveConversationInfo(str);
            } else if (method == NMsgCode.remoteNotifyConversationList) {
                RemoteNotifyConversationList parseInfo = new RemoteNotifyConversationList(njso);
                String str = parseInfo.parseConversationListJson();
                if (callbackListener != null) {
                    callbackListener.onConversationList(str);
                }
            } else if (method == NMsgCode.remoteNotifyConversationMemberInfo) {
                RemoteNotifyConversationMemberInfo parseInfo = new RemoteNotifyConversationMemberInfo(njso);
                String str = parseInfo.parseConversationMemberInfoJson();
                if (callbackListener != null) {
                    callbackListener.onConversationMemberInfo(str);
                    // 状态判断修改
                    JSONObject info = new JSONObject(str);
                    JSONObject json = info.getJSONObject("body");
                    JSONObject jso = json.getJSONObject("member");
                    int memberStatus = jso.optInt("chatstatus");
                    int type = jso.optInt("type");
                    // On the chat-client side, only a member of type 1 changes availability.
                    // chatstatus 1 marks the conversation available, and any other value,
                    // including a missing key read as 0, marks it unavailable.
                    if(GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                        if(type == 1)
                            isConversationAvailable =  (memberStatus == 1);
                    }
                }
            } else if (method == NMsgCode.remoteNotifyConversationTerminated) {
                RemoteNotifyConversationTerminated parseInfo = new RemoteNotifyConversationTerminated(njso);
                String str = parseInfo.parseConversationTerminatedParse();
                if (callbackListener != null) {
                    callbackListener.onConversationTerminated(str);
                }

                // After a termination, sendMsg queues messages until new conversation info
                // arrives, and exitConversation and leaveConversation become no-ops.
                isConversationAvailable = false;
            } else if (method == NMsgCode.remoteNotifyOnPredictMessage) {
                RemoteNotifyOnPredictMessage parseInfo = new RemoteNotifyOnPredictMessage(njso);
                String str = parseInfo.parsePredictMessageJson();
                if (callbackListener != null) {
                    callbackListener.onPredictMessage(str);
                }
            } else if (method == NMsgCode.remoteNotifyQueueInformation) {
                RemoteNotifyQueueInformation parseInfo = new RemoteNotifyQueueInformation(njso);
                String str = parseInfo.parseQueueInformationJson();
                if (callbackListener != null) {
                    callbackListener.onQueueInformation(str);
                }
            } else if (method == NMsgCode.remoteNotifyUserInformation) {
                RemoteNotifyUserInformation parseInfo = new RemoteNotifyUserInformation(njso);
                String str = parseInfo.parseUserInformationJson();
                if (callbackListener != null) {
                    callbackListener.onUserInformation(str);
                    JSONObject info = new JSONObject(str);
                    JSONObject json = info.getJSONObject("body");
                    int status = json.optInt("status",-1);
                    int type = json.optInt("type",1);
                    // Same rule as for member info, but read from body.status. A missing status
                    // defaults to -1 and a missing type to 1, so a frame without status marks the
                    // conversation unavailable on the chat-client side.
                    if(globalUtil.clientType == 2){
                        if(type == 1)
                            isConversationAvailable = (status == 1);
                    }
                }
            } else if (method == NMsgCode.remoteNotifyInviteConversationEvaluation) {
                RemoteNotifyInviteConversationEvaluation parseInfo = new RemoteNotifyInviteConversationEvaluation(njso);
                String str = parseInfo.parseQueueInformationJson();
                if (callbackListener != null) {
                    callbackListener.onInviteConversationEvaluation(str);
                }
            } else if (method == NMsgCode.remoteNotifySystemMessage) {
                RemoteNotifySystemMessage parseInfo = new RemoteNotifySystemMessage(njso);
                String str = parseInfo.parseSystemInformationJson();
                if (callbackListener != null)
                    callbackListener.onSystemMessage(str);
            } else if (method == NMsgCode.remoteNotifyUserHistoryConversations) {
                RemoteNotifyUserHistoryConversations parseInfo = new RemoteNotifyUserHistoryConversations(njso);
                String str = parseInfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onUserHistoryConversations(str);
                }
            } else if (method == NMsgCode.remoteNotifyGetGroupListResult) {
                RemoteNotifyGetGroupListResult parseInfo = new RemoteNotifyGetGroupListResult(njso);
                String str = parseInfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onGetGroupListResult(str);
                }
            } else if (method == NMsgCode.remoteNotifyGetGroupUsersResult) {
                RemoteNotifyGetGroupUsersResult parseInfo = new RemoteNotifyGetGroupUsersResult(njso);
                String str = parseInfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onGetGroupUsersResult(str);
                }
            } else if (method == NMsgCode.remoteNotifyCooperate) {
                RemoteNotifyCooperate parseinfo = new RemoteNotifyCooperate(njso);
                String str = parseinfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onConversationCooperate(str);
                }
            } else if (method == NMsgCode.remoteNotifyCooperateResult) {
                RemoteNotifyCooperateResult parseinfo = new RemoteNotifyCooperateResult(njso);
                String str = parseinfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onConversationCooperateResult(str);
                }
            } else if (method == NMsgCode.remoteNotifyPendingConversation) {
                RemoteNotifyPendingConversation parseinfo = new RemoteNotifyPendingConversation(njso);
                String str = parseinfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onConversationCooperateResult(str);
                }
            } else if (method == NMsgCode.remoteNotifyRobotSwitchArtiFail) {
                RemoteNotifyRobotSwitchArtiFail parseinfo = new RemoteNotifyRobotSwitchArtiFail(njso);
                String str = parseinfo.parseJson();
                if (callbackListener != null) {
                    callbackListener.onRobotSwitchResult(str);
                }
            } else {
                // Handles frames whose code sits in "head". Only remoteSendMessage is handled: its
                // body is parsed and passed to onReceiveMsg without being stored. A frame with no
                // "head" object ends in the catch below.
                JSONObject json = new JSONObject(infoStr);
                JSONObject head = json.optJSONObject("head");
                int m = head.optInt("m");
                if (m == NMsgCode.remoteSendMessage) {
                    JSONObject body = json.optJSONObject("body");
                    RemoteReceiveSendMessage history = new RemoteReceiveSendMessage();
                    String str = history.parseSendMessageJson(body);
                    if (callbackListener != null) {
                        callbackListener.onReceiveMsg(str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last raw conversation info received. requestChat replays it to the listener when it declines
     * to send a new agent request.
     */
    private String lastConversationInfo;
    /**
     * Called for each conversation info frame. It caches the frame, forwards it, starts the idle
     * checker on the chat-client side, flushes the queue when the conversation was not yet
     * available, and finally sets availability to true.
     */
    public void recieveConversationInfo(String str) {
        this.lastConversationInfo = str;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (callbackListener != null)
            callbackListener.onConversationInformation(str);

        if(globalUtil.clientType == 2)
         checkCoversationTimeout(); // 检查是否会话过期

        // Messages queued while IM or the conversation was unavailable are flushed only on the
        // first conversation info after availability was lost. Each one is re-addressed to the
        // current converId and keeps its own messageid. Each one was stored when it was queued;
        // saving it again updates that row.
        if (sendingMsgList != null && sendingMsgList.size() != 0 && !isConversationAvailable) {
            for (BaseMsg msg : sendingMsgList) {
                msg.converid = globalUtil.converId;
                send2IM(msg,msg.messageid);
                saveMsg2DB(msg.getMsg4DB());
            }
            // Cleared after the loop so the same messages are not published again by the next
            // flush.
            sendingMsgList.clear();
        }
        // Set after the flush, so the flush check above sees the state from before this frame.
        isConversationAvailable = true;
    }

    /**
     * Null is logged and ignored, and the previous listener is kept. removeListener is the call
     * that clears it.
     */
    public void setNSDKCoreListener(NConverCoreListener chatListener) {
        NtLog.i_logic("SDKCoreManager","设置UI callback: NConverCoreListener =  "+(chatListener == null ? null : chatListener.getClass().getName()));
        if (chatListener != null) {
            callbackListener = chatListener;
        }else{
            NtLog.e_logic("SDKCoreManager "," UI Callback 为空  ");
        }
    }

    /**
     * Returns 203 synchronously, and reports the same code to the callback, when context or config
     * is missing or GlobalUtilFactory.init fails. Otherwise it returns 0 at once and reports
     * success, or the login outcome, later from a pool thread. Exceptions are printed and also
     * return 0.
     */
    @Override
    public int init(final Context context, final GlobalConfig config, final NtalkerCoreCallback result) {
        NtLog.i_logic("SDKCoreManager","用户调用 initSDK(): config =  "+config);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new LifecycleHandler());
        try {
            GlobalUtilFactory.appStatus = 1;

            // 获取上下文,做初始化操作
            GlobalUtilFactory.appContext = context.getApplicationContext();
            if(context == null || config == null) {
                if(result != null)
                    result.failed(203);
                return 203;
            }

            // 初始化全局配置
            boolean init = GlobalUtilFactory.init(config);
            if (!init) {
                if(result != null)
                    result.failed(203);
                return 203;
            }

            // 初始化账号系统
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                    if(globalUtil == null) return;
                    // Type 2 selects the chat-client paths in this class: queued sends, the idle
                    // checker, and leaving conversations in the background. init4app sets 1 for
                    // the agent side.
                    globalUtil.clientType = 2;
                    // 首次初始化时开始检测应用是否在前台
                    if(SDKCoreManager.this.keyguardManager == null)
                        checkProgressActives();
                    // Assigned after the null check, so only the first init or init4app in this
                    // process schedules the foreground poller.
                    SDKCoreManager.this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    // 创建必要的文件夹
                    globalUtil.createFileDirs(globalUtil.picdir, globalUtil.picthumbdir, globalUtil.audiodir, globalUtil.filedir, globalUtil.videodir);
                    // 获取已有账号的登录信息
                    JSONObject loginUserInfo = getLoginUserInfo(GlobalUtilFactory.siteId);

                    // Logs in here only if an account was saved and its stored "login" flag is
                    // true. The flag is then cleared, so the next init skips login unless
                    // setLoginFlag(true) is called again. In every other case the callback gets
                    // successed().
                    if (loginUserInfo != null) {
                        NtLog.i_logic("SDKCoreManager","获取已存账号信息 : loginUserInfo =  "+loginUserInfo.toString());
                        String uname = loginUserInfo.optString("uname");
                        String userId = loginUserInfo.optString("userId");
                        NServersManager.getInstance().getServer();
                        // 登录
                        if (SDKCoreManager.this.getLoginFlag()) {
                            // The callback is handed to login, which reports success or failure
                            // codes 12001/12002 itself. The flag is cleared right after
                            // scheduling, not after login completes.
                            SDKCoreManager.this.login(userId, uname, result);
                            SDKCoreManager.this.setLoginFlag(false);
                        } else if(result != null){
                             result.successed();
                        }
                    }else {
                        if(result != null)
                            result.successed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** 省去登录过程自动登录 */
    public void autoLoginIM(){
        // Does nothing without GlobalUtil or network. The chat-client side logs in with the saved
        // userId and uname, or with empty strings when none are saved. The agent side only
        // restarts the IM connection, keeping the account already held by XNAccountManager.
        NtLog.i_logic("SDKCoreManager", " 调用 autoLoginIM() ");
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return;
        if(!globalUtil.checkNetState()) return;

        // 只有客户端使用登录后的账号登录
        if(globalUtil.clientType == 2){
            JSONObject loginUserInfo = getLoginUserInfo(GlobalUtilFactory.siteId);
            if (loginUserInfo != null) {
                String uname = loginUserInfo.optString("uname");
                String userId = loginUserInfo.optString("userId");
                NtLog.i_logic("SDKCoreManager", " autoLoginIM()  uname="+uname+";userId="+userId);
                // 登录
                login(userId, uname, null);
            }else{
                NtLog.e_logic("SDKCoreManager"," 获取本地用户信息失败  登录游客 ");
                // Empty uid and uname take the same path that logout uses on the chat-client side.
                // The callback is null, so failures are not reported anywhere.
                login("", "", null);
            }
        }else{
            NIMManager.getInstance().init();
        }
    }

    /**
     * True only when a running process has foreground importance and its name equals this app's
     * process name. A null ActivityManager or a null process list yields false, which the
     * foreground poller counts as background.
     */
    public boolean checkAPPAlive() {
        ActivityManager actManager = (ActivityManager) GlobalUtilFactory.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (actManager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = actManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.processName.equals(GlobalUtilFactory.appContext.getApplicationInfo().processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Agent-side init. Config, site id, server header and clientType 1 are set on the caller's
     * thread, and ANRService is started. Directory creation and the account-source fetch run on a
     * pool thread. Any missing input or failed config returns silently.
     */
    public void init4app(final Context context,final GlobalConfig config) {
        NtLog.i_logic("SDKCoreManager","用户调用 init4app  config: "+config);
        if(context == null || config == null) return;
        // 初始化全局配置
        boolean init = GlobalUtilFactory.init(config);
        if (!init)
            return;
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return;
        GlobalUtilFactory.appContext = context.getApplicationContext();
        GlobalUtilFactory.siteId = config.siteId;
        globalUtil.serverHeader = config.serverHeader;
        globalUtil.clientType = 1;

        // Same first-init rule as in init: the foreground poller is scheduled only while
        // keyguardManager is null.
        if(keyguardManager == null)
            checkProgressActives();
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        Intent in = new Intent(context, ANRService.class);
        context.startService(in);

        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // 创建下载保存目录
                globalUtil.createFileDirs(globalUtil.picdir, globalUtil.picthumbdir, globalUtil.audiodir, globalUtil.filedir, globalUtil.videodir);
                // The account source is fetched only with network and a non-empty server map.
                // Otherwise the background task ends after creating directories.
                if(globalUtil.checkNetState()) {
                    Map<String, String> servermap = NServersManager.getInstance().getServer();
                    if (servermap == null || servermap.size() == 0)
                        return;
                    XNAccountManager.getInstance().getUsersource();
                }
            }
        });
        // Set before the pool task finishes, so initSuccess is 1 even if the server map later
        // turns out empty.
        globalUtil.initSuccess = 1;
    }

    /**
     * 调用此方法，将释放掉所有sdk占用的资源，不可逆操作
     */
    @Override
    public int destroyNSDK() {
        // Disconnects IM, tears down the account, trail, server and DB managers, and drops the
        // singleton. The pending queue and flags go away with this instance. Always returns 0.
        NtLog.i_logic("SDKCoreManager","用户调用 destroyNSDK()");
        NIMManager.getInstance().disconnectXNIMCC();
        XNAccountManager.getInstance().destroyInstance();
        TrailManager.getInstance().destroyInstance();
        NServersManager.getInstance().destroyInstatnce();
        NDbManger.getInstance().destroyInstance();
        NServersManager.getInstance().destroyInstatnce();
        IPushManager pushManager = PushManagerFactory.getInstance();
        if (pushManager != null) {
        }
        if (manager != null)
            manager = null;
        return 0;
    }

    /**
     * 移除 callback
     */
    @Override
    public void removeListener() {
        // Clears only the chat listener; removerWaiterListener clears the agent listener. After
        // this, receiveMessage still forwards raw frames to waiterListener on the agent side but
        // dispatches nothing else.
        NtLog.i_logic("SDKCoreManager","移除UI callback");
        if (callbackListener != null)
            callbackListener = null;
    }

    /**
     * uid of the last login that sent the login trail. Logging in again with the same uid skips
     * sendDefaultTrail.
     */
    String lastuserid = null;
    /**
     * 登录
     */
    @Override
    public int login(final String uid, final String uname, final NtalkerCoreCallback loginResult) {
        // Returns -2 without GlobalUtil. Without network it calls failed(0) and returns 0.
        // Otherwise it returns 1 at once while the real work runs on a pool thread: account init,
        // token and ntid checks, per-user DB, IM start, saving uid and uname, the login trail, the
        // callback, and push cleanup for a previous ntid.
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return -2;

        if(!globalUtil.checkNetState()) {
            if(loginResult != null)
                loginResult.failed(0);
            return 0;
        }
        NtLog.i_logic("SDKCoreManager","用户调用登录 login()  userid = "+uid +" uname = "+uname);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so chat messages sent while logging in are queued until
                // conversation info arrives on the new connection.
                isConversationAvailable = false;
                XNAccountManager.getInstance().initNAcc(uid, uname);

                String token = XNAccountManager.getInstance().getToken();
                String ntid = XNAccountManager.getInstance().getNtid();
                // Fails when ntid is empty (12001), or when the token is empty or equals the
                // machine id (12002). If both ntid and token are missing, both codes are reported.
                // initSuccess 0 marks the SDK as not ready.
                if(TextUtils.isEmpty(ntid) || TextUtils.isEmpty(token) || token.equals(globalUtil.getMachineId())){
                    if(loginResult != null) {
                        if(TextUtils.isEmpty(ntid))
                            loginResult.failed(12001);
                        if(TextUtils.isEmpty(token) || token.equals(globalUtil.getMachineId())){
                            loginResult.failed(12002);
                        }
                    }
                    globalUtil.initSuccess = 0;//更新初始化状态
                    return;
                }

                // 每个用户的数据库不一样
                createDB(ntid);

                // 开启 IM 连接
                NIMManager.getInstance().setIMCallback(SDKCoreManager.this);
                // The per-user DB is created before IM starts, so frames handled by receiveMessage
                // save into this ntid's DB.
                NIMManager.getInstance().init();

                // 初始化成功
                globalUtil.initSuccess = 1;
                // Stores userId and uname with an empty token under the site id. init and
                // autoLoginIM read this entry back.
                SDKCoreManager.this.saveLoginUserInfo(GlobalUtilFactory.siteId, uid, uname);
                // 发送登录轨迹
                TrailManager.getInstance().getConfigfromTrailCloud();
                if(!uid.equals(lastuserid)) {
                    SDKCoreManager.this.sendDefaultTrail("登录账号" + uid);
                    NtLog.i_logic("登录操作，3，userid = " + uid + " uname = " + uname);
                    lastuserid = uid;
                }
                // 登录成功回调
                if(loginResult != null)
                    loginResult.successed();

                // 停止推送
                IPushManager instance = PushManagerFactory.getInstance();
                // Runs only when push is enabled and an earlier login had a different ntid. The
                // old ntid's device status is removed and pushEnable is switched off. The first
                // login, with lastNtId still empty, skips this.
                if(instance!= null && GlobalUtilFactory.pushEnable && (!TextUtils.isEmpty(lastNtId) && !(ntid.equals(lastNtId)))) {
                    instance.removeDeviceStatus(lastNtId, GlobalUtilFactory.siteId);
                    GlobalUtilFactory.pushEnable = false;
                }
                // Updated after every successful login, including the same ntid, so the next
                // comparison is against the latest account.
                lastNtId = ntid;
            }
        });

        try {
            // Runs on the caller's thread right after the login is scheduled, so it clears the
            // stored "content" under ConfigDBKeyName.callback before the login finishes. Errors
            // are only printed.
            NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.callback);
            sp.putString("content", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Checks run on the pool thread. An empty title or an empty current ntid sends nothing. The
     * trail is a level-1 page whose id is this class's simple name, uploaded through startAction
     * with TrailType.none.
     */
    public void sendDefaultTrail(final String title){
        NtLog.i_logic("SDKCoreManager", "发送默认轨迹 = "+title);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(title) ||TextUtils.isEmpty(getNtid())) return;
                TrailCollector page = new TrailCollector();
                page.title = title;
                page.pagelevel = "1";
                page.pageid = SDKCoreManager.this.getClass().getSimpleName();
                SDKCoreManager.this.startAction(TrailType.none, page);
            }
        });
    }

    /**
     * app 登录
     */
    public void login4app(final String uid, final String uname, final String token){
        // Agent-side login. It stores the given ntid, token and uname through XNAccountManager,
        // then, with network, creates the DB named by uid and starts IM without sending a login
        // request. An empty uid or uname returns before anything is stored.
        NtLog.i_logic("SDKCoreManager","app登录 uid = "+uid +" userName = "+uname +" token = "+token);
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(uname)) return;
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return;

        // Saving comes before the network check, so the account data is kept even when no
        // connection follows. JSON or storage errors are printed and the method continues.
        try {
            JSONObject json4app = new JSONObject();
            json4app.put("siteId",GlobalUtilFactory.siteId);
            json4app.put("ntid",uid);
            json4app.put("token",token);
            json4app.put("uname",uname);
            XNAccountManager.getInstance().saveAPPAccountInfo(json4app);
            XNAccountManager.getInstance().getAPPAccountInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!globalUtil.checkNetState()) return;
        // Cleared only when a connection will actually be attempted. Without network the flag
        // keeps its previous value.
        isConversationAvailable = false;
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // 创建DB
                createDB(uid);
                // 直接连接,不发登录
                NIMManager.getInstance().setIMCallback(SDKCoreManager.this);
                NIMManager.getInstance().init();
            }
        });
    }

    /**
     * 退出，断开账号,IM链接
     */
    @Override
    public int logout() {
        // Returns -3 without GlobalUtil, and 1 without network, in which case nothing is
        // disconnected. Otherwise it disconnects IM, clears both flags, and on the chat-client
        // side immediately logs in again with empty uid and uname. Returns 0.
        NtLog.i_logic("SDKCoreManager","用户调用 logout() ");
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null)
            return -3;
        if (!globalUtil.checkNetState())
            return 1;

        // 停止接收
        NIMManager.getInstance().disconnectXNIMCC();
        isConversationAvailable = false;
        imConnectionAvailable = false;
        // 游客登录
        if(globalUtil.clientType == 2)
          login("", "",null);
        return 0;
    }

    /**
     * 开始会话
     */
    @Override
    public int startChat() {
        // Requests an agent only when autoconnect is 0. requestChat may still decline, when a
        // conversation is already available or a request was sent in the last 1000 ms, and replay
        // cached conversation info instead. Always returns 0.
        NtLog.i_logic("SDKCoreManager","用户调用 startChat() ");
        if(autoconnect == 0)
            requestChat(3);
        return 0;
    }

    /**
     * Runs GoodsInfoManager's lookup on the caller's thread and returns its string. Returns ""
     * when GlobalUtil or network is missing.
     */
    public String getGoodInfo(String goodsId) {
        NtLog.i_logic("SDKCoreManager","用户调用商品接口 getGoodInfo()  goodsId = "+goodsId);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return "";
        if(!globalUtil.checkNetState())
            return "";
        return GoodsInfoManager.getInstance().getGoodsInfo(goodsId);
    }

    /**
     * Uploads trails only with GlobalUtil and network, and returns 0 in every case, so the caller
     * cannot tell whether anything was uploaded.
     */
    @Override
    public int startAction(TrailType trailType, TrailCollector... trailbody) {
        NtLog.i_logic("SDKCoreManager","用户调用 startAction()  trailType"+trailType+"  TrailCollectors = "+ Arrays.toString(trailbody));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null || !globalUtil.checkNetState())
            return 0;
        TrailManager.getInstance().upLoadTrail(trailType, trailbody);
        return 0;
    }

    /**
     * IM 断开连接,链接状态处理
     */
    @Override
    public void onLoginStatus(final int status) {
        // Each status is forwarded to both listeners before the local state changes. Only
        // STATUS_CONNECTED marks IM available; any other status marks it unavailable, so later
        // chat sends are queued.
        NtLog.i_logic("SDKCoreManager","IM连接状态 onLoginStatus() "+status);
        if (callbackListener != null) {
            callbackListener.onIMStatus(status);
        }
        // 客服模块
        if(waiterListener != null)
            waiterListener.onIMConnectStatus(status);

        if(status == NIMClient.STATUS_CONNECTED) {
            imConnectionAvailable = true;

            // An agent is requested only when a reconnect was flagged by sendMsg or the foreground
            // poller and no conversation is up. The flag is cleared either way, so a later connect
            // does not repeat the request.
            if(isRequestchat && !isConversationAvailable)
                requestChat(0);
            isRequestchat = false;
        }else{
            imConnectionAvailable = false;
        }

    }

    /**
     * Passes the IM layer's receipt id to the chat listener unchanged. The DB status is not
     * touched here; updateMsgStatus does that when it is called.
     */
    @Override
    public void onSendMsgStatus(String msgId) {
        NtLog.i_logic("SDKCoreManager 消息发送状态  msgId: "+msgId);
        if (callbackListener != null) {
            callbackListener.onSendStatus(msgId);
        }else{
            NtLog.e_logic("SDKCoreManager 消息状态回执  消息callback 接口为空 ");
        }
    }

    /**
     * 更新数据库中消息的发送状态
     */
    public void updateMsgStatus(String msgId, int status){
        // Runs synchronously on the caller's thread. Without a DB helper, for example before any
        // login created one, the call throws inside the try, the exception is printed, and nothing
        // is updated.
        NtLog.i_logic("SDKCoreManager 更新数据库 消息状态  msgId=  "+msgId +" status = "+status);
         try{
             NDbManger.getInstance().getNDBHelper().upDateMsg(msgId, status);
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    /**
     * 获取对话窗口设置
     */
    public void getChatWinSettings(final String appkey){
        // The listener is read when the pool task runs, so a listener removed in the meantime is
        // passed as null.
        NtLog.i_logic("SDKCoreManager 获取聊窗设置getChatWinSettings(): "+appkey);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                SettingsManager.getInstance().getChatWindowSettings(appkey, callbackListener);
            }
        });
    }

    /**
     * 发送评价
     */
    public void sendEvaluation(String converid, int type, String remark, RemoteEvaluationConversion.NtEvaluation... evaluation) {
        // No availability check is made, and the varargs array is passed through as given. Like
        // every send2IM request, it is dropped without network and not queued.
        NtLog.i_logic("SDKCoreManager", "发送评价 sendEvaluation() # converid: "+converid +"; type: "+type+"; remark: "+remark+"; evaluation: "+ Arrays.toString(evaluation));
        RemoteEvaluationConversion eva = new RemoteEvaluationConversion(converid, type, remark, evaluation);
        send2IM(eva);
    }

    /**
     * 发送咨询总结
     */
    public void sendSummary(String converid, RemoteSummaryConversation.NtSummary... summary) {
        NtLog.i_logic("SDKCoreManager", "发送咨询总结 sendSummary() # converid: "+converid+"; summary: "+ Arrays.toString(summary));
        RemoteSummaryConversation summaryConversation = new RemoteSummaryConversation(converid, summary);
        send2IM(summaryConversation);
    }

    /**
     * 坐席发送，对会话的响应，选择接收或者拒绝
     */
    public void sendConversationAssociateResult(String converid, int opetation, String taskid, int cooptype, String description) {
        // Builds the same NConversationAssociateSendResult as sendConversationCooperateResult from
        // the same five arguments.
        NtLog.i_logic( "SDKCoreManager ", " sendConversationAssociateResult() # converid: "+converid +"; opetation: "+opetation+"; taskid: "+taskid+"; cooptype: "+cooptype+"; description: "+description);
        NConversationAssociateSendResult result = new NConversationAssociateSendResult(converid, opetation, taskid, cooptype, description);
        send2IM(result);
    }

    /**
     * 坐席发送，请求协作请求（飞线）
     */
    public void sendConversationAssociate(String converid, String taskid, String vistorname, int cooptype, String description, NConversationAssociate.NCooperateTargets... targets) {
        // targets is passed as given, so an empty varargs array sends a request with no targets.
        NtLog.i_logic("SDKCoreManager", " sendConversationAssociate() # converid: "+converid+"; taskid: "+taskid+"; vistorname: "+vistorname+"; cooptype: "+cooptype+"; description: "+description+"; targets: "+ Arrays.toString(targets));
        NConversationAssociate associate = new NConversationAssociate(converid, taskid, vistorname, cooptype, description, targets);
        send2IM(associate);
    }

    /**
     * The leave message goes out over SettingsManager on a pool thread, not over IM, so it does
     * not depend on either availability flag.
     */
    public void sendLeaveMsg(final String leaveinfos){
        NtLog.i_logic("SDKCoreManager ", "用户发送留言 sendLeaveMsg() # leaveinfos: "+leaveinfos);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                SettingsManager.getInstance().sendLeaveMsg(leaveinfos);
            }
        });
    }

    /**
     * The result reaches onFastQuestion only when it is non-empty and a listener is set when the
     * task finishes. Otherwise it is dropped.
     */
    public void getFastQuestion(final String templateid, final String etype) {
        NtLog.i_logic("SDKCoreManager", " 获取常见问题 getFastQuestion() # templateid: "+templateid+"; etype: "+etype);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                String fastQuestion = SettingsManager.getInstance().getFastQuestion(templateid, etype);

                if(!TextUtils.isEmpty(fastQuestion) && callbackListener != null){
                    callbackListener.onFastQuestion(fastQuestion);
                }
            }
        });
    }

    /**
     * Synchronous REST call on the caller's thread; the JSONArray is returned as NRestfulManager
     * gives it.
     */
    public JSONArray getCoversationListByUserid(String siteid, String userid) {
        return NRestfulManager.getInstance().getCoversationListByUserid(siteid, userid);
    }

    /**
     * Synchronous REST call. page, per_page and order are passed through without range checks.
     */
    public List<String> getHistoryMsgByConverId(String siteid, String converId, int page, int per_page, int order) {
        return NRestfulManager.getInstance().getHistoryMsgByConverId(siteid, converId, page, per_page, order);
    }

    /* ******************************客服接口******************************************/

    public void setWaiterListener(NWaiterListener waiterListener) {
        // Replaces any previous agent listener. Null is accepted here, unlike in
        // setNSDKCoreListener.
        NtLog.i_logic("SDKCoreManager"," setWaiterListener # waiterListener: "+waiterListener);
        this.waiterListener = waiterListener;
    }

    public void removerWaiterListener(){
        NtLog.i_logic("SDKCoreManager"," removerWaiterListener # waiterListener: "+waiterListener);
        if(waiterListener != null)
            waiterListener = null;
    }

    /**
     * rp and page are passed into the request unchanged. This request has no availability check.
     */
    public void getPendingConversationList(int rp, int page) {
        NtLog.i_logic("SDKCoreManager ", " getPendingConversationList() # rp: "+rp+"; page: "+page);
        RemoteGetPendingConversation pending = new RemoteGetPendingConversation(rp, page);
        send2IM(pending);
    }

    /**
     * 坐席发送，邀请用户评价
     */
    public void sendInviteEvaluationConverstion(String converid) {
        NtLog.i_logic( "SDKCoreManager ", " sendInviteEvaluationConverstion() # converid: "+converid);
        RemoteInviteEvaluationConverstion eva = new RemoteInviteEvaluationConverstion(converid);
        send2IM(eva);
    }

    /**
     * 坐席发送，对会话的响应，选择接收或者拒绝
     */
    public void sendConversationCooperateResult(String converid, int opetation, String taskid, int cooptype, String description) {
        // Builds the same NConversationAssociateSendResult as sendConversationAssociateResult from
        // the same five arguments.
        NtLog.i_logic( "SDKCoreManager ", " sendConversationCooperateResult() # converid: "+converid +"; opetation: "+opetation+"; taskid: "+taskid+"; cooptype: "+cooptype+"; description: "+description);
        NConversationAssociateSendResult result = new NConversationAssociateSendResult(converid, opetation, taskid, cooptype, description);
        send2IM(result);
    }

    /**
     * The REST call and the callback both run on a pool thread. The callback fires only when the
     * list is non-null and GlobalUtil exists; otherwise the caller hears nothing.
     */
    public void getTemplateInfoList(final NtalkerGetTemplateIdsCallbak callback){
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                List<TemplateIdInfo> templateInfoList = NRestfulManager.getInstance().getTemplateInfoList();
                GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                if(globalUtil == null) return;
                if(templateInfoList != null && callback != null) {
                    callback.onGetTemplateIdInfos(templateInfoList);
                }
            }
        });
    }

    /**
     * anr must be non-null, because its class name is read for the log before it is assigned.
     */
    public void setNANRErrorListener(NANRErrorListener anr) {
        NtLog.i_logic("SDKCoreManager ", " setNANRErrorListener # anr: "+anr.getClass().getName());
        this.anr = anr;
    }

    /**
     * Calls anr without a null check, so setNANRErrorListener must have run first.
     */
    public void handleANR() {
        NtLog.i_logic("SDKCoreManager # handleANR # in");
        anr.handleAnrError();
    }

    /**
     *  创建每个用户的数据库信息
     */
    private void createDB(String dbName) {
        // The DB is named after the id passed in: the ntid from login, or the uid from login4app.
        NtLog.i_logic("SDKCoreManager"," createDB # dbName: "+dbName);
        NDbManger.getInstance().createDb(dbName);
    }

    /**
     * 把聊天消息保存带数据库
     */
    private void saveMsg2DB(final String msg) {
        // The helper is checked now, but the write runs on a pool thread, so writes from this
        // method are not ordered against the synchronous save in receiveMessage. A missing helper
        // drops the message.
        NtLog.i_logic("SDKCoreManager","  saveMsg2DB # msg: "+msg);
        if (NDbManger.getInstance().getNDBHelper() != null) {
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    NDbManger.getInstance().getNDBHelper().saveMsg(msg);
                }
            });
        }

    }

    /* ******************************检测应用是否后台,是否活跃******************************************/
    private boolean backgroundFlag = false;
    /**
     * Non-null while the idle checker is scheduled. checkCoversationTimeout uses it to keep one
     * checker, and the checker sets it back to null once no conversations remain.
     */
    private ConverRunnable cRun;
    /**
     * Every 2000 ms, leaves and removes each conversation idle longer than conversationTimeout.
     * For example, with a timeout of 180000 ms, a conversation whose last message was 181000 ms
     * ago is removed on that tick. It unschedules itself when the map becomes empty.
     */
    private class ConverRunnable implements Runnable {

        /**
         * Captured when the runnable is created, so the checker keeps using that GlobalUtil for
         * its whole life.
         */
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        @Override
        public void run() {
            if(globalUtil == null) return;
            long now = globalUtil.getTime_millis();
            for (Map.Entry<String, NConversationManager> entry : globalUtil.coversationMap.entrySet()) {
                long lastMsgTime = entry.getValue().lastMsgTime;
                NtLog.i_logic("SDKCoreManager ,消息倒计时", "已过时间" + (now - lastMsgTime));
                // Uses globalUtil.getTime_millis for now, while sendMsg stamps lastMsgTime with
                // System.currentTimeMillis.
                if (now - lastMsgTime > globalUtil.conversationTimeout) {
                    leaveConversation(entry.getKey());
                    globalUtil.coversationMap.remove(entry.getKey());
                    NtLog.i_logic("SDKCoreManager "," 检查会话已过期 !!!!!!!");
                }
            }

            //移除循环
            if(globalUtil.coversationMap.size() == 0) {
                // Unscheduling and nulling cRun together let the next checkCoversationTimeout call
                // start a new checker.
                GlobalTimer.getInstance().removeRunable(this);
                cRun = null;
            }
        }
    }

    /**
     * Counts consecutive 2 s background polls, and is reset to 0 by any foreground poll. It stops
     * at 61, because it only grows while bgCount*2000 <= 120000.
     */
    private int bgCount = 0;
    /**
     * Polls every 2 s whether this process is the foreground process. It disconnects IM after a
     * long background stay and switches push reporting according to the IM connection state. It is
     * scheduled from init() or init4app() only while keyguardManager is still null, so there is one
     * poller per process.
     */
    private void checkProgressActives() {
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null ) return;
        // The period is 2000 ms. The runnable reads and writes the shared fields from the timer
        // thread, alongside the pool threads used elsewhere.
        GlobalTimer.getInstance().addRunable(new Runnable() {
            @Override
            public void run() {
                if(!checkAPPAlive()) {
                    // Disconnects once per background stay, because backgroundFlag stays true
                    // until the next foreground poll. The chat-client side first tries to leave
                    // its conversations, and the agent side reports status 0.
                    if((SDKCoreManager.this.bgCount*2000 > SDKCoreManager.activeTimeout) && !SDKCoreManager.this.backgroundFlag) {
                        NtLog.i_logic("SDKCoreManager "," 进入后台,关闭连接");
                        if(globalUtil.clientType ==2) {
                            for (Map.Entry<String, NConversationManager> entry : globalUtil.coversationMap.entrySet())
                                leaveConversation(entry.getKey());
                        }else if(globalUtil.clientType ==1) {
                            changeUserStatus(0);
                        }
                        SDKCoreManager.this.backgroundFlag = true;
                        SDKCoreManager.this.imConnectionAvailable = false;
                        NtLog.i_logic("SDKCoreManager "," 120秒进入后台,关闭连接");
                        NIMManager.getInstance().disconnectXNIMCC();
                    }else if(SDKCoreManager.this.bgCount * 2000 <= SDKCoreManager.activeTimeout) {
                        SDKCoreManager.this.bgCount++;
                        SDKCoreManager.this.backgroundFlag = false;
                    }
                }else {// 前台
                    SDKCoreManager.this.bgCount = 0;
                    // Returning after a background disconnect sets isRequestchat, so onLoginStatus
                    // requests an agent as soon as autoLoginIM's connection reports connected.
                    if (SDKCoreManager.this.backgroundFlag) {
                        NtLog.i_logic("SDKCoreManager "," 进入前台, 恢复连接");
                        SDKCoreManager.this.isRequestchat = true;
                          autoLoginIM();
                            SDKCoreManager.this.backgroundFlag = false;
                    }
                }

                // 根据 IM 连接状态开关推送
                IPushManager instance = PushManagerFactory.getInstance();
                // Push follows IM. While connected, with push enabled and not stopped, status 0 is
                // reported on every poll. While disconnected, with push enabled and stopped, and
                // LifecycleHandler reporting the app not in the foreground, status 1 is reported.
                if(imConnectionAvailable){
                    if(GlobalUtilFactory.checkPushEnable() && instance != null && !GlobalUtilFactory.isStopPush) {
                         NtLog.i_logic("SDKCoreManager ","  关闭推送");
                        instance.reportDeviceStatus(0, getNtid(), GlobalUtilFactory.siteId);
                    }
                }else if(GlobalUtilFactory.checkPushEnable() && PushManagerFactory.getInstance() != null && GlobalUtilFactory.isStopPush && !LifecycleHandler.isApplicationInForeground()){
                     NtLog.i_logic("SDKCoreManager ","  打开推送");
                    instance.reportDeviceStatus(1, getNtid(), GlobalUtilFactory.siteId);
                }
            }
        }, 2 * 1000);
    }

    /**
     * Reads the JSON saved under the site id by saveLoginUserInfo. Returns null for an empty site
     * id, a missing entry or unparsable text.
     */
    private JSONObject getLoginUserInfo(String siteid) {
        if(TextUtils.isEmpty(siteid)) return null;
        NtConfigDbHelper loginsp = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
        String uidinfo = loginsp.getString(siteid);
        NtLog.i_logic("SDKCoreManager ", "获取用户信息 getLoginUserInfo() # uidinfo: "+uidinfo);
        if (!TextUtils.isEmpty(uidinfo)) {
            try {
                return new JSONObject(uidinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always stores an empty token, and keeps any other keys already present in the entry, such as
     * "login".
     */
    private void saveLoginUserInfo(String appKey, String userId, String uname) {
        NtLog.i_logic("SDKCoreManager"," 存储用户信息  siteId: "+appKey+"; userId: "+userId+"; uname: "+uname);
        saveLoginUserInfo(appKey, userId, uname, "");
    }

    /**
     * Merges "login" into the existing per-site JSON, so userId, uname and token saved earlier are
     * kept. Unparsable stored text is printed and left unchanged.
     */
    public void setLoginFlag(boolean isLogin){
        NtConfigDbHelper loginsp = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
        try {
            String info = loginsp.getString(GlobalUtilFactory.siteId);
            JSONObject json;
            if (!TextUtils.isEmpty(info))
                json = new JSONObject(info);
            else
                json = new JSONObject();
            json.put("login", isLogin);
            loginsp.putString(GlobalUtilFactory.siteId,json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no entry, no "login" key or unreadable JSON. init logs in
     * automatically only when this returns true.
     */
    public boolean getLoginFlag(){
        NtConfigDbHelper loginsp = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
        String info = loginsp.getString(GlobalUtilFactory.siteId);
        if(TextUtils.isEmpty(info)) return false;

        try {
            JSONObject json = new JSONObject(info);
            return json.optBoolean("login", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads the entry under GlobalUtilFactory.siteId and writes it under appKey. login passes
     * siteId as appKey, so the stored "login" flag survives this merge.
     */
    private void saveLoginUserInfo(String appKey, String userId, String uname, String token) {
        try {
            NtConfigDbHelper loginsp = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
            String info = loginsp.getString(GlobalUtilFactory.siteId);
            JSONObject json;
            if (!TextUtils.isEmpty(info))
                json = new JSONObject(info);
            else
                json = new JSONObject();
            json.put("userId", userId);
            json.put("uname", uname);
            json.put("token", token);
            loginsp.putString(appKey,json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules ConverRunnable on a 2000 ms period unless one is already scheduled. Repeated calls
     * from sends, incoming messages and conversation info add no second checker.
     */
    private void checkCoversationTimeout() {
        NtLog.i_logic("SDKCoreManager "," 检查会话是否过期  3分钟");
        if(cRun != null) return;
        cRun = new ConverRunnable();
        GlobalTimer.getInstance().addRunable(cRun, 2 * 1000);
    }

    /**
     * Wraps any BaseMsg in an NIMMessage with type 6 and subtype 11, sent from the current ntid to
     * "siteId:NDolphin". The conversation is taken from globalUtil.converId at build time, not
     * from msg.converid. Returns null when GlobalUtil is missing or building the content throws.
     */
    private NIMMessage getDocMsg(BaseMsg msg,String msgId) {

        try {
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if(globalUtil == null) return null;
            NIMMessage docMsg = new NIMMessage();
            docMsg.setSubType(11);
            docMsg.setType(6);
            docMsg.setFromUser(getNtid());
            docMsg.setToUser(GlobalUtilFactory.siteId + ":NDolphin");
            docMsg.setMessageid(msgId);
            docMsg.setToConversation(globalUtil.converId);
            docMsg.setContentString(msg.createMsg4Send());
            return docMsg;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A linear scan on messageid keeps the queue free of duplicates. For example, two offline
     * sends with id "a1" leave a single entry, and the second object is discarded.
     */
    private void saveUnsendMsg(BaseMsg msg) {
        NtLog.i_logic("SDKCoreManager"," IM或者待客云不能用, 保存消息 = "+msg.messageid);
        if(sendingMsgList.size() != 0){

            for(BaseMsg queuedMsg:sendingMsgList){
                if(queuedMsg.messageid.equals(msg.messageid)) return;
            }
        }
        sendingMsgList.add(msg);
    }

    /**
     * location is used only in the log, to show which caller asked (0 reconnect, 1 sendMsg, 3
     * startChat). A request is sent when more than 1000 ms have passed and no conversation is
     * available. Otherwise cached conversation info is replayed: two calls 400 ms apart make the
     * second one replay lastConversationInfo, if any.
     */
    private void requestChat(int location) {
        long now = System.currentTimeMillis();
        if(now - lastRequestchatTime > 1000 && !isConversationAvailable){
            lastRequestchatTime = now;
            NtLog.i_ui("SDKCoreManager", "请求客服requestChat()，正在请求客服="+location);
            RemoteRequestChat requestChat = new RemoteRequestChat();
            send2IM(requestChat);
        }else if(callbackListener != null && !TextUtils.isEmpty(lastConversationInfo)){
            callbackListener.onConversationInformation(lastConversationInfo);
        }
    }

    /**
     * Gives each request a fresh id, for requests whose id the caller does not keep.
     */
    private void send2IM(BaseMsg msg) {
        send2IM(msg, MsgUtils.getMsgId());
    }

    /**
     * @param msg 要发送的消息
     * @param msgId 消息编号
     */
    private void send2IM(final BaseMsg msg, final String msgId) {
        // The network check runs on the caller's thread and drops the message without a callback
        // or queueing. The NIMMessage is built and published later on a pool thread, so getDocMsg
        // reads converId and ntid as they are at that moment.
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null) return;
        if(!globalUtil.checkNetState()) return;
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NIMMessage docMsg = getDocMsg(msg,msgId);
                if (docMsg != null) {
                    NtLog.i_logic("SDKCoreManager"," 发送消息 msg =  "+docMsg.toString());
                    NIMManager.getInstance().publishMessage(docMsg);
                }
            }
        });
    }

    //  客户端添加**************************************************************************************

    /**
     * 获取flash 接口
     */
    public Map<String, String> getFlashServer() {
        // Synchronous pass-through to NServersManager on the caller's thread.
        return NServersManager.getInstance().getServer();
    }

    /**
     * 获取当前用户的token
     */
    public String getToken() {
        // Synchronous pass-through to XNAccountManager; login's check compares this token with the
        // machine id.
        return XNAccountManager.getInstance().getToken();
    }

    /**
     * 获取当前用户的NTID
     */
    public String getNtid() {
        // The current sender id. sendMsg compares it with fromUser before storing, getDocMsg uses
        // it as the sender, and the push reports and sendDefaultTrail use it too.
        return XNAccountManager.getInstance().getNtid();
    }

    public String getUserId() {
        return XNAccountManager.getInstance().getUserId();
    }

    public String getUserName() {
        return XNAccountManager.getInstance().getUserName();
    }

    /**
     * 发送超链消息
     */
    public void setHyperMsg(String url){
        // Passes the url to the chat listener's getHyperMsg. It is ignored when no listener is
        // set.
        if(callbackListener!= null)
            callbackListener.getHyperMsg(url);
    }

    /**
     * 获取超链消息条件
     */
    public void getHyperMediaParams(){

    }

    /** 待接入环节发送数据*/
    public void sendHyperText(String content){
        // Passes the content to the chat listener's sendHyperText. Nothing goes to IM here, and it
        // is ignored when no listener is set.
        if(callbackListener != null)
            callbackListener.sendHyperText(content);
    }

}
