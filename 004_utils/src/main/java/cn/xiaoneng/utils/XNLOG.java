/*
 * Wraps android.util.Log under one tag with a level filter: each of d, i, w and e returns early
 * when the static level is below its threshold. Otherwise it logs a line prefixed with a timestamp
 * and the caller's file, method and line, which are read from the stack.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XNLOG {
	private static final  String LOG_TAG="XNLOG";

	public static final int OFF_LEVEL = -1;
	public static final int DEBUG_LEVEL = 0;
	public static final int INFO_LEVEL = 1;
	public static final int WARN_LEVEL = 2;
	public static final int ERROR_LEVEL = 3;

	/**
	 * Starts at OFF, so nothing is logged until enableDebug(true) is called.
	 */
	private static int _level = OFF_LEVEL;

	/**
	 * Passing true sets ERROR_LEVEL, the highest level, at which d, i, w and e all pass their
	 * checks; passing false silences all four.
	 */
	public static int enableDebug(boolean debugModel){
		try{
			if(debugModel) {
				_level = ERROR_LEVEL;
			}
			else {
				_level = OFF_LEVEL;
			}
			
		} catch(Exception e){
			e.printStackTrace();
			return ErrorCode.ERROR_SET_DEBUG_MODEL_FAILED;
		}
		return ErrorCode.ERROR_ALL_OK;
	}
	
	
	public static String getalllog(String... logs)
	{
		String alllog="";
		try {
			alllog  =_TIME_()  + " " + _FILE_()  + ":" + _FUNC_()  + ":" + _LINE_()+"\r\n"+ _FILE_()  + "  ";	
			
			if(logs !=null && logs.length>0){
				for(int i = 0; i < logs.length; i ++){
					String l = logs[i];
					alllog = alllog + l +" " ;
				}
			}
			alllog  = alllog.trim();
		} catch (Exception e) {
			alllog="getalllog Exception "+e.toString();
		}
		return alllog;
	}
	
	public static void d(String... logs){
		if(_level < DEBUG_LEVEL) return;
		Log.d(LOG_TAG, XNLOG.getalllog(logs));
	}
	
	public static void i(String... logs){
		if(_level < INFO_LEVEL) return;
		Log.i(LOG_TAG, XNLOG.getalllog(logs));
	}
	
	public static void w(String... logs){
		if(_level < WARN_LEVEL) return;
		Log.w(LOG_TAG, XNLOG.getalllog(logs));
	}
	
	public static void e(String... logs){
		if(_level < ERROR_LEVEL) return;
		Log.e(LOG_TAG, XNLOG.getalllog(logs));
	}
	
	private static String _FILE_() {
		// Index 3 skips this method, getalllog and the d/i/w/e wrapper, landing on the code that
		// called the wrapper. Calling getalllog directly shifts this one frame further out.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
		return traceElement.getFileName().replace(".java", "");
	}

	private static String _FUNC_() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
		return traceElement.getMethodName();
	}

	private static int _LINE_() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
		return traceElement.getLineNumber();
	}

	private static String _TIME_() {
		Date now= new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(now);
	}
}
