/*
 * Fetches a site's template list with a plain GET that carries no token, and turns the JSON array
 * in the response into TemplateIdInfo objects, leaving out entries whose status is 0. A lazily
 * created singleton provides access, and destroyInstatnce clears it so the next getInstance builds
 * a fresh one.
 */
package cn.xiaoneng.conversation.restful.templateid;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.utils.NtLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取templateId信息的类
 */
public class TemplateidManager {

	private TemplateidManager() {

	}

	private static TemplateidManager templateidManager = null;

	public static TemplateidManager getInstance() {
		if (templateidManager == null) {
			templateidManager = new TemplateidManager();
		}
		return templateidManager;
	}

	/**
	 * 销毁实例对象
	 */
	public void destroyInstatnce() {
		if (templateidManager != null) {
			templateidManager = null;
		}
	}

	/**
	 * 获取该站点下边的 templateId信息列表
	 * 
	 * @param getTemplateidUrl
	 */
	public List<TemplateIdInfo> getTemplateidInfo(String getTemplateidUrl) {
		Map<String, String> map = NHttpUitls.getInstance().doGet(
				getTemplateidUrl);
		NtLog.i_ui("TemplateidManager", "获取templateids,url = " + getTemplateidUrl + "  result = " + map.toString());
		
		// An empty body returns null, whereas a body that was read always produces a non-null
		// list.
		String templateidInfo = map.get(NHttpUitls.RESULT);

		if (!TextUtils.isEmpty(templateidInfo)) {//获取 templateId 信息 成功
			JSONArray jsaTemplateids;
			List<TemplateIdInfo> templatelist = new ArrayList<TemplateIdInfo>();
			try {
				String templateid = "";
				jsaTemplateids = new JSONArray(templateidInfo);
				for (int i = 0; i < jsaTemplateids.length(); i++) {
					TemplateIdInfo templateInfo = new TemplateIdInfo();
					JSONObject jso = jsaTemplateids.getJSONObject(i);
					templateInfo.templateid = jso.optString(
							"templateid", "");
					templateInfo.templatename = jso.optString(
							"name", "");
					// A missing "status" becomes -1, so only an explicit 0 is dropped: statuses 1
					// and -1 are kept, status 0 is not.
					templateInfo.templatestatus = jso.optInt(
							"status", -1);
					
					if (templateInfo.templatestatus != 0) {
						templatelist.add(templateInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return templatelist;
		}
		
		return null;
	}
}
