/*
 * Receives raw message strings and integer IM connection status codes.
 */
package cn.xiaoneng.manager.io;

/**
 * 客服端回调：原始消息与 IM 连接状态
 */
public interface NWaiterListener {

    void onReceiveMsg(String infoStr);

    void onIMConnectStatus(int status);
}
