/*
 * Public-field record of a quick-reply group: id, name, level, template, owner, remark and
 * timestamps, with its entries in fastResponses.
 */
package cn.xiaoneng.settings;

import java.util.List;

/**
 * 快捷回复分组
 */
public class NFastResponseBean {
    public List<NFastResponseChildren> fastResponses;
    public String groupId;
    public String groupName;
    public long createrTime;
    public int level;
    public String remark;
    public String templateid;
    public String updater;
    public long updateTime;
    public String userid;
}
