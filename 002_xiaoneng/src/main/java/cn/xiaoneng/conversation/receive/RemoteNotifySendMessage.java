/*
 * Turns a downstream chat message in JSON into the record stored for display. The no-argument
 * parseSendMessageJson unwraps the nested "body" object and passes it to
 * parseSendMessageJson(JSONObject). That method copies the envelope fields onto the inherited
 * fields, builds a per-type JSON payload into message, derives templateId and returns getMsg4DB().
 * Media types map their file name to a path under a configured local directory through
 * resolveLocalPath. Hypermedia messages fetch their HTML over HTTP and keep it in a static cache,
 * and any failure yields an empty string rather than an exception.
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

public class RemoteNotifySendMessage extends BaseMsg {

    /**
     * Wrapper object whose "body" member holds the message; only the no-argument parse reads it.
     */
    private JSONObject jo;
    /**
     * Hypermedia HTML keyed by the full request URL. It is static, so a page fetched for one
     * message is reused by later messages with the same URL, and nothing here removes entries.
     */
    private static Map<String, String> htmlmap = new HashMap<>();
    /**
     * When true, the message comes from history and may be dropped for some client types (see the
     * sys check below).
     */
    private boolean isHistoryMsg;

    public RemoteNotifySendMessage(JSONObject body, boolean isHistoryMsg) {
        jo = body;
        this.isHistoryMsg = isHistoryMsg;
    }

    /**
     * Joins dir and name directly, adding no separator, and keeps the result only if its canonical
     * form is dir itself or lies below it. Otherwise, or if canonicalisation throws, only the last
     * component of name is kept, and "." or ".." becomes empty. Example: dir "/d/pic/" with name
     * "a.jpg" gives "/d/pic/a.jpg"; name "../x/a.jpg" resolves to "/d/x/a.jpg", outside dir, so
     * "/d/pic/a.jpg" is returned.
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

    public String parseSendMessageJson() {
        // An empty result means there is nothing to store: no wrapper, a missing or null "body",
        // or an exception while reading it.
        if (jo == null) return "";
        try {
            if (jo.isNull("body")) {
                return "";
            }
            JSONObject body = jo.optJSONObject("body");
            NtLog.i_logic("解析下行消息，body=" + body.toString());
            return parseSendMessageJson(body);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fills the inherited fields from body and returns getMsg4DB(). It returns an empty string
     * when no GlobalUtil exists, when a history message is filtered out, or when any step throws.
     */
    public String parseSendMessageJson(JSONObject body) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        NConversationManager currenctConversationManager = SDKCoreManager.getInstance().getCurrenctConversationManager();
        if (globalUtil == null) return "";
        try {
            converid = body.optString("converid", "");
            messageid = body.optString("messageid", "");
            createat = body.optLong("createat", 0);
            // A missing msgtype is treated as text (11), and a missing sys becomes -1, which
            // counts as non-zero below.
            msgtype = body.optInt("msgtype", 11);
            sys = body.optInt("sys", -1);
            // On client type 2, history messages whose sys is not 0 are skipped entirely.
            if (isHistoryMsg && (sys != 0)) {
                if (globalUtil.clientType == 2) {
                    return "";
                }
            }
            JSONObject fromuserjo = null;
            // usertype starts as the local client type and stays so when fromuser is an empty
            // object.
            int type = globalUtil.clientType;
            try {
                // getJSONObject throws when fromuser is absent or not an object. That sets type to
                // 1 and leaves fromuserjo null, so no fromuser goes into the payload.
                fromuserjo = body.getJSONObject("fromuser");
                if (fromuserjo.length() != 0) {
                    // A fromuser without "type" yields 0.
                    type = fromuserjo.optInt("type");
                    String touser = fromuserjo.optString("userid", "");
                    // touser is set only for messages from another user; when the sender id equals
                    // this client's ntid, the existing touser is kept.
                    if (!touser.equals(SDKCoreManager.getInstance().getNtid())) {//自己发送过去的消息不设置touser
                        this.touser = fromuserjo.optString("userid", "");
                    }
                }
            } catch (Exception e) {
                type = 1;
            }

            // Each branch builds a fresh payload: 11 text, 12 picture, 13 audio, 14 video, 15
            // hypermedia, 17 file, and anything else a generic payload. sendstatus 1 is added only
            // when sys is 0.
            if (msgtype == 11) {
                JSONObject jso = new JSONObject();
                String mes = body.optString("message", "");
                jso.put("message", mes);
                jso.put("sys", sys);
                jso.put("usertype", type);
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                message = jso.toString();
            } else if (msgtype == 12) {
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                jso.put("url", body.optString("url"));
                // Both local picture paths come from the same file name, once under the thumbnail
                // directory and once under the full-picture directory.
                jso.put("picthumbpath", resolveLocalPath(globalUtil.picthumbdir, body.optString("message", "")));
                jso.put("sourceurl", body.optString("sourceurl"));
                jso.put("picpath", resolveLocalPath(globalUtil.picdir, body.optString("message", "")));
                jso.put("size", body.optString("size"));
                jso.put("extension", body.opt("extension"));
                jso.put("sys", sys);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
                jso.put("usertype", type);
                message = jso.toString();
            } else if (msgtype == 13) {
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                // For audio, url holds the server's sourceurl, while path points to the expected
                // local copy under the audio directory.
                jso.put("url", body.optString("sourceurl"));
                jso.put("path", resolveLocalPath(globalUtil.audiodir, body.optString("message", "")));
                jso.put("size", body.optString("size"));
                jso.put("duration", body.optInt("duration"));
                jso.put("sys", sys);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
                jso.put("usertype", type);
                message = jso.toString();
            } else if (msgtype == 14) {//微视频
                JSONObject jso = new JSONObject();
                jso.put("url", body.optString("url"));//缩略图路径
                jso.put("sourceurl", body.optString("sourceurl"));//视频路径
                jso.put("duration", body.optInt("duration"));//时长
                jso.put("sys", sys);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
                jso.put("usertype", type);
                message = jso.toString();
            } else if (msgtype == 15) {
                String flashserver_hyperurl = "";
                StringBuilder paramsb = new StringBuilder();
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                // params is required; if it is absent, getJSONObject throws and the whole message
                // yields an empty string.
                JSONObject params = body.getJSONObject("params");
                Iterator keys = params.keys();
                String cmtid = "";
                Map<String, String> servers = NServersManager.getInstance().getServer();
                while (keys.hasNext()) {
                    // The server base is read on every pass. With no params the loop never runs,
                    // and the URL starts with "/magicbox/index" alone.
                    flashserver_hyperurl = servers.get("magicServer");
                    String key = String.valueOf(keys.next());
                    String value = params.getString(key);
                    // Identity and client keys are overwritten with local values, and other keys
                    // keep the server's value. If xn_waiterid is present while no current
                    // conversation manager exists, the dereference throws and the outer catch
                    // returns empty.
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
                    } else if (key.equals("xn_cmtid")) {
                        cmtid = value;
                    } else if (key.equals("userid")) {
                        value = SDKCoreManager.getInstance().getUserId();
                    } else if (key.equals("custome")) {
                    }
                    // Every pair ends with "&", so hmparams can follow directly. Example: params
                    // {"xn_version":"2","q":"a b"} add "xn_version=3.0&q=a+b&", in the order the
                    // JSON keys iterate.
                    paramsb.append(key);
                    if (key.equals("custome")) {//不做URL编码
                        paramsb.append("=" + value + "&");
                    } else {
                        paramsb.append("=" + URLEncoder.encode(value) + "&");
                    }
                }
                // Extra hypermedia data from GlobalUtil is sent as one URL-encoded JSON string in
                // hmparams; a null map gives "{}".
                Map<String, String> mapdata = globalUtil.hyperdata;
                JSONObject json = new JSONObject();
                if (mapdata != null) {
                    for (String key : mapdata.keySet()) {
                        json.put(key, mapdata.get(key));
                    }
                }
                String hyperurl = flashserver_hyperurl + "/magicbox/index?" + paramsb + "hmparams=" + URLEncoder.encode(json.toString());
                String hyperhtml = "";
                // The cache key is the whole URL, so any change in a substituted value, such as
                // ntid, misses the cache and forces a new fetch.
                if (htmlmap != null && htmlmap.size() > 0) {
                    for (String key : htmlmap.keySet()) {
                        if (key.equals(hyperurl)) {
                            hyperhtml = htmlmap.get(key);
                        }
                    }
                }
                NtLog.i_logic("超媒体测试，hyper2=" + hyperurl);
                // doGet runs inline and this method waits for its result. The result is cached
                // even when empty or null, but an empty entry is fetched again next time because
                // of this check.
                if (TextUtils.isEmpty(hyperhtml)) {
                    Map<String, String> map = NHttpUitls.getInstance().doGet(hyperurl);
                    hyperhtml = map.get(NHttpUitls.RESULT);
                    htmlmap.put(hyperurl, hyperhtml);
                }
                jso.put("hyperhtml", hyperhtml);
                jso.put("hyperurl", hyperurl);
                jso.put("position", body.optInt("position", 0));
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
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
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
                message = jso.toString();
            } else {
                JSONObject jso = new JSONObject();
                jso.put("message", body.optString("message", ""));
                if (fromuserjo != null) {
                    jso.put("fromuser", fromuserjo);
                }
                jso.put("sys", sys);
                jso.put("usertype", type);
                if (sys == 0) {
                    jso.put("sendstatus", 1);
                }
                message = jso.toString();
            }

            // superMsgType is fixed at 2 for every parsed message before getMsg4DB() builds the
            // record.
            superMsgType = 2;
            try {
                // templateId is converid up to its last underscore, so "kf_1_abc" gives "kf_1".
                // With no underscore, lastIndexOf returns -1, substring throws, and the GlobalUtil
                // template id is used.
                templateId = converid.substring(0, converid.lastIndexOf("_"));
                NtLog.i_logic("接收消息的temp， " + templateId);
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
