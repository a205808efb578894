/*
 * Holds the SDK's visitor identity: initNAcc sets the user id and name and picks guest mode
 * (logintype 0) or login mode (1), then getNtid and getToken fill the public ntid and token fields
 * lazily. When clientType is 2, the getters first look for a JSON record keyed by site id, in a
 * memory map or else in NtConfigDbHelper storage. They accept a record saved less than seven days
 * ago; otherwise they ask the account server. If that fails, they fall back to the expired value
 * or the machine id. When clientType is 1, both values come from the app record written by
 * saveAPPAccountInfo. Because the instance is a shared singleton, call initNAcc before the
 * getters; its reset of ntid and token makes the next getter call resolve them again.
 */
package cn.xiaoneng.account;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XNAccountManager {

	private String userId = null;
	private String userName = null;
	public String ntid = null;
	public String token = null;

	/**
	 * Created on the first getInstance call; destroyInstance only clears this reference, so the
	 * next getInstance builds an instance whose fields and memory caches are empty.
	 */
	private static XNAccountManager account = null;

	public static XNAccountManager getInstance()
	{
		if (account == null)
		{
			account = new XNAccountManager();
		}
		return account;
	}

	private XNAccountManager()
	{
	}

	public void destroyInstance()
	{
		if (account != null)
		{
			account = null;
		}
	}


	/**
	 * Set by initNAcc and overwritten from an expired cache entry in getNtidGet;
	 * getNtidFromAccountCloud reads it to choose the request type.
	 */
	private int logintype = 0; // 0 游客模式 1 登录模式
	public void initNAcc(String userid, String userName)
	{
		NtLog.i_ui("账户中心，初始化前  userid = "+userid+"  userName = "+userName);

		// With no id the user is a guest and gets the platform default id. That same default is
		// later sent as guestid in login mode.
		if(TextUtils.isEmpty(userid)){
			logintype = 0;
			userid = GlobalUtilFactory.getGlobalUtil().getDefaultUserId();

		}else{
			logintype = 1;
		}
		// Clearing the cached values forces getNtid and getToken to resolve them again for the new
		// user instead of returning the previous user's ones.
		this.ntid = null;
		this.userId = null;
		this.userName = null;
		this.token = null;

		// The name falls back to the raw id before both values pass through the global util's
		// mapping, so a guest's name derives from the default id.
		if(TextUtils.isEmpty(userName)){
			userName = userid;
		}
		userid = GlobalUtilFactory.getGlobalUtil().getUserId(userid);
		userName = GlobalUtilFactory.getGlobalUtil().getUserName(userName);

		this.userId = userid;
		this.userName = userName;

		NtLog.i_ui("账户中心，初始化后  userid = "+userid+"  userName = "+userName);
	}

	public String getUserId()
	{
		NtLog.i_ui("账户中心， get userId = "+userId);
		return userId;
	}

	public String getUserName()
	{
		NtLog.i_ui("账户中心， get userName = "+userName);
		return userName;
	}

	/**
	 * Returns the string "machineId" as a failure marker whenever the reply is empty, reports
	 * success false, cannot be parsed or carries an empty ntid; getNtidGet compares against that
	 * marker.
	 */
	public String getNtidFromAccountCloud()
	{
		String ntid = "";

		String account_url = SDKCoreManager.getInstance().getFlashServer().get("httpServer_acount") + "/guest/ntid";

		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject jsoparam = new JSONObject();
		try
		{
			jsoparam.put("siteid", GlobalUtilFactory.siteId);
			jsoparam.put("loginid", userId);
			// Login mode sends type 5 with the username and the default guest id; guest mode sends
			// only type 0 with site and login id.
			if(logintype == 1){
				jsoparam.put("username", userName); //登录模式
				jsoparam.put("type", 5);
				jsoparam.put("guestid", GlobalUtilFactory.getGlobalUtil().getDefaultUserId());
			}else{
				jsoparam.put("type", 0); //游客模式
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		params.put("action", "json");
		params.put("param", jsoparam);

		Map<String, String> map = NHttpUitls.getInstance().doPost(account_url, params);

		NtLog.i_ui("账户中心，网络获取ntid ,result = "+map.toString()+"  request param: "+ params.toString()+";account_url="+account_url);

		if(!TextUtils.isEmpty(map.get(NHttpUitls.RESULT)))
		{
			try
			{
				JSONObject jso = new JSONObject(map.get(NHttpUitls.RESULT));
				if(jso.optBoolean("success"))
				{
					JSONObject data = jso.getJSONObject("data");

					ntid = data.optString("ntid");
					// Unlike ntid, which is a local here, userName is the field, so a successful
					// reply replaces the name that saveNtid later stores.
					userName = data.optString("username");

					if(TextUtils.isEmpty(ntid))
					{
						ntid = "machineId";
					}
				}
				else{
					ntid = "machineId";
				}
			} catch (Exception e)
			{
				ntid = "machineId";
			}
		}
		else
		{
			ntid = "machineId";
		}

		return ntid;
	}

	/**
	 * Any exception, including one from looking up the flash server, ends in the same "machineId"
	 * marker as an empty or unparsable reply.
	 */
	private String getTokenFromAccountCloud()
	{
		try
		{
			String token = "";

			SDKCoreManager.getInstance().getFlashServer();
			String account_url = SDKCoreManager.getInstance().getFlashServer().get("httpServer_acount") + "/guest/token";

			Map<String, String> doPost = NHttpUitls.getInstance().doGet(account_url);
			NtLog.i_ui("账户中心，网络获取token,  result = "+doPost.toString()+

					",account_url="+account_url);
			if(!TextUtils.isEmpty(doPost.get(NHttpUitls.RESULT)))
			{
				try
				{
					JSONObject js = new JSONObject(doPost.get(NHttpUitls.RESULT));
					JSONObject data = js.getJSONObject("data");

					token = data.optString("token", "");

					if(TextUtils.isEmpty(token))
					{
						token = "machineId";
					}
				} catch (Exception e)
				{
					token = "machineId";
				}
			}
			else
			{
				token = "machineId";
			}

			return token;

		} catch (Exception e)
		{
			e.printStackTrace();
			return "machineId";
		}
	}

	/**
	 * Only resolves through getTokenGet when the field is empty, so a token stays until initNAcc
	 * or destroyInstance clears it.
	 */
	public String getToken()
	{
		if(TextUtils.isEmpty(token))
		{
			token = getTokenGet();
		}
		NtLog.i_ui("账户中心， get Token = "+token);

		return token;
	}

	public String getTokenGet()
	{
		if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {

			JSONObject jsonObject = null;
			String appkey = GlobalUtilFactory.siteId;
			// The in-memory map holds what this process saved; after a restart the stored config
			// is read instead.
			if (tokenMap != null && tokenMap.containsKey(appkey)) {
				jsonObject = tokenMap.get(appkey);
			} else {
				NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.token);
				String jsonstr = sp.getString(appkey);
				try {

					// A parse failure leaves jsonObject null, which is handled the same as having
					// no stored token.
					jsonObject = new JSONObject(jsonstr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			String token_old = null;
			if (jsonObject != null) {
				long timeout = jsonObject.optLong("timeout");
				long now = System.currentTimeMillis();
				// timeout holds the save time, not an expiry. For example, a token saved three
				// days ago gives 259,200,000 ms, below 604,800,000, so it is reused.
				if (now - timeout < TOKEN_VALIDITY_PERIOD) {
					token = jsonObject.optString("token");
				} else {

					//token过期，保存旧token
					token_old = jsonObject.optString("token");
				}
			}

			// A token already held in the field also skips the fetch here, even if the stored
			// record expired.
			if (TextUtils.isEmpty(token)) {
				token = getTokenFromAccountCloud();
				// On failure an expired stored token is preferred over the machine id; only a
				// token fetched from the server is saved with a fresh time.
				if (token.equals("machineId")) {  //解析失败
					//取不到token，如果本地库里也没有token表，就取机器码
					if (TextUtils.isEmpty(token_old)) {
						token = GlobalUtilFactory.getGlobalUtil().getMachineId();
					} else {
						token = token_old;    //取本地库的token
					}
				} else {
					saveToken(token);
				}
			}
		}else if(GlobalUtilFactory.getGlobalUtil().clientType == 1){
			if(TextUtils.isEmpty(token))
			{
				getAPPAccountInfo();
			}
		}
		return token;
	}

	/**
	 * All three maps mirror config storage in memory. Token and ntid records are keyed by site id;
	 * app info uses the single key "app".
	 */
	private Map<String, JSONObject> tokenMap = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> ntidMap = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> appInfo = new HashMap<String, JSONObject>();
	/**
	 * 保存token
	 * @param token
	 */
	private void saveToken(String token) {
		String appkey = GlobalUtilFactory.siteId;
		if(TextUtils.isEmpty(token)){
			return;
		}
		NtLog.i_ui("账户中心， save Token = "+token);

		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("appkey", appkey);
			json.put("timeout", System.currentTimeMillis());
			tokenMap.put(appkey, json);
			NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.token);
			sp.putString(appkey, json.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * 7 days is 604,800,000 ms, which fits in an int, so the int multiplication does not overflow.
	 */
	private static final long NTID_VALIDITY_PERIOD = 7*24*60*60*1000; // 合法期间（毫秒）
	private static final long TOKEN_VALIDITY_PERIOD = 7*24*60*60*1000; // 合法期间（毫秒）
	/**
	 * 保存ntid 按照userid保存
	 * @param ntid
	 */
	private void saveNtid(String userid, String ntid) {

		if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(ntid)){
			return;
		}
		NtLog.i_ui("账户中心， save ntid = "+ntid +"  userId = "+userid);

		String appkey = GlobalUtilFactory.siteId;
		try {
			JSONObject json = new JSONObject();
			JSONObject userInfo = new JSONObject();
			userInfo.put("ntid", ntid);
			json.put(userid, userInfo);

			userInfo.put("type", logintype);
			userInfo.put("username", userName);
			userInfo.put("timeout", System.currentTimeMillis());

			ntidMap.put(appkey, json);
			NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.ntid);
			sp.putString(appkey, json.toString());
		} catch (Exception e) {

		}
	}

	public String getNtid()
	{
		if(TextUtils.isEmpty(ntid))
		{
			ntid = getNtidGet();
		}

		NtLog.i_ui("账户中心， get ntid = "+ntid);
		return ntid;
	}



	public String getNtidGet()
	{
		if (GlobalUtilFactory.getGlobalUtil().clientType == 2)
		{
			//判断当前使用的online userId 与本地缓存的ntid对应用户是否一致
			//1. 如果不一致，重新拉去ntid，当前反馈的ntid可能是错误的
			//2. 如果一致，检查上次取ntid 的时间 如果小于合法标识，以上次获取的ntid为主

			String ntid_out = null;
			String appkey = GlobalUtilFactory.siteId;

			JSONObject jsonObject = null;
			// The in-memory map holds what this process saved; after a restart the stored ntid is
			// read instead.
			if (ntidMap != null && ntidMap.containsKey(appkey))
			{
				jsonObject = ntidMap.get(appkey);
			}
			else
			{
				NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.ntid);
				String jsonstr = sp.getString(appkey);
				try
				{
					jsonObject = new JSONObject(jsonstr);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			//缓存中有用户信息
			if (jsonObject != null && jsonObject.has(userId))
			{   //取用userId  取ntid
				JSONObject userInfo = null;
				try
				{
					userInfo = jsonObject.getJSONObject(userId);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				long timeout = userInfo.optLong("timeout");
				long now = System.currentTimeMillis();
				if (now - timeout < NTID_VALIDITY_PERIOD)
				{    //包含有ntid，且有效
					ntid = userInfo.optString("ntid");
					userName = userInfo.optString("username");
					return ntid;
				} else
				{
					//找到过期ntid
					ntid_out = userInfo.optString("ntid");
					userName = userInfo.optString("username");
					// Restoring the stored type means the refetch below sends the same login mode
					// the entry was created with.
					logintype = userInfo.optInt("type");
				}
			}

			//无ntid缓存 或过期
			if (GlobalUtilFactory.getGlobalUtil().checkNetState())
			{
				ntid = getNtidFromAccountCloud();
				if (ntid.equals("machineId"))
				{  //解析失败
					//没有取到ntid,如果本地库中有ntid,取过期的ntid
					if (!TextUtils.isEmpty(ntid_out))
					{  //旧的ntid存在
						ntid = ntid_out;
					} else
					{
						ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
					}
				} else
				{  //获取到ntid 保存ntid
					saveNtid(userId,ntid);
				}
			} else
			{  //网络不可用
				if (!TextUtils.isEmpty(ntid_out))
				{
					ntid = ntid_out;
				} else
				{
					ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
				}
			}

		}else if (GlobalUtilFactory.getGlobalUtil().clientType == 1)
		{
			if (TextUtils.isEmpty(ntid))
			{
				getAPPAccountInfo();
			}
		}
		return ntid;
	}


	/**
	 * Stores the app record under "app" in both memory and storage, for getAPPAccountInfo to read
	 * when clientType is 1.
	 */
	public void saveAPPAccountInfo(JSONObject json)
	{
		if (json == null)
		{
			return;
		}
		appInfo.put("app", json);
		NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.app);
		sp.putString("app", json.toString());
	}

	/**
	 * Reads ntid, token, uname and siteId from the memory copy, or else from storage. Failures are
	 * only printed and leave the fields unchanged.
	 */
	public void getAPPAccountInfo()
	{
		JSONObject json =null;
		try
		{
			if (appInfo != null && appInfo.size() != 0)
			{
				json = appInfo.get("app");
			} else
			{
				NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.app);
				String app = sp.getString("app");
				json = new JSONObject(app);
			}

			if (json != null)
			{
				ntid = json.optString("ntid");
				token = json.optString("token");
				userName = json.optString("uname");
				// Overwriting the global site id also changes the key used by the token and ntid
				// caches and by server requests.
				GlobalUtilFactory.siteId = json.optString("siteId");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取指定用户信息
	 *
	 */
	public void getUsersource() {
		// Runs on a pooled thread, so the GET does not block the caller; it returns nothing and
		// changes no field of this class.
		NtThreadPools.getInstance().getThread().execute(new Runnable() {

			@Override
			public void run() {
				Map<String, String> servers = NServersManager.getInstance().getServer();
				if(servers != null){
					String url = servers.get("trail_server") +
							"/enterprises/configs/source"+"?source_type_id=-1&siteid="+GlobalUtilFactory.siteId;
					Map<String, String> map = NHttpUitls.getInstance().doGet(url);

					NtLog.i_ui("账户中心， get 用户信息 url =  " + url + "  result = " + map.toString());

					String result = map.get(NHttpUitls.RESULT);
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							json.optJSONArray("data");

							//目前这里不做操作
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

}
