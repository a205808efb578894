/*
 * Fetches product details for one product id from the trail server, authenticated by the SDK login
 * token. It returns the raw RESULT text of the GET response through a lazily created shared
 * instance.
 */
package cn.xiaoneng.goods;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

public class GoodsInfoManager {

    private static GoodsInfoManager manager = null;

    private GoodsInfoManager() {

    }

    //单例模式
    public static GoodsInfoManager getInstance() {

        if (manager == null) {
            manager = new GoodsInfoManager();
        }
        return manager;
    }

    // GET {trail_server}/enterprises/{siteId}/navigations/Product/{id}  siteid代表企业ID，id代表商品id
    // 参数 action 为用户登录SDK时获取的动态token
    public String getGoodsInfo(String uniqueid) {
        String token = SDKCoreManager.getInstance().getToken();
        // Without a token or product id, no request is made and an empty string is returned, the
        // same value as a response lacking RESULT.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uniqueid)) {
            return "";
        }
        // For example, siteId abc and id 42 give
        // {trail_server}/enterprises/abc/navigations/Product/42.
        String url = NServersManager.getInstance().getServer().get("trail_server") + "/enterprises/" + GlobalUtilFactory.siteId + "/navigations/Product/" + uniqueid;
        Map<String, String> map = new HashMap<>();
        map.put("action", token);
        Map<String, String> doGet = NHttpUitls.getInstance().doGet(url, map);
        NtLog.i_ui("商品详情，url = " + url + "  result = " + doGet.toString());
        if (doGet.containsKey(NHttpUitls.RESULT)) {
            return doGet.get(NHttpUitls.RESULT);
        } else {
            return "";
        }

    }


}
