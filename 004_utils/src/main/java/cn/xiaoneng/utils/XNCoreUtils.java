/*
 * Static helpers: two XmlPullParser routines flatten an XML message into a string map, and
 * substring tests classify id strings by a fixed marker. Setting ids are cut to their first two
 * underscore-separated parts, numeric codes become label text, and display metrics convert between
 * dp and pixels. The only shared state is the screen size that getDevicePixelInfo caches.
 */
package cn.xiaoneng.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XNCoreUtils {
	
	/**
	 * Returns null for a blank FU or when neither source is available, and a non-blank XNmsg takes
	 * precedence over xmlInStream. Each start tag other than FU is stored as its name mapped to
	 * its text, so <r><a>1</a><b>2</b></r> with FU "r" gives {a=1, b=2}. A repeated tag keeps the
	 * last text.
	 */
	public static Map<String, String> pullFromXMLToMapFU(String FU,String XNmsg,InputStream xmlInStream)// 利用Pull解析来自xml类型的字符串
	{  
		 if(FU==null || FU.trim().length()==0)
		 {
			 return null;
		 }

		   InputStream xmlInStreamF=null;
		   if(XNmsg != null && XNmsg.trim().length()!=0){
			   xmlInStreamF = new ByteArrayInputStream(XNmsg.getBytes());
		   }else{
			   xmlInStreamF = xmlInStream;
		   }
			if(xmlInStreamF == null)
				return null;
			
	        Map<String,String> serveraddress = new HashMap<String,String>();
	        XmlPullParser parser = Xml.newPullParser();
	        int eventType=0;
	        XNLOG.i("server7=");
	        try {
	            // If setInput fails, eventType keeps 0 (START_DOCUMENT) and the loop still runs.
	            parser.setInput(xmlInStreamF, "utf-8");// 为Pull解析器设置要解析的XML数据
	            eventType = parser.getEventType();
	        } catch (Exception e) {
	        	XNLOG.e("Exception pullFromXMLToMap:",e.toString());
	        }
	     while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                if(!FU.equals(parser.getName())){ 
	                	try {
	                		// nextText throws when the element holds child elements, so such a tag
	                		// is logged and left out of the map. After a successful call the
	                		// parser sits on the end tag, which next() then steps past.
	                		serveraddress.put(parser.getName(), parser.nextText());
						} catch (Exception e1) {
							XNLOG.e("Exception pullFromXMLToMap:",e1.toString());
						}	                  
	                }
	                break;
	            }
	            try {
	                eventType = parser.next();
	            } catch (Exception e) {
	            	XNLOG.e("Exception pullFromXMLToMap:",e.toString());
	            	// A parse error ends the loop, and the entries collected so far are still
	            	// returned.
	            	break;
	            }
	        }  
	    return serveraddress;
	}

	/**
	 * Requires a non-null XNmsg. Every & is escaped first so that raw ampersands in text do not
	 * stop the parser. Only the msg, msgtype and evaluate elements are read.
	 */
	public static Map<String, String> pullFromXMLToMap(String XNmsg)// 利用Pull解析来自xml类型的字符串
	{  
		XNmsg =XNmsg.replace("&", "&amp;");
        Map<String,String> msgvalue = new HashMap<String,String>();
        XmlPullParser parser = Xml.newPullParser();
        InputStream xmlInStream = new ByteArrayInputStream(XNmsg.getBytes());
        int eventType=0;
        XNLOG.i("server7=");
        try {
            parser.setInput(xmlInStream, "utf-8");// 为Pull解析器设置要解析的XML数据
            eventType = parser.getEventType();
        } catch (Exception e) {
        	XNLOG.w("Exception pullFromXMLToMap eventType1:"+e.toString());
        }
     while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

            case XmlPullParser.START_TAG:
                if("msg".equals(parser.getName())){ 
                  	try {
                  		// All attributes of msg are stored first, so they stay in the map even
                  		// when reading type fails. A missing or non-numeric type attribute makes
                  		// parseInt throw, and then the msg text is not stored.
                  		for(int i=0;i<parser.getAttributeCount();i++){
                  			msgvalue.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                  		}
                  		
                  		int type = Integer.parseInt(msgvalue.get("type"));
						// For type 5 the element text is skipped, and any other type stores it
						// under the key msg.
						if(type != 5)
						{
							msgvalue.put(parser.getName(), parser.nextText());
						}
						
					} catch (Exception e1) {
						XNLOG.w("Exception pullFromXMLToMap msg:"+e1.toString());
					}	                  
                }
                if("msgtype".equals(parser.getName())){ 
                  	try {
                  		msgvalue.put(parser.getName(), parser.nextText());
					} catch (Exception e1) {
						XNLOG.w("Exception pullFromXMLToMap msgtype:"+e1.toString());
					}	                  
                }
                if("evaluate".equals(parser.getName())){ 
                  	try {
                  		msgvalue.put(parser.getName(), parser.nextText());
					} catch (Exception e1) {
						XNLOG.w("Exception pullFromXMLToMap evaluate:"+e1.toString());
					}	                  
                }
                break;
            }
            try {
                eventType = parser.next();
            } catch (Exception e) {
            	XNLOG.w("Exception pullFromXMLToMap eventType2:"+e.toString());
            	break;
            }
        }  
    return msgvalue;
	}
	
	public static boolean isUID(String vid)
	{
		if(vid==null) return false;
		return vid.contains("_ISME9754_");
	}
	
	public static boolean isKFID(String kfid)
	{
		if(kfid==null) return false;
		return kfid.contains("_ISME9754_T2D_");
	}
	
	/**
	 * The T2D marker contains the plain marker, so any id that passes isKFID also passes isUID.
	 * This method is true only for ids with the plain marker and without the T2D one.
	 */
	public static boolean isVisitID(String uid)
	{
		if(uid==null) return false;
		boolean validuid = uid.contains("_ISME9754_");
		boolean validkf = uid.contains("_ISME9754_T2D_");
		
		if(validuid && !validkf)
			return true;//是访客
		else
			return false;//是坐席
	}
	
	/**
	 * Keeps the first two underscore-separated segments, so "ab_cd_ef" gives "ab_cd". With fewer
	 * than two underscores, an indexOf of -1 makes substring throw and the catch returns null.
	 */
	public static String getSiteidFromSettingid(String settingid)
	{
		try{
		  if(settingid==null || settingid.trim().length()==0)
			  return null;
		  
		   String com = settingid.substring(0, settingid.indexOf("_"));
		   String withoutcom = settingid.substring(settingid.indexOf("_")+1);
		   String comcodenum = withoutcom.substring(0, withoutcom.indexOf("_"));
		   return com+"_"+comcodenum;
		}
		catch(Exception e) {
			XNLOG.w("Exception getSiteidFromSettingid:"+e.toString());
			return null;
		}
	}
	
	/**
	 * Codes 10, 20 and 30 map to unresolved, in-progress and resolved labels, and any other code
	 * gives an empty string.
	 */
	public  static String getSolveText(int solvestatus) {
		if (solvestatus == 20)
			return "跟进中；";
		else if (solvestatus == 10)
			return "未解决；";
		else if (solvestatus == 30)
			return "已解决；";
		else
			return "";
	}
	
	/**
	 * Scores 5 down to 1 map to labels from most to least satisfied, and other values give an
	 * empty string.
	 */
	public  static String getScoreText(int score) {
		if (score == 5)
			return "非常满意；";
		else if (score == 4)
			return "满意；";
		else if (score == 3)
			return "一般；";
		else if (score == 2)
			return "不满意；";
		else if (score == 1)
			return "非常不满意；";
		else
			return "";
	}

	/**
	 * Holds the screen width and height in pixels, filled on first use; both zero means not yet
	 * measured.
	 */
	private static int[] deviceWidthHeight = new int[2];
	/**
	 * context must be an Activity, because it is cast to reach the window manager. The same array
	 * object is returned on every call, so a caller that writes into it changes the cached size.
	 */
	public static int[] getDevicePixelInfo( Context context)
	{
		if(deviceWidthHeight[0]==0 && deviceWidthHeight[1]==0)
		{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

			deviceWidthHeight[0] = dm.widthPixels;
			deviceWidthHeight[1] = dm.heightPixels;
		}
		return deviceWidthHeight;
	}

	public static int dip2px(Context context, float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest integer: 3 dp at
		// density 1.5 is 4.5, and adding 0.5 gives 5 px.
		return (int)(dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding runs in reverse: 5 px at density 1.5 is about 3.33, and adding 0.5
		// truncates to 3 dp.
		return (int)(pxValue / scale + 0.5f);
	}
}
