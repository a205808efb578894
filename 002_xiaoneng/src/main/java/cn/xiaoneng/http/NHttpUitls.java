/*
 * Runs blocking GET, form POST and multipart POST requests and returns a map holding the UTF-8
 * body under RESULT only on a 2xx status. Every method gets its connection from open, which
 * escapes illegal URL characters and sets the timeouts; read then fills the map and disconnects.
 * Failures are logged and leave the map empty, so callers check for the RESULT key instead of
 * catching exceptions.
 */
package cn.xiaoneng.http;

import cn.xiaoneng.utils.NtLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 请求工具；结果 map 中键 "10" 为服务器 2xx 时的响应内容，请求失败时不抛异常
 */
public class NHttpUitls {

    /**
     * 结果 map 中响应内容的键
     */
    public static final String RESULT = "10";

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls share one
     * instance.
     */
    private static NHttpUitls instance = null;

    private NHttpUitls() {
    }

    public static synchronized NHttpUitls getInstance() {
        if (instance == null) {
            instance = new NHttpUitls();
        }
        return instance;
    }

    public Map<String, String> doGet(String url) {
        return doGet(url, null);
    }

    public Map<String, String> doGet(String url, Map<String, String> headers) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            HttpURLConnection conn = open(url, "GET");
            // Headers are set after open but before read sends the request.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            read(conn, result);
        } catch (Exception e) {
            NtLog.e_logic("NHttpUitls", "doGet " + url + " : " + e);
            e.printStackTrace();
        }
        return result;
    }

    public Map<String, String> doPost(String url, Map<String, Object> params) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Pairs are joined with & and both key and value are URL-encoded, so q="a b"
                    // and n=1 give q=a+b&n=1, in map iteration order; a null value becomes the
                    // text "null".
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written and closed before read asks for the response code.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            read(conn, result);
        } catch (Exception e) {
            NtLog.e_logic("NHttpUitls", "doPost " + url + " : " + e);
            e.printStackTrace();
        }
        return result;
    }

    public Map<String, String> doPostFile(String url, Map<String, File> files, Map<String, String> fields) {
        Map<String, String> result = new HashMap<String, String>();
        String boundary = "----nt" + UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Text fields are written before files; each part starts with --boundary and ends with
            // CRLF.
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // Each file is copied in 8 KB chunks straight into the request stream, so a
                    // whole file is never held in memory.
                    InputStream in = new FileInputStream(file.getValue());
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    in.close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter adds -- after the boundary to end the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            read(conn, result);
        } catch (Exception e) {
            NtLog.e_logic("NHttpUitls", "doPostFile " + url + " : " + e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 与 Android 的 HttpURLConnection 一样，只把 URL 中不合法的字符（如 JSON 参数里的引号、括号、非 ASCII 字符）
     * 按 UTF-8 转义后再请求；已转义的 %XX 保持不变
     */
    private HttpURLConnection open(String url, String method) throws Exception {
        StringBuilder canonical = new StringBuilder();
        // Steps by code point, so a character outside the BMP is encoded as one four-byte UTF-8
        // sequence rather than two surrogates.
        for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
            int c = url.codePointAt(i);
            boolean escaped = c == '%' && i + 2 < url.length()
                    && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0;
            // Printable ASCII is kept except for % and the listed characters; an existing %XX
            // escape is copied so it is not escaped twice.
            if (escaped || (c > ' ' && c < 127 && c != '%' && "\"<>\\^`{|}".indexOf(c) < 0)) {
                canonical.appendCodePoint(c);
            } else {
                // Anything else becomes one %XX per UTF-8 byte: a space becomes %20, { becomes %7B
                // and é becomes %C3%A9. Masking with 0xff keeps bytes above 127 from printing as
                // negative numbers.
                for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) canonical.append(String.format("%%%02X", b & 0xff));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(canonical.toString()).openConnection();
        conn.setRequestMethod(method);
        // Connecting waits up to 10 seconds and each read up to 15; a timeout throws into the
        // caller's catch, which leaves the map empty.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private void read(HttpURLConnection conn, Map<String, String> result) throws Exception {
        int code = conn.getResponseCode();
        // Non-2xx responses add nothing, so callers see the same missing RESULT key for a 404 as
        // for a network failure.
        if (code / 100 == 2) {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
            in.close();
            result.put(RESULT, bytes.toString("UTF-8"));
        }
        conn.disconnect();
    }
}
