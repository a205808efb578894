/*
 * Wraps a JSON message of the form {"method": ..., "params": [...]}. The one-string constructor
 * parses text and fills the method and params fields. The other constructors only build the
 * object, so on those getMethod and getParams return null and only getJson and toString carry the
 * content.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MQTTJSON {
	
	private JSONObject						_json = null;
	private JSONArray						_paramarray = null;
	private String							_method = null;
	/**
	 * 根据JSON消息内容生成json结构
	 * @param jsonmsg  json消息内容 
	 */
	public MQTTJSON(String jsonmsg)
	{
		try
		{
			if (jsonmsg == null || jsonmsg.length() <= 0)
				return;
			
			_json = new JSONObject(jsonmsg);
			if (_json == null)
				return;
			
			// Throws if "method" is missing; the parsed object is kept but params stay null.
			_method = _json.getString("method");
			JSONArray paramarray = _json.getJSONArray("params");
			if (paramarray == null)
				return;
			
			_paramarray = paramarray;
		}
		catch (Exception e)
		{
			Log.w("", "Exception :" + e.toString());
		}	
	}
	
	/**
	 * JSON消息结构输入参数构造
	 * @param method  主题 
	 * @param param  输入参数 
	 */
	public MQTTJSON(String method, String param)
	{
		try
		{
			// A single parameter is sent as a one-element params array.
			String[] paramarray = {param};
			_json = new JSONObject();
			if (_json == null)
				return;
			
			// A null or empty method leaves the "method" key out.
			if (method != null && method.length() > 0)
				_json.put("method", method);
			JSONArray jsa = new JSONArray(Arrays.asList(paramarray));
			_json.put("params", jsa);
		}
		catch (Exception e)
		{
			Log.w("", "Exception :" + e.toString());
		}	
	}
	
	/**
	 * JSON消息结构输入参数构造
	 * @param method  主题 
	 * @param params  输入参数 
	 */
	public MQTTJSON(String method, String[] params)
	{
		try
		{
			_json = new JSONObject();
			if (_json == null)
				return;
			
			if (method != null && method.length() > 0)
				_json.put("method", method);
			// A null params array throws here, leaving the message with a method and no params.
			JSONArray jsa = new JSONArray(Arrays.asList(params));
			_json.put("params", jsa);
		}
		catch (Exception e)
		{
			XNLOG.w("Exception MQTTJSON", e.toString());
		}	
	}
	
	/**
	 * JSON消息结构输入参数构造
	 * @param method  主题 
	 * @param params  输入参数 
	 */
	public MQTTJSON(String method, JSONArray params){
		try{
			_json = new JSONObject();
			if (_json == null){
				return;
			}
			
			if (method != null && method.length() > 0){
				_json.put("method", method);
			}
			
			// Stored as given, not copied, so later changes to the array show in the message.
			_json.put("params", params);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**  返回JSON消息结构主题
	 */
	public String getMethod()
	{
		return _method;
	}
	
	/** 
	* 返回参数列表 
	*/
	public JSONArray getParams()
	{
		return _paramarray;
	}
	/** 
	 * 输出JSONObject类型 
	*/
	public JSONObject getJson(){
		return _json;
	}
	
	/**  
	 * 返回JSON字符串 
	 */
	public String toString()
	{
		// "null" when the parsing constructor got null, empty or malformed input.
		return String.valueOf(_json);
	}
}
