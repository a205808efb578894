/*
 * One agent: display name, user name, id, level and integer status.
 */
package cn.xiaoneng.transfer;

/**
 * 客服
 */
public class UserBean {
    public String showname;
    public int level;
    public String userid;
    public String username;
    public int status;
}
