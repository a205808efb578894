/*
 * Lazily creates one shared holder, and its single-thread executor is built along with it;
 * getInstance() is synchronized, so concurrent first calls still yield one instance and one
 * worker.
 */
package cn.xiaoneng.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 内部共用的工作线程：一个线程，按提交顺序执行
 */
public class NtThreadPools {

    private static NtThreadPools instance = null;

    private final ExecutorService thread = Executors.newFixedThreadPool(1);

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
