/*
 * Turns the gateway's JSON reply into a flat map of named server addresses and settings, which
 * NServersManager caches and stores. isEmpty is the validity check run before parseServer.
 * parseServer chooses a key layout based on the global clientType (2 or 1) and also records the
 * gap between the server and device clocks.
 */
package cn.xiaoneng.servercenter;

import android.text.TextUtils;

import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回server数据
 * 
 */
public class ServerBean
{

	public ServerBean()
	{
	}

	/**
	 * Returns false only when the text parses and holds a non-empty serverAddr object. Empty text,
	 * bad JSON, or a missing or non-object serverAddr return true, because getJSONObject throws
	 * JSONException in those cases.
	 */
	public boolean isEmpty(String json)
	{
		if(TextUtils.isEmpty(json)){
			return true;
		}
		try
		{
			JSONObject jso = new JSONObject(json);
			JSONObject serverAddr = jso.getJSONObject("serverAddr");
			NtLog.i_logic("获取服务器地址成功  " + serverAddr.toString() + " length="+ serverAddr.length());

			if (serverAddr.length() > 0)
			{
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 根据siteid 到服务器取得地址数据后解析server数据参数
	 */
	public Map<String, String> parseServer(String json)
	{

		// Starts empty, so a clientType other than 1 or 2 yields an empty map rather than null.
		Map<String, String> serverMap = new HashMap<String, String>();

		try
		{
			// Null is returned only for empty text or a missing global util; a parse failure
			// further down still returns the map.
			if(TextUtils.isEmpty(json)){
				return null;
			}

			JSONObject jso = new JSONObject(json);
			GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
			if(globalUtil == null){
				return null;
			}
			if(globalUtil.clientType == 2){
				// Sections read with getJSONObject must exist. A missing one throws, the catch
				// below logs it, and the keys filled so far are returned.
				JSONObject productInfo = jso.getJSONObject("productInfo");
				serverMap.put("npanther", productInfo.optString("NPanther"));
				serverMap.put("npigeon", productInfo.optString("NPigeon"));
				serverMap.put("nskyEye" , productInfo.optString("NSkyEye"));
				serverMap.put("ndolphin", productInfo.optString("NDolphin"));

				JSONObject serverAddr = jso.getJSONObject("serverAddr");

				// optJSONObject returns null for a missing section, so the optString call then
				// throws a NullPointerException, which the same catch handles.
				JSONObject nDolphinServer =serverAddr.optJSONObject("NDolphinServer");
				String waiterServer = nDolphinServer.optString("httpServer", "");
				serverMap.put("waiterServer", waiterServer);

				JSONObject nMagicServer = serverAddr.optJSONObject("NMagicServer");
				String magicServer = nMagicServer.optString("httpServer","");
				serverMap.put("magicServer", magicServer);

				// In this branch only this section is optional; without it, pushServer is simply
				// not set.
				if(serverAddr.has("NImstatusServer")) {
					JSONObject nImstatusServer = serverAddr.optJSONObject("NImstatusServer");
					String mstatusServer = nImstatusServer.optString("httpServer","");
					serverMap.put("pushServer", mstatusServer);
				}

				JSONObject accountCenter = serverAddr.getJSONObject("NTAccountCenter-Visitant");
				serverMap.put("httpServer_acount",
						accountCenter.optString("httpServer"));

				JSONObject nPigeonServer = serverAddr.getJSONObject("NPigeonServer");
				String socketServer = nPigeonServer.optString("socketServer");
				if (socketServer.contains("tcp"))
				{
					String substring = socketServer.substring(socketServer.indexOf("tcp"));
					if(substring.contains(";")){
						substring = substring.substring(0, substring.indexOf(";"));
					}
					serverMap.put("im_server",
							substring);
				}
				serverMap.put("im_http",
						nPigeonServer.optString("httpServer"));

				JSONObject nSettingServer = serverAddr.getJSONObject("NTSettingServer");

				serverMap.put("setting_server",
						nSettingServer.optString("httpServer"));

				JSONObject nSkyEyeServer = serverAddr.getJSONObject("NSkyEyeServer");

				serverMap.put("trail_server", nSkyEyeServer.optString("httpServer"));

				JSONObject commonConfig = jso.getJSONObject("commonConfig");

				serverMap.put("trailEnabled",
						commonConfig.optString("TrailEnabled"));

				serverMap.put("trailEventLevel",commonConfig.optString("TrailEventLevel"));
				serverMap.put("MessageNotificationMode",commonConfig.optString("MessageNotificationMode"));

				JSONObject nFileServer = serverAddr.getJSONObject("NFileServer");

				serverMap.put("file_server", nFileServer.optString("httpServer"));


				//服务器地址中加时间默认为 0
				long serverTime = jso.optLong("serverTime",0);
				// The correction is server time minus device time in ms, so a server 2000 ms ahead
				// gives 2000. It is stored globally and also as a string, so createTimeCorrect can
				// restore it from a cached map. A missing or zero serverTime leaves any earlier
				// correction in place.
				if(serverTime!=0){
					//毫秒
					globalUtil.serverTime_correct = serverTime-System.currentTimeMillis();
					serverMap.put("serverTimeCorrect",globalUtil.serverTime_correct+"");
					NtLog.e_logic("server  时间矫正参数 : "+globalUtil.serverTime_correct);
				}
			}else if(globalUtil.clientType == 1){
				JSONObject serverAddr = jso.optJSONObject("serverAddr");
				JSONObject nPantherServer = serverAddr.optJSONObject("NPantherServer");
				String kpiServer = nPantherServer.optString("httpServer", "");
				serverMap.put("kpiServer", kpiServer);

				JSONObject nClientInitServer =serverAddr.optJSONObject("NClientInitServer");
				String nClientServer = nClientInitServer.optString("httpServer","");
				serverMap.put("clientServer",nClientServer);

				JSONObject nDolphinServer =serverAddr.optJSONObject("NDolphinServer");
				String waiterServer = nDolphinServer.optString("httpServer", "");
				serverMap.put("waiterServer", waiterServer);

				// Fills the same httpServer_acount key as the clientType 2 branch, but from a
				// differently named section; setting_server below works the same way.
				JSONObject nAccountServer = serverAddr.optJSONObject("NAccountServer");
				String httpServer_acount = nAccountServer.optString("httpServer", "");
				serverMap.put("httpServer_acount", httpServer_acount);

				JSONObject nPigeonServer = serverAddr.optJSONObject("NPigeonServer");
				String im_http = nPigeonServer.optString("httpServer", "");
				serverMap.put("im_http", im_http);

				String socketServer = nPigeonServer.optString("socketServer", "");
				if (socketServer.contains("tcp"))
				{
					String substring = socketServer.substring(socketServer.indexOf("tcp"));
					if(substring.contains(";")){
						substring = substring.substring(0, substring.indexOf(";"));
					}
					serverMap.put("im_server",substring);
				}

				JSONObject nRegionServer = serverAddr.optJSONObject("NRegionServer");
				String box_http = nRegionServer.optString("httpServer", "");
				serverMap.put("box_http", box_http);

				JSONObject nApiGatewayServer = serverAddr.optJSONObject("NApiGatewayServer");
				String apiGateWayServer = nApiGatewayServer.optString("httpServer", "");
				serverMap.put("apiGateWayServer", apiGateWayServer);

				JSONObject nStorageProvider = serverAddr.optJSONObject("NStorageProvider");
				String storage_server = nStorageProvider.optString("httpServer", "");
				serverMap.put("storage_server", storage_server);

				JSONObject kFServer = serverAddr.optJSONObject("KFServer");
				String kf_server =kFServer.optString("httpServer", "");
				serverMap.put("kf_server", kf_server);

				JSONObject nSettingServer =serverAddr.optJSONObject("NSettingServer");
				String setting_server = nSettingServer.optString("httpServer", "");
				serverMap.put("setting_server", setting_server);

				JSONObject nFileServer = serverAddr.optJSONObject("NFileServer");
				String file_server = nFileServer.optString("httpServer", "");
				serverMap.put("file_server", file_server);

				JSONObject nImstatusServer = serverAddr.optJSONObject("NImstatusServer");
				String mstatusServer = nImstatusServer.optString("httpServer","");
				serverMap.put("pushServer", mstatusServer);

				JSONObject nSkyEyeServer = serverAddr.optJSONObject("NSkyEyeServer");
				String trail_server = nSkyEyeServer.optString("httpServer", "");
				serverMap.put("trail_server", trail_server);
				//服务器地址中加时间默认为 0
				long serverTime = jso.optLong("serverTime",0);
				if(serverTime!=0){
					//毫秒
					globalUtil.serverTime_correct = serverTime-System.currentTimeMillis();
					serverMap.put("serverTimeCorrect",globalUtil.serverTime_correct+"");
					NtLog.e_logic("server  时间矫正参数 : "+globalUtil.serverTime_correct);
				}


			}
			return serverMap;
		} catch (Exception e) {
			NtLog.e_logic("server地址解析异常");
			e.printStackTrace();
		}
		// Reached only after a caught exception; the map holds whatever keys were put before the
		// failure.
		return serverMap;
	}

	/**
	 * Plain holders that group fields by JSON section; each server class keeps an httpServer
	 * string and a socketServer string.
	 */
	public class ServerAddress{
		NAccountServer acountServer;
		NPigeonServer imServer;
		NSettingServer settingServer;
		NFileServer fileServer;
		NSkyEyeServer trailServer;
		NPantherServer kpiServer;

	}
	public class ProductInfo{
		String ndolphin;
		String npanther;
		String nskyEye;
		String npigeon;
	}

	public class CommonConfig{

		String TrailEnabled;
		String TrailEventLevel;
		String WindowOpenMode;
		String MessageNotificationMode;
	}


	public class NSettingServer{
		String httpServer;
		String socketServer;
	}

	public class NSkyEyeServer{
		String httpServer;
		String socketServer;
	}
	public class NFileServer{
		String httpServer;
		String socketServer;
	}
	public class NPigeonServer{
		String httpServer;
		String socketServer;
	}
	public class NAccountServer{
		String httpServer;
		String socketServer;
	}
	public class NPantherServer{
		String httpServer;
		String socketServer;
	}


}
