/*
 * Reports that an operation succeeded, or that it failed with an integer error code.
 */
package cn.xiaoneng.manager.inf.outer;

/**
 * 操作结果回调
 */
public interface NtalkerCoreCallback {

    void successed();

    void failed(int errorCode);
}
