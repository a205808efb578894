/*
 * A single callback, with no arguments, for a main-thread stall.
 */
package cn.xiaoneng.manager.io;

/**
 * 主线程卡顿（ANR）回调
 */
public interface NANRErrorListener {

    void handleAnrError();
}
