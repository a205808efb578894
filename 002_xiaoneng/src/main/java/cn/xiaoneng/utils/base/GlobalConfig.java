/*
 * Holds the server host, site id and client type that GlobalUtilFactory.init checks and then
 * copies.
 */
package cn.xiaoneng.utils.base;

public class GlobalConfig {
    /**
     * host
     */
    public String serverHeader = "https://init.chatservice.example";

    /**
     * 站点的id
     */
    public String siteId = "";

    /**
     * 客户端类型
     */
    public int clientType = 2;
}
