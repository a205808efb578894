/*
 * Resolves a host name to the first address found and returns it as text, or null when the name
 * cannot be resolved.
 */
package cn.xiaoneng.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSDecode {
	  public static String decodeDNS(String domain){
	        try {
	            InetAddress[] aplist = InetAddress.getAllByName(domain);
	            InetAddress ap = aplist[0];
	            return ap.getHostAddress();
	        } catch (UnknownHostException uhe) {
	            return null;
	        }
	    }
}
