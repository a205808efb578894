package cn.xiaoneng.manager.io;

import android.content.Context;
import android.os.Bundle;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.push.PushType;
import cn.xiaoneng.trailcollector.TrailCollector;

import java.util.List;

/**
 * Bridge between the core and the conversation layer. Most events arrive as raw strings (tmp) for
 * the receiver to parse. Methods like loginIM, startPushTrail and initNtPush are requests into the
 * core rather than events.
 */
public interface NConverCoreListener {

    void onReceiveMsg(String infoStr);

    void onIMStatus(int code);

    void onConversationInformation(String tmp);

    void onConversationList(String tmp);

    void onConversationMemberInfo(String memberInfo);

    void onConversationTerminated(String tmp);

    void onPredictMessage(String tmp);

    void onSettingsInfo(String uid, String username, int operatorFlag, int settingtype, String value);

    /**
     * Carries the leave-message state and its setting items in one call.
     */
    void onLeaveMsgInfo(String sessionId, String content, int leaveMsgType, int leaveStatus, String contactInfo, String extContactInfo, List<LeaveMsgSettingBody> aryObjs);

    void onQueueInformation(String tmp);

    void onUserInformation(String tmp);

    void onSendStatus(String tmp);

    void onFastQuestion(String tmp);

    void onInviteConversationEvaluation(String uid);

    void onSystemMessage(String tmp);

    //移动顾问相关回调
    void onUserHistoryConversations(String tmp);

    void onGetGroupListResult(String tmp);

    void onGetGroupUsersResult(String tmp);

    void onConversationCooperate(String tmp);

    void onConversationCooperateResult(String tmp);

    void onRequestingKf();

    void loginIM(NtalkerCoreCallback callback);

    /**
     * Takes any number of collectors, including none, and returns an int result.
     */
    int startPushTrail(TrailCollector... trailCollector);

    void getHyperMsg(String uid);

    void sendHyperText(String uid);

    void onRobotSwitchResult(String tmp);

    void initNtPush(Context context, PushType pushType);

    void setPushEnable(boolean enable);

    void onReceivePushMessage(Bundle bundle);

}
