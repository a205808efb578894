/*
 * Runs a background watchdog that checks every five seconds whether the main thread still runs
 * posted work, and reports the first stall to SDKCoreManager. The worker thread records the tick,
 * posts tickerRunnable through a Handler, sleeps, then compares the tick again. onDestroy stops
 * both sides by clearing flag and emptying the Handler queue.
 */
package cn.xiaoneng.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.xiaoneng.manager.SDKCoreManager;

public class ANRService extends Service {
    public ANRService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NtLog.i_logic("启动 ANRService");
        exception();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    private int lasttick;
    private int mTick;
    /**
     * Created while the service is constructed on the main thread, so it posts to the main looper
     * and tickerRunnable measures that thread.
     */
    private Handler mHandler = new Handler();
    private volatile boolean flag = true;

    private void exception() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until the first stall is found or the service is destroyed; after that flag
                // is false and no further checks are made.
                while (flag == true) {
                    lasttick = mTick;
                    mHandler.post(tickerRunnable);
                    try {
                        Thread.sleep(5000);//每5秒检查一轮，如果与上一轮的计数相等，主线程未执行，则anr
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Example: lasttick is 3; if the main thread ran the ticker, mTick is now 4
                    // and no stall is reported. Checking flag as well stops a destroy that happens
                    // during the sleep from being reported as a stall.
                    if (flag && mTick == lasttick) {
                        flag = false;
                        NtLog.i_logic("发生 anr happned in here");
                        handleAnrError();
                    }
                }
            }
        }).start();
    }

    private void handleAnrError() {
        SDKCoreManager.getInstance().handleANR(); //主线程无响应时交给SDKCoreManager处理
    }

    private final Runnable tickerRunnable = new Runnable() {
        @Override
        public void run() {
            // Wrapping at 10 keeps the counter small, and a single increment per round still
            // always differs from the recorded value.
            mTick = (mTick + 1) % 10;
        }
    };

    /**
     * 去除所有消息和回调
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending tickers and ends the watchdog thread.
        flag = false;
        mHandler.removeCallbacksAndMessages(null);
    }

}
