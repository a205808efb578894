package cn.xiaoneng.account;

import java.io.Serializable;

/**
 * 会话中的客服
 */
public class WaiterInfo implements Serializable {
}
