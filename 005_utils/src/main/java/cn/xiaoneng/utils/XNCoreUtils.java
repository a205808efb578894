/*
 * Static helpers that fall into four groups. Two XmlPullParser readers flatten small XML messages
 * into string maps. Id strings are classified by fixed marker substrings, and a site id is cut
 * from a setting id. Number-to-label lookups cover solve status and score, and screen-size and
 * dp/px conversions round out the set. The cached screen size is the only state the methods share.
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
	 * Reads a flat document: the root element is skipped, and each direct child's name maps to its
	 * text, with a repeated name keeping its last value. text is parsed when it is non-blank,
	 * otherwise in is used; a blank key or no input gives null. A parse error stops reading and
	 * returns the entries gathered so far.
	 */
	public static Map<String, String> pullFromXMLToMapFU(String key, String text, InputStream in) {
		if (key == null || key.trim().length() == 0) {
			return null;
		}

		InputStream is = null;

		if (text == null || text.trim().length() == 0) {
			is = in;
		} else {
			is = new ByteArrayInputStream(text.getBytes());
		}

		if (is == null) {
			return null;
		}

		Map<String, String> serveraddress = new HashMap<String, String>();
		XmlPullParser pullparser = Xml.newPullParser();
		try {
			pullparser.setInput(is, "utf-8");
			pullparser.nextTag();
			while (pullparser.nextTag() == XmlPullParser.START_TAG) {
				String tagname = pullparser.getName();
				// nextText leaves the parser on the child's end tag, so the loop's next nextTag
				// reaches the next sibling's start tag, or the root's end tag, which ends the
				// loop.
				String value = pullparser.nextText();
				serveraddress.put(tagname, value);

				if (pullparser.getEventType() != XmlPullParser.END_TAG) {
					pullparser.nextTag();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serveraddress;
	}

	/**
	 * Collects every attribute of each msg element into one map keyed by attribute or element
	 * name. It also adds the text of msg unless its type attribute is 5, and the text of any
	 * msgtype and evaluate elements.
	 */
	public static Map<String, String> pullFromXMLToMap(String vaxml) {
		// Every & is escaped, including ones already written as entities, so "&amp;" becomes
		// "&amp;amp;".
		vaxml = vaxml.replace("&", "&amp;"); // 转义 & 字符

		Map<String, String> msgValueMap = new HashMap<String, String>();
		XmlPullParser pullparser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(vaxml.getBytes());
		int elementtype = 0;

		try {
			pullparser.setInput(is, "utf-8");
			elementtype = pullparser.getEventType();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (elementtype != XmlPullParser.END_DOCUMENT) {
			String key = null;
			switch (elementtype) {
			case (XmlPullParser.START_TAG):
				if ("msg".equals(pullparser.getName())) {
					try {
						for (int i = 0; i < pullparser.getAttributeCount(); i++) {
							key = pullparser.getAttributeName(i);
							msgValueMap.put(key, pullparser.getAttributeValue(i));
						}

						// A missing or non-numeric type throws here; the catch keeps the
						// attributes already stored but skips the msg text.
						int type = Integer.parseInt(msgValueMap.get("type"));
						if (type != 5) {
							key = pullparser.getName();
							msgValueMap.put(key, pullparser.nextText());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if ("msgtype".equals(pullparser.getName())) {
					try {
						key = pullparser.getName();
						msgValueMap.put(key, pullparser.nextText());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if ("evaluate".equals(pullparser.getName())) {
					try {
						key = pullparser.getName();
						msgValueMap.put(key, pullparser.nextText());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;
			}
			try {
				elementtype = pullparser.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		return msgValueMap;
	}

	public static boolean isUID(String namewithsettingid) {
		if(namewithsettingid == null)
			return false;
		String def_keyword = "_ISME9754_";// uid login
		return namewithsettingid.contains(def_keyword);
	}
        
	public static boolean isKFID(String namewithsettingid) {
		if(namewithsettingid == null)
			return false;
		String def_keyword = "_ISME9754_T2D_";// kf login
		return namewithsettingid.contains(def_keyword);
	}

	public static boolean isVisitID(String namewithsettingid) {
		if(namewithsettingid == null)
			return false;
		// Every id containing "_ISME9754_T2D_" also contains "_ISME9754_", so isUID is true for
		// every id isKFID accepts; this check keeps only ids that have the shorter marker without
		// the longer one.
		boolean validuid = namewithsettingid.contains("_ISME9754_");
		boolean validkf = namewithsettingid.contains("_ISME9754_T2D_");
        if(validuid == true && validkf == false){
        	return true;
        }else{
        	return false;
        }
	}
	

	public static String getSiteidFromSettingid(String settingid) {
		try {
			if (settingid == null || settingid.trim().length() == 0)
				return null;
			// Keeps the first two underscore-separated fields, so "ab_1000_x" gives "ab_1000".
			// With fewer than two underscores, indexOf returns -1, substring throws and the method
			// returns null.
			String com = settingid.substring(0, settingid.indexOf("_"));
			String withoutcom = settingid.substring(settingid.indexOf("_") + 1);
			String comcodenum = withoutcom.substring(0, withoutcom.indexOf("_"));

			return com + "_" + comcodenum;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	public static String getSolveText(int solvestatus){
		if(solvestatus == 20){
			return "跟进中";
		}else if(solvestatus == 10){
			return "未解决";
		}else if(solvestatus == 30){
			return "已解决";
		}else{
			return "";
		}
	}

	public static String getScoreText(int score){
		if(score == 5){
			return "非常满意";
		}else if(score == 4){
			return "满意";
		}else if(score == 3){
			return "一般";
		}else if(score == 2){
			return "不满意";
		}else if(score == 1){
			return "非常不满意";
		}else{
			return "";
		}
	}

	/**
	 * Zero in both slots means not yet measured. The first call stores the size, and later calls
	 * return this same array without measuring again.
	 */
	private static int[] deviceWidthHeight = new int[2];

	public static int[] getDevicePixelInfo(Context ctx) {
		if (deviceWidthHeight[0] == 0 && deviceWidthHeight[1] == 0) {
			// ctx must be an Activity, or the cast on the next line throws.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
			deviceWidthHeight[0] = dm.widthPixels;
			deviceWidthHeight[1] = dm.heightPixels;
		}
		return deviceWidthHeight;
	}

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest integer: 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5 px, and px2dip turns 5 px back into 5 / 1.5 + 0.5 = 3.83,
        // truncated to 3.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
