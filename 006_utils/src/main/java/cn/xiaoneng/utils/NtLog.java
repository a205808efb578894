/*
 * Debug logging helper for Android: four methods write to logcat at info or error level, but only
 * while the shared static flag set by enableDebug is on. Each message joins the arguments and
 * appends a timestamp plus the calling file, method and line, read from the stack trace.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NtLog {

    /**
     * Defaults to false, so nothing is logged until enableDebug(true) is called.
     */
    private static boolean isDebug = false;
    private static final String DEV_LOGIC = "xiaoneng";
    private static final String DEV_UI = "xiaoneng";


    /**
     * 是否开启调试模式
     *
     * @param debugModel true为开启，false为关闭
     * @return 状态码，0为成功，101为失败
     */
    public static int enableDebug(boolean debugModel) {
        try {
            if (debugModel == true) {
                isDebug = true;
            } else {
                isDebug = false;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 101;
        }
    }

    public static String getLog(String... strInfo) {
        String log = "";
        if (strInfo != null) {
            for (String str : strInfo) {
                log += str + " ";
            }

            String msgInfo = " >>>>>>> " + getCurrentTime() + "; " + getCurrentFileName() + "; " + getCurrentMethodName() + "; line: " + _LINE_();
            log += msgInfo;
        }

        return log;
    }


    /**
     * 逻辑内部层
     *
     * @param strInfo 打印调试信息
     */
    public static void i_logic(String... strInfo) {
        if (!isDebug) {
            return;
        }
        Log.i(DEV_LOGIC, getLog(strInfo));
    }

    /**
     * UI层
     *
     * @param strInfo 打印调试信息
     */
    public static void i_ui(String... strInfo) {
        if (!isDebug) {
            return;
        }
        Log.i(DEV_UI, getLog(strInfo));
    }

    /**
     * 逻辑内部层
     *
     * @param strInfo 打印错误信息
     */
    public static void e_logic(String... strInfo) {
        if (!isDebug) {
            return;
        }
        Log.e(DEV_LOGIC, getLog(strInfo));
    }

    /**
     * @param strInfo 打印错误信息
     */
    public static void e_ui(String... strInfo) {
        if (!isDebug) {
            return;
        }
        Log.e(DEV_UI, getLog(strInfo));
    }

    // 获取文件名称
    private static String getCurrentFileName() {
        // Index 3 skips this helper (0), getLog (1) and the i_/e_ method (2), reaching the code
        // that logged. Calling getLog directly reports the frame one level above that caller.
        StackTraceElement st = new Exception().getStackTrace()[3];
        if (st.getFileName() == null){
            return "";
        }
        return st.getFileName().replace(".java", "");
    }

    // 获取方法名
    private static String getCurrentMethodName() {
        StackTraceElement st = new Exception().getStackTrace()[3];
        if (st.getMethodName() == null) {
            return "";
        }
        return st.getMethodName();
    }

    //获取执行到当前方法的行数
    private static int _LINE_() {
        // Returns a negative number when the frame has no line information.
        StackTraceElement st = new Exception().getStackTrace()[3];
        return st.getLineNumber();
    }

    // 获取当前时间
    private static String getCurrentTime() {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date());
    }


}
