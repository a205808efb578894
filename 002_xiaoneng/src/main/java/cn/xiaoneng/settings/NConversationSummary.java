/*
 * Public-field record of one summary node, with parent id, children, rank, type, site and content,
 * creator and updater, and timestamps as longs.
 */
package cn.xiaoneng.settings;

/**
 * 咨询总结节点
 */
public class NConversationSummary {
    public String children;
    public String content;
    public long createdTime;
    public String creater;
    public boolean isCommon;
    public String parentid;
    public int rank;
    public String siteid;
    public long startTime;
    public long stopTime;
    public String summaryid;
    public int type;
    public long updatedTime;
    public String updater;
}
