/*
 * Runs registered Runnables at their own intervals from one shared timer thread. A single instance
 * is scheduled to tick every 500 ms after a 1 s delay. On each tick, run starts each Runnable
 * whose interval has passed since it last ran. Removing the last Runnable cancels the timer and
 * drops the instance, so the next getInstance builds a new one with a fresh Timer.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalTimer extends TimerTask {
	
	private Timer					_globalTimer = null;
	/**
	 * Tick period in milliseconds, so a Runnable's real period is rounded up to a tick.
	 */
	private final long				GLOBAL_TIMER_INTERVAL = 500;
	
	private Map<Runnable, Long>		_runnablelists = new ConcurrentHashMap<Runnable, Long>();
	/**
	 * Time of each Runnable's last run, kept beside its interval under the same key.
	 */
	private Map<Runnable, Long>		_runlasttimelists = new ConcurrentHashMap<Runnable, Long>();
	
	private static GlobalTimer 		_instance = null;
	
	private GlobalTimer()
	{
		init();
	}
	
	public static GlobalTimer getInstance()
	{
		if (_instance == null)
			_instance = new GlobalTimer();
		return _instance;
	}
	
	/**
	 * Clears the static field as well as the timer, so later registrations go to a new instance
	 * instead of a cancelled one.
	 */
	private void destroyInstance()
	{
		if (_instance == null)
			return;
		
		_instance.destroy();
		_instance = null;
	}
	
	private void init()
	{
		if (_globalTimer != null)
			return;
		
		_globalTimer = new Timer();
		// A TimerTask can be scheduled only once, which is why a cancelled instance is discarded
		// rather than restarted.
		_globalTimer.schedule(this, 1000, GLOBAL_TIMER_INTERVAL);
	}
	
	private void destroy()
	{
		if (_globalTimer == null)
			return;
		
		_globalTimer.cancel();
		_globalTimer = null;
	}
	
	public void addRunable(Runnable r, long timeinterval)
	{
		try
		{
			if (r == null)
				return;
			
			if (timeinterval <= 0)
				return;
			
			// A duplicate add is ignored and keeps the first interval.
			if (_runnablelists.containsKey(r) == true)
				return;

			XNLOG.i("addRunable :", r.getClass().toString(), "timeinterval:", String.valueOf(timeinterval));
			_runnablelists.put(r, timeinterval);
			// Zero as the last run time makes the next tick run it at once.
			_runlasttimelists.put(r, 0L);
		}
		catch (Exception e)
		{
			XNLOG.w("Exception", e.toString());
		}
	}
	
	public void removeRunable(Runnable r)
	{
		try 
		{
			if (r == null)
				return;
			
			if (_runnablelists.containsKey(r) == false)
				return;
			
			XNLOG.i("removeRunable:", r.getClass().toString());
			_runnablelists.remove(r);
			if (_runlasttimelists.containsKey(r) == true)
				_runlasttimelists.remove(r);
			
			// The timer thread stops once nothing is registered.
			if (_runnablelists.size() == 0)
				destroyInstance();
		}
		catch (Exception e)
		{
			XNLOG.w("Exception", e.toString());
		}
	}
	
	@Override
	public void run() 
	{
		try
		{
			if (_runnablelists == null)
				return;
			
			if (_runnablelists.size() <= 0)
				return;

			long currentmillis = System.currentTimeMillis();
			for (Runnable r : _runnablelists.keySet())
			{
				if (r == null)
					continue;
				
				Long timeinterval = _runnablelists.get(r);
				if (timeinterval == null)
					continue;
				
				Long lasttime = _runlasttimelists.get(r);
				if (lasttime != null)
				{
					// The test is strict: with an interval of 1000 and ticks 500 ms apart, a run
					// at t=0 is skipped at t=1000 (difference not above 1000) and repeats at about
					// t=1500.
					if ((currentmillis - lasttime) <= timeinterval)
						continue;
				}
				
				// Stamped before running, so a Runnable that throws still waits a full interval.
				_runlasttimelists.put(r, currentmillis);
				// Runs on the timer thread. An exception here ends the rest of this tick's loop.
				r.run();
			}
		}
		catch (Exception e)
		{
			Log.w("", e.toString());
		}
	}

}
