/*
 * Fetches the toolbar function list for the current site and sets
 * GlobalUtil.isAvailableInviteEvaluate to true only when an entry named "evaluate" (in any letter
 * case) has enable equal to 1. The flag is reset to false first, so a missing server map, an empty
 * reply, a non-200 code or a parse error all leave it false.
 */
package cn.xiaoneng.settings;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaiterSettingManager {

    private static WaiterSettingManager manager = null;

    /**
     * Lazy singleton with no locking; the instance is created on the first call.
     */
    public static WaiterSettingManager getInstance(){
        if(manager == null){
            manager = new WaiterSettingManager();
        }

        return manager;
    }


    public void getChatWindowSettings(String appkey) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if(globalUtil == null){
            return;
        }
        // Reset before the request so that the previous call's result never survives a failed
        // fetch.
        globalUtil.isAvailableInviteEvaluate = false;
        String settingsInfo = "";
        Map<String, String> servers = NServersManager.getInstance().getServer();
        if (servers != null) {
            String url = servers.get("setting_server") + "/function/toolbar/" + GlobalUtilFactory.siteId;
            Map<String, String> tokenmap = new HashMap<String, String>();
            tokenmap.put("action", SDKCoreManager.getInstance().getToken());
            Map<String, String> map = NHttpUitls.getInstance().doGet(url, tokenmap);
            settingsInfo = map.get(NHttpUitls.RESULT);
            NtLog.i_ui("聊窗设置，获取设置result = " + settingsInfo);
            NtLog.i_ui("聊窗设置  url = " + url);
        }

        if (!TextUtils.isEmpty(settingsInfo)) {
            try{
                JSONObject json = new JSONObject(settingsInfo);
                int code = json.optInt("code");
                // Only a reply whose "code" is 200 is read; any other code leaves the flag false.
                if(200 == code){
                    JSONArray jsa = json.optJSONArray("data");
                    int length = jsa.length();
                    JSONObject jsono;
                    String name = "";
                    for(int i = 0; i<length;i++){
                        jsono = jsa.optJSONObject(i);
                        name = jsono.optString("name");
                        int enable = jsono.optInt("enable");
                        // Once set, later entries cannot clear the flag; for example
                        // [{"name":"Evaluate","enable":1},{"name":"evaluate","enable":0}] still
                        // gives true.
                        if(name.equalsIgnoreCase("evaluate")&&enable==1){
                            globalUtil.isAvailableInviteEvaluate = true;
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
}
