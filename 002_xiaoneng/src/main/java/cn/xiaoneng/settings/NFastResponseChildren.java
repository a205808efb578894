/*
 * Public-field record of one quick-reply entry: text, title, type, rank, level, and group, site
 * and item ids.
 */
package cn.xiaoneng.settings;

/**
 * 快捷回复条目
 */
public class NFastResponseChildren {
    public String response;
    public int type;
    public long createrTime;
    public String groupId;
    public String itemId;
    public int level;
    public int rank;
    public String siteid;
    public String title;
}
