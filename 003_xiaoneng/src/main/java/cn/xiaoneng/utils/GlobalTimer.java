/*
 * Runs registered Runnables, each at its own interval, from one shared java.util.Timer thread.
 * Registration fills two concurrent maps keyed by the Runnable: its interval and the time it last
 * ran. Every tick, run() walks the first map and starts each task whose interval has passed since
 * its recorded time. Removing the last task cancels the Timer and drops the singleton, so the next
 * getInstance call builds a new instance and Timer.
 */
package cn.xiaoneng.utils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalTimer extends TimerTask {


    private Timer _globalTimer=null;  
    /**
     * Tick period in milliseconds; a task's real period is its interval rounded up to the next
     * tick that exceeds it.
     */
    private final long GLOBAL_TIMER_INTERVAL = 500;
    private Map<Runnable, Long> _runnablelists = new ConcurrentHashMap<Runnable, Long>();
    private Map<Runnable, Long> _runlasttimelists = new ConcurrentHashMap<Runnable, Long>();

    private static GlobalTimer _instance = null;
    private GlobalTimer()
    {
        init();
    }

    /**
     * The first call, and the first call after the last task is removed, constructs an instance,
     * which starts the Timer.
     */
    public static GlobalTimer getInstance()
    {
        if(_instance == null)
        {
            _instance = new GlobalTimer();
        }
        return _instance;
    }

    /**
     * A TimerTask cannot be scheduled again once it has been, so a fresh instance is needed after
     * the Timer is cancelled rather than reusing this one.
     */
    private void destroyInstance()
    {
        if(_instance == null)
        {
            return;
        }

        _instance.destroy();
        _instance = null;
    }


    private void init()
    {
        if(_globalTimer != null)
        {
            return;
        }
        _globalTimer = new Timer();  
        // First tick after 1000 ms, then fixed-delay ticks every 500 ms, counted from when each
        // tick actually ran.
        _globalTimer.schedule(this, 1000, GLOBAL_TIMER_INTERVAL);  
    }

    private void destroy()
    {
        if(_globalTimer == null)
        {
            return;
        }

        _globalTimer.cancel();
        _globalTimer = null;
    }

    /**
     * Null tasks and intervals of zero or less are ignored; adding a task already present keeps
     * its old interval. The last-run time starts at 0, so the new task runs on the very next tick.
     */
    public void addRunable(Runnable r, long timeinterval)
    {
        try{
            if(r == null || timeinterval <= 0)
            {
                return;
            }

            if(_runnablelists.containsKey(r))
            {
                return;
            }

            NtLog.i_logic("timeinterval:",String.valueOf(timeinterval));
            _runnablelists.put(r, timeinterval);
            _runlasttimelists.put(r, 0L);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Removing a task that is absent is a no-op and does not stop the Timer even when the maps are
     * empty.
     */
    public void removeRunable(Runnable r)
    {
        try{
            if(r == null)
            {
                return;
            }

            if(!_runnablelists.containsKey(r))
            {
                return;
            }

            NtLog.i_logic("removeRunable:",r.getClass().toString());
            _runnablelists.remove(r);
            if(_runlasttimelists.containsKey(r))
            {
                _runlasttimelists.remove(r);
            }

            // no tasks left: stop the timer and drop the singleton
            if(_runnablelists.size() == 0)
            {
                this.destroyInstance();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override  
    public void run() {  
        try {  
            if(_runnablelists == null || _runnablelists.size() <= 0)
            {
                return;
            }

            long now = System.currentTimeMillis();

            // ConcurrentHashMap iteration tolerates changes during the loop, so a task can remove
            // itself or add another from inside run().
            for(Runnable r : _runnablelists.keySet())
            {
                if(r == null)
                {
                    continue;
                }

                Long timeinterval = _runnablelists.get(r);
                if(timeinterval == null)
                {
                    continue;
                }

                Long last = _runlasttimelists.get(r);

                // skip tasks whose interval has not elapsed since their last run
                if(last != null && ((now - last) <= timeinterval))
                {
                    continue;
                }

                // An exception from r.run() reaches the outer catch and ends this tick, so tasks
                // later in the loop wait for the next tick.
                _runlasttimelists.put(r, now);
                r.run();
            }    
        }   
        catch(Exception e)  
        {  
            e.printStackTrace(); 
        }
    }  


}
