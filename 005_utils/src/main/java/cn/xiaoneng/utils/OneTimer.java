/*
 * Runs registered Runnables periodically from one shared Timer thread. addRunable starts a
 * one-second tick on first use, and on each tick oneTimerRun calls every Runnable whose own
 * interval has passed since it last ran. removeRunable cancels the tick once the last Runnable is
 * removed, and a later add schedules a fresh TimerTask on the same Timer.
 */
package cn.xiaoneng.utils;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class OneTimer {
    private Timer _oneTimer =null;
    private TimerTask timerTask = null;
    private final long ONE_TIMER_INTERVAL = 1000;//启动的job时间间隔，1秒钟
    private Map<Runnable,Long> _runnablelists = null;//需要启动的job列表，持有时间间隔，每次轮训取出可运行的runnable
    /**
     * A new Runnable starts at 0 here, so now - 0 exceeds any interval and it runs on the first
     * tick after being added.
     */
    private Map<Runnable,Long> _runlasttimelists = null;//启动时间列表，保持job最后执行的时间戳
    public OneTimer() {
        _oneTimer = new Timer();
        _runnablelists = new ConcurrentHashMap<Runnable,Long>();
        _runlasttimelists = new ConcurrentHashMap<Runnable,Long>();
    }
    private void init() {
        if(timerTask != null)
            return;

        timerTask = new TimerTask() {
            @Override
            public void run() {
                oneTimerRun();
            }
        };

        _oneTimer.schedule(timerTask, ONE_TIMER_INTERVAL, ONE_TIMER_INTERVAL);
    }

    private void destroy() {
        if(timerTask==null)
            return;

        timerTask.cancel();
        timerTask = null;
    }
    /***
     * 添加进入轮询任务
     * @param r任务线程
     * @param timeinterval任务循环间隔时间
     */
    public synchronized void addRunable(Runnable r,long timeinterval) {
        try {
            // init runs before the argument checks, so even a rejected call starts the tick if it
            // is not already running.
            init();

            if(r==null || timeinterval <= 0)
                return;

            // A Runnable that is already registered keeps its first interval; adding it again
            // changes nothing.
            if(_runnablelists.containsKey(r) == true){
                return;
            }

            _runnablelists.put(r, timeinterval);
            _runlasttimelists.put(r, 0L);
        } catch (Exception e) {

        }
    }

    /***
     * 删除轮询任务
     * @param r
     */
    public synchronized void removeRunable(Runnable r) {
        try {
            if(r == null)
                return;

            if(_runnablelists.containsKey(r) == false){
                return;
            }

            NtLog.i_ui("removeRunable:", r.getClass().toString());
            _runnablelists.remove(r);

            if(_runlasttimelists.containsKey(r)){
                _runlasttimelists.remove(r);
            }

            if(_runnablelists.size()==0){
                destroy();
            }
        } catch (Exception e) {
            NtLog.e_ui("Exception",e.toString());
        }
    }
    public void oneTimerRun() {
        try {
            if(_runnablelists == null || _runnablelists.size() <= 0)
                return;

            long now = System.currentTimeMillis();
            Set<Runnable> keys = _runnablelists.keySet();

            // Intervals are checked only once per second, and strictly more than the interval must
            // elapse: with 2500 ms, a Runnable last run at t runs again on the first tick after
            // t+2500, at about t+3000.
            for (Runnable r : keys) {
                if(r == null)
                    continue;

                Long timeinterval = _runnablelists.get(r);
                if(timeinterval == null)
                    continue;

                Long last = _runlasttimelists.get(r);
                if(last != null && (now - last <= timeinterval))
                    continue;

                _runlasttimelists.put(r, now);
                // This runs on the Timer thread; an exception here leaves the loop through the
                // outer catch, so Runnables not yet reached wait for the next tick.
                r.run();
            }
        } catch (Exception e) {
            NtLog.e_ui("", e.toString());
        }
    }
}
