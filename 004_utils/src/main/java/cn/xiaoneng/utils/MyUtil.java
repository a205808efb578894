/*
 * Static helpers for the SDK. They cover increasing timestamps, network-type detection,
 * query-string building and UTF-8 URL encoding, and a client ID stored through XNSPHelper. They
 * also fill placeholders in visitor URLs and read visitor-source icon URLs from a per-site
 * preferences file whose values are JSON. A second group builds product item JSON in steps:
 * getRequiredNtalkerParams creates the object, getOptionalNtalkerParams and
 * getSelfDefineNtalkerParams add fields to that same object, and getNtalkerParam wraps it, or a
 * list of such objects, as a string. The static fields UNIQUE_TIME, MY_TIMEDETA and
 * customerIconUrl are shared by every caller in the process.
 */
package cn.xiaoneng.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyUtil {

	/**
	 * The marker that isCustomer searches for is this separator followed by "T2D".
	 */
	public static final String USERID_SEPARATOR = "_ISME9754_";
	public static final String SYSTEM_URL_NAME = "systemurl";
	/**
	 * Last value returned by getUniqueTime; it starts at 0, so the first call returns the plain
	 * clock time.
	 */
	private static long UNIQUE_TIME = 0;
	/**
	 * 获取唯一时间
	 * @return
	 */
	public static long getUniqueTime() {
	    long t = System.currentTimeMillis();
	    // If the clock has not moved past the last value, the result is bumped by one. For
	    // example, two calls within millisecond 1000 return 1000 and then 1001, and a clock that
	    // steps back still yields a larger value than before.
	    if (t <= UNIQUE_TIME) {
	        t = UNIQUE_TIME + 1;
	    }
	    return (UNIQUE_TIME = t);
	}
	private static final int PC = 0;
	private static final int WECHAT = 1;
	private static final int APP = 2;//当传2的时候默认取app下面的地址
	private static final int WAP = 3;
	private static final int IOS = 4; //当传4的时候默认取ios下面的地址
	private static final int ANDROID = 5; //当传5的时候默认取android下面的地址
	public static final String ICON = "icon";
	public static final String WAP_ICON = "wap_icon";
	public static final String POSTFIX_OF_NAME = "_app";
	public static final String PROFIX_OF_VISITOR_SOURCE_URL = "app";
	public static String customerIconUrl = null;
	// 服务端与本地的时间差
	public static long MY_TIMEDETA = Long.MAX_VALUE;
	public static long getTimeDelta() {
		// Long.MAX_VALUE marks the delta as not yet set, so callers get 0 until a real delta is
		// stored.
		return (MY_TIMEDETA != Long.MAX_VALUE) ? MY_TIMEDETA:0;
	}

	public static boolean isCustomer(String myID){
		  if(myID!=null && myID.length() > 0){
		      // True when the marker appears anywhere in the ID; null or empty IDs give false.
		      int index = myID.indexOf("_ISME9754_T2D");
		      if(index >= 0) return true;
		  }
		  return false;
	}

	
	
	
	/**
	 * 随机生成
	 * @param from 最小值
	 * @param to   最大值
	 * @return
	 */
	public static double randRange(double from,double to)
	{   
		// Math.random() is in [0,1), so the result is floored and never reaches to. For example,
		// from 1 and to 5 with random 0.99 gives floor(4.96) = 4.
		return Math.floor(   from + Math.random() * (to-from));   
	}
	
	
	public static final int NETWORKTYPE_NONE 	  = 0;          		//没有网络
	public static final int NETWORKTYPE_WIFI	  = 1;         			//WIFI
	public static final int NETWORKTYPE_MOBILE = 2;        			//手机网络
	
	/**
	 * 获取当前网络类型
	 * @param context
	 * @return
	 */
	public static int getNetWorkType(Context context){
		try {
			int netType = NETWORKTYPE_NONE;
			// Any failure here, such as a null context, lands in the catch and reports no network.
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				String type = networkInfo.getTypeName();
				// The type name is compared without regard to case. A connected network that is
				// neither WIFI nor MOBILE still returns NETWORKTYPE_NONE.
				if (type.equalsIgnoreCase("WIFI")) {
					netType = NETWORKTYPE_WIFI;
				} else if (type.equalsIgnoreCase("MOBILE")) {
					netType = NETWORKTYPE_MOBILE;
				}
			} else {
				netType = NETWORKTYPE_NONE;
				
			}
			return netType;
		}
		catch (Exception e) {
			XNLOG.w("Exception ",e.toString());
			// Errors are logged and treated as having no network, so callers never see an
			// exception.
			return NETWORKTYPE_NONE;
		}
	}
	
	/**
	 * 拼接地址+参数
	 * @param urlhead
	 * @param params
	 * @return
	 */
	public static String getUrl(String urlhead , HashMap<String,String> params){

		if (params != null){
			// Pairs come out in HashMap iteration order, and keys and values are appended without
			// encoding.
			Iterator<String> it = params.keySet().iterator();
			StringBuffer sb = null;
			while (it.hasNext()){
				String key = it.next();
				String value = params.get(key);
				// The first pair opens the query with "?" and later pairs use "&". For example,
				// {a=1,b=2} gives urlhead?a=1&b=2. A null or empty map returns urlhead unchanged.
				if (sb == null){
					sb = new StringBuffer();
					sb.append("?");
				}
				else{
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
			if (sb != null){
				urlhead += sb.toString();
			}
		}
		return urlhead;
	}
	
	
	/**
	 * 对中文进行UTF-8编码格式转换
	 * @param str
	 * @return
	 */
	public static String getDecoderUTF8(String str){

		try {
			if (str == null) return "";
			// Despite the method name, this URL-encodes in form style, so a space becomes "+" and
			// each Chinese character becomes percent-escaped UTF-8 bytes. A null input gives an
			// empty string.
			return URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			XNLOG.e("", "Exception getDecoderUTF8:"+e.toString());
		}	
		// Reached only if UTF-8 is reported unsupported; the raw input is returned.
		return str;
	}

	/**
	 * 生成随机数字串作为设备ID
	 * @return
	 */
	private static String getDeviceId()
	{
		String clientid = null;
		try {
			if(clientid == null || clientid.length() == 0){
				// Joins three unpadded random integers, the first two below 1e9 and the last below
				// 1e8. The string is therefore at most 26 digits, and its length varies.
				clientid = (int)(Math.random()*1000.0*1000.0*1000.0)+""+
						(int)(Math.random()*1000.0*1000.0*1000.0)+""+
						(int)(Math.random()*1000.0*100.0);
			}
			return clientid;
		} catch (Exception e) {
			XNLOG.i("Exception ",e.toString());
			clientid = (int)(Math.random()*1000.0*1000.0*1000.0)+""+
					(int)(Math.random()*1000.0*1000.0*1000.0)+""+
					(int)(Math.random()*1000.0*100.0);
			return clientid;
		}
	}
	
	/**
	 * 创建客户端ID
	 * @param context
	 * @return
	 */
	public static String makeClientid(Context context,String spname)
	{
		String SDKspname = "XNclientid";
		String clientid = null;
		try {
			// A blank or null spname keeps the default preferences file "XNclientid".
			if (spname != null && spname.trim().length()!=0) SDKspname = spname;
			XNSPHelper sp = new XNSPHelper(context, SDKspname);
			clientid = sp.getValue("clientid", "");
			// A stored ID of at least 23 characters is reused, so the ID stays stable across
			// launches.
			if (clientid != null && clientid.length() >= 23){
				XNLOG.i("clientid1=",clientid);
				return clientid;
			}
			// A UUID without its hyphens is 32 hex characters, so the 23-character cut below
			// normally comes from it.
			String uuidstr = UUID.randomUUID().toString().replaceAll("-","");
			XNLOG.i("clientid2=",uuidstr);
			if (uuidstr.length() < 23){
				uuidstr = getDeviceId();
			}
			clientid = uuidstr.substring(0, 23);
			// The ID is saved so the next call finds it at the check above.
			sp.putValue("clientid", clientid);
			XNLOG.i("clientid3=",clientid);
			return clientid;
		} catch (Exception e) {
			XNLOG.e("","Exception makeClientid:"+e.toString());
			// On any exception this random value is returned without being saved, so a later call
			// may return a different ID.
			clientid = getDeviceId();
			XNLOG.i("clientid4=",clientid);
			return clientid;
		}
	}
	
	/**
	 * 生成离线表名
	 */
	public static String makeGuestTableName(String mGuestid)
	{
		// Strips every hyphen, so "ab-cd-ef" becomes "abcdef". A null ID is returned as null.
		if (mGuestid != null && mGuestid.contains("-")){
			return mGuestid.replace("-", "");
		}
		return mGuestid;
	}
	
	/**
	 * 生成系统访客地址
	 * @param address
	 * @param uid
	 * @param siteid
	 * @return
	 */
	public static String makeSystemURL(String address, String uid, String siteid, String token)
	{
		// A null or blank template gives null rather than an empty URL.
		if (address == null || address.trim().length() <= 0) return null;
		
		// String.replace swaps every occurrence of the placeholder. The matching argument must be
		// non-null when its placeholder is present, because replace throws on a null replacement.
		if(address.contains("###USERID###")){
			address = address.replace("###USERID###", uid);
		}
		if(address.contains("###SITEID###")){
			address = address.replace("###SITEID###", siteid);
		}
		if (address.contains("###TOKEN###")){
			address = address.replace("###TOKEN###", token);
		}
		return address;
	}
	
	// 不生成ERP地址，始终返回null
	public static String makeERPInfoURL(String erpInfoSource, String siteID, String uID, String uName, String kfUID, String kfToken)
	{
		return null;
	}
	
	/**
	 * 根据访客设备类型获取访客来源图标地址
	 */
	
	public static String getVisitorSourceAddress(Context context, String siteid, String source, int action){
		XNLOG.i("MyUtil # getVisitorSourceAddress # siteID: " + siteid + "; source: "+source+"; deviceType: "+action);
		String url = null;
		
		// Each device type picks a source key, and only WAP reads the wap_icon field. PC and WAP
		// use the caller's source, while APP, IOS, ANDROID and WECHAT use fixed keys, and any
		// other action falls back to "input".
		switch(action){
		case PC:
			 url = getVisitorSourceURL(context, siteid, source, ICON);
       break;
     case WECHAT:
    	 url = getVisitorSourceURL(context, siteid, "weixin", ICON);
  	   break;
     case APP: 
    	url = getVisitorSourceURL(context, siteid, PROFIX_OF_VISITOR_SOURCE_URL, ICON);
  	  break;
      case WAP:
     	url = getVisitorSourceURL(context, siteid, source, WAP_ICON);
     	break;
     case IOS: 
     	url = getVisitorSourceURL(context, siteid, "ios", ICON);
     	break;
     case ANDROID: 
      	url = getVisitorSourceURL(context, siteid, "android", ICON);
      	break;
       default:
      	url = getVisitorSourceURL(context, siteid, "input", ICON);
       break;
     }
		
		return url;
	}
	
	private static String getVisitorSourceURL(Context context,String siteid, String sourceKey, String deviceKey){
		XNLOG.i("MyUtil # getVisitorSourceURL # siteID: "+siteid+"; sourceKey: "+sourceKey+"; iconKey: "+deviceKey);
		String url = null;
		XNSPHelper sp = new XNSPHelper(context, siteid);
		// Returns null when XNSPHelper reports no preferences file for this site.
		if(!sp.isFileContains(context,siteid)) return null;
		
		// A blank source, or one not stored in the site file, falls back to the "input" entry.
		if(sourceKey == null || sourceKey.trim().length() <= 0 || !sp.contains(sourceKey))
			sourceKey = "input";
		if(deviceKey == null || deviceKey.trim().length() <= 0)
			deviceKey = ICON;
		String jsStr = sp.getValue(sourceKey);
		JSONObject json = null;
	    try {
			// The stored value must be a JSON object holding the icon key. A parse error or a
			// missing key is printed, and null is returned.
			json = new JSONObject(jsStr);
			url = json.getString(deviceKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return url;
	}
	
	/**
	 * 如果当前REFERENCE不为空，就拿该值拼接最终URL（但是拼接需要有一定的规则）
	 * @param REFERENCE
	 * @param url
	 * @param iconSignal
	 * @return
	 */
	public static String makeVisitorSourceURL(String REFERENCE, String url, String iconSignal){
		XNLOG.i("MyUtil # makeVisitorSourceURL # reference: "+REFERENCE+"; target: "+url);
		if(REFERENCE == null )
			return null;
		String newUrl = null;
		String reference = null;
		String target = null;
        int refIndex = REFERENCE.lastIndexOf(iconSignal,REFERENCE.length()); 
        reference = REFERENCE.substring(0, refIndex);
        if(url == null){
        	newUrl = reference;
        }else{
            int urlIndex = url.lastIndexOf(iconSignal,url.length()); 
            target = url.substring(0, urlIndex);
            newUrl = url.replace(target, reference);
        }

		return newUrl;
	}
	
	/**
	 * 进行组装返回ntalker的jsonobj
	 * 必传参数
	 * @param sellerid       sellerid
	 * @param id             id
	 * @param name           name
	 * @param imageurl       imageurl
	 * @param url            url
	 * @return
	 */
	public static JSONObject getRequiredNtalkerParams(String sellerid, String id, String name, String imageurl, String url){
		JSONObject json = new JSONObject();
		try {
			// Each field is added only when it is non-null and not blank, so absent fields are
			// left out of the JSON.
			if(MyUtil.checkStrIsValid(sellerid)) json.put("sellerid", sellerid);
			if(MyUtil.checkStrIsValid(id)) json.put("id", id);
			if(MyUtil.checkStrIsValid(name)) json.put("name", name);
			if(MyUtil.checkStrIsValid(imageurl)) json.put("imageurl", imageurl);
			if(MyUtil.checkStrIsValid(url)) json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error, null is returned instead of a partly filled object.
			return null;
		}
		return json;
	}
	
	/**
	 * 判断传入的字符串是否不为空
	 * @param target
	 * @return
	 */
	public static boolean checkStrIsValid(String target){
		return !checkStrIsEmpty(target);
	}
	
	/**
	 * 判断传入的字符串是否为空
	 * @param target
	 * @return
	 */
	public static boolean checkStrIsEmpty(String target){
	      if(target==null || target.trim().length() == 0){

		    return true;
	      }else
			return false;
	}
	
	/**
	 * 进行组装返回ntalker的jsonobj
	 * 可选参数
	 * @param param     jsonobject(这里是上一步获取到的必填json)
	 * @param attr1     marketprice
	 * @param attr2     siteprice
	 * @param attr3     score
	 * @param attr41    sizelist
	 * @param attr42    colorlist
	 * @param attr5     category
	 * @param attr6     brand
	 * @return
	 */
	public static  JSONObject getOptionalNtalkerParams(JSONObject param, String attr1, String attr2, String attr3, String attr41, String attr42, 
			String attr5, String attr6){
		if(param == null) 
			return null;
		try {
			// Only null is skipped here, so empty strings are still written. The caller's object
			// is changed in place and returned.
			if(attr1!=null)
				param.put("marketprice", attr1);
			if(attr2!=null)
				param.put("siteprice", attr2);
			if(attr3!=null)
				param.put("score", attr3);
			if(attr41!=null)
				param.put("sizelist", attr41);
			if(attr42!=null)
				param.put("colorlist", attr42);
			if(attr5!=null)
				param.put("category", attr5);
			if(attr6!=null)
				param.put("brand", attr6);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields put before the error stay in the returned object.
			return param;
		}
		return param;
	}
	
	/**
	 * 进行组装返回ntalker的jsonobj，先是可选参数，然后是自定义参数
	 * @param param     jsonobject(这里是上一步获取到的必填json)
	 * @param KeyValue     key-value对 比如："key1","value1","key2","value2"...
	 */
	public static JSONObject getSelfDefineNtalkerParams(JSONObject param, String...KeyValue){
		if(param == null) 
			return null;
		if(KeyValue == null || KeyValue.length == 0)
			return param;
		// An odd count, such as a key without its value, is ignored as a whole and param is
		// returned unchanged.
		if(KeyValue.length%2 != 0){
			return param;
		}
		
		try {
			// Pairs are put in order, so a repeated key keeps its last value.
			for (int i = 0; i < KeyValue.length - 1; i += 2) {
				param.put(KeyValue[i], KeyValue[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return param;
		}
		return param;
	}
	
	
	/**
	 * 对返回的param串进行处理
	 * @param param
	 * @return
	 */
	public static String getNtalkerParam(JSONObject param){
		JSONObject json = new JSONObject();
		try {
			// The result has the form {"item":{...}} wrapping the object from the earlier steps.
			json.put("item", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}
	
	
	/**
	 * 对返回的多个param串进行处理
	 * @param list
	 * @return
	 */
	public static String getNtalkerParam(List<JSONObject> list){
		if (list == null) return null;
		JSONObject json = new JSONObject();
		try {
			JSONArray parray = new JSONArray();
			for (JSONObject object: list) 
				parray.put(object);
			// The array is stored as its string form, so the output is {"items":"[...]"} with the
			// array escaped inside a string, not a nested array.
			json.put("items", parray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}
}
