package cn.xiaoneng.utils;

public class TransferActionData {
	/** 请求指令,signal的值 */
	public static final int ACTION_CANCEL = 0;//取消请求
	public static final int ACTION_ACCEPT = 1;//接受
	public static final int ACTION_REFUSE = 2;//拒绝
	public boolean isSponsor      = false;//本人是否为发起者
	/**
	 * -1 means no action has been taken; otherwise it holds one of the ACTION_ constants.
	 */
	public int action             = -1;//action 0表示取消请求,1表示接受,2表示拒绝，-1表示为触发
	public String actionLabel     = null;//请求指令的具体标识
	/** 请求类型 */
	public static final int TYPE_NO = -1;//未说明原因的请求
	public static final int TYPE_TRANSFER = 0;//转接
	public static final int TYPE_INVITE = 1;//邀请
	/**
	 * Holds one of the TYPE_ constants; TYPE_NO (-1) is the initial value.
	 */
	public int type               = -1;//本次请求的类型
	public String reason          = null;//本次请求的原因
	public String reservedParam   = null;//预留字段
	/** 请求来源 */
	public String srcId           = null;//请求来源ID
	public String srcName         = null;//请求来源名字
	/** 交接人 */
	public String transferUserId   = null;//交接人ID
	public String transferUserName = null;//交接人名字
	/** 请求发起者与转接进入目标的原会话ID */
	public String sessionid         = null;//两个需求者的会话ID
}
