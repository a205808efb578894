/*
 * STAND-IN for the optional push module that the SDK core loads by reflection; the real push
 * service can't be had here. It keeps the device status reports and removals it is given.
 */
package cn.xiaoneng.xiaonengchatpush;

import android.content.Context;
import android.os.Bundle;

import cn.xiaoneng.push.IPushManager;
import cn.xiaoneng.push.PushType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushManager implements IPushManager {

    private static PushManager instance;

    /** the last device status reported, keyed by "ntid|siteid" */
    public final Map<String, Integer> deviceStatus = new ConcurrentHashMap<String, Integer>();

    public static synchronized PushManager getInstance() {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    @Override
    public void initPush(Context context) {
    }

    @Override
    public void reportDeviceStatus(int status, String ntid, String siteid) {
        deviceStatus.put(ntid + "|" + siteid, status);
    }

    @Override
    public void removeDeviceStatus(String ntid, String siteid) {
        deviceStatus.remove(ntid + "|" + siteid);
    }

    @Override
    public void stopPush(Context context) {
    }

    @Override
    public void resumePush(Context context) {
    }

    @Override
    public void onReceivePushMessage(Bundle args) {
    }

    @Override
    public String getDeviceToken(Context context) {
        return null;
    }

    @Override
    public void reportPushInfo(String token, PushType type, String appkey) {
    }

    @Override
    public void showNotify(String title, String content, String extra, int iconResId) {
    }
}
