/*
 * Fetches site settings from the setting server and turns the JSON replies into shared global
 * state, listener callbacks or lists of beans. getChatWindowSettings loads the chat-window
 * settings, falling back to a locally cached copy, writes leave-message, autoconnect and feature
 * flags into GlobalUtil and SDKCoreManager, and reports through NConverCoreListener. The summary
 * and fast-response getters fetch data arrays and hand them to the parse methods, which build one
 * bean per JSON object and use defaults for absent keys. Most requests send the session token as
 * the "action" parameter; getFastQuestion sends a query string only, and sendLeaveMsg posts its
 * JSON text.
 */
package cn.xiaoneng.settings;

import android.text.TextUtils;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.conversation.send.NFastQuestion;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.io.NConverCoreListener;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    private SettingsManager(){

    }


    private static SettingsManager settingsmanager = null;


    /**
     * Lazy singleton: the instance is created on the first call; there is no locking.
     */
    public static SettingsManager getInstance(){

        if(settingsmanager==null){
            settingsmanager = new SettingsManager();
        }
        return settingsmanager;
    }

    /**
     * Clears the static reference, so the next getInstance call creates a new instance.
     */
    public void destroyInstatnce(){

        if(settingsmanager!=null){
            settingsmanager = null;
        }
    }



    /**
     * With no network nothing is done and no callback is made. Otherwise the settings come from
     * the server, or from the cached copy when the server map is null, and the method ends with
     * either onSettingsInfo or the failure callback.
     */
    public void getChatWindowSettings(String appkey, NConverCoreListener callbackListener ) {
        String settingsInfo = "";
        boolean getNetFlag = false;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();


        if(globalUtil.checkNetState()){ //如果是没有网络则不去获取数据了
            Map<String, String> servers = NServersManager.getInstance().getServer();
            if (servers != null) {
                String chatWondowUrl = servers.get("setting_server")
                        + "/webChat/"+GlobalUtilFactory.siteId+"/sdk";

                Map<String, String> tokenmap = new HashMap<String, String>();
                tokenmap.put("action",SDKCoreManager.getInstance().getToken());
                Map<String, String> map = NHttpUitls.getInstance().doGet(chatWondowUrl,tokenmap);
                NtLog.i_ui("聊窗设置，获取设置 result =" + map.toString() + "   url= " + chatWondowUrl);
                settingsInfo = map.get(NHttpUitls.RESULT);
                // The flag is set even when the reply is empty; an empty reply is not cached and
                // leads to the failure callback below.
                getNetFlag = true;
            }else{//路径获取失败，就读数据库里面
                NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.chatwindowsettings);
                settingsInfo = sp.getString("settingsInfo");
                getNetFlag = false;
            }

            if(!TextUtils.isEmpty(settingsInfo)) {
                // Only a non-empty reply fetched from the network is cached, so a cached copy is
                // never written back to the cache.
                if(getNetFlag){ //如果有网走到这儿时要保存下来的
                    NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.chatwindowsettings);
                    sp.putString("settingsInfo", settingsInfo);
                }

                try {
                    JSONObject chatInfoJso = new JSONObject(settingsInfo);
                    // getJSONObject throws when "data" or "leaveMsg" is missing, and the catch
                    // then makes the failure callback.
                    JSONObject data = chatInfoJso.getJSONObject("data");
                    //获取留言设置
                    JSONObject leavejso = data.getJSONObject("leaveMsg");
                    int useable = leavejso.optInt("useable", 0);
                    int plan = leavejso.optInt("plan",0);
                    globalUtil.leaveMsgPlan = plan;
                    String url = leavejso.optString("url","");
                    globalUtil.leaveMsgURL = url;
                    int isNotice = leavejso.optInt("isNotice", 0);
                    String noticeContent = "";
                    if(leavejso.has("noticeContent")) {
                        noticeContent = leavejso.optString("noticeContent", "");
                    }
                    String creater = leavejso.optString("creater", "");
                    // Any non-zero "useable" value turns leave messages on, and 0 or an absent key
                    // turns them off.
                    globalUtil.isAvailableLeavemsg = (useable == 0 ? false : true);

                    // getJSONArray throws if "params" is not an array.
                    if (leavejso.has("params")) {
                        JSONArray paramsJsa = leavejso.getJSONArray("params");
                        List<LeaveMsgSettingBody> leaveMsgSettingList = new ArrayList<LeaveMsgSettingBody>();
                        for (int i = 0; i < paramsJsa.length(); i++) {
                            JSONObject setting = paramsJsa.optJSONObject(i);
                            if (setting != null) {
                                LeaveMsgSettingBody leaveMsgSettingBody = new LeaveMsgSettingBody();
                                leaveMsgSettingBody.title = setting.optString("title", "");
                                leaveMsgSettingBody.required = setting.optInt("isRequired", 0);
                                leaveMsgSettingBody.show = setting.optInt("show", 0);
                                leaveMsgSettingBody.value = setting.optString("value", "");
                                leaveMsgSettingBody.message = setting.optString("message", "");
                                leaveMsgSettingList.add(leaveMsgSettingBody);
                            }
                        }

                        // onLeaveMsgInfo is only called when "params" is present, and it runs
                        // before the rest of the parse, so a later JSONException can still be
                        // followed by the failure callback.
                        if (callbackListener != null) {
                            callbackListener.onLeaveMsgInfo(appkey, globalUtil.templateId, useable, isNotice, noticeContent, creater, leaveMsgSettingList);
                        }
                    }

                    // The stored value is the inverse of the server value: 0 or an absent key
                    // gives 1, and any other value, such as 1, gives 0.
                    SDKCoreManager.getInstance().autoconnect = data.optInt("autoconnect", 0);
                    if(SDKCoreManager.getInstance().autoconnect == 0){
                        SDKCoreManager.getInstance().autoconnect = 1;
                    }else{
                        SDKCoreManager.getInstance().autoconnect = 0;
                    }

                    String logo = data.optString("logo", "");
                    String name = data.optString("name", "");
                    // These stay 0 when there is no "sdk" object; inside that object each absent
                    // key defaults to 1 instead.
                    int enable_evaluate = 0;
                    int enable_picture = 0;
                    int enable_face = 0;
                    int enable_voiceInfo = 0;
                    int enable_smallVideo = 0;
                    int common_problems = 0;
                    int enable_staffservice = 0;
                    int enable_voice_recognition = 0;
                    int voice_recognition_position = 0;
                    // If "sdk" is not an object, getJSONObject throws and the failure callback is
                    // made.
                    if (data.has("sdk")) {
                        JSONObject sdkjso = data.getJSONObject("sdk");
                        if (sdkjso != null) {
                            common_problems = sdkjso.optInt("common_problems", 1);
                            enable_smallVideo = sdkjso.optInt("enable_smallVideo", 1);
                            enable_voiceInfo = sdkjso.optInt("enable_voiceInfo", 1);
                            enable_face = sdkjso.optInt("enable_face", 1);
                            enable_picture = sdkjso.optInt("enable_picture", 1);
                            enable_evaluate = sdkjso.optInt("enable_evaluate", 1);
                            enable_staffservice = sdkjso.optInt("enable_staffservice",1);
                            enable_voice_recognition = sdkjso.optInt("enable_voice_recognition",1);
                            voice_recognition_position = sdkjso.optInt("voice_recognition_position",1);
                            // The flags are copied into GlobalUtil only when clientType is 2, but
                            // the enable_evaluate passed to onSettingsInfo below is the parsed
                            // value for any client type.
                            if (globalUtil.clientType == 2) {
                                globalUtil.enable_evaluate = enable_evaluate;
                                globalUtil.enable_face = enable_face;
                                globalUtil.enable_picture = enable_picture;
                                globalUtil.enable_smallVideo = enable_smallVideo;
                                globalUtil.enable_voiceInfo = enable_voiceInfo;
                                globalUtil.common_problems = common_problems;
                                globalUtil.enable_staffservice = enable_staffservice;
                                globalUtil.voice_recognition_position = voice_recognition_position;
                                globalUtil.enable_voice_recognition = enable_voice_recognition;
                            }
                        }
                    }

                    if (callbackListener != null) {
                        // The raw settings JSON is passed along so the listener can read fields
                        // not parsed here.
                        callbackListener.onSettingsInfo(name, logo, SDKCoreManager.getInstance().autoconnect, enable_evaluate, settingsInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadSettingFail(callbackListener);
                }
            }else{
                loadSettingFail(callbackListener);
            }
        }
    }



    /**
     * Reports empty name, logo and raw text and evaluation off, with whatever autoconnect value
     * SDKCoreManager holds at that moment; this may already have been changed by the current call
     * if parsing failed after that step.
     */
    private void loadSettingFail(NConverCoreListener callbackListener){ //这个时候是什么都没有
        if (callbackListener != null) {
            callbackListener.onSettingsInfo("","", SDKCoreManager.getInstance().autoconnect, 0,"");
        }
    }


    /**
     * 获取常用语答案或问题
     */
    public List<NConversationSummary> getSummarys(String siteId){

        // Returns null when the server map is null, the reply is empty, the reply is not both
        // "success" true and "code" 200, or parsing throws; otherwise returns the parsed "data"
        // array.
        Map<String, String> servers = NServersManager.getInstance().getServer();
        if (servers != null) {
            String url = servers.get("setting_server")+"/summary/"+siteId+ "/entire";
            Map<String, String> param = new HashMap<String, String>();
            param.put("action",SDKCoreManager.getInstance().getToken());
            Map<String, String> map = NHttpUitls.getInstance().doGet(url,param);
            String summarys = map.get(NHttpUitls.RESULT);
            NtLog.i_ui("summary=" + summarys + "url= " + url);
            if(!TextUtils.isEmpty(summarys)){
                try{
                    JSONObject json = new JSONObject(summarys);
                    int code = json.optInt("code");
                    boolean result = json.optBoolean("success");
                    if(result &&code == 200){
                        JSONArray data = json.optJSONArray("data");
                        List<NConversationSummary> summaryList = parseSummaryJson(data);
                        return  summaryList;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

        }
        return null;
    }


    /**
     * 获取对应子节点的答案或问题列表
     */
    public List<NConversationSummary> getChildrenSummarys(String siteId,String summaryId){

        // summaryId goes into the query string; the reply must meet the same "success" and code
        // 200 rule as getSummarys.
        String url = NServersManager.getInstance().getServer().get("setting_server")+"/summary/"+siteId+ "/node?summaryid=" + summaryId;
        Map<String, String> param = new HashMap<String, String>();
        param.put("action",SDKCoreManager.getInstance().getToken());
        Map<String, String> map = NHttpUitls.getInstance().doGet(url,param);
        String summarys = map.get(NHttpUitls.RESULT);
        if(!TextUtils.isEmpty(summarys)){
            try{
                JSONObject json = new JSONObject(summarys);
                int code = json.optInt("code");
                boolean result = json.optBoolean("success");
                if(result &&code == 200){
                    JSONArray data = json.optJSONArray("data");
                    List<NConversationSummary> summaryList = parseSummaryJson(data);
                    return  summaryList;
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }



    /**
     * An entry without a "children" array, such as a leaf, gets "[]".
     */
    public List<NConversationSummary> parseSummaryJson(JSONArray summarydata){
        // A null array gives null. A non-object element makes getJSONObject throw, and the whole
        // result is then null rather than a partial list.
        if(summarydata==null){
            return null;
        }
        try {
            JSONArray summary = summarydata;
            List<NConversationSummary> summaryList = new ArrayList<NConversationSummary>();
            int j = summary.length();
            for(int i=0; i<j;i++){
                NConversationSummary summaryBody = new NConversationSummary();
                JSONObject json = summary.getJSONObject(i);
                // children is kept as raw JSON text and is not parsed into child beans here.
                summaryBody.children = json.optString("children", "[]");
                summaryBody.content = json.optString("content","");
                summaryBody.createdTime = json.optLong("createdTime",0);
                summaryBody.creater = json.optString("creater","");
                summaryBody.isCommon = json.optBoolean("isCommon", false);
                summaryBody.parentid = json.optString("parentid","");
                summaryBody.rank = json.optInt("rank",1);

                summaryBody.siteid = json.optString("siteid","");
                summaryBody.startTime = json.optLong("startTime",0);
                summaryBody.stopTime = json.optLong("stopTime",0);
                summaryBody.summaryid = json.optString("summaryid","");
                summaryBody.type = json.optInt("type",1);
                summaryBody.updatedTime = json.optLong("updatedTime",0);
                summaryBody.updater = json.optString("updater","");
                summaryList.add(summaryBody);
            }
            return summaryList;

        }catch(Exception e){
            e.printStackTrace();
        }
        return null;

    }


    /**
     * An empty siteid returns null before any request is made. The path is chosen from which ids
     * are present; for example templateid "t1" and an empty userid give
     * "/fastResponse/s1?templateid=t1".
     */
    public List<NFastResponseBean> getFastRespones(String siteid, String templateid, String userid) {
        if(TextUtils.isEmpty(siteid)){
            return null;
        }
        Map<String, String> servers = NServersManager.getInstance().getServer();
        if (servers != null) {
            String url = servers.get("setting_server");

            String action = "";
            if(TextUtils.isEmpty(templateid) && TextUtils.isEmpty(userid)){
                action = "/fastResponse/"+siteid;
            }else if(!TextUtils.isEmpty(templateid) && TextUtils.isEmpty(userid)){
                action = "/fastResponse/"+siteid+"?templateid="+templateid;
            }else if(TextUtils.isEmpty(templateid) && !TextUtils.isEmpty(userid)){
                action = "/fastResponse/"+siteid+"?userid="+userid;
            }else{
                action = "/fastResponse/"+siteid+"?templateid="+templateid+"&userid="+userid;
            }

            String fastResponseUrl = url + action;
            Map<String, String> param = new HashMap<String, String>();
            param.put("action",SDKCoreManager.getInstance().getToken());
            Map<String, String> map = NHttpUitls.getInstance().doGet(fastResponseUrl,param);
            String fastResponse = map.get(NHttpUitls.RESULT);
            NtLog.i_ui("fastResponse=" + fastResponse +"  url= " + url);
            if(!TextUtils.isEmpty(fastResponse)){
                try{
                    JSONObject json = new JSONObject(fastResponse);
                    int code = json.optInt("code");
                    boolean result = json.optBoolean("success");
                    // Both conditions must hold; a reply with code 200 but "success" false returns
                    // null.
                    if(result &&code == 200){
                        JSONArray data = json.optJSONArray("data");
                        List<NFastResponseBean> fastList = parseNFastResponseJson(data);
                        return  fastList;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

        }


        return null;
    }

    /**
     * Each group's "fastResponses" array is parsed by parseNfFastResponseChildrensJson, so a group
     * without that array gets a null child list. Any exception, including one from a non-object
     * element, is swallowed, and the method returns null for the whole array.
     */
    public List<NFastResponseBean> parseNFastResponseJson(JSONArray data) {

        if(data==null){
            return null;
        }
        try{
            JSONArray array = data;
            List<NFastResponseBean> fastList = new ArrayList<NFastResponseBean>();
            int j = array.length();
            for(int i = 0 ; i< j; i++){
                JSONObject json = array.optJSONObject(i);
                NFastResponseBean fastBean = new NFastResponseBean();
                JSONArray jsonArray = json.optJSONArray("fastResponses");
                fastBean.fastResponses = parseNfFastResponseChildrensJson(jsonArray);

                fastBean.groupId = json.optString("groupId","");
                fastBean.groupName = json.optString("groupName","");
                fastBean.createrTime = json.optLong("createrTime",0);
                fastBean.level = json.optInt("level",0);
                fastBean.remark = json.optString("remark","");
                fastBean.templateid = json.optString("templateid","") ;
                fastBean.updater = json.optString("updater","");
                fastBean.updateTime = json.optLong("updateTime",0);
                fastBean.userid = json.optString("userid","");
                fastList.add(fastBean);
            }
            return fastList;

        }catch (Exception e){
        }
        return null;
    }


    /**
     * Null input gives null. Absent keys take the defaults below, with type defaulting to 1 and
     * level and rank to 0, and any exception makes the whole result null.
     */
    public List<NFastResponseChildren> parseNfFastResponseChildrensJson(JSONArray fastResponese) {


        if(fastResponese == null){
            return null;
        }
        try{
            JSONArray array = fastResponese;
            List<NFastResponseChildren> children = new ArrayList<NFastResponseChildren>();
            int j = array.length();
            for(int i = 0; i< j; i++) {

                JSONObject json = array.optJSONObject(i);
                NFastResponseChildren ch = new NFastResponseChildren();
                ch.response = json.optString("response","");
                ch.type = json.optInt("type",1);
                ch.createrTime = json.optLong("createrTime",0);
                ch.groupId = json.optString("groupId","");
                ch.itemId = json.optString("itemId","");
                ch.level = json.optInt("level",0);
                ch.rank = json.optInt("rank",0);
                ch.siteid = json.optString("siteid","");
                ch.title = json.optString("title","");
                children.add(ch);
            }
            return children;

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The query comes from NFastQuestion.getParam, and templateid is appended only when it is
     * non-empty. The raw reply body is returned unparsed, or "" when the reply is empty.
     */
    public String getFastQuestion(String templateid, String etype) {
        String fast = new NFastQuestion(GlobalUtilFactory.siteId,templateid,etype).getParam();
        String url = NServersManager.getInstance().getServer().get("im_http")+"/evs/"+GlobalUtilFactory.siteId+"/storage/fastQuestion"+"?"+fast;
        if(!TextUtils.isEmpty(templateid)) {
            url = NServersManager.getInstance().getServer().get("im_http") + "/evs/" + GlobalUtilFactory.siteId + "/storage/fastQuestion" + "?" + fast + "&templateid=" + templateid;
        }
        Map<String, String> result = NHttpUitls.getInstance().doGet(url);
        NtLog.i_ui("常见问题，url = "+url +"  result= "+result);
        String string = result.get(NHttpUitls.RESULT);
        if(!TextUtils.isEmpty(string)) {
            return string;
        }
        return "";
    }

    /**
     * 提交数据
     */
    public void sendLeaveMsg(String leaveinfos){
        // Posts the leave-message JSON text as "param" with "action" set to "json"; the server
        // result is only logged and nothing is returned to the caller.
        String contentUrl = NServersManager.getInstance().getServer().get("setting_server")
                +"/leaveMsg/addLeaveMsg/"+GlobalUtilFactory.siteId;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action","json");
        params.put("param", leaveinfos);
        Map<String, String> result = NHttpUitls.getInstance().doPost(contentUrl,params);
        NtLog.i_ui("留言返回的数据，params = "+result.toString()+",contentUrl = " +contentUrl+",result = "+leaveinfos);
    }
}
