/*
 * Declares the methods the core calls on the conversation layer, together with a few calls that go
 * the other way. An implementer must provide all of them, even those it has no use for. Most
 * events carry a single string payload, while settings and leave-message events arrive already
 * split into typed fields.
 */
package cn.xiaoneng.manager.io;

import android.content.Context;
import android.os.Bundle;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.push.PushType;
import cn.xiaoneng.trailcollector.TrailCollector;

import java.util.List;

/**
 * Bridge between the core and the conversation layer. Most events arrive as raw strings for the
 * receiver to parse. Methods like loginIM, startPushTrail and initNtPush are requests into the
 * core rather than events.
 */
public interface NConverCoreListener {

    void onReceiveMsg(String infoStr);

    void onIMStatus(int code);

    void onConversationInformation(String json);

    void onConversationList(String json);

    void onConversationMemberInfo(String memberInfo);

    void onConversationTerminated(String json);

    void onPredictMessage(String json);

    void onSettingsInfo(String uid, String username, int operatorFlag, int settingtype, String value);

    void onLeaveMsgInfo(String sessionId, String content, int leaveMsgType, int leaveStatus, String contactInfo, String extContactInfo, List<LeaveMsgSettingBody> aryObjs);

    void onQueueInformation(String json);

    void onUserInformation(String json);

    void onSendStatus(String status);

    void onFastQuestion(String json);

    void onInviteConversationEvaluation(String json);

    void onSystemMessage(String json);

    //移动顾问相关回调
    void onUserHistoryConversations(String json);

    void onGetGroupListResult(String json);

    void onGetGroupUsersResult(String json);

    void onConversationCooperate(String json);

    void onConversationCooperateResult(String json);

    /**
     * The only event with no payload.
     */
    void onRequestingKf();

    /**
     * Returns nothing, so any login outcome can reach the caller only through the passed callback.
     */
    void loginIM(NtalkerCoreCallback callback);

    /**
     * Accepts any number of trail collectors, including none, and returns an int whose meaning the
     * implementation defines.
     */
    int startPushTrail(TrailCollector... trailCollector);

    void getHyperMsg(String url);

    void sendHyperText(String content);

    void onRobotSwitchResult(String json);

    void initNtPush(Context context, PushType pushType);

    void setPushEnable(boolean enable);

    /**
     * Push payloads arrive as an Android Bundle rather than a string.
     */
    void onReceivePushMessage(Bundle bundle);

}
