/*
 * Chat category constants: two int kinds, consulting and colleague, plus four string type codes
 * for transfer, invite, monitor and colleague chats.
 */
package cn.xiaoneng.utils;

public final class ChatType {
	public static final int CONSULTING_CHAT = 0;
	public static final int COLLEAGUE_CHAT = 1;
	
	public static final String TRANSFER_CHAT_TYPE = "10000";
	public static final String INVITE_CHAT_TYPE = "10001";
	public static final String MONITOR_CHAT_TYPE = "20000";
	public static final String COLLEAGUE_CHAT_TYPE = "30000";
	
}
