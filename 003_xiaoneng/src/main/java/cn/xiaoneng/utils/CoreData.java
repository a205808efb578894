/*
 * Integer codes shared across the customer-service client, grouped by name prefix: connection
 * status, authorization, visitor enter/leave/close events, SDK or app mode, server choice, message
 * and user kinds, visitor level, how goods are shown, who handles clicked links, detected link
 * types and a few transfer codes. The groups reuse the same small numbers, so a value only means
 * something together with the group it is compared against. Nothing here is computed; callers
 * compare stored or received ints to these fields.
 */
package cn.xiaoneng.utils;

/**
 * 功能：客服系统架构数据格式约定
 */
public class CoreData
{
    /**
     * Status codes from 0 to 6; only ALL_OK is 0, so any nonzero value in this group is a state
     * other than ready.
     */
    public static final int ALL_OK                              = 0;
    public static final int NET_INVALID                         = 1;
    public static final int REQUESTING_KEFU                     = 2;
    public static final int ALL_KEFU_BUSY_OR_OFFLINE            = 3;
    public static final int ALL_KEFU_BUSY_QUEUING               = 4;
    public static final int MAKING_CHATSESSION                  = 5;
    public static final int IS_ROBERT                           = 6;
    
    /**
     * AUTHORITY_UNKNOWN and AUTHORITY_TEST are both 0, so comparing a value against either one
     * matches both.
     */
    public static final int AUTHORITY_UNKNOWN                       = 0;
    public static final int AUTHORITY_INVALID                       = -1;
    public static final int AUTHORITY_TEST                          = 0;
    public static final int AUTHORITY_ALL_OK                        = 1;
    
    public static final int USER_LEAVE                          = 0;  //访客离开界面
    public static final int USER_ENTER                          = 1;  //用户进入界面
    public static final int USER_CHANGE                         = 2;  //用户进入界面,同时修改“参数”
    public static final int USER_CLOSE                          = 3;  //用户关闭界面
    
    public static final int MODEL_SDK                           = 0;  //用户使用SDK模式
    public static final int MODEL_APP                           = 1;  //用户使用APP模式
    
    public static final int SERVER_TYPE_ONLINE                  = 0;  //用户连接服务器: 线上服务器
    public static final int SERVER_TYPE_RD                      = 1;  //用户连接服务器: 研发者专用的内部服务器
    public static final int SERVER_TYPE_TEST                      = 2;  //用户连接服务器: 测试服务器
    
    public static final int MSG_UI_TYPE_FIRST                   = 0;  //消息分类标记:是否为第一个消息
    public static final int MSG_UI_TYPE_NORMAL                  = 1;  //消息分类标记:普通消息
    
    public static final int USER_TYPE_KEFU                      = 0;  //用户身份:是否为坐席
    public static final int USER_TYPE_FANGKE                    = 1;  //用户身份:是否为访客
    
    
    public static final int USERLEVEL_NORMOL                      = 0;  //访客级别:普通访客
    public static final int USERLEVEL_VIP                       = 1;  //访客级别: VIP
    
    public static final int SHOW_GOODS_NO                       = 0;  //不显示商品
    public static final int SHOW_GOODS_BY_ID                    = 1;  //使用商品ID来显示商品
    public static final int SHOW_GOODS_BY_URL                   = 2;  //使用商品信息的url来显示商品
    public static final int SHOW_GOODS_BY_WIDGET                = 3;  //以小部件方式展示商品信息
    
    public static final int CLICK_TO_SDK_EXPLORER               = 0;  //点击消息中超链接和电话号码：由SDK使用内置浏览器来打开
    public static final int CLICK_TO_APP_COMPONENT              = 1;  //点击消息中超链接和电话号码:  由APP来处理点击后的动作
    
    /**
     * TYPE_UNKOWN is 0, so a zero-initialized int field reads as unknown until a type is assigned.
     */
    public static final int TYPE_UNKOWN                        = 0;
    public static final int TYPE_URL                           = 1; //url link
    public static final int TYPE_EMAIL                         = 2; //email address
    public static final int TYPE_NUMBER                        = 3; //phone number
    
    /**
     * These start at 100, above every other group here, so they never share a number with the
     * smaller codes.
     */
    public static final int T2D_TO_TCHAT_TRANSFER                = 100;
    public static final int T2D_TO_TCHAT_VISITOR_STATUS          = 101;
    public static final int T2D_TO_TCHAT_VISITOR_IS_REPORTED     = 102;

}
