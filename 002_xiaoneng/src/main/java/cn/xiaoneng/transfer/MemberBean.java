/*
 * A group tree node that also lists the agents directly in it.
 */
package cn.xiaoneng.transfer;

import java.util.List;

/**
 * 分组及其成员
 */
public class MemberBean {
    public String groupId;
    public String groupName;
    public List<MemberBean> children;
    public List<UserBean> users;
}
