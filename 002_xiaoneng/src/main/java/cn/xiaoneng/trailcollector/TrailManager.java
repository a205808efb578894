/*
 * Builds a single JSON visitor-trail record from page, terminal, order, product and event details
 * and posts it to the site's trail server. The manager is a lazily created singleton with three
 * pieces of shared state: trailConfig, set from the server's collector settings by
 * getConfigfromTrailCloud, which can switch record building off; mList, which collects every
 * record built; and trailMap, which remembers the page titles of uploads the server answered.
 * upLoadTrail rejects titles already sent and calls without ntid, token or site id, then builds a
 * record, appends it and passes the list to uploadTrailInfo, which posts only the newest record on
 * a pool thread and records its titles when a result comes back.
 */
package cn.xiaoneng.trailcollector;

import android.text.TextUtils;

import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.conversation.msgutil.NJSONObject;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.push.PushManagerFactory;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailManager {
	
	private TrailManager() {
		trailMap = new HashMap<String,List<String>>();
	}
	/**
	 * Maps an account ntid to the titles of trails whose post returned a result; upLoadTrail
	 * refuses any trail whose title is listed here. It is written from pool threads and read on
	 * the caller's thread.
	 */
	private Map<String, List<String>> trailMap;

	private static TrailManager manager = null;

	public static TrailManager getInstance() {
		if (manager == null) {
			manager = new TrailManager();
		}
		return manager;
	}

	/**
	 * Clears only the static reference, so the next getInstance builds a manager with an empty
	 * trailMap and mList and with trailConfig back at 1.
	 */
	public void destroyInstance() {
		if (manager != null) {
			manager = null;
		}
	}
	
	/**
	 * Every record built by upLoadTrail is appended here, including null ones from createJson;
	 * only the last entry is ever posted.
	 */
	public List<JSONObject> mList = new ArrayList<JSONObject>();

	/**
	 * The GET runs on the calling thread. With no server map, trailConfig is left unchanged; an
	 * empty result or an unparsable body sets it to 1, meaning send.
	 */
	public void getConfigfromTrailCloud() {
		Map<String, String> servers = NServersManager.getInstance().getServer();
		if (servers != null) {
			// With trail_server value T and siteId S the address is T/enterprises/S/collector.
			String uri = servers.get("trail_server") + "/enterprises/" + GlobalUtilFactory.siteId + "/collector";
			Map<String, String> map = NHttpUitls.getInstance().doGet(uri);
			if (!TextUtils.isEmpty(map.get(NHttpUitls.RESULT))) {
				JSONObject jso;
				try {
					jso = new JSONObject(map.get(NHttpUitls.RESULT));
					// optInt gives 0 when status is missing or not a number, and 0 makes
					// createJson return null for any non-null trail, so nothing is posted.
					trailConfig = jso.optInt("status");
					NtLog.i_logic("轨迹Trail,获取轨迹配置成功" + jso);
				} catch (Exception e) {
					trailConfig = 1;
					NtLog.e_logic("轨迹Trail,获取轨迹配置失败1,采用默认全部发送");
				}
			}else{
				trailConfig = 1;
				NtLog.e_logic("轨迹Trail,获取轨迹配置失败2,采用默认全部发送");
			}

		}
	}

	/**
	 * Returns 0 for an empty list or an empty newest entry, 1 once the post is queued (before its
	 * outcome is known), and 2 when there is no server map or an exception occurs.
	 */
	private int uploadTrailInfo(final TrailType trailType, List<JSONObject> list, final TrailCollector[] trails) {
		try {
			if(list==null || list.size()==0){
				return 0;
			}
			Map<String, String> servers = NServersManager.getInstance().getServer();
			if(servers != null){
				final String uri = servers.get("trail_server") + "/enterprises/" + GlobalUtilFactory.siteId + "/collector/handler";				
				 // 只发送最新加入的一条轨迹; 轨迹关闭时它为空, 不发送
				 JSONObject params = list.get(list.size()-1);
				 if(params == null){
				 	return 0;
				 }
				// The post body carries action=json and the record serialized as its param field.
				final Map<String,Object> map = new HashMap<String, Object>();
				map.put("action", "json");			
				map.put("param", params.toString());		
				// Until this task gets a result, trailMap lacks these titles, so repeated calls
				// made before then pass the duplicate check and are built and posted again.
				NtThreadPools.getInstance().getThread().execute(new Runnable() {
					@Override
					public void run() {
						Map<String, String> doPost = NHttpUitls.getInstance().doPost(uri, map);
						NtLog.i_logic("轨迹Trail,上传轨迹返回的信息" + doPost + "     轨迹参数:" + map.toString());
						// Success is judged only by the presence of the RESULT key, not by its
						// content.
						if (doPost.containsKey(NHttpUitls.RESULT)) {
							NtLog.i_logic("轨迹Trail,上传轨迹成功" + doPost.get(NHttpUitls.RESULT));
							for (TrailCollector trail : trails) {
								// The account manager's ntid is read when the response arrives, so
								// the titles are filed under whichever account is current at that
								// moment.
								List<String> sentTitles = trailMap.get(XNAccountManager.getInstance().getNtid());
								if(sentTitles == null){
									sentTitles = new ArrayList<String>();
								}
								sentTitles.add(trail.title);
								trailMap.put(XNAccountManager.getInstance().getNtid(), sentTitles);
							}
							// Only a successful push-type upload sets the global pushEnable flag.
							if (trailType == TrailType.push) {
								GlobalUtilFactory.pushEnable = true;
								NtLog.i_logic("轨迹Trail,上传推送轨迹成功" + doPost.get(NHttpUitls.RESULT));
							}
						}
					}
				});
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
    
	/**
	 * Starts at 1 (send); any nonzero value allows records to be built, and only a fetched status
	 * of 0 stops it.
	 */
	int trailConfig = 1;

	/**
	 * Returns -1 when any trail's title was already sent for the account manager's ntid, or when
	 * the SDK ntid, token or site id is empty; otherwise it returns the uploadTrailInfo code.
	 * Example: after a successful upload titled "Home", calling again with "Home" returns -1
	 * without touching mList.
	 */
	public int upLoadTrail(TrailType trailType, TrailCollector... trails) {	
		String ntid = SDKCoreManager.getInstance().getNtid();
		String token = SDKCoreManager.getInstance().getToken();
		String appkey = GlobalUtilFactory.siteId;
		List<String> sentTitles = trailMap.get(XNAccountManager.getInstance().getNtid());
		for (TrailCollector trail : trails) {
			if(sentTitles!=null && sentTitles.contains(trail.title)){
				return -1;
			}
		}		
		if (TextUtils.isEmpty(ntid) || TextUtils.isEmpty(appkey) ||TextUtils.isEmpty(token)) {
			return -1;
		}
		NJSONObject createJson = createJson(ntid,token,appkey,trails);
		// A null record from createJson is still appended, and uploadTrailInfo then returns 0
		// because the newest entry is null.
		mList .add(createJson);
		return uploadTrailInfo(trailType, mList, trails);
	}
	
	/**
	 * Merges all given trails into one record: fields of other, body, web, terminal, ip and source
	 * are rewritten by each trail in turn, so the last non-null trail wins, while one order,
	 * product and event entry is added per trail. Returns null when trailConfig is 0 and a
	 * non-null trail is present, or on any exception.
	 */
	private NJSONObject createJson(String ntid,String token,String appkey,TrailCollector... trails){
		try {
	      NJSONObject mTrail = new NJSONObject();
	      NJSONObject other = new NJSONObject();
	      NJSONObject body = new NJSONObject();
	      
	      NJSONObject navigation = new NJSONObject();
	      NJSONObject web = new NJSONObject();
	      NJSONObject terminal = new NJSONObject();
	      
	      JSONArray events = new JSONArray();
	      JSONArray orders = new JSONArray();
	      JSONArray products = new JSONArray();
	      NJSONObject ip =new NJSONObject();
	      NJSONObject source = new NJSONObject();
	      NJSONObject custom = new NJSONObject();
	      
	      for (TrailCollector trail : trails) {
			  if(trail == null){continue;}
			  // This check sits inside the loop, so when every trail is null a record is still
			  // built even if trailConfig is 0.
			  if(trailConfig ==0){return null;}
			  
		      other.put("siteid", appkey);
		      other.put("sid", GlobalUtilFactory.getGlobalUtil().getTrail_sid());
		      other.put("uname", SDKCoreManager.getInstance().getUserName());
		      other.put("ulevel", GlobalUtilFactory.getGlobalUtil().ulevel);
		      other.put("oname", trail.oname);
		      other.put("landing", trail.landing);
		      other.put("devicetype", "android");
		      other.put("apppushtype", GlobalUtilFactory.pushType);
		      if(PushManagerFactory.getInstance()!=null){
		    	  other.put("devicetoken", PushManagerFactory.getInstance().getDeviceToken(GlobalUtilFactory.appContext));
		      }
		      
		      body.put("nt",ntid );
		      // The login id is sent only when the SDK user id differs from the default id; the
		      // default id is always sent as cookie.
		      if(!GlobalUtilFactory.getGlobalUtil().getDefaultUserId().equals(SDKCoreManager.getInstance().getUserId())){
		       body.put("login",SDKCoreManager.getInstance().getUserId());
		      }
		      body.put("qq", trail.qq);
		      body.put("wechat", trail.wechat);
		      body.put("cookie", GlobalUtilFactory.getGlobalUtil().getDefaultUserId());
		      body.put("phone",trail.phone);
		      body.put("email",trail.email);
		      // Falls back to the IMEI when the trail sign id is empty.
		      body.put("imei", (GlobalUtilFactory.getGlobalUtil().getTrailSignId().length()==0)?GlobalUtilFactory.getGlobalUtil().getImei():GlobalUtilFactory.getGlobalUtil().getTrailSignId());
		      

		      web.put("ttl",trail.title);
		      web.put("keylevel",trail.pagelevel);
		      // Appending the current time in milliseconds keeps page ids apart, e.g. pageid "p1"
		      // at time 5000 gives "p15000".
		      web.put("pgid",trail.pageid + System.currentTimeMillis());
		      
		      terminal.put("an",GlobalUtilFactory.getGlobalUtil().getAppPageName());
		      terminal.put("fl",GlobalUtilFactory.getGlobalUtil().appVersion);
		      terminal.put("dv","Phone");
		      terminal.put("tml","Android App");
		      terminal.put("lang",GlobalUtilFactory.getGlobalUtil().getDefaultLanguage());
		      terminal.put("sys",GlobalUtilFactory.getGlobalUtil().getDeviceInfo());
		      terminal.put("ua",trail.ua);
		      // Screen area as a string, e.g. 1080 by 1920 gives "2073600".
		      terminal.put("scs",GlobalUtilFactory.getGlobalUtil().getScreenWidth() * GlobalUtilFactory.getGlobalUtil().getScreenHeight() +"");
			  		      
			  NJSONObject orderInfoJo = new NJSONObject();
		      orderInfoJo.put("oi", trail.orderid);
		      orderInfoJo.put("op",trail.orderprice );
		      orders .put(orderInfoJo);
		      
		      NJSONObject productInfoJo = new NJSONObject();
		      productInfoJo.put("prid",trail.productid);
		      productInfoJo.put("pn", trail.productname);
		      productInfoJo.put("mp", trail.marketprice);
		      productInfoJo.put("sp", trail.siteprice);
		      productInfoJo.put("iu", trail.imageurl);
		      productInfoJo.put("ca", trail.category);
		      productInfoJo.put("br", trail.brand);
		      products.put(productInfoJo);

		      NJSONObject eventInfoJo = new NJSONObject();
		      eventInfoJo.put("pgid",trail.eventpageid );
		      eventInfoJo.put("eh", trail.eventurlpath);
		      eventInfoJo.put("ep", trail.eleposition);
		      eventInfoJo.put("ei", trail.eleindexposition);
		      eventInfoJo.put("ev", trail.eventtype);
		      eventInfoJo.put("et", trail.eventclicktype);
		      events.put(eventInfoJo);
		      
		      ip.put("ip",trail.ip);
		      source.put("ref", trail.ref);
		      source.put("source", "android");
		      if(!(trail.customTrail.isEmpty())) {
		    	  for (Map.Entry<String,String> entry: trail.customTrail.entrySet()) {
		    	      // Custom entries with an empty key or value are dropped; a later trail
		    	      // overwrites an earlier value for the same key.
		    	      if(!(TextUtils.isEmpty(entry.getKey())) && !(TextUtils.isEmpty(entry.getValue()))) {
		    	          custom.put(entry.getKey(), entry.getValue());
		    	      }
		    	  }
		      }
	       }
	      
	      
	      navigation.put("Web", web);
	      navigation.put("Terminal", terminal);
	      // Each array is attached only when its first entry has fields; later entries are not
	      // checked.
	      if(!(events.length()==0) && !(events.getJSONObject(0).length()==0)) {
	    	  navigation.put("Event", events);
	      }
	      if(!(orders.length() == 0) && !(orders.getJSONObject(0).length()==0)){
	    	  navigation.put("Order", orders);
	      }
	      if(!(products.length() == 0) && !(products.getJSONObject(0).length()==0)){
	    	  navigation.put("Product", products);
	      }
	      if(!(ip.length() == 0)) {
	    	  navigation.put("IP", ip);
	      }
	      if(!(source.length() == 0)) {
	    	  navigation.put("Source", source);
	      }
	      
	      if(!(other.length()==0)) {
	    	  mTrail.put("other", other);
	      }
	      if(!(body.length()==0)) {
	    	  mTrail.put("body", body);
	      }
	      if(!(navigation.length()==0)) {
	    	  mTrail.put("navigation", navigation);
	      }
	      if (!(custom == null)) {
	    	  if (!(custom.length() == 0)) {
	    		  mTrail.put("custom", custom);
	    	  }
	      }
	      return mTrail;
		} catch (Exception e) {
			return null;
		}
	}
}
