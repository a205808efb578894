/*
 * Holds the numeric codes for requests the client sends and pushes the server delivers, grouped by
 * range: 2xxx user requests, 3xxx conversation, evaluation and cooperation requests, 4xxx
 * pending-queue requests, 5xxx conversation pushes, and 6xxx group and system pushes. The fields
 * are plain static ints rather than final constants, so they are not compile-time constants,
 * cannot serve as switch case labels and can be reassigned at runtime, which changes the value
 * every reader sees.
 */
package cn.xiaoneng.conversation.msgutil;

public class NMsgCode {

    /**
     * 客户端请求
     */
    //用户请求
    public static int remoteGetUser = 2001;//获取用户信息
    public static int remoteChangeUserStatus = 2002;//设置用户状态

    //会话请求
    public static int remoteGetUserHistoryConversions = 3000;//获取用户历史会话
    public static int remoteGetUserConversation = 3001;//获取用户当前会话
    public static int remoteGetConversationInfo = 3002;//获取会话信息
    public static int remoteRequestChat = 3003;//请求对话
    public static int remoteJoinConversation = 3004;//加入会话
    public static int remoteEnterConversation = 3005;//进入会话
    public static int remoteSendMessage = 3006;//发送消息
    public static int remoteLeaveConversation = 3007;//离开会话
    public static int remoteExitConversation = 3008;//退出会话
    public static int remoteGetEvaluationInfo = 3009;//获取评价设置
    /**
     * 3106 lies outside the 3000–3018 run listed around it and sits next to the cooperation codes
     * 3101 and 3102.
     */
    public static int remoteRobotSwitchArtificial = 3106; // 切换人工<->机器人
    public static int remoteTerminateConversation = 3012;//结束会话
    public static int remoteAddConversationMember = 3013;//添加会话成员
    public static int remoteRemoveConversationMember = 3014;//移除会话成员
    public static int remoteCommitConclusionResult = 3015;//提交会话总结结果
    public static int remoteOnPredictMessage = 3016;//发送预测消息
    public static int remoteDisableSendMsg = 3017;//屏蔽发消息
    public static int remoteExitQueue = 3018;//客户端退出排队

    // 满意度请求
    public static int remoteInviteEvaluationConverstion = 3203;
    public static int remoteEvaluationConverstion = 3204;
    public static int remoteSummaryConversation = 3202; //会话总结

    // 新版、协作请求
    public static int remoteConversationCooperate = 3101; // 请求协作
    public static int remoteConversationCooperateResult = 3102; //  协作处理


    // 排队会话（主动接待）pengdingConversation
    public static int remoteGetPendingConversation = 4002; // 获取排队用户列表


    /**
     * 服务器推送
     */
    //用户
    public static int remoteNotifyConversationList = 5000;//获取会话列表

    //会话
    public static int remoteNotifyConversationInformation = 5001;//获取会话信息
    public static int remoteNotifyUserHistoryConversations = 5002;//获取历史会话结果
    public static int remoteNotifySendMessage = 5003;//通知会话成员消息
    public static int remoteNotifyOnPredictMessage = 5004;//发送预测消息
    public static int remoteNotifyEvaluationInfo = 5005;//通知评价数据
    public static int remoteNotifyConversationMemberInfo = 5006;//通知会话成员信息
    public static int remoteNotifyConversationTerminated = 5007;//客服通知退出会话
    public static int remoteNotifyUserInformation = 5008;//通知用户资料状态
    public static int remoteNotifyNotification = 5009;//通知消息体
    public static int remoteNotifyQueueInformation = 5010;//接收队列

    /**
     * These two pushes carry no inline description; their names tie them to the cooperate request
     * codes 3101 and 3102.
     */
    public static int remoteNotifyCooperate = 5020;
    public static int remoteNotifyCooperateResult = 5021;

    public static int remoteNotifyRobotSwitchArtiFail = 5026; // 转接人工失败
    public static int remoteNotifyInviteConversationEvaluation = 5031;

    //组织
    public static int remoteNotifyGetGroupListResult = 6000;//获取组列表／所有接待组
    public static int remoteNotifyGetGroupUsersResult = 6001;//获取组成员／所有客服列表
    public static int remoteNotifySystemMessage = 6201;//系统消息

    /**
     * 6002 is listed after 6201 although it is numerically smaller; only the values matter, not
     * the order of declaration.
     */
    public static int remoteNotifyPendingConversation = 6002; // 排队会话（主动接待）pengdingConversation
}
