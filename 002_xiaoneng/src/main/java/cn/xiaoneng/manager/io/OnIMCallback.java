/*
 * Listener for IM login status codes and per-message send status.
 */
package cn.xiaoneng.manager.io;

public interface OnIMCallback {

    //回调登录状态
    void onLoginStatus(int status);



    // 回调消息发送状态
    void onSendMsgStatus(String arrivedMsgId);

}
