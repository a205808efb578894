/*
 * Plain serializable holder with public fields and no logic; required and show are stored as ints.
 */
package cn.xiaoneng.conversation.msgutil;

import java.io.Serializable;

/**
 * 留言表单的一项设置
 */
public class LeaveMsgSettingBody implements Serializable {
    public String title;
    public int required;
    public int show;
    public String value;
    public String message;
}
