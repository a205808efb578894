/*
 * Builds a form-encoded string from alternating name and value arguments and URL-encodes only the
 * values, so ("a","x y","b","1") gives "a=x+y&b=1"; an odd count gives null and no arguments give
 * an empty string.
 */
package cn.xiaoneng.utils;

import java.net.URLEncoder;

public class XNHttpPostParam {
	
	public static String getPostParams(String... paramsStr){
		
		try{
			
			if (paramsStr == null ||paramsStr.length%2!=0) {
				return null;
			}
			
			String params = "";
			for (int i=0;i<=paramsStr.length-2;i=i+2) {
				String str = paramsStr[i+1];
				try {
					 str = URLEncoder.encode(paramsStr[i+1], "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (i==paramsStr.length-2) {
					
					params = params+paramsStr[i]+"="+str;
					
				}else {
					params = params+paramsStr[i]+"="+str+"&";
					
				}
				
			}
			
			return params;
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}

}
