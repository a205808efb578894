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
	 * True when the text is empty, not JSON, lacks serverAddr, or serverAddr has no entries.
	 */
	public boolean isEmpty(String json)
	{
		if(TextUtils.isEmpty(json)){
			return true;
		}
		try
		{
			JSONObject jso = new JSONObject(json);
			JSONObject jso3 = jso.getJSONObject("serverAddr");
			NtLog.i_logic("获取服务器地址成功  " + jso3.toString() + " length="+ jso3.length());

			if (jso3.length() > 0)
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

		Map<String, String> serverMap = new HashMap<String, String>();

		try
		{
			if(TextUtils.isEmpty(json)){
				return null;
			}

			JSONObject jso = new JSONObject(json);
			GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
			if(globalUtil == null){
				return null;
			}
			// In this branch getJSONObject throws if a required section is missing, which ends
			// parsing early with a partial map.
			if(globalUtil.clientType == 2){
				JSONObject jso2 = jso.getJSONObject("productInfo");
				serverMap.put("npanther", jso2.optString("NPanther"));
				serverMap.put("npigeon", jso2.optString("NPigeon"));
				serverMap.put("nskyEye" , jso2.optString("NSkyEye"));
				serverMap.put("ndolphin", jso2.optString("NDolphin"));

				JSONObject jso3 = jso.getJSONObject("serverAddr");

				JSONObject nDolphinServer =jso3.optJSONObject("NDolphinServer");
				String waiterServer = nDolphinServer.optString("httpServer", "");
				serverMap.put("waiterServer", waiterServer);

				JSONObject nMagicServer = jso3.optJSONObject("NMagicServer");
				String magicServer = nMagicServer.optString("httpServer","");
				serverMap.put("magicServer", magicServer);

				// Only this branch checks for the push server entry, as it may be absent.
				if(jso3.has("NImstatusServer")) {
					JSONObject nImstatusServer = jso3.optJSONObject("NImstatusServer");
					String mstatusServer = nImstatusServer.optString("httpServer","");
					serverMap.put("pushServer", mstatusServer);
				}

				JSONObject jso31 = jso3.getJSONObject("NTAccountCenter-Visitant");
				serverMap.put("httpServer_acount",
						jso31.optString("httpServer"));

				JSONObject jso32 = jso3.getJSONObject("NPigeonServer");
				String str = jso32.optString("socketServer");
				if (str.contains("tcp"))
				{
					String substring = str.substring(str.indexOf("tcp"));
					if(substring.contains(";")){
						substring = substring.substring(0, substring.indexOf(";"));
					}
					serverMap.put("im_server",
							substring);
				}
				serverMap.put("im_http",
						jso32.optString("httpServer"));

				JSONObject jso33 = jso3.getJSONObject("NTSettingServer");

				serverMap.put("setting_server",
						jso33.optString("httpServer"));

				JSONObject jso35 = jso3.getJSONObject("NSkyEyeServer");

				serverMap.put("trail_server", jso35.optString("httpServer"));

				JSONObject jso4 = jso.getJSONObject("commonConfig");

				serverMap.put("trailEnabled",
						jso4.optString("TrailEnabled"));

				serverMap.put("trailEventLevel",jso4.optString("TrailEventLevel"));
				serverMap.put("MessageNotificationMode",jso4.optString("MessageNotificationMode"));

				JSONObject jso34 = jso3.getJSONObject("NFileServer");

				serverMap.put("file_server", jso34.optString("httpServer"));


				//服务器地址中加时间默认为 0
				long server = jso.optLong("serverTime",0);
				if(server!=0){
					//毫秒
					globalUtil.serverTime_correct = server-System.currentTimeMillis();
					serverMap.put("serverTimeCorrect",globalUtil.serverTime_correct+"");
					NtLog.e_logic("server  时间矫正参数 : "+globalUtil.serverTime_correct);
				}
			}else if(globalUtil.clientType == 1){
				// optJSONObject returns null for a missing entry, so any absent server here causes
				// a NullPointerException, caught below, and a partial map.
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
				long server = jso.optLong("serverTime",0);
				if(server!=0){
					//毫秒
					globalUtil.serverTime_correct = server-System.currentTimeMillis();
					serverMap.put("serverTimeCorrect",globalUtil.serverTime_correct+"");
					NtLog.e_logic("server  时间矫正参数 : "+globalUtil.serverTime_correct);
				}


			}
			return serverMap;
		} catch (Exception e) {
			NtLog.e_logic("server地址解析异常");
			e.printStackTrace();
		}
		return serverMap;
	}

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
