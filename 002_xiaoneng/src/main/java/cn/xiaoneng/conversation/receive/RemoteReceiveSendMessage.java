/*
 * Builds the stored record for an outgoing message described by body, treating it as sent by the
 * local user. parseSendMessageJson copies converid, messageid, createat and msgtype, sets
 * status_msg 1 and sys 0, builds a per-type JSON payload into message, derives templateId and
 * returns getMsg4DB(). Payloads other than hypermedia keep the raw body string under "body". Local
 * media paths go through resolveLocalPath, and hypermedia HTML is cached in a static map keyed by
 * comment id. Any failure returns an empty string.
 */
package cn.xiaoneng.conversation.receive;

import android.text.TextUtils;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteReceiveSendMessage extends BaseMsg {

    private JSONObject jo;
    private boolean isHistoryMsg;
    /**
     * Hypermedia HTML keyed by the xn_cmtid param value rather than by URL; it is static and
     * shared by all instances. Messages without xn_cmtid all use the key "", so they share one
     * entry.
     */
    private static Map<String, String> htmlmap = new HashMap<>();

    /**
     * dir+name is kept only if it resolves inside dir; otherwise only the last name component is
     * kept, with "." and ".." emptied. Example: dir "/d/audio/" with name "sub/v.amr" stays
     * "/d/audio/sub/v.amr".
     */
    private static String resolveLocalPath(String dir, String name) {
        String path = dir + name;
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (target.equals(base) || target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileName = new File(name).getName();
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = "";
        }
        return dir + fileName;
    }

    /**
     * Returns empty when GlobalUtil is missing or any step throws, including a missing params
     * object on a hypermedia message.
     */
    public String parseSendMessageJson(JSONObject body) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        NConversationManager currenctConversationManager = SDKCoreManager.getInstance().getCurrenctConversationManager();
        if (globalUtil == null) return "";
        try {
            converid = body.optString("converid", "");
            messageid = body.optString("messageid", "");
            createat = body.optLong("createat", 0);
            msgtype = body.optInt("msgtype", 11);
            // sys is forced to 0, so every branch that checks it adds sendstatus 1, and usertype
            // is always the local client type.
            status_msg = 1;
            sys = 0;
            int type = globalUtil.clientType;
            if (msgtype == 11) {//文本
                JSONObject jso = new JSONObject();
                String mes = body.optString("message", "");
                jso.put("message", mes);
                jso.put("sys", sys);
                jso.put("usertype", type);
                // The untouched incoming body is kept as a string next to the extracted fields.
                jso.put("body", body.toString());
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                message = jso.toString();
            } else if (msgtype == 12) {//图片
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                jso.put("url", body.optString("url"));
                jso.put("picthumbpath", resolveLocalPath(globalUtil.picthumbdir, body.optString("message", "")));
                jso.put("sourceurl", body.optString("sourceurl"));
                jso.put("picpath", resolveLocalPath(globalUtil.picdir, body.optString("message", "")));
                jso.put("size", body.optString("size"));
                jso.put("extension", body.opt("extension"));
                jso.put("sys", sys);

                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                jso.put("body", body.toString());
                jso.put("usertype", type);
                message = jso.toString();
            } else if (msgtype == 13) {//语音
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                jso.put("url", body.optString("sourceurl"));
                jso.put("path", resolveLocalPath(globalUtil.audiodir, body.optString("message", "")));
                jso.put("size", body.optString("size"));
                jso.put("duration", body.optInt("duration"));
                jso.put("sys", sys);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                jso.put("body", body.toString());
                jso.put("usertype", type);
                message = jso.toString();
            } else if (msgtype == 14) {//微视频不做处理，message保持不变
            } else if (msgtype == 15) {
                String flashserver_hyperurl = "";
                StringBuilder paramsb = new StringBuilder();
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                JSONObject params = body.getJSONObject("params");
                Iterator keys = params.keys();
                String cmtid = "";
                while (keys.hasNext()) {
                    // The server list and base URL are re-read for each key; without params the
                    // URL begins with "/magicbox/index" alone.
                    Map<String, String> servers = NServersManager.getInstance().getServer();
                    flashserver_hyperurl = servers.get("magicServer");
                    String key = String.valueOf(keys.next());
                    String value = params.getString(key);
                    if (key.equals("xn_siteid")) {
                        value = GlobalUtilFactory.siteId;
                    } else if (key.equals("xn_version")) {
                        value = "3.0";
                    } else if (key.equals("xn_devicetype")) {
                        value = "AndroidApp";
                    } else if (key.equals("xn_userrole")) {
                        value = "1";
                    } else if (key.equals("xn_waiterid")) {
                        value = currenctConversationManager.waiterId;
                    } else if (key.equals("xn_ntid")) {
                        value = SDKCoreManager.getInstance().getNtid();
                    } else if (key.equals("xn_cmtid")) {//缓存键
                        cmtid = value;
                    } else if (key.equals("userid")) {
                        value = SDKCoreManager.getInstance().getUserId();
                    }
                    paramsb.append(key);
                    // Every value is URL-encoded and followed by "&", so hmparams appends
                    // directly; for example {"q":"a b"} gives "q=a+b&".
                    paramsb.append("=" + URLEncoder.encode(value) + "&");
                }
                Map<String, String> mapdata = globalUtil.hyperdata;
                JSONObject json = new JSONObject();
                if (mapdata != null) {
                    for (String key : mapdata.keySet()) {
                        json.put(key, mapdata.get(key));
                    }
                }
                String hyperurl = flashserver_hyperurl + "/magicbox/index?" + paramsb + "hmparams=" + URLEncoder.encode(json.toString());
                String hyperhtml = "";
                // Because lookup is by cmtid, two URLs with the same xn_cmtid both get the HTML
                // cached first.
                if (htmlmap != null && htmlmap.size() > 0) {
                    for (String key : htmlmap.keySet()) {
                        if (key.equals(cmtid)) {
                            hyperhtml = htmlmap.get(key);
                        }
                    }
                }
                NtLog.i_logic("超媒体测试，hyper=" + hyperurl);
                // The fetch is synchronous. An empty or null result is still stored, but it does
                // not prevent a later refetch, since only non-empty cached HTML is reused.
                if (TextUtils.isEmpty(hyperhtml)) {
                    Map<String, String> map = NHttpUitls.getInstance().doGet(hyperurl);
                    hyperhtml = map.get(NHttpUitls.RESULT);
                    htmlmap.put(cmtid, hyperhtml);
                }
                jso.put("hyperhtml", hyperhtml);
                jso.put("hyperurl", hyperurl);
                jso.put("position", body.optInt("position", 0));
                message = jso.toString();
            } else if (msgtype == 17) {//文件
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                jso.put("url", body.optString("url"));
                jso.put("filepath", resolveLocalPath(globalUtil.filedir, body.optString("message", "")));
                jso.put("size", body.optString("size"));
                jso.put("extension", body.opt("extension"));
                jso.put("sys", sys);
                jso.put("usertype", type);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                jso.put("body", body.toString());
                message = jso.toString();
            } else {
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                jso.put("body", body.toString());
                jso.put("sys", sys);
                jso.put("usertype", type);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                message = jso.toString();
            }
            superMsgType = 2;
            try {
                // Takes the prefix of converid before its last underscore. With no underscore,
                // substring(0, -1) throws and the GlobalUtil template id applies.
                templateId = converid.substring(0, converid.lastIndexOf("_"));
            } catch (Exception e) {
                templateId = globalUtil.templateId;
            }

            return getMsg4DB();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
