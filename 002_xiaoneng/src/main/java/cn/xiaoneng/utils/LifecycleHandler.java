/*
 * Counts activity resumes and pauses to tell whether the app is in the foreground. The counters
 * move only once this is registered on the Application, and the other callbacks do nothing.
 */
package cn.xiaoneng.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计 Activity 的可见状态，判断应用是否在前台
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int resumed;
    private static int paused;

    /**
     * Two resumes and one pause give 2 > 1, which is foreground; after a second pause, 2 > 2 is
     * false.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
