/*
 * Receives connection status codes, each decoded IM message, and server timestamps carried by
 * incoming messages.
 */
package cn.xiaoneng.network;

import cn.xiaoneng.network.message.NIMMessage;

/**
 * IM 连接状态（10 已连接，20 已断开，30 连接失败或断线）、消息与服务器时间回调
 */
public interface NIMCallback {

    void onLoginStatus(int status);

    void onMessageArrived(NIMMessage message);

    void onServerTime(long time);
}
