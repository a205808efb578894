/*
 * Opens a GET connection with 10-second connect and read timeouts and returns the response body
 * stream only for 2xx answers, null otherwise.
 */
package cn.xiaoneng.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * GET 请求，返回响应体的流；失败时返回 null
	 */
	public static InputStream performGetRequestToStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			// Integer division keeps the hundreds digit: 204 gives 2 and passes, 404 gives 4 and
			// returns null.
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			XNLOG.e("HttpUtil", "performGetRequestToStream: " + e.toString());
			return null;
		}
	}
}
