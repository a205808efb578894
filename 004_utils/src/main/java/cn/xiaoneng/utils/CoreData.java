/*
 * Groups integer constants by topic: chat request states, user authority, user presence,
 * integration mode, server type, message UI, user type and level, goods display, click target,
 * content type, and events passed to tchat. Values restart at 0 in most groups, so a number only
 * has meaning together with the group it came from.
 */
package cn.xiaoneng.utils;

public class CoreData {
	/**
	 * ALL_OK through MAKING_CHATSESSION run from 0 to 5 without gaps; 2 to 4 cover the time while
	 * an agent is being assigned or all agents are busy.
	 */
	public static final int ALL_OK = 0;
	public static final int NET_INVALID = 1;
	public static final int REQUESTING_KEFU = 2;// 正在分配客服
	public static final int ALL_KEFU_BUSY_OR_OFFLINE = 3;// 所有客服都忙或离线
	public static final int ALL_KEFU_BUSY_QUEUING = 4;// 所有客服都忙，ai正在排队
	public static final int MAKING_CHATSESSION = 5;
	//-----------------------------user authority----------------------------------
	public static final int AUTHORITY_UNKNOWN = 0;//用户权限未知
	public static final int AUTHORITY_INVALID = -1;//用户无权限
	/**
	 * Shares the value 0 with AUTHORITY_UNKNOWN, so code that receives 0 cannot tell these two
	 * apart, and one switch cannot use both as case labels.
	 */
	public static final int AUTHORITY_TEST = 0;//用户有部分权限 非正式用户 无评价权限
	public static final int AUTHORITY_ALL_OK = 1;//用户权限OK
	
	//-----------------------------user authority----------------------------------
	
	//-----------------------------user status----------------------------------
	public static final int USER_LEAVE = 0;//用户离线
	public static final int USER_ENTER = 1;//用户在线
	public static final int USER_CHANGE = 2;//用户转线
	
	//-----------------------------user stutus----------------------------------
	public static final int MODEL_SDK = 0; //sdk 集成模式
	public static final int MODEL_APP = 1;//app 集成模式 迷你sdk模式
	
	//----------------------------server type----------------------------------
	public static final int SERVER_TYPE_ONLINE = 0; //线上服务器
	public static final int SERVER_TYPE_RD = 1; //研发服务器
	public static final int SERVER_TYPE_TEST = 2;//测试服务器

    public static final int MSG_UI_TYPE_FIRST = 0;
    public static final int MSG_UI_TYPE_NORMAL = 1;

	public static final int USER_TYPE_KEFU = 0;
	public static final int USER_TYPE_FANGKE = 1;

	public static final int USERLEVEL_NORMOL = 0;
	public static final int USERLEVEL_VIP = 1;
	
	public static final int SHOW_GOODS_NO = 0;
	public static final int SHOW_GOODS_BY_ID = 1;
	public static final int SHOW_GOODS_BY_URL = 2;
	public static final int SHOW_GOODS_BY_WIDGET = 3;
	
	public static final int CLICK_TO_SDK_EXPLORER = 0;
	public static final int CLICK_TO_APP_COMPONENT = 1;

	public static final int TYPE_UNKOWN = 0;
	public static final int TYPE_URL = 1;
	public static final int TYPE_EMAIL = 2;
	public static final int TYPE_NUMBER = 3;

    //-------------------------t2d to tchat event ------------------------------------------------------------------
    public static final int T2D_TO_TCHAT_TRANSFER = 100;
    public static final int T2D_TO_TCHAT_VISITOR_STATUS = 101;
    public static final int T2D_TO_TCHAT_VISITOR_IS_REPORTED = 102;
}
