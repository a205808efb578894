/*
 * Builds an evaluation-settings URL from a site id and an optional template id, fetches it by HTTP
 * GET with the session token as the "action" parameter, and parses the JSON reply into a list of
 * EvaluateInfo items. Parsing also fills static fields that every instance shares: titleContent
 * holds each item's content in reply order, evaluationButton holds the button text, and
 * isInitEvaluation marks that a non-empty reply arrived. Each call to getEvaluationConfigs clears
 * and refills these statics, so they only hold data once that method has run.
 */
package cn.xiaoneng.settings;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NEvaluationConfig {
    String url;
    /**
     * The URL is first built with the template segment and then rebuilt without it when templateid
     * is empty; for example siteid "s1" with templateid "" gives
     * ".../evaluation/s1?item=8&terminal=sdk".
     */
    public NEvaluationConfig(String siteid,String templateid){
        url = NServersManager.getInstance().getServer().get("setting_server")+ "/evaluation/"+siteid+"/"+templateid+"?item=8&terminal=sdk";
        if(TextUtils.isEmpty(templateid)) {
            url = NServersManager.getInstance().getServer().get("setting_server") + "/evaluation/" + siteid +"?item=8&terminal=sdk";
        }
    }
    /**
     * Static: set on each getEvaluationConfigs call and read without an instance.
     */
    public static boolean isInitEvaluation =false;
    /**
     * Static list kept in the same order as the items returned by the last successful parse, so
     * index i here matches index i of that list.
     */
    public static ArrayList<String> titleContent = new ArrayList<>();
    /**
     * Static: stays at its last parsed value if a later call fails before reaching the "data"
     * object.
     */
    public static String evaluationButton;
    /**
     * Returns null when the reply is empty or any parsing step throws; otherwise returns one
     * EvaluateInfo per entry of "conversationEvaluationItems", in reply order.
     */
    public ArrayList<EvaluateInfo> getEvaluationConfigs(){
        // Reset before the request so that a failed call leaves an empty title list and a false
        // flag rather than the previous call's data.
        titleContent.clear();
        isInitEvaluation = false;
        String token = SDKCoreManager.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("action",token);
        Map<String, String> result = NHttpUitls.getInstance().doGet(url,params);
        NtLog.i_ui("获取评价配置，result = "+result.toString() +", url = " + url);
        String string = result.get(NHttpUitls.RESULT);
        if(!TextUtils.isEmpty(string)) {
            try {
                // Set before parsing, so it stays true even if parsing then throws and the method
                // returns null.
                isInitEvaluation = true;
                JSONObject json = new JSONObject(string);
                // getJSONObject throws when "data" is missing or not an object; the catch below
                // then makes the method return null.
                JSONObject jsondata = json.getJSONObject("data");
                evaluationButton = jsondata.optString("evaluationButton", "");
                JSONArray jsa = jsondata.optJSONArray("conversationEvaluationItems");
                ArrayList<EvaluateInfo> titlearray = new ArrayList<>();
                int itemCount = jsa.length();
                String titlecontent;
                String itemtitle;
                String itemresult;
                int rank;
                int userable;
                for (int i = 0; i < itemCount; i++) {
                    JSONObject jso = jsa.optJSONObject(i);
                    int optionType = jso.optInt("optionType");
                    titlecontent = jso.optString("content");
                    itemtitle = jso.optString("title");
                    itemresult = jso.optString("result");
                    // Added for every item, in step with titlearray, so the static list and the
                    // returned list stay the same length.
                    titleContent.add(titlecontent);
                    rank = jso.optInt("rank");
                    userable = jso.optInt("userable");
                    EvaluateInfo evaluateInfo = new EvaluateInfo();
                    evaluateInfo.evaluateTitle = titlecontent;
                    evaluateInfo.itemTitle = itemtitle;
                    evaluateInfo.rank = rank;
                    evaluateInfo.result = itemresult;
                    evaluateInfo.usealbe = userable;
                    evaluateInfo.optionType = optionType;
                    evaluateInfo.itemId = jso.optString("itemId");
                    JSONArray ja = jso.optJSONArray("option");
                    // These six lists are filled in parallel by the option loop, so the same index
                    // j refers to the same option in every list.
                    evaluateInfo.optionarr = new ArrayList<>();
                    evaluateInfo.content = new ArrayList<>();
                    evaluateInfo.optionId = new ArrayList<>();
                    evaluateInfo.optionItemid = new ArrayList<>();
                    evaluateInfo.isDefault = new ArrayList<>();
                    evaluateInfo.itemUseable = new ArrayList<>();
                    // An item without an "option" array, such as a text-only item, has no options.
                    int optionCount = ja == null ? 0 : ja.length();
                    for (int j = 0; j < optionCount; j++) {
                        JSONObject jsonob = ja.optJSONObject(j);
                        String content = jsonob.optString("content");
                        String itemid = jsonob.optString("optionId");
                        jsonob.optInt("rank");
                        int useable = jsonob.optInt("useable");
                        int isDefault = jsonob.optInt("isDefault");
                        evaluateInfo.itemUseable.add(useable);
                        evaluateInfo.isDefault.add(isDefault);
                        evaluateInfo.optionId.add(jsonob.optString("optionId"));
                        // The whole option object is kept as its JSON text, so fields not copied
                        // out here can still be read later.
                        evaluateInfo.optionarr.add(jsonob.toString());
                        evaluateInfo.content.add(content);
                        evaluateInfo.optionItemid.add(itemid);

                    }

                    titlearray.add(evaluateInfo);
                }
                // A reply whose item array is empty gives an empty list, not null.
                return titlearray;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
}
