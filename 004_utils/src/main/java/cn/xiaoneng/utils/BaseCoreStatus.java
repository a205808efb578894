/*
 * Integer codes for the base service connection state, from disconnected to connected.
 */
package cn.xiaoneng.utils;

public class BaseCoreStatus {
	//基础服务连接状态
	public static final int BASE_CORE_DISCONNECTED = 0;//断开连接
	public static final int BASE_CORE_CONNECTTING = 1;//连接中
	public static final int BASE_CORE_CONNECTED = 2;//连接成功
}
