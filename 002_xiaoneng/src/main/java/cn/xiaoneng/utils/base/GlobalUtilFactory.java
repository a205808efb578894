/*
 * Keeps SDK state for the whole process in static fields and hands out one GlobalUtil per site id.
 * init must succeed first: it checks a GlobalConfig, keeps it, and sets siteId and appStatus.
 * getGlobalUtil then finds or creates the GlobalUtil for the current siteId, copying serverHeader
 * and clientType from the config. appContext is assigned separately, and GlobalUtil's helpers read
 * it.
 */
package cn.xiaoneng.utils.base;

import android.content.Context;
import android.text.TextUtils;

import cn.xiaoneng.push.PushManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述: 全局工厂类,按站点保存GlobalUtil对象
 */
public class GlobalUtilFactory {
    public static Context appContext;
    /**
     * Stays -1 until init succeeds, which sets it to 1.
     */
    public static int appStatus = -1;
    public static String siteId;
    private static GlobalConfig configs;//将传过来的site信息用次对象保存一下
    public static String xfyunAppKey = "YOUR_XFYUN_APPKEY";
    public static boolean pushEnable = false;
    public static String pushType = null;
    public static boolean isStopPush = false;

    /**
     * 初始化，返回是否调用成功
     *
     * @param config
     * @return
     */
    public static boolean init(GlobalConfig config) {
        if (config == null)
            return false;
        if (TextUtils.isEmpty(config.serverHeader) || TextUtils.isEmpty(config.siteId))
            return false;
        configs = config;
        siteId = config.siteId;
        appStatus = 1;
        return true;
    }

    /**
     * Caches GlobalUtil objects by site id; entries are never removed here, so switching siteId
     * away and back returns the earlier instance with its state.
     */
    private static Map<String, GlobalUtil> GlobalUtilMap = new HashMap<String, GlobalUtil>();

    /**
     * 获取当前站点的GlobalUtil，未初始化时返回null
     *
     * @return
     */
    public static GlobalUtil getGlobalUtil() {
        if (configs == null)
            return null;
        if (TextUtils.isEmpty(siteId))
            return null;
        GlobalUtil _globalUtil = GlobalUtilMap.get(siteId);
        if (_globalUtil != null)
            return _globalUtil;
        GlobalUtil globalUtil = new GlobalUtil();
        globalUtil.serverHeader = configs.serverHeader;
        globalUtil.clientType = configs.clientType;
        GlobalUtilMap.put(siteId, globalUtil);
        return globalUtil;
    }

    /**
     * 判定是否支持推送
     *
     * @return
     */
    public static boolean checkPushEnable() {
        return PushManagerFactory.getInstance() != null && pushEnable;
    }

}
