/*
 * Records each listener callback as one "name payload" string so that tests on another thread can
 * poll what the core reported. Callback threads append to a shared list under its lock; of()
 * copies the entries for one name, with the prefix stripped, and has() searches those payloads for
 * a text. The leave-message setting list is kept aside because its string form carries nothing a
 * test checks.
 */
package cn.xiaoneng;

import android.content.Context;
import android.os.Bundle;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.manager.io.NConverCoreListener;
import cn.xiaoneng.push.PushType;
import cn.xiaoneng.trailcollector.TrailCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's chat listener in the tests: records every callback as "name payload".
 */
public class Recorder implements NConverCoreListener {

    /**
     * Appended to by callback threads under its own lock; of() copies under the same lock, so its
     * callers get a list they may iterate freely.
     */
    public final List<String> events = new ArrayList<String>();
    /**
     * Only the last list handed to onLeaveMsgInfo is kept; volatile so a polling test thread sees
     * it once the matching event is recorded.
     */
    public volatile List<LeaveMsgSettingBody> leaveSettings;
    private final boolean print;

    public Recorder(boolean print) {
        this.print = print;
    }

    public Recorder() {
        this(false);
    }

    /**
     * The payload goes through string concatenation, so an int code becomes text such as "10" and
     * a null becomes "null".
     */
    private void record(String name, Object payload) {
        synchronized (events) {
            events.add(name + " " + payload);
        }
        // Printing happens outside the lock, so a slow console does not hold up other callbacks.
        if (print) System.out.println("listener: " + name + " " + payload);
    }

    /** events whose name is given, in order */
    public List<String> of(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (events) {
            // The name must be followed by a space, so "onConversation" does not match
            // "onConversationList ...". For example, "onIMStatus 10" asked for as "onIMStatus"
            // yields "10".
            for (String e : events) if (e.startsWith(name + " ")) found.add(e.substring(name.length() + 1));
        }
        return found;
    }

    /** whether an event of that name whose payload contains the text arrived */
    public boolean has(String name, String text) {
        // This is a substring test, so asking for "10" also accepts a payload such as "100".
        for (String payload : of(name)) if (payload.contains(text)) return true;
        return false;
    }

    @Override public void onReceiveMsg(String infoStr) { record("onReceiveMsg", infoStr); }
    @Override public void onIMStatus(int code) { record("onIMStatus", code); }
    @Override public void onConversationInformation(String tmp) { record("onConversationInformation", tmp); }
    @Override public void onConversationList(String tmp) { record("onConversationList", tmp); }
    @Override public void onConversationMemberInfo(String memberInfo) { record("onConversationMemberInfo", memberInfo); }
    @Override public void onConversationTerminated(String tmp) { record("onConversationTerminated", tmp); }
    @Override public void onPredictMessage(String tmp) { record("onPredictMessage", tmp); }
    @Override public void onSettingsInfo(String uid, String username, int operatorFlag, int settingtype, String value) {
        // The five values are joined with "|" in the order of the parameters.
        record("onSettingsInfo", uid + "|" + username + "|" + operatorFlag + "|" + settingtype + "|" + value);
    }
    @Override public void onLeaveMsgInfo(String sessionId, String content, int leaveMsgType, int leaveStatus, String contactInfo,
                                         String extContactInfo, List<LeaveMsgSettingBody> aryObjs) {
        // The list is stored before the event is recorded, so a test that sees the event can
        // already read it.
        leaveSettings = aryObjs;
        record("onLeaveMsgInfo", sessionId + "|" + leaveMsgType + "|" + leaveStatus + "|" + contactInfo + "|" + extContactInfo);
    }
    @Override public void onQueueInformation(String tmp) { record("onQueueInformation", tmp); }
    @Override public void onUserInformation(String tmp) { record("onUserInformation", tmp); }
    @Override public void onSendStatus(String tmp) { record("onSendStatus", tmp); }
    @Override public void onFastQuestion(String tmp) { record("onFastQuestion", tmp); }
    @Override public void onInviteConversationEvaluation(String uid) { record("onInviteConversationEvaluation", uid); }
    @Override public void onSystemMessage(String tmp) { record("onSystemMessage", tmp); }
    @Override public void onUserHistoryConversations(String tmp) { record("onUserHistoryConversations", tmp); }
    @Override public void onGetGroupListResult(String tmp) { record("onGetGroupListResult", tmp); }
    @Override public void onGetGroupUsersResult(String tmp) { record("onGetGroupUsersResult", tmp); }
    @Override public void onConversationCooperate(String tmp) { record("onConversationCooperate", tmp); }
    @Override public void onConversationCooperateResult(String tmp) { record("onConversationCooperateResult", tmp); }
    /**
     * Events with no payload are stored as "name " and come back from of() as empty strings.
     */
    @Override public void onRequestingKf() { record("onRequestingKf", ""); }
    @Override public void loginIM(NtalkerCoreCallback callback) { record("loginIM", ""); }
    /**
     * Records how many collectors were passed and reports 0 to the core.
     */
    @Override public int startPushTrail(TrailCollector... trailCollector) { record("startPushTrail", trailCollector.length); return 0; }
    @Override public void getHyperMsg(String uid) { record("getHyperMsg", uid); }
    @Override public void sendHyperText(String uid) { record("sendHyperText", uid); }
    @Override public void onRobotSwitchResult(String tmp) { record("onRobotSwitchResult", tmp); }
    @Override public void initNtPush(Context context, PushType pushType) { record("initNtPush", pushType); }
    @Override public void setPushEnable(boolean enable) { record("setPushEnable", enable); }
    @Override public void onReceivePushMessage(Bundle bundle) { record("onReceivePushMessage", bundle); }
}
