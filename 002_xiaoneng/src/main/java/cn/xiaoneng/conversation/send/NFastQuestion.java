/*
 * Turns the site and etype values into a URL-encoded query string; templateid is only logged.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.utils.NtLog;

import java.net.URLEncoder;

/**
 * 常见问题请求的参数
 */
public class NFastQuestion {

    private final String siteid;
    private final String templateid;
    private final String etype;

    public NFastQuestion(String siteid, String templateid, String etype) {
        this.siteid = siteid;
        this.templateid = templateid;
        this.etype = etype;
    }

    /**
     * URL 查询串（不含 templateid，由调用方追加）
     */
    public String getParam() {
        NtLog.i_logic("NFastQuestion", "templateid = " + templateid);
        return "siteid=" + encode(siteid) + "&etype=" + encode(etype);
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string, so a null siteid yields "siteid=&etype=..."; a space
            // encodes as +, so "a b" becomes "a+b".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
