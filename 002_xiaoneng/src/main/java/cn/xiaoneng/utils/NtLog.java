/*
 * Logging helpers that tag messages "xiaoneng" or "ntalker" and append a time stamp plus the
 * caller's file, method and line, taken from the stack. All four print methods do nothing while
 * isDebug is false, which enableDebug sets.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NtLog {

    private static final String DEV_LOGIC = "xiaoneng";
    private static final String DEV_UI = "ntalker";
    public static boolean isDebug = true;
    public static int enableDebug(boolean debugModel){
        try{
            isDebug = debugModel ;
            return 0 ;
        }catch (Exception ex){
            ex.printStackTrace();
            return 101;
        }
    }

    /**
     * 生成统一的 Log 打印 前后隔开 以及会有各种参数的打印
     *
     * @param logs ：打印写入的 log 日志
     * @return String：最后打印出来的就此log
     */
    public static String getLog(String... logs) {
        // Example: i_logic("a", "b") yields "a b  >>>>>>> time; File; method; line: n". A null
        // array yields an empty string with no suffix.
        StringBuilder log = new StringBuilder();
        if (logs != null) {
            for (String msg : logs) {
                log.append(msg).append(" ");
            }
            String msgInfo = " >>>>>>> " + getCurrentTime() + "; " + getCurrentFileName() + "; " + getCurrentMethodName() + "; line: " + _LINE_();
            return log + msgInfo;
        } else {
            return log.toString();
        }
    }

    /**
     * 打印逻辑层的信息
     */
    public static void i_logic(String... msg) {
        if (!isDebug) {
            return;
        }
        Log.i(DEV_LOGIC, getLog(msg));
    }

    /**
     * 打印UI层的信息
     */
    public static void i_ui(String... msg) {
        if (!isDebug) {
            return;
        }
        Log.i(DEV_UI, getLog(msg));
    }

    /**
     * 打印逻辑层的信息
     */
    public static void e_logic(String... msg) {
        if (!isDebug) {
            return;
        }
        Log.e(DEV_LOGIC, getLog(msg));
    }

    /**
     * 打印UI层的信息
     */
    public static void e_ui(String... msg) {
        if (!isDebug) {
            return;
        }
        Log.e(DEV_UI, getLog(msg));
    }

    /**
     * 获取当前文件的名称
     */
    private static String getCurrentFileName() {
        // Index 3 skips this method, getLog and the i_/e_ method, and lands on the code that
        // called the logger. Calling getLog directly shifts this by one frame, so the caller's
        // caller is reported instead.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
        return traceElement.getFileName().replace(".java", "");
    }

    /**
     * 获取当前Debug正在运行的方法名字
     */
    private static String getCurrentMethodName() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
        return traceElement.getMethodName();
    }

    private static int _LINE_() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
        return traceElement.getLineNumber();
    }

    private static String getCurrentTime() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date());
    }


}
