package cn.xiaoneng.utils;

/**
 * Values are not in sequence; INVITE_CHAT is 8 while the others run 2 to 6.
 */
public final class InteractionType {
	public static final int ACTIVE_CHAT = 2;//主动会话
	public static final int PASSIVE_CHAT = 3;//被 动会话
	public static final int TRANSFER_CHAT = 4;//转接会话
	public static final int INVITE_CHAT = 8;//邀请会话
	public static final int MONITOR_CHAT = 5;//监控
	public static final int COLLEAGUE_CHAT = 6;//协助
	
}
