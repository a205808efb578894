/*
 * Forwards each speech-recognition presenter call to an implementation that is looked up by class
 * name and obtained through its static getInstance method, so callers can use the proxy whether or
 * not that class is present at run time. The first successful lookup is cached in a static field.
 * While no implementation can be loaded, every void call returns without effect and isListening
 * reports false.
 */
package cn.xiaoneng.stt;

import android.content.Context;

import java.lang.reflect.Method;

public class SttProxy implements ISttPresenter{

    // singleton instance
    private static SttProxy sInstance;

    // 通过反射加载的语音识别实现
    private static ISttPresenter sKernel;

    // SttProxy单例
    private SttProxy() {

    }

    /**
     * Hands out the proxy, not the loaded implementation, so callers keep working when the lookup
     * fails.
     */
    public static ISttPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new SttProxy();
        }
        return sInstance;
    }

    // 如果反射失败则返回null,此时后续的各种init和start命令将被放弃
    public static ISttPresenter kernal() {
        // A failed lookup leaves sKernel null, so the reflective lookup is tried again on every
        // later call.
        if (sKernel == null) {
            try {
                Class<?> clazz = Class.forName("cn.xiaoneng.xiaonengchatstt.SttPresenterImpl");
                Method method = clazz.getMethod("getInstance");
                // The null target calls the static getInstance; a result that is not an
                // ISttPresenter makes the cast throw, and the catch below handles it like a
                // missing class.
                sKernel = (ISttPresenter) method.invoke(null);
            } catch (Exception ex) {
                return null;
            }
        }
        return sKernel;
    }

    @Override
    public void init(Context context, String appkey, ISttView sttView) {
        if (kernal() == null) {
            return;
        }
        kernal().init(context, appkey, sttView);
    }

    @Override
    public void destroy() {
        if (kernal() == null) {
            return;
        }
        kernal().destroy();
    }

    @Override
    public void setViewListener(ISttView view) {
        if (kernal() == null) {
            return;
        }
        kernal().setViewListener(view);
    }

    @Override
    public void cancel() {
        if (kernal() == null) {
            return;
        }
        kernal().cancel();
    }

    @Override
    public boolean isListening() {
        // The short-circuit stops the second kernal() call from running when the lookup fails, so
        // false is returned.
        return (kernal() != null && kernal().isListening());
    }

    @Override
    public void startListening() {
        if (kernal() == null) {
            return;
        }
        kernal().startListening();
    }

    @Override
    public void stopListening() {
        if (kernal() == null) {
            return;
        }
        kernal().stopListening();
    }

    @Override
    public void notifyNetInvalid() {
        if (kernal() == null) {
            return;
        }
        kernal().notifyNetInvalid();
    }

}
