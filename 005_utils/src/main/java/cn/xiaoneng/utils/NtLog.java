/*
 * Writes Android log lines under one of two fixed tags, at info or error level, and only while a
 * static debug switch is on. Each of the four public writers checks the switch, then passes its
 * arguments to getLog, which joins them and appends the current time plus the caller's file,
 * method and line, read from the stack. enableDebug sets the switch for every caller in the
 * process.
 */
package cn.xiaoneng.utils;

import java.text.SimpleDateFormat;

public class NtLog {
    private static final String DEV_UI = "ntalker";
    private static final String DEV_LOGIC = "xiaoneng";
    /**
     * Off by default, so nothing is logged until enableDebug(true) is called.
     */
    private static boolean isDebug = false; // false 不输出log trace | true 输出log

    /**
     * 启动debug模式
     * @param debugModel true 调试模式（输出log）, false 正常模式（关闭log）
     * @return 0
     */
    public static int enableDebug(boolean debugModel){
        try {

            if (debugModel == true){
                isDebug = true;
            } else {
                isDebug = false;
            }
        } catch (Exception e){
            e.printStackTrace();
            return 101;
        }

        return 0;
    }

    /**
     * 输出logic调试log
     * @param va 输出的debug log
     */
    public static void i_logic(String... va){
        if (!isDebug){
            return;
        }

        android.util.Log.i(DEV_LOGIC, getLog(va));
    }

    /**
     * 输出ui调试log
     * @param va 输出的debug log
     */
    public static void i_ui(String... va){
        if (!isDebug){
            return;
        }

        android.util.Log.i(DEV_UI, getLog(va));
    }

    /**
     * 输出logic异常log
     * @param va 输出的debug log
     */
    public static void e_logic(String... va){
        if (!isDebug){
            return;
        }

        android.util.Log.e(DEV_LOGIC, getLog(va));
    }

    /**
     * 输出ui异常log
     * @param va 输出的debug log
     */
    public static void e_ui(String... va){
        if (!isDebug){
            return;
        }

        android.util.Log.e(DEV_UI, getLog(va));
    }

    /**
     * 组装log
     * @return log结果
     */
    public static String getLog(String... va){
        String log = "";

        if (va != null){
            for (String s : va) {
                log += s + " ";
            }

            String msgInfo = " >>>>>>> " + getCurrentTime() + "; " + getCurrentFileName() + "; " + getCurrentMethodName() + "; line: " + _LINE_();

            return log + msgInfo;
        }

        return log;
    }

    private static String getCurrentFileName(){
        // Frame 0 is this helper, frame 1 is getLog and frame 2 is the public writer, so frame 3
        // is the code that called i_logic, i_ui, e_logic or e_ui; when getLog is called directly,
        // frame 3 is one level further out. The same index is used by the two helpers below.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
        String clsFullname = traceElement.getFileName();// 获取调用者信息
        return clsFullname.replace(".java", "");
    }

    private static String getCurrentMethodName(){
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
        return traceElement.getMethodName();
    }

    private static int _LINE_(){
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];
        return traceElement.getLineNumber();
    }

    private static String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new java.util.Date());
    }


}
