/*
 * Public-field record of one visitor trail: page, contact, order and product fields, click event
 * fields, and request ip, referrer and user agent, all as strings.
 */
package cn.xiaoneng.trailcollector;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条访客轨迹的内容
 */
public class TrailCollector {
    public String title;
    public String pagelevel;
    public String pageid;
    public String oname;
    public String landing;
    public String qq;
    public String wechat;
    public String phone;
    public String email;
    public String orderid;
    public String orderprice;
    public String productid;
    public String productname;
    public String marketprice;
    public String siteprice;
    public String imageurl;
    public String category;
    public String brand;
    public String eventpageid;
    public String eventurlpath;
    public String eleposition;
    public String eleindexposition;
    public String eventtype;
    public String eventclicktype;
    public String ip;
    public String ref;
    public String ua;
    /**
     * Starts as an empty HashMap, so callers can put extra string pairs without a null check.
     */
    public Map<String, String> customTrail = new HashMap<String, String>();
}
