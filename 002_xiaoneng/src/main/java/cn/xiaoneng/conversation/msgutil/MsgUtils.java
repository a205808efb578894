package cn.xiaoneng.conversation.msgutil;

import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成唯一的msgid，规则: 前缀+时间戳
 *
 */
public class MsgUtils {

    private static AtomicLong msgId = new AtomicLong(0);

    /**
     * Returns a prefix plus a millisecond-based counter. When the clock has not moved past the
     * last value, the counter is bumped by one instead, e.g. two calls in millisecond 1000 give
     * 1000 then 1001. The check and the set are one atomic step, so concurrent callers get
     * different values.
     */
    public static String getMsgId() {
        final long time = System.currentTimeMillis();
        long id = msgId.updateAndGet(last -> time > last ? time : last + 1);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        //clientType 为 1 时前缀为 aa，否则为 as
        if (globalUtil != null && globalUtil.clientType == 1) {
            return "aa" + id;
        } else {
            return "as" + id;
        }
    }


    /**
     * Local time shifted by serverTime_correct, e.g. 1000 local plus a correction of -200 gives
     * 800; with no GlobalUtil the raw local time is returned.
     */
    public static long getMsgTime() {
        long time = System.currentTimeMillis();
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return time;

        NtLog.i_logic("MsgUtils", "getMsgTime() 时间矫正 = ", globalUtil.serverTime_correct + "");

        if (globalUtil.serverTime_correct != 0) {
            time += globalUtil.serverTime_correct;
        }
        return time;
    }

}
