package cn.xiaoneng.utils;

/**
 * Error codes grouped by hundreds per area, e.g. 0xc9 = 201 for sdk init, 0x191 = 401 for login.
 */
public class ErrorCode {
	//success
	public static final int ERROR_ALL_OK = 0x0;
	
	//auto errs
	public static final int ERROR_GET_SERVERS = 0x2711;
	public static final int ERROR_GET_KEFU_DISPATCH = 0x2712;
	public static final int ERROR_GET_CHAT_SESSION = 0x2713;
	public static final int ERROR_POST_FILE = 0x2714;
	
	//manual errs
	//101
	public static final int ERROR_SET_DEBUG_MODEL_FAILED = 0x65;
	
	//sdk init
	public static final int ERROR_SITEID = 0xc9;
	public static final int ERROR_SDKKEY = 0xca;
	public static final int ERROR_INIT_SDK = 0xcb;
	//sdk listener 3XX
	public static final int ERROR_INPUT_SDKLISTENER = 0x12d;
	public static final int ERROR_REG_SDKLISTENER = 0x12e;
	//login 4XX
	public static final int ERROR_USERID = 0x191;
	public static final int ERROR_USERNAME = 0x192;
	public static final int ERROR_USERLEVEL = 0x193;
	public static final int ERROR_LOGIN_FAILD = 0x194;
	//501
	public static final int ERROR_LOGOUT_FAILD = 0x1f5;
	//601
	public static final int ERROR_SELLERID = 0x259;
	public static final int ERROR_SETTINGID = 0x25a;
	public static final int ERROR_CHATPARAMS = 0x25b;
	public static final int ERROR_STARTWINDOW = 0x25c;
	//701
	public static final int ERROR_TRAIL_PARAM = 0x2bd;
	public static final int ERROR_POST_TRAIL = 0x2be;
	//801
	public static final int ERROR_DESTROY = 0x321;
}
