/*
 * Runs registered Runnables on one shared java.util.Timer thread, each at roughly its own
 * interval. The single instance schedules itself to tick every 500 ms after a 1 s delay. Each tick
 * fires every task whose interval has passed since its last run. Two concurrent maps hold each
 * task's interval and last run time, both keyed by the same Runnable.
 */
package cn.xiaoneng.utils;

import android.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalTimer extends TimerTask{
	private Timer _globalTimer = null;
	private final long GLOBAL_TIMER_INTERVAL = 500;
	private  Map<Runnable,Long> _runnablelists = new ConcurrentHashMap<Runnable,Long>();
	private  Map<Runnable,Long> _runlasttimelists = new ConcurrentHashMap<Runnable,Long>();
	
	private static GlobalTimer _instance = null;
	private GlobalTimer(){
		init();
	}
	public static GlobalTimer getInstance(){
		if(_instance == null){
			_instance = new GlobalTimer();
		}
		return _instance;
	}
	public static void destroyInstance(){
		if(_instance == null){
			return;
		}
		_instance.destroy();
		// A cancelled Timer cannot be reused, so the next getInstance builds a fresh instance with
		// empty task maps.
		_instance = null;
	}
	
	private void init(){
		if(_globalTimer != null){
			return;
		}
		_globalTimer = new Timer();
		_globalTimer.schedule(this, 1000, GLOBAL_TIMER_INTERVAL);
	}
	private void destroy(){
		if(_globalTimer == null){
			return;
		}
		_globalTimer.cancel();
		_globalTimer = null;
	}
	public void addRunable(Runnable r,long timeinterval){
		try {
			// Null tasks and non-positive intervals are ignored, and a task that is already
			// registered keeps its first interval.
			if(r == null || timeinterval <= 0){
				return;
			}
			if(_runnablelists.containsKey(r)){
				return;
			}
			XNLOG.i("addRunable :",r.getClass().toString(),"timeinterval:",String.valueOf(timeinterval));
			_runnablelists.put(r,timeinterval);
			// A last run time of 0 makes the task due on the first tick after it is added.
			_runlasttimelists.put(r,0L);
		} catch (Exception e) {
			XNLOG.w("Exception",e.toString());
		}
	}
	public void removeRunable(Runnable r){
		try {
			if(r == null){
				return;
			}
			if(!_runnablelists.containsKey(r)){
				return;
			}
			XNLOG.i("removeRunable:",r.getClass().toString());
			_runnablelists.remove(r);
			if(_runlasttimelists.containsKey(r)){
				_runlasttimelists.remove(r);	
			}
		} catch (Exception e) {
			XNLOG.w("Exception",e.toString());
		}
	}
	public void run() {
		try {
			if(_runnablelists == null||_runnablelists.size()<=0){
				return;
			}
			long now = System.currentTimeMillis();
			
			for(Runnable r:_runnablelists.keySet()){
				if(r == null){
					continue;
				}
				Long timeinterval = _runnablelists.get(r);
				if(timeinterval == null){
					continue;
				}
				Long last = _runlasttimelists.get(r);
				// The task runs only when more than its interval has passed. With 500 ms ticks, a
				// 1000 ms interval fires about every 1500 ms, because exactly 1000 ms fails the
				// strict > test.
				if(last == null||(now - last > timeinterval)){
					//update time
					_runlasttimelists.put(r,now);
					// An exception from one task ends the current tick, so the tasks after it in
					// the loop are skipped until the next tick.
					r.run();
				}
			}
		} catch (Exception e) {
			Log.w("",e.toString());
		}
	}
}
