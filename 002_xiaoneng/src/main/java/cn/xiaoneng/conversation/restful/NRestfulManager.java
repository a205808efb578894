/*
 * Requests a customer's conversation ids, one conversation's paged message history and the site's
 * template list from the "waiterServer" address held by NServersManager. The first two calls send
 * the SDK token under the key "action" and read the response body from the RESULT entry of the map
 * that NHttpUitls returns. History parsing also writes each message that is not yet stored into
 * the local database through NDbManger's helper, and it updates the shared
 * GlobalUtil.isLoadHistory flag. The template request is passed on to TemplateidManager. Each
 * method returns null when the body is empty or cannot be parsed.
 */
package cn.xiaoneng.conversation.restful;

import android.text.TextUtils;

import cn.xiaoneng.conversation.receive.RemoteNotifySendMessage;
import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.conversation.restful.templateid.TemplateidManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.dbcenter.XNDbHelper;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类为http请求 接口的管理类 
 */
public class NRestfulManager {

	private NRestfulManager() {

	}

	private static NRestfulManager manager = null;

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static NRestfulManager getInstance() {
		if (manager == null) {
			manager = new NRestfulManager();
		}
		return manager;
	}

	/**
	 * 获取某个人的会话列表
	 * 
	 * @param siteid
	 * @param userid
	 * @return
	 */
	public JSONArray getCoversationListByUserid(String siteid, String userid) {
		// The request is fixed at count=5, so at most the number of conversations the server
		// returns for that count comes back.
		String url = NServersManager.getInstance().getServer().get("waiterServer") + "/evs/"
				+ siteid + "/storage/conversationstorage?a=gcc" + "&customerid=" + userid + "&count=5";
		
		Map<String, String> tokenmap = new HashMap<String, String>();
		tokenmap.put("action", SDKCoreManager.getInstance().getToken());
		Map<String, String> doGet = NHttpUitls.getInstance().doGet(url, tokenmap);

		NtLog.i_logic("NRestfulManager", " 获取某个人会话列表 url = " + url + "; result =  "
				+ doGet.toString());

		// A missing or empty body ends with a null return, so callers must handle null as well as
		// an empty array.
		String string = doGet.get(NHttpUitls.RESULT);
		if (!TextUtils.isEmpty(string)) {
			try {
				JSONObject json = new JSONObject(string);
				// optJSONArray yields null when "converids" is absent or is not an array.
				return json.optJSONArray("converids");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * 获取某个会话下的历史消息
	 * 
	 * @param siteid
	 * @param converId
	 * @param page
	 * @param per_page
	 * @param order
	 * @return
	 */
	public List<String> getHistoryMsgByConverId(String siteid, String converId,
			int page, int per_page, int order) {
		// page, per_page and order are placed into the query string unchanged, with no range
		// checks.
		String url = NServersManager.getInstance().getServer().get("waiterServer") + "/evs/"
				+ siteid + "/storage/conversationstorage?a=gcm" + "&converid=" + converId + "&page="
				+ page + "&per_page=" + per_page + "&order=" + order;

		Map<String, String> tokenmap = new HashMap<String, String>();
		tokenmap.put("action", SDKCoreManager.getInstance().getToken());
		Map<String, String> doGet = NHttpUitls.getInstance().doGet(url, tokenmap);
		
		NtLog.i_logic("NRestfulManager", " 获取某个会话历史消息 url = " + url + "; result =  "
				+ doGet.toString());

		String string = doGet.get(NHttpUitls.RESULT);
		if (!TextUtils.isEmpty(string)) {
			try {
				List<String> historymsg = new ArrayList<String>();
				JSONArray jsa = new JSONArray(string);
				int j = jsa.length();
				for (int i = 0; i < j; i++) {
					JSONObject jsonObject = jsa.getJSONObject(i);
					RemoteNotifySendMessage history = new RemoteNotifySendMessage(
							jsonObject, true);
					
					// Elements whose parsed string is empty are skipped entirely, so they are
					// neither stored nor returned.
					String str = history.parseSendMessageJson(jsonObject);
					if (!TextUtils.isEmpty(str)) {
						
						//为消息打一个（是否是新消息）的标识
						String messageid = jsonObject.optString("messageid", "");
						XNDbHelper ndbHelper = NDbManger.getInstance().getNDBHelper();
						GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
						if (null != ndbHelper) {
							// isLoadHistory is overwritten for each message, so after the loop it
							// reflects only the last non-empty message, for example false when
							// that one was new and saved.
							boolean isNewMsg = ndbHelper.checkNewMsg(messageid);
							if (isNewMsg) {//是新消息
								ndbHelper.saveMsg(str);
								if (null != globalUtil) {
									globalUtil.isLoadHistory = false;
								}
							}else {
								if (null != globalUtil) {
									GlobalUtilFactory.getGlobalUtil().isLoadHistory = true;//不是新消息
								}
							}
						}
						// The string is added even when no database helper exists; in that case
						// nothing is saved and the flag is untouched.
						historymsg.add(str);
					}
				}
				return historymsg;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	
	
	/**
	 * 获取该站点下边的 templateId信息列表
	 * @return
	 */
	public List<TemplateIdInfo> getTemplateInfoList(){
		Map<String, String> server = NServersManager.getInstance().getServer();
		// With no server map no request is made.
		if (null == server) {
			return null;
		}
		
		String waiterServer = server.get("waiterServer");
		// The site id comes from the static GlobalUtilFactory.siteId, so it must be set before
		// this call.
		String getTemplateidUrl = waiterServer + "/evs/" + GlobalUtilFactory.siteId + "/template";
		TemplateidManager templateidManager = TemplateidManager.getInstance();
		List<TemplateIdInfo> templateidInfo = templateidManager.getTemplateidInfo(getTemplateidUrl);
		return templateidInfo;
	}
}
