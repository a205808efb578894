/*
 * Builds a URL-encoded form body from alternating name/value strings, joining pairs as name=value
 * with &; returns null on null or odd-length input.
 */
package cn.xiaoneng.utils;

import java.net.URLEncoder;

public class XNHttpPostParam {
	
	public static String getPostParams(String... paramsStr){
		try {
			if(paramsStr==null||paramsStr.length%2!=0){
				return null;
			}
			String params = "";
			// Only values are encoded; for example ("a","1 2","b","x") gives "a=1+2&b=x".
			for(int i = 0; i <= paramsStr.length - 2 ; i+=2){
				String str = paramsStr[i+1].trim();
				try {
					str = URLEncoder.encode(paramsStr[i+1].trim(),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if( i ==  paramsStr.length - 2 ){
					// 最后一次，不附加&符号
					params = params.trim() + paramsStr[i].trim() + "=" + str;
				}else{
					params = params.trim() + paramsStr[i].trim() + "=" + str + "&";
				}
			}
			return params.trim(); 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
