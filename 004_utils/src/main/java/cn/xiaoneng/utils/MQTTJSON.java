/*
 * Wraps a message made of a method name and a params array. The one-string constructor parses
 * incoming text and exposes the method and params through the getters. The other two constructors
 * build an outgoing object that is read through getJson or toString. Failures are logged and leave
 * the fields null.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MQTTJSON {
	private JSONObject _json;
	private String _method;
	private JSONArray _paramarray;
	public MQTTJSON(String jsonmsg){
		try {
			if(jsonmsg == null||jsonmsg.length() <= 0){
				return;
			}
			_json = new JSONObject(jsonmsg);
			if(_json == null){
				return;
			}
				// getString throws if "method" is missing, so such a message leaves _method and
				// _paramarray null while _json keeps the parsed object.
				_method = _json.getString("method");
				JSONArray arr = _json.getJSONArray("params");
				if(arr == null){
					return;
				}
				_paramarray = arr;
		} catch (Exception e) {
			Log.w("","Exception :"+e.toString());
		}
	}
//	 {"method":"DialogInfo.ce","params":["{\"seq\": 1,\"k1\": \"v1\",\"k2\": \"v2\"}"]}
	 public MQTTJSON(String method,String param){
		try {
			String[] params = {param};
			_json = new JSONObject();
			if(_json == null){
				return;
			}
			// A null or empty method is left out of the object instead of being written as an
			// empty value.
			if(method != null && method.length()>0){
				_json.put("method", method);
			}
			JSONArray arr = new JSONArray(Arrays.asList(params));
			_json.put("params", arr);
		} catch (Exception e) {
			Log.w("","Exception :"+e.toString());
		}
	 }
	 public MQTTJSON(String method,String[] params){
		 try {
			_json = new JSONObject();
			if(_json == null){
				return;
			}
			if(method != null && method.length()>0){
				_json.put("method", method);
			}
			// A null params array throws here, and the logged exception leaves _json holding only
			// the method.
			JSONArray arr = new JSONArray(Arrays.asList(params));
			_json.put("params", arr);
			
		} catch (Exception e) {
			XNLOG.w("Exception MQTTJSON",e.toString());
		}
	 }
	 public String getMethod(){
		 return _method;
	 }
	 public JSONArray getParams(){
		 return _paramarray;
	 }
	 public JSONObject getJson(){
		 return _json;
	 }
	 @Override
	public String toString() {
		// String.valueOf yields "null" when no object was ever created.
		return String.valueOf(_json);
	}
}
