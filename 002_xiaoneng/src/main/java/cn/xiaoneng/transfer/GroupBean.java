/*
 * An agent group with id, name and creation time, nesting child groups into a tree.
 */
package cn.xiaoneng.transfer;

import java.util.List;

/**
 * 客服分组
 */
public class GroupBean {
    public long createdAt;
    public String groupName;
    public String groupId;
    public List<GroupBean> children;
}
