/*
 * Integer error codes: 0 for success, five-digit codes under auto errs for server, dispatch,
 * session and file post failures, and three-digit codes under manual errs.
 */
package cn.xiaoneng.utils;

/**
 * Error codes grouped by hundreds per area, e.g. 201 for sdk init, 401 for login.
 */
public class ErrorCode {
	//success
	public static final int ERROR_ALL_OK = 0;
	
	//auto errs
	public static final int ERROR_GET_SERVERS = 10001;
	/**
	 * The five-digit codes step by one from 10001 to 10004 and never overlap the three-digit
	 * range.
	 */
	public static final int ERROR_GET_KEFU_DISPATCH = 10002;
	public static final int ERROR_GET_CHAT_SESSION = 10003;
	public static final int ERROR_POST_FILE = 10004;
	
	//manual errs
	//101
	public static final int ERROR_SET_DEBUG_MODEL_FAILED = 101;
	
	//sdk init
	public static final int ERROR_SITEID = 201;
	public static final int ERROR_SDKKEY = 202;
	public static final int ERROR_INIT_SDK = 203;
	//sdk listener 3XX
	public static final int ERROR_INPUT_SDKLISTENER = 301;
	public static final int ERROR_REG_SDKLISTENER = 302;
	//login 4XX
	public static final int ERROR_USERID = 401;
	public static final int ERROR_USERNAME = 402;
	public static final int ERROR_USERLEVEL = 403;
	public static final int ERROR_LOGIN_FAILD = 404;
	//501
	public static final int ERROR_LOGOUT_FAILD = 501;
	//601
	public static final int ERROR_SELLERID = 601;
	public static final int ERROR_SETTINGID = 602;
	public static final int ERROR_CHATPARAMS = 603;
	public static final int ERROR_STARTWINDOW = 604;
	//701
	public static final int ERROR_TRAIL_PARAM = 701;
	public static final int ERROR_POST_TRAIL = 702;
	//801
	public static final int ERROR_DESTROY = 801;
}
