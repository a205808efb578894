/*
 * Declares the push operations callers use: starting, stopping and resuming push for a Context,
 * registering or removing a device token, handling an incoming message Bundle and showing a
 * notification.
 */
package cn.xiaoneng.push;

import android.content.Context;
import android.os.Bundle;

public interface IPushManager {

    void initPush(Context context);

    void reportDeviceStatus(int userID,String tkid,String token);

    void removeDeviceStatus(String tkid, String token);

    void stopPush(Context context);

    void resumePush(Context context);

    void onReceivePushMessage(Bundle args);

    String getDeviceToken(Context context);

    void reportPushInfo(String token , PushType type ,String appkey);

    void showNotify(String title, String content,String extra, int iconResId);
}
