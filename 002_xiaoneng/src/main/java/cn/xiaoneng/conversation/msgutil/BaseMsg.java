/*
 * Builds the JSON text the SDK sends to the server and the JSON row it stores locally for a
 * message. Each request builder wraps a body in the common head from getHeader, fills the body
 * from this object's public fields, from the GlobalUtil instance and from SDKCoreManager, and
 * returns the serialized string. Callers set the fields a builder reads (converid, message, page
 * and rp, cooperate targets and so on) before calling it. Builders catch exceptions and return an
 * empty string instead of throwing, and most also return "" when GlobalUtil is null, so "" means
 * nothing to send.
 */
package cn.xiaoneng.conversation.msgutil;

import android.text.TextUtils;

import cn.xiaoneng.conversation.send.NConversationAssociate;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMsg {

    /**
     * 基本属性
     */
    public int m = 0;
    /**
     * Sent as "v" in every head built by getHeader.
     */
    public String v = "3.0";
    public int chatstatus = 1;
    public int status_user = 1;
    public int superMsgType = -1; // 1:机器人消息 2:图文卡片类消息 3:按钮消息 4:QA消息 5:满意度评价 6:九宫格 7：话术
    /**
     * Read once from GlobalUtilFactory.siteId when this object is created, so a later change to
     * siteId reaches the head ("e", read at each call) but not this body value used by
     * getuserConversation.
     */
    public String target = GlobalUtilFactory.siteId;

    //chatStatus 用户登录中的最终状态。
    // 1	对话中	此时用户为坐席分配状态
    // 2	保持	此时用户为咨询状态
    // 3	给坐席发消息	此时用户为咨询状态
    // 4	排队中	此时用户为咨询状态
    // 5	异常状态	此时用户为咨询状态
    /**
     *   extInfo 扩展信息
     */
    public String exterinfo = "";

    /**
     * A random integer from 0 to 99999 joined with the current milliseconds, with no separator,
     * e.g. random 42 and time 1000 give "421000"; it is sent only in the client-type-2 branch of
     * requestChatMsg.
     */
    public String requestid = (int) (Math.random() * 100000) + "" + System.currentTimeMillis();
    public int sys = -1;
    public int joinConversationType = 0;
    public String converid = "";
    /**
     * Assigned when the object is created, so every BaseMsg gets its own id from MsgUtils;
     * resending the same object reuses that id.
     */
    public String messageid = MsgUtils.getMsgId();
    public int msgtype = 11;
    public String message = "";
    public String touser = "";
    /**
     * Creation time of this object, not the time the message is sent; it is written as "createat"
     * and as "msgTime" in the stored row.
     */
    public long createat = System.currentTimeMillis();
    public int status_msg = 0;
    public String url = "";
    public String sourceurl = "";
    public String size = "";
    public int duration = 0;
    /**
     * Used as "toUsers" in getMsg4DB when clientType is not 1; the request builders take the
     * template id from GlobalUtil instead.
     */
    public String templateId;
    /**
     * Sent only by exitQueue.
     */
    public int headto = 0;

    public int type_associate = 0;
    public String taskid = "";
    public int cooptype = 1;
    public String description = "";
    public String vistorname = "";

    public String targetid;
    public String targetname;
    /**
     * Serialized by ntCooperate into the "targets" array; when null, an empty array is sent.
     */
    public NConversationAssociate.NCooperateTargets[] targets_cooperate;
    public int operation_cooperate;
    private String level;
    private String levelname;
    private String prid;


    /**
     * 给服务器发消息
     *
     * @return
     */
    public String createMsg4Send() {
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject fromuser = new JSONObject();

            // getHeader can throw JSONException; the catch below turns that into an empty return
            // value.
            JSONObject head = getHeader();

            msg.put("head", head);

            //消息体
            body.put("converid", converid);
            body.put("messageid", messageid);
            body.put("message", message);

            body.put("msgtype", msgtype);
            // "sys" is written as the constant 0 here, whatever the sys field holds.
            body.put("sys", 0);
            body.put("createat", createat);
            body.put("status", status_msg);
            body.put("url", url);
            body.put("sourceurl", sourceurl);
            body.put("size", size);
            body.put("duration", duration);

            // The sender id is the same ntid that getHeader puts in "u".
            fromuser.put("userid", SDKCoreManager.getInstance().getNtid());
            fromuser.put("status", status_user);

            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            fromuser.put("type", globalUtil.clientType);

            body.put("fromuser", fromuser);
            msg.put("body", body);

            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 主动请求会话消息
     *
     * @return
     */
    public String requestChatMsg() {
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = getHeader();

            msg.put("head", head);

            // The head is built before this check, but a null GlobalUtil still ends the call with
            // "".
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if (globalUtil == null) return "";

            //消息内容
            if (globalUtil.clientType == 2) {

                body.put("type", 1);

                JSONObject userinfo = new JSONObject();
                JSONObject exterinfo = new JSONObject();
                JSONObject fromuser = new JSONObject();
                JSONObject startpage = new JSONObject();
                //userinfo
                userinfo.put("username", SDKCoreManager.getInstance().getUserName());
                fromuser.put("userinfo", userinfo);
                //startpage
                startpage.put("url", globalUtil.startPageUrl);
                startpage.put("pagetitle", globalUtil.startPageTitle);
                // org.json drops a key whose value is null, so while level, levelname or prid are
                // null, startpage omits them.
                startpage.put("level", level);
                startpage.put("levelname", levelname);
                startpage.put("prid", prid);
                fromuser.put("startpage", startpage);
                //fromuser
                body.put("requestid", requestid);
                fromuser.put("userid", SDKCoreManager.getInstance().getNtid());
                fromuser.put("chatstatus", chatstatus);
                fromuser.put("type", globalUtil.clientType);
                body.put("fromuser", fromuser);

                //userid、templateid 二选一
                if (!TextUtils.isEmpty(globalUtil.toUser)) {
                    body.put("userid", globalUtil.toUser);
                } else if (!TextUtils.isEmpty(globalUtil.templateId)) {
                    body.put("templateid", globalUtil.templateId);
                }

                //exterinfo
                exterinfo.put("sdk", "v3.0");
                exterinfo.put("imei", globalUtil.getImei());
                body.put("exterinfo", exterinfo);

            } else if (globalUtil.clientType == 1) {

                body.put("type", 2);
                body.put("userid", globalUtil.toUser);
                body.put("converid", globalUtil.converId);
                body.put("templateid", globalUtil.templateId);
            }

            msg.put("body", body);
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //0初始状态   1在线   2不在线   3繁忙   4隐身

    /**
     * 切换用户状态
     *
     * @return
     */
    public String changeUserStatus() {
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = getHeader();
            //消息内容
            body.put("status", status_user);
            msg.put("head", head);
            msg.put("body", body);
            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 会话已被接待
     *
     * @return
     */
    public String operatorConversation() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";

        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = getHeader();
            msg.put("head", head);
            //会话id
            body.put("converid", globalUtil.converId);
            msg.put("body", body);
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 加入会话
     *
     * @return
     */
    public String joinConversation() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";

        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();

            JSONObject head = getHeader();
            msg.put("head", head);
            //加入会话id
            body.put("converid", converid);
            // joinConversationType defaults to 0 unless the caller sets it before building.
            body.put("type", joinConversationType);
            msg.put("body", body);
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 进入会话
     *
     * @return
     */
    public String enterConversation() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";

        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject fromuser = new JSONObject();

            JSONObject head = getHeader();

            //消息内容
            body.put("converid", converid);
            // The same clientType value goes into both "usertype" and fromuser "type".
            body.put("usertype", globalUtil.clientType);
            fromuser.put("userid", SDKCoreManager.getInstance().getNtid());
            fromuser.put("chatstatus", chatstatus);
            fromuser.put("type", globalUtil.clientType);
            body.put("fromuser", fromuser);

            msg.put("head", head);
            msg.put("body", body);
            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 离开会话
     *
     * @return
     */
    public String exitORleaveConversation() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";

        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = getHeader();

            // 消息体
            body.put("converid", converid);

            msg.put("head", head);
            msg.put("body", body);
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 客户端退出排队
     *
     * @return
     */
    public String exitQueue() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();

            JSONObject head = getHeader();

            //消息内容
            body.put("templateid", globalUtil.templateId);
            body.put("headto", headto);

            msg.put("head", head);
            msg.put("body", body);

            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 获取用户当前会话
     *
     * @return
     */
    public String getuserConversation() {
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = getHeader();


            //企业id
            body.put("target", target);

            msg.put("head", head);
            msg.put("body", body);

            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 发送预测消息
     *
     * @return
     */
    public String predictMsg() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject fromuser = new JSONObject();

            JSONObject head = getHeader();

            //消息内容
            fromuser.put("userid", SDKCoreManager.getInstance().getNtid());
            fromuser.put("status", status_user);
            fromuser.put("type", globalUtil.clientType);

            body.put("fromuser", fromuser);
            // The conversation id comes from GlobalUtil while the text comes from this object's
            // message field.
            body.put("converid", globalUtil.converId);
            body.put("message", message);

            msg.put("head", head);
            msg.put("body", body);

            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 将消息存入数据库时需要的json
     *
     * @return
     */
    public String getMsg4DB() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return "";

        // A superMsgType of 0 yields "", so such a message produces no stored row; the default -1
        // still passes.
        if (0 == superMsgType) {
            return "";
        }

        try {
            JSONObject jso = new JSONObject();

            jso.put("msgType", msgtype);
            jso.put("msgContent", message);
            jso.put("userId", SDKCoreManager.getInstance().getNtid());

            // For clientType 1 the recipient is touser; for any other type the template id is
            // stored in its place.
            if (globalUtil.clientType == 1) {
                jso.put("toUsers", touser);
            } else {
                jso.put("toUsers", templateId);
            }

            jso.put("converId", converid);
            jso.put("msgTime", createat);
            jso.put("msgId", messageid);
            jso.put("fromUser", SDKCoreManager.getInstance().getNtid());
            // superMsgType is stored as a string, and msgStatus is always the string "1".
            jso.put("superMsgType", superMsgType + "");
            jso.put("msgStatus", String.valueOf(1));
            // The waiter id is read from whichever conversation manager SDKCoreManager reports as
            // current when this row is built.
            jso.put("waiterId", SDKCoreManager.getInstance().getCurrenctConversationManager().waiterId);

            NtLog.i_ui("getMsg4DB,jso.toString==" + jso.toString());

            return jso.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String callbackid = "ntsdk";
    /**
     * page and rp are read only by getHistoryMsg; ntGetPengdingConversation takes its own
     * parameters.
     */
    public int page = 0;
    public int rp = 0;

    /**
     * 请求历史记录
     *
     * @return
     */
    public String getHistoryMsg() {
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();

            JSONObject head = getHeader();

            // page 2 and rp 20 give {"page":2,"rp":20}; page 0 and rp 20 give {"rp":20}; rp 0
            // gives an empty body whatever page holds.
            if (page != 0 && rp != 0) {
                body.put("page", page);
                body.put("rp", rp);
            }

            if (page == 0 && rp != 0) { // 第一次获取，只传rp
                body.put("rp", rp);
            }

            msg.put("head", head);
            msg.put("body", body);

            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * ntid and token are read from SDKCoreManager on every call, so each head reflects the session
     * at the moment the message is built; "e" repeats the site id read fresh.
     */
    private JSONObject getHeader() throws JSONException {
        JSONObject head = new JSONObject();

        head.put("m", m);
        head.put("u", SDKCoreManager.getInstance().getNtid());
        head.put("t", SDKCoreManager.getInstance().getToken());
        head.put("e", GlobalUtilFactory.siteId);
        head.put("v", v);
        return head;
    }

    /**
     * 满意度评价
     *
     * @return
     */
    public String ntEvaluation(JSONObject body) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject header = getHeader();

            msg.put("head", header);
            // The caller's body is attached unchanged; this method adds only the head.
            msg.put("body", body);
            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 请求协作
     *
     * @return
     */
    public String ntCooperate() {
        try {

            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            JSONArray jsa = new JSONArray();

            JSONObject header = getHeader();

            msg.put("head", header);

            //消息体
            body.put("converid", converid);
            body.put("taskid", taskid);
            body.put("vistorname", vistorname);
            body.put("cooptype", cooptype);
            body.put("description", description);


            // Each target becomes an object with "targetid" and "type", kept in array order.
            if (targets_cooperate != null) {
                for (NConversationAssociate.NCooperateTargets target : targets_cooperate) {
                    JSONObject targ = new JSONObject();
                    targ.put("targetid", target.targetid);
                    targ.put("type", target.type);
                    jsa.put(targ);
                }
            }

            body.put("targets", jsa);

            msg.put("body", body);

            return msg.toString();
        } catch (Exception e) {
            // Unlike the other builders, this catch returns "" without printing the stack trace.
            return "";
        }
    }

    /**
     * 协作结果
     *
     * @return
     */
    public String ntCooperateResult() {
        try {

            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();

            JSONObject header = getHeader();

            msg.put("head", header);

            // 消息体
            body.put("converid", converid);
            body.put("cooptype", cooptype);

            body.put("taskid", taskid);
            // operation_cooperate is the only field sent here that ntCooperate does not also send.
            body.put("operation", operation_cooperate);
            body.put("description", description);

            msg.put("body", body);

            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取排队会话列表
     */
    public String ntGetPengdingConversation(int rp, int page) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();

            JSONObject header = getHeader();

            msg.put("head", header);

            // Both values are always sent, even when 0, unlike getHistoryMsg, which leaves out
            // zero values.
            body.put("rp", rp);
            body.put("page", page);

            msg.put("body", body);

            return msg.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 主动切换机器人<->人工
     */
    public String ntRobotSwitch(JSONObject robotBody) {

        try {
            JSONObject msg = new JSONObject();

            JSONObject header = getHeader();
            msg.put("head", header);
            // The robot-switch body is supplied by the caller and attached unchanged under the
            // standard head.
            msg.put("body", robotBody);

            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


}
