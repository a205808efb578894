/*
 * Resolves the server address map for the current site id, caching it in memory per site and in a
 * config store as JSON stamped with a save time. getServer chooses between the in-memory copy, the
 * stored copy and a network fetch, using a five-minute age limit. getServersFromURL makes the
 * blocking HTTP request, parses it through ServerBean, saves it, and retries with growing sleeps
 * while the request returns no result. All state lives in one lazily created instance.
 */
package cn.xiaoneng.servercenter;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NServersManager
{
	/**
	 * Base retry delay in ms; the nth retry step waits n times this value.
	 */
	private int internalTime = 3000;
	/**
	 * Retry step used by getInternalTime: -1 at the start and after a successful fetch, 0 when a
	 * retry loop begins.
	 */
	private int count = -1;

	private int timeoutServer = 5*60*1000;

	private Map<String, String> serverMap = new ConcurrentHashMap<String, String>();

	private Map<String, Map<String, String>> siteid2ServerMap = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * Time of the last successful network fetch. It starts at 0, so the first getServer call
	 * always checks the stored copy.
	 */
	private long getServerTime = 0;

	private NServersManager()
	{
	}

	private static NServersManager instance = null;

	public static NServersManager getInstance()
	{
		if (instance == null)
		{
			instance = new NServersManager();
		}
		return instance;
	}

	/**
	 * Only drops the shared reference; the next getInstance builds a new manager with empty maps
	 * and getServerTime 0.
	 */
	public void destroyInstatnce()
	{
		if (instance != null)
		{
			instance = null;
		}
	}

	/**
	 * 取得server返回的地址集合
	 */
	public Map<String, String> getServer()
	{
		String siteid = GlobalUtilFactory.siteId;
		if(siteid == null)
			return serverMap;
		gettingServers = false;
		long currentTime = System.currentTimeMillis();
		// Example: with getServerTime 0 the difference is the whole clock value, far above 300000
		// ms, so this branch runs.
		if (currentTime - getServerTime > timeoutServer)
		{
			String server = getServerFromSP(siteid);
			if(TextUtils.isEmpty(server)){ //本地未保存，重新获取
				serverMap = getServersFromURL();
				if(serverMap != null){
					siteid2ServerMap.put(siteid,serverMap);
				}
			}else{
				try {
					JSONObject jso = new JSONObject(server);
					long time = jso.optLong("serverTime");
					// serverTime is the save time written by saveServerToSP. A stored copy older
					// than five minutes is fetched again; otherwise its keys, including serverTime
					// itself, are copied into the current map.
					if (System.currentTimeMillis() - time > timeoutServer) {
						serverMap = getServersFromURL();
						if(serverMap != null){
							siteid2ServerMap.put(siteid,serverMap);
						}
					}else{
						Iterator<String> iterator = jso.keys();
						while (iterator.hasNext()){
							String keyStr = iterator.next();
							serverMap.put(keyStr,jso.optString(keyStr));
						}
						createTimeCorrect();
					}
				} catch (Exception e) {
				}

			}
			return serverMap;
		}else{
			// Within five minutes of a fetch, the map cached for this site is used, and it is
			// fetched again only when it is absent or empty.
			serverMap = siteid2ServerMap.get(siteid);
			if(serverMap == null || serverMap.size() == 0) {
				if(serverMap != getServersFromURL()){
					serverMap = getServersFromURL();
					siteid2ServerMap.put(siteid,serverMap);
				}
				return serverMap;
			}else{
				createTimeCorrect();
			}
		}

		return serverMap;
	}

	/**
	 * Sets the global time correction from the serverTimeCorrect string that parseServer puts into
	 * the map, and only while the correction is still 0.
	 */
	private void createTimeCorrect(){
		//第一次请求接口时 生成 correct time 参数

		if(GlobalUtilFactory.getGlobalUtil().serverTime_correct == 0){
			String stime = serverMap.get("serverTimeCorrect");
			if(!TextUtils.isEmpty(stime)){
				GlobalUtilFactory.getGlobalUtil().serverTime_correct = Long.parseLong(serverMap.get("serverTimeCorrect"));
			}
		}
	}

	private boolean gettingServers = false;
	/**
	 * 到xn中取得server返回的地址集合，根据网络依赖情况会陷入阻塞状态
	 */
	public Map<String, String> getServersFromURL()
	{
		try {
			String serverheader = GlobalUtilFactory.getGlobalUtil().serverHeader;
			String siteid = GlobalUtilFactory.siteId;
			if(siteid == null) {
				return null;
			}

			if(serverheader == null) {
				return null;
			}

			String serversURL = getServersURL(serverheader, siteid);
			if (serversURL == null)
			{
				return serverMap;
			}

			Map<String, String> map = NHttpUitls.getInstance().doGet(serversURL);
			NtLog.i_ui("获取服务器地址 ", "url = " + serversURL, " result =" + map.toString());
			if (!TextUtils.isEmpty(map.get(NHttpUitls.RESULT)))
			{
				String str = map.get(NHttpUitls.RESULT);
				// A result shorter than 81 characters is only logged, and the current map is
				// returned unchanged.
				if (str.length() < 81)
				{
					NtLog.e_logic("获取服务器地址异常 siteId 错误");
				} else {
					ServerBean serverBean = new ServerBean();
					if (serverBean.isEmpty(str))
					{
						NtLog.e_logic("获取服务器地址异常:  " + str + "  url=" + serversURL);
						return null;
					}
					serverMap = serverBean.parseServer(str);
					getServerTime = System.currentTimeMillis();
					//server 地址sp保存
					saveServerToSP(serverMap,siteid);
					NtLog.i_logic("获取服务器地址成功 result=" + str + "  url=" + serversURL);
					// Resetting count to -1 makes a retry loop further up the call stack get a 0
					// delay from its next getInternalTime, so that loop stops.
					count = -1;
					gettingServers = false;
				}
			} else {
				// The flag lets only the outermost call run the retry loop; the recursive calls
				// inside it each make a single attempt.
				if(!gettingServers) {
					gettingServers = true;
					count = 0;
					int time =0;
					do {
						// Delays run 3000, 6000, 9000, 12000 and 15000 ms. On the sixth step count
						// wraps to 0, the delay is 0 and the loop ends.
						time = getInternalTime(internalTime);
						NtLog.e_logic("获取服务器地址异常:  " + time);
						SystemClock.sleep(time);
						serverMap = getServersFromURL();
					} while (time != 0);
				}
			}
			return serverMap;
		} catch (Exception e) {
			return serverMap;
		}
	}

	/**
	 * Stores the map as one JSON string under the site id and adds serverTime, the save time that
	 * getServer checks later.
	 */
	private void saveServerToSP(Map<String, String> serverMap,String siteID){
		NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.saveServer);
		try {
			JSONObject jso = new JSONObject();
			for (Map.Entry<String, String> entry : serverMap.entrySet()) {
				if(entry.getKey() == null || entry.getValue() == null)
					continue;
				jso.put(entry.getKey(),entry.getValue());
			}
			jso.put("serverTime",System.currentTimeMillis());
			if (siteID != null)
			{
				sp.putString(siteID, jso.toString());
			}
		}catch(Exception e){
		}
	}

	/**
	 * 获取server sp保存值
	 */
	private String getServerFromSP(String siteID){
		NtConfigDbHelper sp = new NtConfigDbHelper(ConfigDBKeyName.saveServer);
		if(sp!=null && !TextUtils.isEmpty(sp.getString(siteID)) ){
			return sp.getString(siteID);
		}
		return "";
	}


	/**
	 * Advances count and returns initTime times count. count wraps from 6 back to 0, so the sixth
	 * call after a reset returns 0.
	 */
	private int getInternalTime(int initTime)
	{
		count = count + 1;
		if (count > 5)
		{
			count = 0;
		}
		return initTime * count;
	}

	private String getServersURL(String serverheader,String siteID)
	{
		// clientType 1 uses the kf gate path and any other value uses the visitant path; for
		// example, header H and site S give H + "/api/gate/kf/" + S.
		if(GlobalUtilFactory.getGlobalUtil().clientType == 1) {
			return serverheader + "/api/gate/kf/" + siteID;
		}else
			return serverheader + "/api/gate/visitant/" + siteID;
	}

}
