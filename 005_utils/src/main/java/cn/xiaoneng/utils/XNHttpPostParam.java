/*
 * Builds an application/x-www-form-urlencoded string from alternating name and value arguments.
 */
package cn.xiaoneng.utils;

import android.text.TextUtils;

import java.net.URLEncoder;

public class XNHttpPostParam {

    public static String getPostParams(String... va)
    {
        try {
            // An odd argument count gives null; no arguments give the empty string.
            if (va==null || va.length%2 != 0){
                return null;
            }
            String params = "";
            for (int i=0; i<=va.length-2; i=i+2){
                String value = va[i+1];

                try {
                    // Non-empty values are trimmed and UTF-8 encoded, so " x y " becomes "x+y".
                    // Names are not encoded, and a null value is appended as the text "null".
                    if (!TextUtils.isEmpty(value)) {
                        value = URLEncoder.encode(va[i + 1].trim(), "UTF-8");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (i == va.length-2){
                    params += va[i] + "=" + value;
                } else {
                    params += va[i] + "=" + value + "&";
                }

            }

            return params;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
