package cn.xiaoneng.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 内部共用的线程池
 */
public class NtThreadPools {

    private static NtThreadPools instance = null;

    private final ExecutorService thread = Executors.newCachedThreadPool();

    private NtThreadPools() {
    }

    public static synchronized NtThreadPools getInstance() {
        if (instance == null) {
            instance = new NtThreadPools();
        }
        return instance;
    }

    public ExecutorService getThread() {
        return thread;
    }
}
