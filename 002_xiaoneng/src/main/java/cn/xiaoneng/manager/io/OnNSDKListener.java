/*
 * Declares the SDK's core operations: init with a context, config and callback, login and logout
 * of a user, starting a chat, reporting visitor trail actions, and teardown; all but
 * removeListener return an int code.
 */
package cn.xiaoneng.manager.io;

import android.content.Context;

import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.utils.base.GlobalConfig;

/**
 * SDK 对外的核心操作
 */
public interface OnNSDKListener {

    int init(Context context, GlobalConfig config, NtalkerCoreCallback callback);

    int destroyNSDK();

    void removeListener();

    int login(String uid, String uname, NtalkerCoreCallback callback);

    int logout();

    int startChat();

    int startAction(TrailType trailType, TrailCollector... trailCollectors);
}
